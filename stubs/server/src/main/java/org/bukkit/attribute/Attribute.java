// Stand-in for the Bukkit API: entity attributes, under both the older GENERIC_/PLAYER_ names and the current ones (list from the XSeries catalogue).
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Each constant gets a minecraft-namespaced key from its string, so GENERIC_MAX_HEALTH and
 * MAX_HEALTH are separate constants with different keys that compare unequal; in Bukkit a server
 * exposes only one of these two naming sets.
 */
public enum Attribute implements Keyed {
    GENERIC_MAX_HEALTH("generic.max_health"), GENERIC_FOLLOW_RANGE("generic.follow_range"),
    GENERIC_KNOCKBACK_RESISTANCE("generic.knockback_resistance"), GENERIC_MOVEMENT_SPEED("generic.movement_speed"),
    GENERIC_FLYING_SPEED("generic.flying_speed"), GENERIC_ATTACK_DAMAGE("generic.attack_damage"),
    GENERIC_ATTACK_KNOCKBACK("generic.attack_knockback"), GENERIC_ATTACK_SPEED("generic.attack_speed"),
    GENERIC_ARMOR("generic.armor"), GENERIC_ARMOR_TOUGHNESS("generic.armor_toughness"),
    GENERIC_FALL_DAMAGE_MULTIPLIER("generic.fall_damage_multiplier"), GENERIC_LUCK("generic.luck"),
    GENERIC_MAX_ABSORPTION("generic.max_absorption"), GENERIC_SAFE_FALL_DISTANCE("generic.safe_fall_distance"),
    GENERIC_SCALE("generic.scale"), GENERIC_STEP_HEIGHT("generic.step_height"), GENERIC_GRAVITY("generic.gravity"),
    HORSE_JUMP_STRENGTH("horse.jump_strength"), GENERIC_JUMP_STRENGTH("generic.jump_strength"), GENERIC_BURNING_TIME("generic.burning_time"),
    GENERIC_EXPLOSION_KNOCKBACK_RESISTANCE("generic.explosion_knockback_resistance"),
    GENERIC_MOVEMENT_EFFICIENCY("generic.movement_efficiency"), GENERIC_OXYGEN_BONUS("generic.oxygen_bonus"),
    GENERIC_WATER_MOVEMENT_EFFICIENCY("generic.water_movement_efficiency"), GENERIC_TEMPT_RANGE("generic.tempt_range"),
    PLAYER_BLOCK_INTERACTION_RANGE("player.block_interaction_range"),
    PLAYER_ENTITY_INTERACTION_RANGE("player.entity_interaction_range"),
    PLAYER_BLOCK_BREAK_SPEED("player.block_break_speed"), PLAYER_MINING_EFFICIENCY("player.mining_efficiency"),
    PLAYER_SNEAKING_SPEED("player.sneaking_speed"), PLAYER_SUBMERGED_MINING_SPEED("player.submerged_mining_speed"),
    PLAYER_SWEEPING_DAMAGE_RATIO("player.sweeping_damage_ratio"),
    ZOMBIE_SPAWN_REINFORCEMENTS("zombie.spawn_reinforcements"), MAX_HEALTH("max_health"), FOLLOW_RANGE("follow_range"),
    KNOCKBACK_RESISTANCE("knockback_resistance"), MOVEMENT_SPEED("movement_speed"), FLYING_SPEED("flying_speed"),
    ATTACK_DAMAGE("attack_damage"), ATTACK_KNOCKBACK("attack_knockback"), ATTACK_SPEED("attack_speed"), ARMOR("armor"),
    ARMOR_TOUGHNESS("armor_toughness"), FALL_DAMAGE_MULTIPLIER("fall_damage_multiplier"), LUCK("luck"),
    MAX_ABSORPTION("max_absorption"), SAFE_FALL_DISTANCE("safe_fall_distance"), SCALE("scale"),
    STEP_HEIGHT("step_height"), GRAVITY("gravity"), JUMP_STRENGTH("jump_strength"), BURNING_TIME("burning_time"),
    EXPLOSION_KNOCKBACK_RESISTANCE("explosion_knockback_resistance"), MOVEMENT_EFFICIENCY("movement_efficiency"),
    OXYGEN_BONUS("oxygen_bonus"), WATER_MOVEMENT_EFFICIENCY("water_movement_efficiency"), TEMPT_RANGE("tempt_range"),
    BLOCK_INTERACTION_RANGE("block_interaction_range"), ENTITY_INTERACTION_RANGE("entity_interaction_range"),
    BLOCK_BREAK_SPEED("block_break_speed"), MINING_EFFICIENCY("mining_efficiency"), SNEAKING_SPEED("sneaking_speed"),
    SUBMERGED_MINING_SPEED("submerged_mining_speed"), SWEEPING_DAMAGE_RATIO("sweeping_damage_ratio"),
    SPAWN_REINFORCEMENTS("spawn_reinforcements"), CAMERA_DISTANCE("camera_distance"),
    WAYPOINT_TRANSMIT_RANGE("waypoint_transmit_range"), WAYPOINT_RECEIVE_RANGE("waypoint_receive_range");

    private final NamespacedKey key;

    Attribute(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
