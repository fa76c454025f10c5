// Stand-in server: a display entity (transformation, interpolation, view range, shadow, size, billboard, glow, brightness).
package standin.server.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StandInDisplay extends StandInEntity implements Display {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;
    private int interpolationDelay;
    private int teleportDuration;
    private float viewRange = 1.0f;
    private float shadowRadius;
    private float shadowStrength = 1.0f;
    private float displayWidth;
    private float displayHeight;
    private Billboard billboard = Billboard.FIXED;
    private Color glowColorOverride;
    private Brightness brightness;

    public StandInDisplay(World world, Location location, EntityType type) {
        super(world, location, type);
        this.height = 0;
        this.width = 0;
    }

    @Override
    public Transformation getTransformation() {
        return transformation;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        if (transformation == null) throw new IllegalArgumentException("Transformation cannot be null");
        this.transformation = transformation;
    }

    @Override
    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    @Override
    public int getTeleportDuration() {
        return teleportDuration;
    }

    @Override
    public void setTeleportDuration(int duration) {
        if (duration < 0 || duration > 59) throw new IllegalArgumentException("duration (" + duration + ") must be between 0 and 59");
        this.teleportDuration = duration;
    }

    @Override
    public float getViewRange() {
        return viewRange;
    }

    @Override
    public void setViewRange(float range) {
        this.viewRange = range;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }

    @Override
    public float getShadowStrength() {
        return shadowStrength;
    }

    @Override
    public void setShadowStrength(float strength) {
        this.shadowStrength = strength;
    }

    @Override
    public float getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public void setDisplayWidth(float width) {
        this.displayWidth = width;
    }

    @Override
    public float getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public void setDisplayHeight(float height) {
        this.displayHeight = height;
    }

    @Override
    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    @Override
    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        if (billboard == null) throw new IllegalArgumentException("Billboard cannot be null");
        this.billboard = billboard;
    }

    @Override
    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    @Override
    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }

    @Override
    public Brightness getBrightness() {
        return brightness;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }
}
