// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): an armor stand; its stand flags and poses are\n// those of its Bukkit view.
package net.minecraft.world.entity.decoration;

import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.util.EulerAngle;

import standin.server.entity.StandInArmorStand;

/**
 * Armor stand whose small, arms, base plate and marker flags and six poses are read from its
 * Bukkit view and listed as separate named values, unlike Minecraft, which packs the flags into
 * one byte of its synched entity data.
 */
public class EntityArmorStand extends EntityLiving {

    public EntityArmorStand(WorldServer world, StandInArmorStand bukkitEntity) {
        super(world, bukkitEntity);
    }

    @Override
    public StandInArmorStand getBukkitEntity() {
        return (StandInArmorStand) super.getBukkitEntity();
    }

    /**
     * Puts an item in a slot.
     */
    public void a(EnumItemSlot slot, ItemStack item) {
        setEquipment(slot, item);
    }

    @Override
    public void j(boolean invisible) {
        super.j(invisible);
        getBukkitEntity().setVisible(!invisible);
    }

    @Override
    protected void describe(Map<String, Object> values) {
        super.describe(values);
        StandInArmorStand stand = getBukkitEntity();
        values.put("small", stand.isSmall());
        values.put("arms", stand.hasArms());
        values.put("base_plate", stand.hasBasePlate());
        values.put("marker", stand.isMarker());
        values.put("head_pose", degrees(stand.getHeadPose()));
        values.put("body_pose", degrees(stand.getBodyPose()));
        values.put("left_arm_pose", degrees(stand.getLeftArmPose()));
        values.put("right_arm_pose", degrees(stand.getRightArmPose()));
        values.put("left_leg_pose", degrees(stand.getLeftLegPose()));
        values.put("right_leg_pose", degrees(stand.getRightLegPose()));
    }

    private static String degrees(EulerAngle angle) {
        return String.format(Locale.ROOT, "%.1f/%.1f/%.1f", Math.toDegrees(angle.getX()), Math.toDegrees(angle.getY()), Math.toDegrees(angle.getZ()));
    }
}
