// Stand-in for the Bukkit API: entity kinds (current and older names, as the XSeries catalogue lists them); the class is set for kinds the stand-in server can spawn.
package org.bukkit.entity;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

import java.util.Locale;

public enum EntityType implements Keyed {
    ACACIA_BOAT, ACACIA_CHEST_BOAT, ALLAY, AREA_EFFECT_CLOUD, ARMADILLO, ARMOR_STAND(ArmorStand.class), ARROW, AXOLOTL,
    BAMBOO_CHEST_RAFT, BAMBOO_RAFT, BAT, BEE, BIRCH_BOAT, BIRCH_CHEST_BOAT, BLAZE, BLOCK_DISPLAY(BlockDisplay.class),
    BOGGED, BREEZE, BREEZE_WIND_CHARGE, CAMEL, CAT, CAVE_SPIDER, CHERRY_BOAT, CHERRY_CHEST_BOAT, CHEST_MINECART,
    CHICKEN, COD, COMMAND_BLOCK_MINECART, COW, CREAKING, CREAKING_TRANSIENT, CREEPER, DARK_OAK_BOAT,
    DARK_OAK_CHEST_BOAT, DOLPHIN, DONKEY, DRAGON_FIREBALL, DROWNED, EGG, ELDER_GUARDIAN, ENDERMAN, ENDERMITE,
    ENDER_DRAGON, ENDER_PEARL, END_CRYSTAL, EVOKER, EVOKER_FANGS, EXPERIENCE_BOTTLE, EXPERIENCE_ORB, EYE_OF_ENDER,
    FALLING_BLOCK, FIREBALL, FIREWORK_ROCKET(Firework.class), FISHING_BOBBER, FOX, FROG, FURNACE_MINECART, GHAST, GIANT,
    GLOW_ITEM_FRAME, GLOW_SQUID, GOAT, GUARDIAN, HAPPY_GHAST, HOGLIN, HOPPER_MINECART, HORSE, HUSK, ILLUSIONER,
    INTERACTION(Interaction.class), IRON_GOLEM, ITEM(Item.class), ITEM_DISPLAY(ItemDisplay.class), ITEM_FRAME,
    JUNGLE_BOAT, JUNGLE_CHEST_BOAT, LEASH_KNOT, LIGHTNING_BOLT, LINGERING_POTION, LLAMA, LLAMA_SPIT, MAGMA_CUBE,
    MANGROVE_BOAT, MANGROVE_CHEST_BOAT, MARKER, MINECART, MOOSHROOM, MULE, OAK_BOAT, OAK_CHEST_BOAT, OCELOT,
    OMINOUS_ITEM_SPAWNER, PAINTING, PALE_OAK_BOAT, PALE_OAK_CHEST_BOAT, PANDA, PARROT, PHANTOM, PIG, PIGLIN,
    PIGLIN_BRUTE, PILLAGER, PLAYER(Player.class), POLAR_BEAR, PUFFERFISH, RABBIT, RAVAGER, SALMON, SHEEP, SHULKER,
    SHULKER_BULLET, SILVERFISH, SKELETON, SKELETON_HORSE, SLIME, SMALL_FIREBALL, SNIFFER, SNOWBALL, SNOW_GOLEM,
    SPAWNER_MINECART, SPECTRAL_ARROW, SPIDER, SPLASH_POTION, SPRUCE_BOAT, SPRUCE_CHEST_BOAT, SQUID, STRAY, STRIDER,
    TADPOLE, TEXT_DISPLAY(TextDisplay.class), TNT, TNT_MINECART, TRADER_LLAMA, TRIDENT, TROPICAL_FISH, TURTLE, UNKNOWN,
    VEX, VILLAGER, VINDICATOR, WANDERING_TRADER, WARDEN, WIND_CHARGE, WITCH, WITHER, WITHER_SKELETON, WITHER_SKULL,
    WOLF, ZOGLIN, ZOMBIE, ZOMBIE_HORSE, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN, COPPER_GOLEM, MANNEQUIN, CAMEL_HUSK,
    NAUTILUS, PARCHED, ZOMBIE_NAUTILUS, MINECART_CHEST, MINECART_COMMAND, ENDER_CRYSTAL, THROWN_EXP_BOTTLE,
    ENDER_SIGNAL, FIREWORK(Firework.class), FISHING_HOOK, MINECART_HOPPER, DROPPED_ITEM(Item.class), LEASH_HITCH,
    LIGHTNING, MUSHROOM_COW, BOAT, CHEST_BOAT, SNOWMAN, MINECART_MOB_SPAWNER, POTION, PRIMED_TNT, MINECART_TNT;

    private final Class<? extends Entity> clazz;

    EntityType() {
        this(null);
    }

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    /** The entity interface of this kind, or null when the stand-in cannot spawn it. */
    public Class<? extends Entity> getEntityClass() {
        // Gives null for every kind declared without a class, which is most of them here; Bukkit
        // gives an entity interface for nearly every kind.
        return clazz;
    }

    public String getName() {
        // Gives the lowercased constant name for every kind, so UNKNOWN gives "unknown"; in
        // Bukkit, UNKNOWN gives null.
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(getName());
    }

    /**
     * Only kinds declared with a class, other than PLAYER, count as spawnable here, so mobs such
     * as ZOMBIE report false; Bukkit reports true for them.
     */
    public boolean isSpawnable() {
        return clazz != null && clazz != Player.class;
    }

    public static EntityType fromName(String name) {
        for (EntityType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
