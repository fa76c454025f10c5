/*
 * Extends the fake entity with living-entity behaviour: head yaw, Bukkit attribute lookup and an
 * AI switch. setPositionAndRotation copies the location's yaw to the head as well, and the
 * narrowed getNmsEntity cast holds because the only constructor takes an EntityLiving.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.attributes.AttributeImpl;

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
        // The base call sets position, body yaw and pitch first; the head yaw then matches the
        // body yaw, raising positionChanged once more.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().r(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType type) {
        // An unmapped type gives null here, and Bukkit's getAttribute returns null for an
        // attribute the entity lacks; either way AttributeImpl receives null instead of this
        // method throwing.
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);
        AttributeInstance instance = null;
        if(bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }
        return new AttributeImpl(instance);
    }

    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        // A null type makes this switch throw NullPointerException; ZOMBIE_SPAWN_REINFORCEMENTS
        // maps to the general SPAWN_REINFORCEMENTS, and any constant without a case gives null.
        return switch (type) {
            case MAX_HEALTH -> org.bukkit.attribute.Attribute.MAX_HEALTH;
            case FOLLOW_RANGE -> org.bukkit.attribute.Attribute.FOLLOW_RANGE;
            case KNOCKBACK_RESISTANCE -> org.bukkit.attribute.Attribute.KNOCKBACK_RESISTANCE;
            case MOVEMENT_SPEED -> org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
            case FLYING_SPEED -> org.bukkit.attribute.Attribute.FLYING_SPEED;
            case ATTACK_DAMAGE -> org.bukkit.attribute.Attribute.ATTACK_DAMAGE;
            case ATTACK_KNOCKBACK -> org.bukkit.attribute.Attribute.ATTACK_KNOCKBACK;
            case ATTACK_SPEED -> org.bukkit.attribute.Attribute.ATTACK_SPEED;
            case ARMOR -> org.bukkit.attribute.Attribute.ARMOR;
            case ARMOR_TOUGHNESS -> org.bukkit.attribute.Attribute.ARMOR_TOUGHNESS;
            case LUCK -> org.bukkit.attribute.Attribute.LUCK;
            case MAX_ABSORPTION -> org.bukkit.attribute.Attribute.MAX_ABSORPTION;
            case JUMP_STRENGTH -> org.bukkit.attribute.Attribute.JUMP_STRENGTH;
            case ZOMBIE_SPAWN_REINFORCEMENTS -> org.bukkit.attribute.Attribute.SPAWN_REINFORCEMENTS;
            default -> null;
        };
    }

    @Override
    public FakeLivingEntity setAI(boolean ai) {
        // Only EntityInsentient entities take the setting, with the value inverted; for any other
        // entity the call changes nothing and raises no flag.
        if(getNmsEntity() instanceof EntityInsentient) {
            EntityInsentient insentient = (EntityInsentient) getNmsEntity();
            insentient.t(!ai);
        }
        return this;
    }


    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast holds because the only constructor accepts an EntityLiving and the field is
        // final.
        return (EntityLiving) nmsEntity;
    }

}
