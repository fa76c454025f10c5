// Stand-in server: an enchantment of the game (key, highest level, the name it had before 1.20.5).
package standin.server.inventory;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public final class StandInEnchantment extends Enchantment {
    /** Pairs that cannot be on one item (each group excludes its other members). */
    private static final Set<Set<String>> EXCLUSIVE = Set.of(
            Set.of("protection", "fire_protection", "blast_protection", "projectile_protection"),
            Set.of("sharpness", "smite", "bane_of_arthropods", "density", "breach"),
            Set.of("silk_touch", "fortune"),
            Set.of("infinity", "mending"),
            Set.of("depth_strider", "frost_walker"),
            Set.of("riptide", "loyalty", "channeling"),
            Set.of("multishot", "piercing"));

    private final NamespacedKey key;
    private final int maxLevel;
    private final String legacyName;

    public StandInEnchantment(NamespacedKey key, int maxLevel, String legacyName) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.legacyName = legacyName;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return legacyName;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public int getStartLevel() {
        return 1;
    }

    @Override
    public boolean isTreasure() {
        return isCursed() || key.getKey().equals("mending") || key.getKey().equals("frost_walker")
                || key.getKey().equals("soul_speed") || key.getKey().equals("swift_sneak") || key.getKey().equals("wind_burst");
    }

    @Override
    public boolean isCursed() {
        return key.getKey().endsWith("_curse");
    }

    @Override
    public boolean conflictsWith(Enchantment other) {
        if (other == this) {
            return false;
        }
        // Loyalty and channeling share riptide's group, so they conflict here, though the game
        // lets one trident carry both.
        for (Set<String> group : EXCLUSIVE) {
            if (group.contains(key.getKey()) && group.contains(other.getKey().getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canEnchantItem(ItemStack item) {
        Material type = item == null ? null : item.getType();
        // Any book or damageable item fits every enchantment here, unlike the game, where each
        // enchantment has its own items.
        return type == Material.BOOK || type == Material.ENCHANTED_BOOK || type != null && type.getMaxDurability() > 0;
    }
}
