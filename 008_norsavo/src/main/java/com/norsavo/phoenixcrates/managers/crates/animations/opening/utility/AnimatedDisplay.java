/*
 * Wraps one fake item display entity and keeps its offset, rotation and scale as local state, so
 * animation code can set a pose every tick and have the transformation sent only when a value
 * actually changed. create builds the entity with yaw and pitch zeroed, spawn sends the first
 * transformation and starts watching, apply resends it with an interpolation duration, and moveTo
 * teleports the entity. Head items get a vertical correction in push so their rotations pivot
 * about the head's middle rather than its origin. After remove, apply and moveTo do nothing.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.DisplayTransformation;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A single client-interpolated item display. It keeps transformation state
 * so animation code can describe the desired pose each tick; the
 * transformation is only sent when something changed since the last apply.
 */
public class AnimatedDisplay {

    /**
     * Vertical offset of a head's centre from the display origin, as a
     * fraction of its vertical scale.
     */
    private static final float HEAD_CENTER = -0.25F;

    /**
     * Sent once when the display is created; apply only changes the interpolation duration.
     */
    private static final int INTERPOLATION_DELAY = 1;

    @Getter
    private final FakeItemDisplayEntity entity;
    /**
     * The spawn-point clone owned by this display; moveTo edits it in place and the getters hand
     * out copies.
     */
    private final Location location;

    private final Vector3f offset = new Vector3f();
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f scale = new Vector3f(1F, 1F, 1F);

    private boolean head;

    /**
     * -1 means no value sent yet, so the first apply or moveTo with any non-negative tick count
     * sends it; after that a duration is sent only when it changes.
     */
    private int interpolation = -1;
    private int teleportDuration = -1;

    /**
     * Set whenever offset, rotation, scale or item changes, and cleared by push.
     */
    private boolean dirty;
    private boolean spawned;
    private boolean removed;

    private AnimatedDisplay(FakeItemDisplayEntity entity, Location location, ItemStack item) {
        this.entity = entity;
        this.location = location;
        this.head = isHead(item);
    }

    public static AnimatedDisplay create(Location location, ItemStack item, List<Player> audience) {
        Location spawn = location.clone();
        // Yaw and pitch are zeroed so all turning comes from the transformation's rotation.
        spawn.setYaw(0F);
        spawn.setPitch(0F);

        FakeItemDisplayEntity entity = Utilities.getNMSFactory().createFakeItemDisplay(PhoenixCrates.getLegacyInstance().getOriginal(), spawn);
        entity.setItemStack(item);
        entity.setItemDisplayTransform(FakeItemDisplayEntity.ItemDisplayTransform.NONE);
        entity.setInterpolationDelay(INTERPOLATION_DELAY);
        entity.setAudience(audience);

        AnimatedDisplay display = new AnimatedDisplay(entity, spawn, item);
        // Marks the initial transformation as unsent, so an apply before spawn still pushes it.
        display.dirty = true;
        return display;
    }

    /**
     * Matches by material name suffix, so names such as PLAYER_HEAD or SKELETON_SKULL count; null
     * gives false.
     */
    public static boolean isHead(ItemStack item) {
        if (item == null) return false;
        String type = item.getType().name();
        return type.endsWith("_HEAD") || type.endsWith("_SKULL");
    }

    public AnimatedDisplay spawn() {
        // Repeat calls and removed displays are ignored; push runs before watching starts, so the
        // transformation is already set when viewers first receive the entity.
        if (spawned || removed) return this;
        spawned = true;
        push();
        Services.getWatcherService().startWatching(entity, false);
        return this;
    }

    public AnimatedDisplay item(ItemStack item) {
        entity.setItemStack(item);
        // The head flag is recomputed because push centres heads differently, and dirty is set
        // even for the same item.
        head = isHead(item);
        dirty = true;
        return this;
    }

    public AnimatedDisplay brightness(int light) {
        entity.setBrightness(new FakeDisplayEntity.Brightness(light, light));
        return this;
    }

    public AnimatedDisplay billboard(FakeDisplayEntity.Billboard billboard) {
        entity.setBillboard(billboard);
        return this;
    }

    public AnimatedDisplay offset(double x, double y, double z) {
        // Values are compared after the float cast, so a double that rounds to the stored float
        // does not mark the display dirty.
        if (offset.x != (float) x || offset.y != (float) y || offset.z != (float) z) {
            offset.set((float) x, (float) y, (float) z);
            dirty = true;
        }
        return this;
    }

    public AnimatedDisplay offset(Vector vector) {
        return offset(vector.getX(), vector.getY(), vector.getZ());
    }

    public AnimatedDisplay rotation(Quaternionf rotation) {
        // JOML's equals compares components exactly, so q and -q, the same orientation, still
        // count as a change and trigger a resend.
        if (!this.rotation.equals(rotation)) {
            this.rotation.set(rotation);
            dirty = true;
        }
        return this;
    }

    public AnimatedDisplay rotation(double yaw, double pitch, double roll) {
        // Angles are in radians, applied as yaw about Y, then pitch about X, then roll about Z.
        return rotation(new Quaternionf().rotateY((float) yaw).rotateX((float) pitch).rotateZ((float) roll));
    }

    /**
     * Turns this display to face the given horizontal direction, with the
     * given pitch and roll.
     */
    public AnimatedDisplay face(double directionX, double directionZ, double pitch, double roll) {
        return rotation(facingYaw(directionX, directionZ), pitch, roll);
    }

    public double facingYaw(double directionX, double directionZ) {
        // Heads use the reversed direction, a half turn apart: for direction (0, 1) items get 0
        // and heads -π.
        return head ? Math.atan2(-directionX, -directionZ) : Math.atan2(directionX, directionZ);
    }

    /**
     * The entity yaw in degrees that matches the facing of
     * {@link #facingYaw}.
     */
    public float entityYaw(double directionX, double directionZ) {
        // Mirrors facingYaw in degrees: direction (0, 1) gives 0° for items and 180° for heads.
        return (float) Math.toDegrees(head
                ? Math.atan2(directionX, -directionZ)
                : Math.atan2(-directionX, directionZ));
    }

    public AnimatedDisplay scale(double scale) {
        return scale(scale, scale, scale);
    }

    public AnimatedDisplay scale(double x, double y, double z) {
        if (scale.x != (float) x || scale.y != (float) y || scale.z != (float) z) {
            scale.set((float) x, (float) y, (float) z);
            dirty = true;
        }
        return this;
    }

    /**
     * Sends the accumulated transformation to the client, blending towards it
     * over {@code ticks} ticks. Does nothing when removed or when nothing
     * changed.
     */
    public void apply(int ticks) {
        // A changed tick count alone is not sent while nothing is dirty; it waits for the next
        // real change.
        if (removed || !dirty) return;

        if (ticks != interpolation) {
            interpolation = ticks;
            entity.setInterpolationDuration(ticks);
        }

        push();
    }

    public void moveTo(Location target, int ticks) {
        moveTo(target.getX(), target.getY(), target.getZ(), 0F, 0F, ticks);
    }

    /**
     * Unlike apply, this ignores dirty and sends the position on every call while not removed;
     * only the teleport duration is skipped when unchanged.
     */
    public void moveTo(double x, double y, double z, float yaw, float pitch, int ticks) {
        if (removed) return;

        if (ticks != teleportDuration) {
            teleportDuration = ticks;
            entity.setTeleportDuration(ticks);
        }

        location.setX(x);
        location.setY(y);
        location.setZ(z);
        location.setYaw(yaw);
        location.setPitch(pitch);

        entity.setPositionAndRotation(location);
        entity.setPositionChanged(true);
    }

    public Location getLocation() {
        return location.clone();
    }

    public Location getCenter() {
        // Adds only the stored offset; the head correction applied in push is not included.
        return location.clone().add(offset.x, offset.y, offset.z);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        // Repeat calls are ignored, so the watcher is stopped once.
        if (removed) return;
        removed = true;
        Services.getWatcherService().stopWatching(entity);
    }

    private void push() {
        dirty = false;

        // For heads, HEAD_CENTER is scaled by the vertical scale and turned with the rotation,
        // then subtracted from the offset: with scale.y 2 and no rotation, the centre is (0, -0.5,
        // 0) and the translation becomes offset.y + 0.5. Other items use a zero centre, so their
        // translation equals the offset.
        Vector3f center = new Vector3f(0F, head ? HEAD_CENTER * scale.y : 0F, 0F);
        rotation.transform(center);

        entity.setTransformation(DisplayTransformation.identity()
                .setTranslation(offset.x - center.x, offset.y - center.y, offset.z - center.z)
                .setScale(scale.x, scale.y, scale.z)
                .setLeftRotation(rotation.x, rotation.y, rotation.z, rotation.w));
    }
}
