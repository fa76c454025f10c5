/*
 * Adds living-entity behaviour to the fake entity: a head yaw that follows the body yaw when
 * placed by location, attribute lookup through Bukkit, and an AI toggle. The constructor accepts
 * only an EntityLiving, and nmsEntity is final, so the covariant getNmsEntity cast holds for every
 * instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.attributes.AttributeImpl;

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

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        // The location's yaw is applied to the head as well as the body, so both face the same
        // way. setHeadYaw raises positionChanged again.
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float angle) {
        getNmsEntity().n(angle);
        positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType attribute) {
        // An unmapped type gives null here and skips the Bukkit lookup. AttributeImpl is then
        // built with a null instance instead of this method failing, and the same happens when the
        // Bukkit lookup itself yields null.
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(attribute);
        AttributeInstance instance = null;

        if (bukkitType != null)
            instance = getBukkitEntity().getAttribute(bukkitType);

        return new AttributeImpl(instance);
    }

    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType attribute) {
        // Each listed AttributeType maps to the Bukkit constant of the same name. All but
        // ZOMBIE_SPAWN_REINFORCEMENTS carry the GENERIC_ prefix. Any other constant falls out of
        // the switch and gets null.
        switch (attribute) {
            case MAX_HEALTH -> {
                return org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH;
            }
            case FOLLOW_RANGE -> {
                return org.bukkit.attribute.Attribute.GENERIC_FOLLOW_RANGE;
            }
            case KNOCKBACK_RESISTANCE -> {
                return org.bukkit.attribute.Attribute.GENERIC_KNOCKBACK_RESISTANCE;
            }
            case MOVEMENT_SPEED -> {
                return org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED;
            }
            case FLYING_SPEED -> {
                return org.bukkit.attribute.Attribute.GENERIC_FLYING_SPEED;
            }
            case ATTACK_DAMAGE -> {
                return org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE;
            }
            case ATTACK_KNOCKBACK -> {
                return org.bukkit.attribute.Attribute.GENERIC_ATTACK_KNOCKBACK;
            }
            case ATTACK_SPEED -> {
                return org.bukkit.attribute.Attribute.GENERIC_ATTACK_SPEED;
            }
            case ARMOR -> {
                return org.bukkit.attribute.Attribute.GENERIC_ARMOR;
            }
            case ARMOR_TOUGHNESS -> {
                return org.bukkit.attribute.Attribute.GENERIC_ARMOR_TOUGHNESS;
            }
            case LUCK -> {
                return org.bukkit.attribute.Attribute.GENERIC_LUCK;
            }
            case MAX_ABSORPTION -> {
                return org.bukkit.attribute.Attribute.GENERIC_MAX_ABSORPTION;
            }
            case JUMP_STRENGTH -> {
                return org.bukkit.attribute.Attribute.GENERIC_JUMP_STRENGTH;
            }
            case ZOMBIE_SPAWN_REINFORCEMENTS -> {
                return org.bukkit.attribute.Attribute.ZOMBIE_SPAWN_REINFORCEMENTS;
            }
        }

        return null;
    }

    @Override
    public FakeLivingEntity setAI(boolean flag) {
        // Only EntityInsentient entities are affected, and the flag is passed negated; for any
        // other living entity the call does nothing. Unlike the setters in the parent class, this
        // raises no dirty flag.
        if (getNmsEntity() instanceof EntityInsentient entityInsentient) {
            entityInsentient.t(!flag);
        }
        return this;
    }


    @Override
    public LivingEntity getBukkitEntity() {
        // Casts the parent's Bukkit view. A view that is not a LivingEntity would throw
        // ClassCastException here.
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }
}
