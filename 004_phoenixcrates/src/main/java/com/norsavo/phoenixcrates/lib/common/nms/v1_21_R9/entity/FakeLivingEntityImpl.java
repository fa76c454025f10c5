/*
 * Extends the fake entity for living server entities. It adds head yaw, an AI toggle, and a lookup
 * from the library's attribute types to Bukkit attributes wrapped in AttributeImpl. getNmsEntity
 * and getBukkitEntity are narrowed by casting, which matches the constructor's requirement of an
 * EntityLiving.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.attributes.AttributeImpl;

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
        // The base version runs first, so position, body yaw and pitch are set before the head
        // takes the same location yaw.
        super.setPositionAndRotation(location);
        this.setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Like the base setters, this only raises positionChanged for the caller to act on.
        this.getNmsEntity().r(yaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType type) {
        // If the type is unmapped, or the Bukkit entity has no such attribute, attributeInstance
        // stays null.
        org.bukkit.attribute.Attribute bukkitType = this.getBukkitAttribute(type);
        AttributeInstance attributeInstance = null;
        if (bukkitType != null) {
            attributeInstance = this.getBukkitEntity().getAttribute(bukkitType);
        }

        // An AttributeImpl is returned even when attributeInstance is null, instead of null being
        // returned or an exception thrown.
        return new AttributeImpl(attributeInstance);
    }

    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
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
            // Any type not listed maps to null. ZOMBIE_SPAWN_REINFORCEMENTS is the one name that
            // differs, mapping to SPAWN_REINFORCEMENTS.
            default -> null;
        };
    }

    @Override
    public FakeLivingEntity setAI(boolean flag) {
        // Only EntityInsentient entities are affected; for others the call does nothing but still
        // returns this. The flag is negated before reaching u, so setAI(true) calls u(false).
        if (this.getNmsEntity() instanceof EntityInsentient) {
            ((EntityInsentient) this.getNmsEntity()).u(!flag);
        }
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast holds because the constructor accepts only an EntityLiving and the field is
        // final.
        return (EntityLiving) this.nmsEntity;
    }

}
