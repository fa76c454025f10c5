// Stand-in server: the meta of an enchanted book (its stored enchantments).
package standin.server.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    @Override
    public String getMetaType() {
        return "ENCHANTED";
    }

    @Override
    public boolean hasStoredEnchants() {
        return !stored.isEmpty();
    }

    @Override
    public boolean hasStoredEnchant(Enchantment ench) {
        return stored.containsKey(ench);
    }

    @Override
    public int getStoredEnchantLevel(Enchantment ench) {
        return stored.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
    }

    @Override
    public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = stored.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeStoredEnchant(Enchantment ench) {
        return stored.remove(ench) != null;
    }

    @Override
    public boolean hasConflictingStoredEnchant(Enchantment ench) {
        for (Enchantment present : stored.keySet()) {
            if (present.conflictsWith(ench)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StandInEnchantmentStorageMeta clone() {
        StandInEnchantmentStorageMeta copy = (StandInEnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!stored.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            stored.forEach((ench, level) -> levels.put(ench.getKey().toString(), level));
            map.put("stored-enchants", levels);
        }
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSpecific(Map<String, Object> map) {
        stored = new LinkedHashMap<>();
        if (map.get("stored-enchants") instanceof Map) {
            ((Map<String, Object>) map.get("stored-enchants")).forEach((name, level) -> {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(name));
                if (ench != null && level instanceof Number) {
                    stored.put(ench, ((Number) level).intValue());
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && stored.equals(((StandInEnchantmentStorageMeta) obj).stored);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + stored.hashCode();
    }
}
