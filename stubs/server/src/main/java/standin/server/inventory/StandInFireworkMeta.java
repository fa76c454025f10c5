// Stand-in server: the meta of a firework rocket (effects and flight power).
package standin.server.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

public class StandInFireworkMeta extends StandInItemMeta implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private Integer power;

    @Override
    public String getMetaType() {
        return "FIREWORK";
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        // A null effect throws NullPointerException here, while the Bukkit FireworkMeta contract
        // throws IllegalArgumentException for a null effect. Both addEffects overloads come
        // through this line, so a null element in them fails the same way.
        effects.add(Objects.requireNonNull(effect, "FireworkEffect cannot be null"));
    }

    @Override
    public void addEffects(FireworkEffect... added) {
        for (FireworkEffect effect : added) {
            addEffect(effect);
        }
    }

    @Override
    public void addEffects(Iterable<FireworkEffect> added) {
        for (FireworkEffect effect : added) {
            addEffect(effect);
        }
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return Collections.unmodifiableList(new ArrayList<>(effects));
    }

    @Override
    public int getEffectsSize() {
        return effects.size();
    }

    @Override
    public void removeEffect(int index) {
        effects.remove(index);
    }

    @Override
    public void clearEffects() {
        effects.clear();
    }

    @Override
    public boolean hasEffects() {
        return !effects.isEmpty();
    }

    @Override
    public boolean hasPower() {
        return power != null;
    }

    @Override
    public int getPower() {
        return power == null ? 0 : power;
    }

    @Override
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power cannot be less than zero or greater than 255: " + power);
        }
        this.power = power;
    }

    @Override
    public StandInFireworkMeta clone() {
        StandInFireworkMeta copy = (StandInFireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIf(map, "power", power);
        if (!effects.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (FireworkEffect effect : effects) {
                list.add(effect.serialize());
            }
            map.put("firework-effects", list);
        }
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSpecific(Map<String, Object> map) {
        power = map.get("power") instanceof Number ? ((Number) map.get("power")).intValue() : null;
        effects = new ArrayList<>();
        if (map.get("firework-effects") instanceof List) {
            for (Object effect : (List<Object>) map.get("firework-effects")) {
                effects.add((FireworkEffect) FireworkEffect.deserialize((Map<String, Object>) effect));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandInFireworkMeta other = (StandInFireworkMeta) obj;
        return effects.equals(other.effects) && Objects.equals(power, other.power);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(effects, power);
    }
}
