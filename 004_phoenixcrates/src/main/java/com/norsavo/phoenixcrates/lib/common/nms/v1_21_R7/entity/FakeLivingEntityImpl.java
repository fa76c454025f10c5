/*
 * Extends the fake entity with living-entity features: head yaw, attributes looked up through
 * Bukkit, and an AI toggle, all acting on an NMS EntityLiving. The constructor accepts only an
 * EntityLiving, which lets getNmsEntity and getBukkitEntity narrow their return types with plain
 * casts.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.attributes.AttributeImpl;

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
        // Runs the parent's position, body yaw and pitch updates first, then applies the
        // location's yaw again through setHeadYaw, so one yaw value is written twice.
        super.setPositionAndRotation(location);
        this.setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        this.getNmsEntity().r(yaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType type) {
        // An unmapped type gives a null Bukkit attribute, and the Bukkit entity's getAttribute can
        // itself return null; in either case an AttributeImpl is still built around a null
        // instance instead of returning null.
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);
        AttributeInstance instance = null;
        if (bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }
        return new AttributeImpl(instance);
    }

    /**
     * ZOMBIE_SPAWN_REINFORCEMENTS is the only listed constant whose Bukkit name differs
     * (SPAWN_REINFORCEMENTS), and any constant not listed falls to default and yields null.
     */
    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        switch (type) {
            case MAX_HEALTH:
                return org.bukkit.attribute.Attribute.MAX_HEALTH;
            case FOLLOW_RANGE:
                return org.bukkit.attribute.Attribute.FOLLOW_RANGE;
            case KNOCKBACK_RESISTANCE:
                return org.bukkit.attribute.Attribute.KNOCKBACK_RESISTANCE;
            case MOVEMENT_SPEED:
                return org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
            case FLYING_SPEED:
                return org.bukkit.attribute.Attribute.FLYING_SPEED;
            case ATTACK_DAMAGE:
                return org.bukkit.attribute.Attribute.ATTACK_DAMAGE;
            case ATTACK_KNOCKBACK:
                return org.bukkit.attribute.Attribute.ATTACK_KNOCKBACK;
            case ATTACK_SPEED:
                return org.bukkit.attribute.Attribute.ATTACK_SPEED;
            case ARMOR:
                return org.bukkit.attribute.Attribute.ARMOR;
            case ARMOR_TOUGHNESS:
                return org.bukkit.attribute.Attribute.ARMOR_TOUGHNESS;
            case LUCK:
                return org.bukkit.attribute.Attribute.LUCK;
            case MAX_ABSORPTION:
                return org.bukkit.attribute.Attribute.MAX_ABSORPTION;
            case JUMP_STRENGTH:
                return org.bukkit.attribute.Attribute.JUMP_STRENGTH;
            case ZOMBIE_SPAWN_REINFORCEMENTS:
                return org.bukkit.attribute.Attribute.SPAWN_REINFORCEMENTS;
            default:
                return null;
        }
    }

    @Override
    public FakeLivingEntity setAI(boolean ai) {
        // Only EntityInsentient instances get the negated flag passed to u(...); any other living
        // entity is left unchanged and the call still returns this.
        if (getNmsEntity() instanceof EntityInsentient) {
            ((EntityInsentient)getNmsEntity()).u(!ai);
        }
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast always succeeds, because nmsEntity is final and this class's only constructor
        // takes an EntityLiving.
        return (EntityLiving) this.nmsEntity;
    }
}
