/*
 * Adds what an EntityLiving backing offers: head yaw, Bukkit attributes and the AI toggle. The
 * constructor accepts only EntityLiving, which lets getNmsEntity and getBukkitEntity narrow their
 * return types by casting. setPositionAndRotation chains to the parent, so a single Location also
 * sets head yaw.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.attributes.AttributeImpl;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Runs the parent first, then copies the same yaw to the head so body and head face one way.
     * setHeadYaw raises positionChanged again, which the parent has already set.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().q(yaw);
        positionChanged = true;
        return this;
    }

    /**
     * Unmapped types leave instance null, and Bukkit's getAttribute can also return null when the
     * entity lacks that attribute. In both cases AttributeImpl receives null instead of this
     * method failing.
     */
    @Override
    public Attribute getAttribute(AttributeType type) {
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);
        AttributeInstance instance = null;
        if(bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }
        return new AttributeImpl(instance);
    }

    /**
     * Maps the plugin's enum to Bukkit's by hand. ZOMBIE_SPAWN_REINFORCEMENTS is the one whose
     * target name differs. Any constant not listed returns null, and a null argument throws
     * NullPointerException from the switch.
     */
    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        switch (type) {
            case MAX_HEALTH: return org.bukkit.attribute.Attribute.MAX_HEALTH;
            case FOLLOW_RANGE: return org.bukkit.attribute.Attribute.FOLLOW_RANGE;
            case KNOCKBACK_RESISTANCE: return org.bukkit.attribute.Attribute.KNOCKBACK_RESISTANCE;
            case MOVEMENT_SPEED: return org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
            case FLYING_SPEED: return org.bukkit.attribute.Attribute.FLYING_SPEED;
            case ATTACK_DAMAGE: return org.bukkit.attribute.Attribute.ATTACK_DAMAGE;
            case ATTACK_KNOCKBACK: return org.bukkit.attribute.Attribute.ATTACK_KNOCKBACK;
            case ATTACK_SPEED: return org.bukkit.attribute.Attribute.ATTACK_SPEED;
            case ARMOR: return org.bukkit.attribute.Attribute.ARMOR;
            case ARMOR_TOUGHNESS: return org.bukkit.attribute.Attribute.ARMOR_TOUGHNESS;
            case LUCK: return org.bukkit.attribute.Attribute.LUCK;
            case MAX_ABSORPTION: return org.bukkit.attribute.Attribute.MAX_ABSORPTION;
            case JUMP_STRENGTH: return org.bukkit.attribute.Attribute.JUMP_STRENGTH;
            case ZOMBIE_SPAWN_REINFORCEMENTS: return org.bukkit.attribute.Attribute.SPAWN_REINFORCEMENTS;
            default:
                return null;
        }
    }

    /**
     * Only an EntityInsentient backing is changed, and the flag is inverted before it is passed.
     * For other living entities the call does nothing and raises no dirty flag.
     */
    @Override
    public FakeLivingEntity setAI(boolean enable) {
        if(getNmsEntity() instanceof EntityInsentient) {
            ((EntityInsentient) getNmsEntity()).u(!enable);
        }
        return this;
    }

    // Generic Methods

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast holds because the constructor accepts only an EntityLiving.
        return (EntityLiving) nmsEntity;
    }
}
