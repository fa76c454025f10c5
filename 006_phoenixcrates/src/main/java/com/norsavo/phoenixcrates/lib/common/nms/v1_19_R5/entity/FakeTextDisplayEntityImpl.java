/*
 * Presents a server-side text display entity as the plugin's FakeTextDisplayEntity by reading and
 * writing every property through the Bukkit view of the wrapped NMS entity. Plugin enums for
 * alignment and billboard are translated to and from Bukkit's enums, with CENTER or FIXED as
 * fallbacks. Every setter writes the value and then raises the inherited metadataChanged flag. The
 * one exception is setTeleportDuration, which raises it only when its reflective call succeeds.
 * The text-specific setters return this so they can be chained. The shared display setters return
 * nothing. Teleport duration is reached by reflection, so this class still compiles against a
 * Bukkit API that lacks those methods.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;

import java.awt.Color;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Display;

import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class FakeTextDisplayEntityImpl extends FakeEntityImpl implements FakeTextDisplayEntity {
    /**
     * Tags the superclass with the TEXT_DISPLAY type so generic code can tell this fake entity
     * apart from other kinds.
     */
    public FakeTextDisplayEntityImpl(JavaPlugin plugin, Display.TextDisplay nmsEntity) {
        super(plugin, FakeEntityType.TEXT_DISPLAY, nmsEntity);
    }

    @Override
    public Display.TextDisplay getNmsEntity() {
        // The constructor hands the superclass a Display.TextDisplay, and this downcast relies on
        // that.
        return (Display.TextDisplay) nmsEntity;
    }

    @Override
    public TextDisplay getBukkitEntity() {
        // Every accessor below goes through this Bukkit view, so reads and writes touch the same
        // underlying entity data.
        return (TextDisplay) getNmsEntity().getBukkitEntity();
    }

    @Override
    public TextAlignment getAlignment() {
        var alignment = getBukkitEntity().getAlignment();
        switch(alignment){
            case CENTER:
                return TextAlignment.CENTER;
            case RIGHT:
                return TextAlignment.RIGHT;
            case LEFT:
                return TextAlignment.LEFT;
        }
        // Reached for any Bukkit alignment constant not listed above; the switch has no default,
        // so this return also satisfies the compiler.
        return TextAlignment.CENTER;
    }

    @Override
    public java.awt.Color getBackgroundColor() {
        var bukkit = getBukkitEntity().getBackgroundColor();
        // Copies all four channels, alpha included, so a translucent background keeps its
        // transparency in the AWT colour.
        return new java.awt.Color(bukkit.getRed(), bukkit.getGreen(), bukkit.getBlue(), bukkit.getAlpha());
    }

    @Override
    public int getLineWidth() {
        return getBukkitEntity().getLineWidth();
    }

    @Override
    public String getText() {
        return getBukkitEntity().getText();
    }

    @Override
    public byte getTextOpacity() {
        return getBukkitEntity().getTextOpacity();
    }

    @Override
    public boolean isDefaultBackground() {
        return getBukkitEntity().isDefaultBackground();
    }

    @Override
    public boolean isSeeThrough() {
        return getBukkitEntity().isSeeThrough();
    }

    @Override
    public boolean isShadowed() {
        return getBukkitEntity().isShadowed();
    }

    @Override
    public FakeTextDisplayEntity setAlignment(TextAlignment alignment) {
        // CENTER and any unlisted plugin value both fall into the default branch, so they map to
        // Bukkit's CENTER.
        switch(alignment){
            default:
                getBukkitEntity().setAlignment(TextDisplay.TextAlignment.CENTER);
                break;
            case LEFT:
                getBukkitEntity().setAlignment(TextDisplay.TextAlignment.LEFT);
                break;
            case RIGHT:
                getBukkitEntity().setAlignment(TextDisplay.TextAlignment.RIGHT);
                break;
        }
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setBackgroundColor(java.awt.Color color) {
        // getRGB packs the colour as ARGB in one int, which fromARGB unpacks again; for example,
        // red at alpha 128 gives 0x80FF0000, which becomes alpha 128, red 255, green 0, blue 0.
        var bukkit = org.bukkit.Color.fromARGB(color.getRGB());
        getBukkitEntity().setBackgroundColor(bukkit);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setDefaultBackground(boolean defaultBackground) {
        getBukkitEntity().setDefaultBackground(defaultBackground);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setLineWidth(int width) {
        getBukkitEntity().setLineWidth(width);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setSeeThrough(boolean seeThrough) {
        getBukkitEntity().setSeeThrough(seeThrough);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setShadowed(boolean shadow) {
        getBukkitEntity().setShadowed(shadow);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setText(String text) {
        getBukkitEntity().setText(text);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setTextOpacity(byte opacity) {
        getBukkitEntity().setTextOpacity(opacity);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeTextDisplayEntity setScale(float scale) {
        // Replaces the whole transformation, not only its scale: translation is reset to zero and
        // both rotations to identity, so setScale(2) yields scale (2, 2, 2) and discards any
        // earlier offset or rotation.
        getBukkitEntity().setTransformation(new Transformation(
            new Vector3f(0.0F, 0.0F, 0.0F),
            new AxisAngle4f(),
            new Vector3f(scale, scale, scale),
            new AxisAngle4f()
        ));
        metadataChanged = true;
        return this;
    }

    @Override
    public int getInterpolationDuration() {
        return getBukkitEntity().getInterpolationDuration();
    }

    @Override
    public void setInterpolationDuration(int duration) {
        getBukkitEntity().setInterpolationDuration(duration);
        metadataChanged = true;
    }

    @Override
    public int getTeleportDuration() {
        try {
            // getMethod looks up a public method on the runtime class, so it finds the method only
            // when the server's entity class exposes it.
            Method method = getBukkitEntity().getClass().getMethod("getTeleportDuration");
            var result = method.invoke(getBukkitEntity());
            // A non-Integer result, including null, is reported as 0 rather than risking a
            // ClassCastException.
            if (!(result instanceof Integer)) {
                return 0;
            }
            return (int) result;
        } catch (ReflectiveOperationException ignored) {
            // method not available on this server API
            return 0;
        }
    }

    @Override
    public void setTeleportDuration(int duration) {
        try {
            // The parameter type must be the primitive int to match the method's signature;
            // Integer.class would not be found.
            Method method = getBukkitEntity().getClass().getMethod("setTeleportDuration", int.class);
            method.invoke(getBukkitEntity(), duration);
            // The flag is set only after invoke returns, so a failed lookup or call leaves
            // metadataChanged untouched.
            metadataChanged = true;
        } catch (ReflectiveOperationException ignored) {
            // method not available on this server API
        }
    }

    @Override
    public float getViewRange() {
        return getBukkitEntity().getViewRange();
    }

    @Override
    public void setViewRange(float range) {
        getBukkitEntity().setViewRange(range);
        metadataChanged = true;
    }

    @Override
    public float getShadowRadius() {
        return getBukkitEntity().getShadowRadius();
    }

    @Override
    public void setShadowRadius(float radius) {
        getBukkitEntity().setShadowRadius(radius);
        metadataChanged = true;
    }

    @Override
    public float getShadowStrength() {
        return getBukkitEntity().getShadowStrength();
    }

    @Override
    public void setShadowStrength(float strength) {
        getBukkitEntity().setShadowStrength(strength);
        metadataChanged = true;
    }

    @Override
    public float getDisplayWidth() {
        return getBukkitEntity().getDisplayWidth();
    }

    @Override
    public void setDisplayWidth(float width) {
        getBukkitEntity().setDisplayWidth(width);
        metadataChanged = true;
    }

    @Override
    public float getDisplayHeight() {
        return getBukkitEntity().getDisplayHeight();
    }

    @Override
    public void setDisplayHeight(float height) {
        getBukkitEntity().setDisplayHeight(height);
        metadataChanged = true;
    }

    @Override
    public int getInterpolationDelay() {
        return getBukkitEntity().getInterpolationDelay();
    }

    @Override
    public void setInterpolationDelay(int delay) {
        getBukkitEntity().setInterpolationDelay(delay);
        metadataChanged = true;
    }

    @Override
    public FakeDisplayEntity.Billboard getBillboard() {
        var bukkitBillboard = getBukkitEntity().getBillboard();
        // A null Bukkit billboard is reported as FIXED, the same fallback used for any constant
        // the switch does not list.
        if (bukkitBillboard == null) {
            return FakeDisplayEntity.Billboard.FIXED;
        }
        switch(bukkitBillboard) {
            case FIXED:
                return FakeDisplayEntity.Billboard.FIXED;
            case VERTICAL:
                return FakeDisplayEntity.Billboard.VERTICAL;
            case HORIZONTAL:
                return FakeDisplayEntity.Billboard.HORIZONTAL;
            case CENTER:
                return FakeDisplayEntity.Billboard.CENTER;
        }
        return FakeDisplayEntity.Billboard.FIXED;
    }

    @Override
    public void setBillboard(FakeDisplayEntity.Billboard billboard) {
        org.bukkit.entity.Display.Billboard bukkitBillboard;
        switch(billboard){
            case FIXED:
                bukkitBillboard = org.bukkit.entity.Display.Billboard.FIXED;
                break;
            case VERTICAL:
                bukkitBillboard = org.bukkit.entity.Display.Billboard.VERTICAL;
                break;
            case HORIZONTAL:
                bukkitBillboard = org.bukkit.entity.Display.Billboard.HORIZONTAL;
                break;
            case CENTER:
                bukkitBillboard = org.bukkit.entity.Display.Billboard.CENTER;
                break;
            // Covers any plugin billboard value without a Bukkit counterpart, so Bukkit always
            // receives a non-null billboard.
            default:
                bukkitBillboard = org.bukkit.entity.Display.Billboard.FIXED;
        }
        getBukkitEntity().setBillboard(bukkitBillboard);
        metadataChanged = true;
    }

    @Override
    public org.bukkit.Color getGlowColorOverride() {
        return getBukkitEntity().getGlowColorOverride();
    }

    @Override
    public void setGlowColorOverride(org.bukkit.Color color) {
        getBukkitEntity().setGlowColorOverride(color);
        metadataChanged = true;
    }

    @Override
    public FakeDisplayEntity.Brightness getBrightness() {
        var bukkitBrightness = getBukkitEntity().getBrightness();
        if (bukkitBrightness == null) {
            // Null is passed through so callers can tell that no brightness override is set,
            // rather than receiving an invented light level.
            return null;
        }
        return new FakeDisplayEntity.Brightness(bukkitBrightness.getBlockLight(), bukkitBrightness.getSkyLight());
    }

    @Override
    public void setBrightness(FakeDisplayEntity.Brightness brightness) {
        if (brightness == null) {
            // Passing null to Bukkit clears the override; the flag is still raised below so the
            // cleared state is marked as changed too.
            getBukkitEntity().setBrightness(null);
        } else {
            getBukkitEntity().setBrightness(new org.bukkit.entity.Display.Brightness(brightness.getBlockLight(), brightness.getSkyLight()));
        }
        metadataChanged = true;
    }
}
