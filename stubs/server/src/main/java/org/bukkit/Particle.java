// Stand-in for the Bukkit API: particle kinds (names as the XSeries catalogue lists them) and their data types.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle implements Keyed {
    ANGRY_VILLAGER, ASH, BLOCK(BlockData.class), BLOCK_CRUMBLE(BlockData.class), BLOCK_MARKER(BlockData.class), BUBBLE,
    BUBBLE_COLUMN_UP, BUBBLE_POP, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, CHERRY_LEAVES, CLOUD, COMPOSTER,
    CRIMSON_SPORE, CRIT, CURRENT_DOWN, DAMAGE_INDICATOR, DOLPHIN, DRAGON_BREATH, DRIPPING_DRIPSTONE_LAVA,
    DRIPPING_DRIPSTONE_WATER, DRIPPING_HONEY, DRIPPING_LAVA, DRIPPING_OBSIDIAN_TEAR, DRIPPING_WATER,
    DUST(DustOptions.class), DUST_COLOR_TRANSITION(DustTransition.class), DUST_PILLAR(BlockData.class), DUST_PLUME,
    EFFECT, EGG_CRACK, ELDER_GUARDIAN, ELECTRIC_SPARK, ENCHANT, ENCHANTED_HIT, END_ROD, ENTITY_EFFECT, EXPLOSION,
    EXPLOSION_EMITTER, FALLING_DRIPSTONE_LAVA, FALLING_DRIPSTONE_WATER, FALLING_DUST(BlockData.class), FALLING_HONEY,
    FALLING_LAVA, FALLING_NECTAR, FALLING_OBSIDIAN_TEAR, FALLING_SPORE_BLOSSOM, FALLING_WATER, FIREFLY, FIREWORK,
    FISHING, FLAME, FLASH, FOOTSTEP, GLOW, GLOW_SQUID_INK, GUST, GUST_EMITTER_LARGE, GUST_EMITTER_SMALL, HAPPY_VILLAGER,
    HEART, INFESTED, INSTANT_EFFECT, ITEM(ItemStack.class), ITEM_COBWEB, ITEM_SLIME, ITEM_SNOWBALL, ITEM_TAKE,
    LANDING_HONEY, LANDING_LAVA, LANDING_OBSIDIAN_TEAR, LARGE_SMOKE, LAVA, MYCELIUM, NAUTILUS, NOTE, OMINOUS_SPAWNING,
    PALE_OAK_LEAVES, POOF, PORTAL, RAID_OMEN, RAIN, REVERSE_PORTAL, SCRAPE, SCULK_CHARGE, SCULK_CHARGE_POP, SCULK_SOUL,
    SHRIEK, SMALL_FLAME, SMALL_GUST, SMOKE, SNEEZE, SNOWFLAKE, SONIC_BOOM, SOUL, SOUL_FIRE_FLAME, SPIT, SPLASH,
    SPORE_BLOSSOM_AIR, SQUID_INK, SWEEP_ATTACK, TINTED_LEAVES, TOTEM_OF_UNDYING, TRAIL, TRIAL_OMEN,
    TRIAL_SPAWNER_DETECTION, TRIAL_SPAWNER_DETECTION_OMINOUS, UNDERWATER, VAULT_CONNECTION, VIBRATION, WARPED_SPORE,
    WAX_OFF, WAX_ON, WHITE_ASH, WHITE_SMOKE, WITCH, COPPER_FIRE_FLAME;

    private final Class<?> dataType;

    /**
     * SHRIEK, SCULK_CHARGE and VIBRATION use this constructor, so getDataType gives Void.class for
     * them in this stub. Bukkit gives Integer, Float and Vibration for them.
     */
    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT));
    }

    /** Colour and size of a dust particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            // This stub stores a null colour as given. Bukkit's constructor rejects it with
            // IllegalArgumentException.
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }

    /** Dust that fades from one colour to another. */
    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            // A null target colour is also accepted here, though Bukkit rejects it.
            this.toColor = toColor;
        }

        public Color getToColor() {
            return toColor;
        }
    }
}
