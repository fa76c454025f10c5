/*
 * Base for display fakes. Every property, from transformation and interpolation to billboard, glow
 * colour and brightness, lives on the NMS entity and is reached through its Bukkit Display view.
 * Where the plug-in's own types differ from Bukkit's (DisplayTransformation, Billboard,
 * Brightness), methods convert between them on the way in and out. Teleport duration is the one
 * property reached by reflection, so it falls back to 0 or a silent no-op instead of failing.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.DisplayTransformation;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Display;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;

/**
 * A display entity (item or block) that keeps no state of its own, like the text display: every
 * read and write goes through its Bukkit view, and every setter sets metadataChanged.
 */
public abstract class FakeDisplayEntityImpl extends FakeEntityImpl implements FakeDisplayEntity {

	/**
	 * Protected because the class is abstract; subclasses pass their fixed FakeEntityType and
	 * their concrete NMS display.
	 */
	protected FakeDisplayEntityImpl(JavaPlugin plugin, FakeEntityType type, Display nmsEntity) {
		super(plugin, type, nmsEntity);
	}

	@Override
	public org.bukkit.entity.Display getBukkitEntity() {
		return (org.bukkit.entity.Display) this.nmsEntity.getBukkitEntity();
	}

	@Override
	public void setTransformation(DisplayTransformation transformation) {
		// The Bukkit Transformation takes translation, left rotation, scale and right rotation in
		// that order. The right rotation is always a new identity Quaternionf, so only the first
		// three come from the argument.
		this.getBukkitEntity().setTransformation(new Transformation(
				transformation.getTranslation(),
				transformation.getLeftRotation(),
				transformation.getScale(),
				new Quaternionf()));
		this.metadataChanged = true;
	}

	@Override
	public int getInterpolationDuration() {
		return this.getBukkitEntity().getInterpolationDuration();
	}

	@Override
	public void setInterpolationDuration(int duration) {
		this.getBukkitEntity().setInterpolationDuration(duration);
		this.metadataChanged = true;
	}

	@Override
	public int getTeleportDuration() {
		// Looked up reflectively, as not every server build has this method.
		try {
			Method method = this.getBukkitEntity().getClass().getMethod("getTeleportDuration");
			Object result = method.invoke(this.getBukkitEntity());
			// A null or non-Integer result also gives 0, so a returned 0 cannot be told apart from
			// a missing method.
			return result instanceof Integer value ? value : 0;
		} catch (ReflectiveOperationException ignored) {
			return 0;
		}
	}

	@Override
	public void setTeleportDuration(int duration) {
		try {
			// int.class matches the primitive parameter; a lookup with Integer.class would not
			// find a setter declared with an int.
			Method method = this.getBukkitEntity().getClass().getMethod("setTeleportDuration", int.class);
			method.invoke(this.getBukkitEntity(), duration);
			// The flag is raised only when the call went through. An exception thrown inside the
			// setter arrives as InvocationTargetException, which the catch below also swallows,
			// leaving the flag unset.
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
		// A missing Bukkit billboard reads as FIXED rather than null.
		if (bukkitBillboard == null) {
			return FakeDisplayEntity.Billboard.FIXED;
		}
		return switch (bukkitBillboard) {
			case VERTICAL -> FakeDisplayEntity.Billboard.VERTICAL;
			case HORIZONTAL -> FakeDisplayEntity.Billboard.HORIZONTAL;
			case CENTER -> FakeDisplayEntity.Billboard.CENTER;
			// FIXED, and any Bukkit constant without a named case, falls through here to FIXED.
			default -> FakeDisplayEntity.Billboard.FIXED;
		};
	}

	@Override
	public void setBillboard(FakeDisplayEntity.Billboard billboard) {
		// A null argument makes this switch throw NullPointerException before anything is written.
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
		if (bukkitBrightness == null) {
			// Null means the entity has no brightness override, and it is passed on as null rather
			// than as a default.
			return null;
		}
		// A new wrapper is built on each call, block light first and then sky light, matching the
		// Bukkit constructor order used in setBrightness.
		return new FakeDisplayEntity.Brightness(bukkitBrightness.getBlockLight(), bukkitBrightness.getSkyLight());
	}

	@Override
	public void setBrightness(FakeDisplayEntity.Brightness brightness) {
		if (brightness == null) {
			// Null clears the override, the counterpart of getBrightness returning null.
			this.getBukkitEntity().setBrightness(null);
		} else {
			this.getBukkitEntity().setBrightness(
				new org.bukkit.entity.Display.Brightness(brightness.getBlockLight(), brightness.getSkyLight()));
		}
		this.metadataChanged = true;
	}
}
