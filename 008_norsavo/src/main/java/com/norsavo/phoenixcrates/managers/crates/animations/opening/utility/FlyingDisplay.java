package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * A lightweight physics projectile rendered with an {@link AnimatedDisplay}.
 * The display flies every tick, bounces off a floor, spins, and shrinks to
 * zero shortly before its lifespan ends.
 */
public class FlyingDisplay {

    private static final int UPDATE_INTERVAL = 2;
    private static final int SHRINK_TICKS = 6;

    private final AnimatedDisplay display;
    private final Location position;
    private final Vector velocity;
    private final int lifespan;

    private double gravity;
    private double drag;
    private double bounciness;
    private double floorY;
    private double size;

    private float yaw;
    private float yawSpeed;
    private float tumble;
    private float tumbleSpeed;

    private int age;
    private boolean shrinking;

    /**
     * Creates a flying display at a spawn point with a starting velocity.
     * <p>
     * @param location The spawn point.
     * @param item The item to display.
     * @param velocity The starting velocity.
     * @param lifespan How long the display flies before despawning, in ticks.
     * @param audience The players that should see the display.
     */
    public FlyingDisplay(Location location, ItemStack item, Vector velocity, int lifespan, List<Player> audience) {
        // Both values are cloned because they are mutated in place every tick.
        this.position = location.clone();
        this.velocity = velocity.clone();
        this.lifespan = lifespan;
        this.gravity = 0.04D;
        this.drag = 0.98D;
        this.bounciness = 0.45D;
        // No floor until floor() is called, so by default the display never bounces.
        this.floorY = Double.NEGATIVE_INFINITY;
        this.size = 0.45D;
        // Starts at a random heading, spins at up to ±20 degrees per tick, and tumbles at up to
        // ±0.3 radians per tick.
        this.yaw = (float) (Math.random() * 360.0D);
        this.yawSpeed = (float) ((Math.random() - 0.5D) * 40.0D);
        this.tumbleSpeed = (float) ((Math.random() - 0.5D) * 0.6D);
        this.display = AnimatedDisplay.create(this.position, item, audience);
    }

    /**
     * Sets the gravity applied each tick.
     * <p>
     * @param gravity Block/tick squared downward acceleration.
     * @return This display, for chaining.
     */
    public FlyingDisplay gravity(double gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Sets the per-tick velocity retention (air resistance).
     * <p>
     * @param drag A 0-1 multiplier applied to the velocity each tick.
     * @return This display, for chaining.
     */
    public FlyingDisplay drag(double drag) {
        this.drag = drag;
        return this;
    }

    /**
     * Sets the floor the display bounces off.
     * <p>
     * @param floorY The floor Y level.
     * @param bounciness The 0-1 energy kept on each bounce.
     * @return This display, for chaining.
     */
    public FlyingDisplay floor(double floorY, double bounciness) {
        this.floorY = floorY;
        this.bounciness = bounciness;
        return this;
    }

    /**
     * Sets the displayed size.
     * <p>
     * @param size The uniform scale.
     * @return This display, for chaining.
     */
    public FlyingDisplay size(double size) {
        this.size = size;
        return this;
    }

    /**
     * Sets the spin speed.
     * <p>
     * @param yawSpeed The yaw degrees applied each tick.
     * @param tumbleSpeed The tumble oscillation speed in radians per tick.
     * @return This display, for chaining.
     */
    public FlyingDisplay spin(float yawSpeed, float tumbleSpeed) {
        this.yawSpeed = yawSpeed;
        this.tumbleSpeed = tumbleSpeed;
        return this;
    }

    /**
     * Sets the brightness override.
     * <p>
     * @param light The light level.
     * @return This display, for chaining.
     */
    public FlyingDisplay brightness(int light) {
        display.brightness(light);
        return this;
    }

    /**
     * Spawns the underlying display at its initial size.
     * <p>
     * @return This display, for chaining.
     */
    public FlyingDisplay spawn() {
        display.scale(size).spawn();
        return this;
    }

    // ==========================================
    // Runtime
    // ==========================================

    /**
     * Advances the display by one tick, applying physics and the visual tween.
     * <p>
     * @return True while the display is still alive; false once it has despawned.
     */
    public boolean tick() {
        if (display.isRemoved()) {
            return false;
        }

        // A lifespan of 1 or less removes the display on its first tick.
        age++;
        if (age >= lifespan) {
            display.remove();
            return false;
        }

        // Drag is applied before gravity, so the gravity added this tick is not damped until the
        // next tick.
        velocity.multiply(drag);
        velocity.setY(velocity.getY() - gravity);
        position.add(velocity);

        // Snaps the display back onto the floor and reflects its vertical speed. Horizontal speed
        // is cut to 70% and spin to 60%, so bounces die out.
        if (position.getY() < floorY) {
            position.setY(floorY);
            velocity.setY(-velocity.getY() * bounciness);
            velocity.setX(velocity.getX() * 0.7D);
            velocity.setZ(velocity.getZ() * 0.7D);
            yawSpeed *= 0.6F;
            tumbleSpeed *= 0.6F;
        }

        // Java's % keeps the sign, so a negative spin leaves yaw in (-360, 0].
        yaw = (yaw + yawSpeed) % 360.0F;
        tumble += tumbleSpeed;

        // The shrink is triggered once and tweens over SHRINK_TICKS, so the scale reaches zero on
        // the tick the display is removed at lifespan. With a lifespan below SHRINK_TICKS, it
        // starts shrinking on the first tick.
        if (!shrinking && age >= lifespan - SHRINK_TICKS) {
            shrinking = true;
            display.scale(0.0D).apply(SHRINK_TICKS);
        }

        // The display is moved only every UPDATE_INTERVAL ticks, with a tween of the same length,
        // so the motion stays continuous with half the updates. Pitch is the tumble mapped to ±70
        // degrees.
        if (age % UPDATE_INTERVAL == 0) {
            display.moveTo(position.getX(), position.getY(), position.getZ(), yaw, (float) (Math.sin(tumble) * 70.0D),
                    UPDATE_INTERVAL);
        }
        return true;
    }

    /**
     * Gets the display's current position.
     * <p>
     * @return A copy of the current location.
     */
    public Location getLocation() {
        return position.clone();
    }

    /**
     * Checks whether the display has been removed.
     * <p>
     * @return True once the display is removed.
     */
    public boolean isDead() {
        return display.isRemoved();
    }

    /**
     * Removes the display immediately.
     */
    public void remove() {
        display.remove();
    }
}
