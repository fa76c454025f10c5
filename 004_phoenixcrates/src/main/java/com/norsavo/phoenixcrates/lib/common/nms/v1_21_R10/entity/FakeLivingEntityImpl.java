/*
 * Extends the fake entity with head yaw, attribute lookup and an AI toggle, for fake entities
 * backed by a server-side living entity. Moving the entity also turns its head with its body.
 * Attributes are resolved through the entity's Bukkit view via a fixed mapping between the two
 * attribute enums. getNmsEntity narrows the wrapped entity's type so that calls only a living
 * entity offers can be made.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.attributes.AttributeImpl;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    @SuppressWarnings("unchecked")
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // The base call sets position, body yaw and pitch; the head then gets the same yaw, so
        // head and body face one way.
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
        org.bukkit.attribute.Attribute bukkitType = getBukkitAttribute(type);

        // An AttributeType with no Bukkit match skips the lookup and yields an AttributeImpl
        // wrapping null rather than throwing.
        AttributeInstance instance = null;
        if(bukkitType != null) {
            instance = getBukkitEntity().getAttribute(bukkitType);
        }

        return new AttributeImpl(instance);
    }

    public org.bukkit.attribute.Attribute getBukkitAttribute(AttributeType type) {
        return switch(type) {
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
            // Only this case is renamed; every other listed type shares its constant name with the
            // Bukkit attribute.
            case ZOMBIE_SPAWN_REINFORCEMENTS -> org.bukkit.attribute.Attribute.SPAWN_REINFORCEMENTS;
            // Any type not listed maps to null, which getAttribute turns into an empty
            // AttributeImpl.
            default -> null;
        };
    }

    @Override
    public FakeLivingEntity setAI(boolean ai) {
        // Only mob entities take the toggle; other living entities ignore the call silently. The
        // flag is passed on inverted, and no change flag is raised.
        if(getNmsEntity() instanceof EntityInsentient) {
            ((EntityInsentient) getNmsEntity()).u(!ai);
        }
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The constructor accepts only EntityLiving, so for entities built through it this cast
        // holds.
        return (EntityLiving) this.nmsEntity;
    }
}
