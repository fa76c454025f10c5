/*
 * Adds living-entity behaviour on top of the fake entity base: head yaw, AI toggling and attribute
 * access, all applied to the wrapped NMS EntityLiving. A position update also copies the
 * location's yaw into the head, so head and body share one yaw. Attribute lookups go from the
 * plugin's AttributeType through getBukkitAttribute to the Bukkit entity. The result is always
 * wrapped in an AttributeImpl, even when no attribute was found.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.attributes.AttributeImpl;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    /**
     * Only an EntityLiving is accepted and passed up to the superclass; the casts in getNmsEntity
     * and getBukkitEntity rely on the inherited state still holding that object.
     */
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        // Runs after the base update and takes its yaw from the same location, so the head turns
        // with the body instead of keeping its previous yaw.
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().r(yaw);
        // A head-only turn counts as a position change: the inherited positionChanged flag is
        // raised even though x, y and z are untouched.
        this.positionChanged = true;
        return this;
    }

    @Override
    public Attribute getAttribute(AttributeType type) {
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);
        // Stays null when the type has no Bukkit mapping or the entity lacks the attribute. The
        // returned AttributeImpl then reads 0.0 and drops writes, and callers can tell these cases
        // apart with isValid.
        AttributeInstance instance = null;
        if (bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }
        return new AttributeImpl(instance);
    }

    /**
     * Maps each listed AttributeType to the Bukkit attribute of the same name, except
     * ZOMBIE_SPAWN_REINFORCEMENTS, which maps to SPAWN_REINFORCEMENTS. A null type throws
     * NullPointerException at the switch.
     */
    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        switch (type) {
            case MAX_HEALTH -> {
                return org.bukkit.attribute.Attribute.MAX_HEALTH;
            }
            case FOLLOW_RANGE -> {
                return org.bukkit.attribute.Attribute.FOLLOW_RANGE;
            }
            case KNOCKBACK_RESISTANCE -> {
                return org.bukkit.attribute.Attribute.KNOCKBACK_RESISTANCE;
            }
            case MOVEMENT_SPEED -> {
                return org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
            }
            case FLYING_SPEED -> {
                return org.bukkit.attribute.Attribute.FLYING_SPEED;
            }
            case ATTACK_DAMAGE -> {
                return org.bukkit.attribute.Attribute.ATTACK_DAMAGE;
            }
            case ATTACK_KNOCKBACK -> {
                return org.bukkit.attribute.Attribute.ATTACK_KNOCKBACK;
            }
            case ATTACK_SPEED -> {
                return org.bukkit.attribute.Attribute.ATTACK_SPEED;
            }
            case ARMOR -> {
                return org.bukkit.attribute.Attribute.ARMOR;
            }
            case ARMOR_TOUGHNESS -> {
                return org.bukkit.attribute.Attribute.ARMOR_TOUGHNESS;
            }
            case LUCK -> {
                return org.bukkit.attribute.Attribute.LUCK;
            }
            case MAX_ABSORPTION -> {
                return org.bukkit.attribute.Attribute.MAX_ABSORPTION;
            }
            case JUMP_STRENGTH -> {
                return org.bukkit.attribute.Attribute.JUMP_STRENGTH;
            }
            case ZOMBIE_SPAWN_REINFORCEMENTS -> {
                return org.bukkit.attribute.Attribute.SPAWN_REINFORCEMENTS;
            }
        }
        // Reached by any AttributeType value not listed above; getAttribute treats it like an
        // attribute the entity does not have.
        return null;
    }

    @Override
    public FakeLivingEntity setAI(boolean ai) {
        // Only EntityInsentient instances are changed; for any other living entity the call does
        // nothing and still returns this for chaining.
        if (getNmsEntity() instanceof EntityInsentient) {
            // the NMS flag means "no AI", hence the negation
            ((EntityInsentient) getNmsEntity()).u(!ai);
        }
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        // Narrows the superclass result to LivingEntity, which getAttribute needs to call
        // getAttribute on the Bukkit side.
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }
}
