package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes;

/**
 * Represents the different types of attributes that can be applied to an entity.
 * Each attribute type corresponds to a specific characteristic of the entity.
 *
 * <p>Attributes are used to modify the behavior or properties of entities in the game.</p>
 */
public enum AttributeType {
    /**
     * These are plain names with no attached data. Reordering them changes ordinal() values.
     */
    MAX_HEALTH,
    FOLLOW_RANGE,
    KNOCKBACK_RESISTANCE,
    MOVEMENT_SPEED,
    FLYING_SPEED,
    ATTACK_DAMAGE,
    ATTACK_KNOCKBACK,
    ATTACK_SPEED,
    ARMOR,
    ARMOR_TOUGHNESS,
    LUCK,
    MAX_ABSORPTION,
    JUMP_STRENGTH,
    ZOMBIE_SPAWN_REINFORCEMENTS;
}
