/*
 * Wraps a server-side text display entity so the plugin can read and change its text, colours,
 * alignment and display settings through its own FakeTextDisplayEntity and FakeDisplayEntity
 * types. Each getter reads the entity's Bukkit view, and each setter writes that view and then
 * sets the inherited metadataChanged flag. Plugin-side enums, colours and brightness values are
 * converted to and from their Bukkit counterparts by explicit mapping. The teleport duration
 * accessors call their Bukkit methods by reflection and fall back quietly when those methods are
 * absent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity;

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
	 * Tags the entity as TEXT_DISPLAY for the parent class. The casts in getNmsEntity and
	 * getBukkitEntity rely on the inherited nmsEntity being a text display.
	 */
	public FakeTextDisplayEntityImpl(JavaPlugin plugin, Display.TextDisplay nmsEntity) {
		super(plugin, FakeEntityType.TEXT_DISPLAY, nmsEntity);
	}

	@Override
	public Display.TextDisplay getNmsEntity() {
		return (Display.TextDisplay) this.nmsEntity;
	}

	@Override
	public org.bukkit.entity.TextDisplay getBukkitEntity() {
		return (org.bukkit.entity.TextDisplay) this.nmsEntity.getBukkitEntity();
	}

	@Override
	public FakeTextDisplayEntity.TextAlignment getAlignment() {
		TextDisplay.TextAlignment bukkitAlignment = this.getBukkitEntity().getAlignment();
		// Only LEFT and RIGHT map by name. Every other Bukkit alignment, CENTER included, becomes
		// CENTER.
		return switch (bukkitAlignment) {
			case LEFT -> FakeTextDisplayEntity.TextAlignment.LEFT;
			case RIGHT -> FakeTextDisplayEntity.TextAlignment.RIGHT;
			default -> FakeTextDisplayEntity.TextAlignment.CENTER;
		};
	}

	@Override
	public Color getBackgroundColor() {
		org.bukkit.Color bukkit = this.getBukkitEntity().getBackgroundColor();
		// Copies all four 0–255 components, so transparency survives. A Bukkit colour with alpha
		// 64 yields an AWT Color with alpha 64.
		return new Color(bukkit.getRed(), bukkit.getGreen(), bukkit.getBlue(), bukkit.getAlpha());
	}

	@Override
	public int getLineWidth() {
		return this.getBukkitEntity().getLineWidth();
	}

	@Override
	public String getText() {
		return this.getBukkitEntity().getText();
	}

	@Override
	public byte getTextOpacity() {
		return this.getBukkitEntity().getTextOpacity();
	}

	@Override
	public boolean isDefaultBackground() {
		return this.getBukkitEntity().isDefaultBackground();
	}

	@Override
	public boolean isSeeThrough() {
		return this.getBukkitEntity().isSeeThrough();
	}

	@Override
	public boolean isShadowed() {
		return this.getBukkitEntity().isShadowed();
	}

	@Override
	public FakeTextDisplayEntity setAlignment(FakeTextDisplayEntity.TextAlignment alignment) {
		// LEFT and RIGHT map directly, and any other plugin alignment is written as CENTER.
		switch (alignment) {
		case LEFT -> this.getBukkitEntity().setAlignment(TextDisplay.TextAlignment.LEFT);
		case RIGHT -> this.getBukkitEntity().setAlignment(TextDisplay.TextAlignment.RIGHT);
		default -> this.getBukkitEntity().setAlignment(TextDisplay.TextAlignment.CENTER);
		}
		// Set only after the Bukkit value has been written, so the flag always follows an actual
		// change.
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setBackgroundColor(Color color) {
		// getRGB packs alpha into the top byte, which fromARGB reads back. For example, new
		// Color(255, 0, 0, 128) gives 0x80FF0000: alpha 128, red 255.
		org.bukkit.Color bukkit = org.bukkit.Color.fromARGB(color.getRGB());
		this.getBukkitEntity().setBackgroundColor(bukkit);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setDefaultBackground(boolean defaultBackground) {
		this.getBukkitEntity().setDefaultBackground(defaultBackground);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setLineWidth(int width) {
		this.getBukkitEntity().setLineWidth(width);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setSeeThrough(boolean seeThrough) {
		this.getBukkitEntity().setSeeThrough(seeThrough);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setShadowed(boolean shadow) {
		this.getBukkitEntity().setShadowed(shadow);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setText(String text) {
		this.getBukkitEntity().setText(text);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setTextOpacity(byte opacity) {
		this.getBukkitEntity().setTextOpacity(opacity);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeTextDisplayEntity setScale(float scale) {
		// Replaces the whole transformation, not just its scale. Translation is reset to zero and
		// both rotations to identity, so any earlier offset or rotation is lost. A scale of 2
		// gives (2, 2, 2).
		this.getBukkitEntity().setTransformation(
			new Transformation(
				new Vector3f(0, 0, 0),
				new AxisAngle4f(),
				new Vector3f(scale, scale, scale),
				new AxisAngle4f()
		));
		this.metadataChanged = true;
		return this;
	}

	@Override
	public int getInterpolationDuration() {
		return this.getBukkitEntity().getInterpolationDuration();
	}

	/**
	 * Like the other void setters, this one writes the Bukkit value first and then marks the
	 * metadata as changed.
	 */
	@Override
	public void setInterpolationDuration(int duration) {
		this.getBukkitEntity().setInterpolationDuration(duration);
		this.metadataChanged = true;
	}

	@Override
	public int getTeleportDuration() {
		// Looked up reflectively, as not every server build has this method.
		try {
			// getMethod searches the runtime class for a public method, so the lookup succeeds on
			// any build whose implementation exposes it.
			Method method = this.getBukkitEntity().getClass().getMethod("getTeleportDuration");
			Object result = method.invoke(this.getBukkitEntity());
			// Returns 0 for a non-Integer result and also when lookup or invocation throws. A
			// missing method therefore looks the same as a duration of 0.
			return result instanceof Integer value ? value : 0;
		} catch (ReflectiveOperationException ignored) {
			return 0;
		}
	}

	@Override
	public void setTeleportDuration(int duration) {
		try {
			Method method = this.getBukkitEntity().getClass().getMethod("setTeleportDuration", int.class);
			method.invoke(this.getBukkitEntity(), duration);
			// Reached only when the invoke succeeds, so a build without the method leaves the flag
			// untouched.
			this.metadataChanged = true;
		} catch (ReflectiveOperationException ignored) {
			// The method is missing on this server build.
		}
	}

	@Override
	public float getViewRange() {
		return this.getBukkitEntity().getViewRange();
	}

	@Override
	public void setViewRange(float range) {
		this.getBukkitEntity().setViewRange(range);
		this.metadataChanged = true;
	}

	@Override
	public float getShadowRadius() {
		return this.getBukkitEntity().getShadowRadius();
	}

	@Override
	public void setShadowRadius(float radius) {
		this.getBukkitEntity().setShadowRadius(radius);
		this.metadataChanged = true;
	}

	@Override
	public float getShadowStrength() {
		return this.getBukkitEntity().getShadowStrength();
	}

	@Override
	public void setShadowStrength(float strength) {
		this.getBukkitEntity().setShadowStrength(strength);
		this.metadataChanged = true;
	}

	@Override
	public float getDisplayWidth() {
		return this.getBukkitEntity().getDisplayWidth();
	}

	@Override
	public void setDisplayWidth(float width) {
		this.getBukkitEntity().setDisplayWidth(width);
		this.metadataChanged = true;
	}

	@Override
	public float getDisplayHeight() {
		return this.getBukkitEntity().getDisplayHeight();
	}

	@Override
	public void setDisplayHeight(float height) {
		this.getBukkitEntity().setDisplayHeight(height);
		this.metadataChanged = true;
	}

	@Override
	public int getInterpolationDelay() {
		return this.getBukkitEntity().getInterpolationDelay();
	}

	@Override
	public void setInterpolationDelay(int delay) {
		this.getBukkitEntity().setInterpolationDelay(delay);
		this.metadataChanged = true;
	}

	@Override
	public FakeDisplayEntity.Billboard getBillboard() {
		org.bukkit.entity.Display.Billboard bukkitBillboard = this.getBukkitEntity().getBillboard();
		// A null Bukkit billboard is reported as FIXED rather than null.
		if (bukkitBillboard == null) {
			return FakeDisplayEntity.Billboard.FIXED;
		}
		// VERTICAL, HORIZONTAL and CENTER map by name, and any other constant falls back to FIXED.
		return switch (bukkitBillboard) {
			case VERTICAL -> FakeDisplayEntity.Billboard.VERTICAL;
			case HORIZONTAL -> FakeDisplayEntity.Billboard.HORIZONTAL;
			case CENTER -> FakeDisplayEntity.Billboard.CENTER;
			default -> FakeDisplayEntity.Billboard.FIXED;
		};
	}

	@Override
	public void setBillboard(FakeDisplayEntity.Billboard billboard) {
		// FIXED and any other plugin constant fall to the default arm, so the Bukkit entity always
		// receives a non-null billboard.
		org.bukkit.entity.Display.Billboard bukkitBillboard = switch (billboard) {
			case VERTICAL -> org.bukkit.entity.Display.Billboard.VERTICAL;
			case HORIZONTAL -> org.bukkit.entity.Display.Billboard.HORIZONTAL;
			case CENTER -> org.bukkit.entity.Display.Billboard.CENTER;
			default -> org.bukkit.entity.Display.Billboard.FIXED;
		};
		this.getBukkitEntity().setBillboard(bukkitBillboard);
		this.metadataChanged = true;
	}

	@Override
	public org.bukkit.Color getGlowColorOverride() {
		// Hands the Bukkit colour back unconverted, unlike getBackgroundColor, which converts to
		// java.awt.Color.
		return this.getBukkitEntity().getGlowColorOverride();
	}

	@Override
	public void setGlowColorOverride(org.bukkit.Color color) {
		this.getBukkitEntity().setGlowColorOverride(color);
		this.metadataChanged = true;
	}

	@Override
	public FakeDisplayEntity.Brightness getBrightness() {
		org.bukkit.entity.Display.Brightness bukkitBrightness = this.getBukkitEntity().getBrightness();
		// Null means no brightness override is set, and it is passed through as null rather than
		// as a default value.
		if (bukkitBrightness == null) {
			return null;
		}
		// Copies block light and then sky light into the plugin's Brightness record.
		return new FakeDisplayEntity.Brightness(bukkitBrightness.getBlockLight(), bukkitBrightness.getSkyLight());
	}

	@Override
	public void setBrightness(FakeDisplayEntity.Brightness brightness) {
		// A null argument clears the override on the Bukkit side, mirroring the null returned by
		// getBrightness.
		if (brightness == null) {
			this.getBukkitEntity().setBrightness(null);
		} else {
			this.getBukkitEntity().setBrightness(
				new org.bukkit.entity.Display.Brightness(brightness.getBlockLight(), brightness.getSkyLight()));
		}
		// Set in both branches, so clearing the brightness also counts as a metadata change.
		this.metadataChanged = true;
	}
}
