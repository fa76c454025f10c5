package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A group of display entities that move, spin and turn together.
 *
 * <p>Every part carries a pivot (the joint it hinges around, measured from
 * the rig origin), a fixed offset from that pivot, a size, and a pose. A
 * part's position is its offset turned by its pose, added to its pivot, then
 * scaled and turned by the rig's rotation and moved by the rig's offset.
 *
 * <p>{@link #humanoid} builds a humanoid layout: legs hanging from the hips,
 * a body, arms hanging from the shoulders, and a head on top of the body.
 */
public class DisplayRig {

    /**
     * One sixteenth of a block, the size of one texture pixel.
     */
    private static final float PIXEL = 0.0625F;

    private final Location location;
    @Getter
    private final List<Part> parts = new ArrayList<>();

    private final Vector3f offset = new Vector3f();
    private final Quaternionf rotation = new Quaternionf();
    private double scale = 1;

    public DisplayRig(Location location, List<Player> audience) {
        // Cloned so moveTo never moves the caller's location.
        this.location = location.clone();
        this.audience = audience;
    }

    private final List<Player> audience;

    public static Humanoid humanoid(Location location, List<Player> audience, ItemStack head, ItemStack body, ItemStack arms, ItemStack legs) {
        return new Humanoid(location, audience, head, body, arms, legs);
    }

    public Part part(ItemStack item, double pivotX, double pivotY, double pivotZ, double offsetX, double offsetY, double offsetZ, double sizeX, double sizeY, double sizeZ) {
        // Every display is created at the rig origin. Its placement comes only from the offset
        // computed in apply.
        Part part = new Part(
                AnimatedDisplay.create(location, item, audience),
                new Vector3f((float) pivotX, (float) pivotY, (float) pivotZ),
                new Vector3f((float) offsetX, (float) offsetY, (float) offsetZ),
                new Vector3f((float) sizeX, (float) sizeY, (float) sizeZ));

        /*
         * Head items get a half turn about the vertical axis in their base
         * rotation, leaving the pose free for animation.
         */
        if (AnimatedDisplay.isHead(item)) {
            // base is multiplied last in apply, so it turns the item before the pose and the rig
            // rotation do.
            part.base.rotateY((float) Math.PI);
        }

        parts.add(part);
        return part;
    }

    /**
     * Materialises every part for its audience.
     */
    public DisplayRig spawn() {
        // Pushes every part's starting pose with zero blend before the displays are watched.
        apply(0);
        for (Part part : parts) {
            part.display.spawn();
        }
        return this;
    }

    public DisplayRig offset(double x, double y, double z) {
        // Offset, rotation and scale take effect only at the next apply.
        offset.set((float) x, (float) y, (float) z);
        return this;
    }

    public DisplayRig face(double directionX, double directionZ) {
        // Direction (0, 1) gives yaw 0 and (1, 0) gives π/2. This matches
        // AnimatedDisplay.facingYaw for non-head items.
        return rotation(Math.atan2(directionX, directionZ), 0, 0);
    }

    public DisplayRig rotation(double yaw, double pitch, double roll) {
        // Reset first, so each call replaces the rotation instead of composing with it.
        rotation.identity().rotateY((float) yaw).rotateX((float) pitch).rotateZ((float) roll);
        return this;
    }

    /**
     * Uniform scale about the rig's origin.
     */
    public DisplayRig scale(double scale) {
        this.scale = scale;
        return this;
    }

    public double getScale() {
        return scale;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * The world position of a point given in rig-local coordinates, with the
     * rig's offset, facing and scale all applied.
     */
    public Location getWorldPoint(double localX, double localY, double localZ) {
        Vector3f point = new Vector3f((float) localX, (float) localY, (float) localZ);
        // Scale is applied before rotation. The rig offset is added last, neither scaled nor
        // turned.
        point.mul((float) scale);
        rotation.transform(point);
        return location.clone().add(offset.x + point.x, offset.y + point.y, offset.z + point.z);
    }

    /**
     * The world position of a point given relative to a part's pivot, turned
     * by the part's current pose.
     */
    public Location getPartPoint(Part part, double fromPivotX, double fromPivotY, double fromPivotZ) {
        Vector3f local = new Vector3f((float) fromPivotX, (float) fromPivotY, (float) fromPivotZ);
        // Same order as apply, so the point tracks the part as drawn.
        part.pose.transform(local);
        local.add(part.pivot);
        return getWorldPoint(local.x, local.y, local.z);
    }

    /**
     * Pushes the current pose to every part's display. Animate between calls
     * and pass how many ticks each step should take to blend.
     */
    public void apply(int ticks) {
        for (Part part : parts) {
            // Copied so the part's stored offset is never altered.
            Vector3f local = new Vector3f(part.offset);
            part.pose.transform(local);
            // With an identity pose, scale 1 and no rig rotation, the left leg's centre is (0,
            // -6px, 0) + (2px, 12px, 0) = (0.125, 0.375, 0).
            local.add(part.pivot).mul((float) scale);
            rotation.transform(local);

            // Rig rotation, then pose, then base. base acts on the item first.
            Quaternionf world = new Quaternionf(rotation).mul(part.pose).mul(part.base);

            part.display.offset(offset.x + local.x, offset.y + local.y, offset.z + local.z)
                    .rotation(world)
                    .scale(part.size.x * scale, part.size.y * scale, part.size.z * scale)
                    .apply(ticks);
        }
    }

    public void moveTo(Location target, int ticks) {
        // Only the position is copied. The target's yaw and pitch are ignored, and facing stays in
        // the rig rotation.
        location.setX(target.getX());
        location.setY(target.getY());
        location.setZ(target.getZ());

        for (Part part : parts) {
            part.display.moveTo(location, ticks);
        }
    }

    public void remove() {
        for (Part part : parts) {
            part.display.remove();
        }
    }

    @Getter
    public static class Part {

        private final AnimatedDisplay display;

        private final Vector3f pivot;
        private final Vector3f offset;
        private final Vector3f size;

        private final Quaternionf pose = new Quaternionf();
        private final Quaternionf base = new Quaternionf();

        private Part(AnimatedDisplay display, Vector3f pivot, Vector3f offset, Vector3f size) {
            this.display = display;
            this.pivot = pivot;
            this.offset = offset;
            this.size = size;
        }

        /**
         * Arguments are pitch, yaw, roll but applied Y, then X, then Z, the same order as the rig
         * rotation.
         */
        public Part pose(double pitch, double yaw, double roll) {
            pose.identity().rotateY((float) yaw).rotateX((float) pitch).rotateZ((float) roll);
            return this;
        }

        public Part item(ItemStack item) {
            display.item(item);
            return this;
        }
    }

    @Getter
    public static class Humanoid extends DisplayRig {

        private final Part head;
        private final Part body;
        private final Part leftArm;
        private final Part rightArm;
        private final Part leftLeg;
        private final Part rightLeg;

        private Humanoid(Location location, List<Player> audience, ItemStack head, ItemStack body, ItemStack arms, ItemStack legs) {
            super(location, audience);

            /*
             * Legs hang from the hips, 12 pixels up and two pixels either
             * side of the centre.
             */
            leftLeg = part(legs, PIXEL * 2, PIXEL * 12, 0, 0, -PIXEL * 6, 0, PIXEL * 4, PIXEL * 12, PIXEL * 4);
            // Mirror of the left leg on the other side of the centre.
            rightLeg = part(legs, -PIXEL * 2, PIXEL * 12, 0, 0, -PIXEL * 6, 0, PIXEL * 4, PIXEL * 12, PIXEL * 4);

            // Pivots at the hips and sits 6 pixels above them, so its centre is 18 pixels up.
            this.body = part(body, 0, PIXEL * 12, 0, 0, PIXEL * 6, 0, PIXEL * 8, PIXEL * 12, PIXEL * 4);

            // Arms hinge at shoulder height, 22 pixels up and 6 out, with their centres 4 pixels
            // below the shoulder.
            this.leftArm = part(arms, PIXEL * 6, PIXEL * 22, 0, 0, -PIXEL * 4, 0, PIXEL * 4, PIXEL * 12, PIXEL * 4);
            this.rightArm = part(arms, -PIXEL * 6, PIXEL * 22, 0, 0, -PIXEL * 4, 0, PIXEL * 4, PIXEL * 12, PIXEL * 4);

            /*
             * The head is drawn oversized and pivots at the top of the body.
             */
            this.head = part(head, 0, PIXEL * 24, 0, 0, PIXEL * 6, 0, PIXEL * 24, PIXEL * 24, PIXEL * 24);
        }

        /**
         * Attaches an item to the right hand.
         */
        public Part holdInRightHand(ItemStack item, double size) {
            // Shares the right arm's pivot and sits 12 pixels below it and 3 pixels forward. It
            // has its own pose, so give it the right arm's pose to keep it in the hand.
            double frame = PIXEL * 6;
            return part(item, -frame, PIXEL * 22, 0, 0, -frame * 2, frame * 0.5, size, size, size);
        }

        /**
         * The full height in block units from the rig's feet.
         */
        public double getHeight() {
            // 36 pixels is 2.25 blocks at scale 1.
            return PIXEL * 36 * getScale();
        }
    }
}
