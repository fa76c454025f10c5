// Stand-in server: the meta of a potion or tipped arrow (base type, custom effects, colour).
package standin.server.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {
    private PotionType baseType;
    private List<PotionEffect> customEffects = new ArrayList<>();
    private Color color;

    @Override
    public String getMetaType() {
        return "POTION";
    }

    @Override
    public void setBasePotionType(PotionType type) {
        baseType = type;
    }

    @Override
    public PotionType getBasePotionType() {
        return baseType;
    }

    @Override
    public boolean hasBasePotionType() {
        return baseType != null;
    }

    @Override
    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return Collections.unmodifiableList(new ArrayList<>(customEffects));
    }

    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // A null effect throws NullPointerException here, where Bukkit's server throws
        // IllegalArgumentException.
        Objects.requireNonNull(effect, "Potion effect cannot be null");
        int index = indexOf(effect.getType());
        if (index < 0) {
            customEffects.add(effect);
            return true;
        }
        if (!overwrite || customEffects.get(index).equals(effect)) {
            return false;
        }
        customEffects.set(index, effect);
        return true;
    }

    @Override
    public boolean removeCustomEffect(PotionEffectType type) {
        int index = indexOf(type);
        if (index < 0) {
            return false;
        }
        customEffects.remove(index);
        return true;
    }

    @Override
    public boolean hasCustomEffect(PotionEffectType type) {
        return indexOf(type) >= 0;
    }

    @Override
    public boolean setMainEffect(PotionEffectType type) {
        int index = indexOf(type);
        if (index < 0) {
            return false;
        }
        // Moves the effect to the front, shifts the others back, and gives true even when it was
        // already first. Bukkit's server swaps it with the first effect and gives false when it is
        // already first.
        customEffects.add(0, customEffects.remove(index));
        return true;
    }

    @Override
    public boolean clearCustomEffects() {
        boolean changed = !customEffects.isEmpty();
        customEffects.clear();
        return changed;
    }

    private int indexOf(PotionEffectType type) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean hasColor() {
        return color != null;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public StandInPotionMeta clone() {
        StandInPotionMeta copy = (StandInPotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIf(map, "potion-type", baseType == null ? null : baseType.name());
        // Written as an RGB int here, where Bukkit's server stores the Color object itself.
        putIf(map, "custom-color", color == null ? null : color.asRGB());
        if (!customEffects.isEmpty()) {
            List<Map<String, Object>> effects = new ArrayList<>();
            for (PotionEffect effect : customEffects) {
                effects.add(ItemMetas.writeEffect(effect));
            }
            map.put("custom-effects", effects);
        }
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSpecific(Map<String, Object> map) {
        baseType = map.get("potion-type") == null ? null : PotionType.valueOf(String.valueOf(map.get("potion-type")));
        color = map.get("custom-color") instanceof Number ? Color.fromRGB(((Number) map.get("custom-color")).intValue()) : null;
        customEffects = new ArrayList<>();
        if (map.get("custom-effects") instanceof List) {
            for (Object effect : (List<Object>) map.get("custom-effects")) {
                PotionEffect read = ItemMetas.readEffect((Map<String, Object>) effect);
                if (read != null) {
                    customEffects.add(read);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandInPotionMeta other = (StandInPotionMeta) obj;
        return baseType == other.baseType && customEffects.equals(other.customEffects) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(baseType, customEffects, color);
    }
}
