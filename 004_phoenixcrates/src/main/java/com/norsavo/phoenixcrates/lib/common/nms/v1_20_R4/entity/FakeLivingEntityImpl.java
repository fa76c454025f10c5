/*
 * Extends the base fake entity for living entities, adding head yaw, attribute lookup through the
 * Bukkit entity, and an AI toggle. The constructor only accepts an EntityLiving, which is what
 * lets the narrowed getNmsEntity and getBukkitEntity overrides cast without failing.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.attributes.AttributeImpl;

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
        // Gives the head the same yaw as the location; through setHeadYaw this also raises
        // positionChanged, which the base method alone does not.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().n(yaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType type) {
        // Types without a Bukkit counterpart leave the instance null, and it is still wrapped, so
        // callers always get an Attribute object.
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);

        AttributeInstance instance = null;
        if (bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }

        return new AttributeImpl(instance);
    }

    /**
     * Most types map to GENERIC constants; JUMP_STRENGTH maps to HORSE_JUMP_STRENGTH and
     * ZOMBIE_SPAWN_REINFORCEMENTS to the zombie constant. Types missing from the switch fall
     * through to null, and a null type throws NullPointerException at the switch.
     */
    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        switch (type) {
            case MAX_HEALTH: return org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH;
            case FOLLOW_RANGE: return org.bukkit.attribute.Attribute.GENERIC_FOLLOW_RANGE;
            case KNOCKBACK_RESISTANCE: return org.bukkit.attribute.Attribute.GENERIC_KNOCKBACK_RESISTANCE;
            case MOVEMENT_SPEED: return org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED;
            case FLYING_SPEED: return org.bukkit.attribute.Attribute.GENERIC_FLYING_SPEED;
            case ATTACK_DAMAGE: return org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE;
            case ATTACK_KNOCKBACK: return org.bukkit.attribute.Attribute.GENERIC_ATTACK_KNOCKBACK;
            case ATTACK_SPEED: return org.bukkit.attribute.Attribute.GENERIC_ATTACK_SPEED;
            case ARMOR: return org.bukkit.attribute.Attribute.GENERIC_ARMOR;
            case ARMOR_TOUGHNESS: return org.bukkit.attribute.Attribute.GENERIC_ARMOR_TOUGHNESS;
            case LUCK: return org.bukkit.attribute.Attribute.GENERIC_LUCK;
            case MAX_ABSORPTION: return org.bukkit.attribute.Attribute.GENERIC_MAX_ABSORPTION;
            case JUMP_STRENGTH: return org.bukkit.attribute.Attribute.HORSE_JUMP_STRENGTH;
            case ZOMBIE_SPAWN_REINFORCEMENTS: return org.bukkit.attribute.Attribute.ZOMBIE_SPAWN_REINFORCEMENTS;
        }

        return null;
    }

    @Override
    public FakeLivingEntity setAI(boolean ai) {
        // Only EntityInsentient instances are affected, and t() receives the inverse of ai; for
        // any other living entity the call does nothing but return this.
        if (getNmsEntity() instanceof EntityInsentient)
            ((EntityInsentient) getNmsEntity()).t(!ai);

        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }
}
