// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the display entities (text, item, block);\n// their state is that of their Bukkit view.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.item.ItemStack;

import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import standin.server.entity.StandInBlockDisplay;
import standin.server.entity.StandInDisplay;
import standin.server.entity.StandInItemDisplay;
import standin.server.entity.StandInTextDisplay;

/**
 * Display entity whose transformation, interpolation, billboard, brightness, view, shadow and size
 * settings are read from its Bukkit view and listed as named values by describe, unlike Minecraft,
 * which keeps them in numbered entries of its synched entity data.
 */
public abstract class Display extends Entity {

    protected Display(WorldServer world, StandInDisplay bukkitEntity) {
        super(world, bukkitEntity);
    }

    @Override
    public StandInDisplay getBukkitEntity() {
        return (StandInDisplay) super.getBukkitEntity();
    }

    @Override
    protected void describe(Map<String, Object> values) {
        super.describe(values);
        StandInDisplay display = getBukkitEntity();
        Transformation transformation = display.getTransformation();
        values.put("translation", vector(transformation.getTranslation()));
        values.put("left_rotation", quaternion(transformation.getLeftRotation()));
        values.put("scale", vector(transformation.getScale()));
        values.put("right_rotation", quaternion(transformation.getRightRotation()));
        values.put("interpolation_delay", display.getInterpolationDelay());
        values.put("interpolation_duration", display.getInterpolationDuration());
        values.put("teleport_duration", display.getTeleportDuration());
        values.put("billboard", display.getBillboard());
        // No brightness override gives null here, where Minecraft stores -1 for none.
        values.put("brightness", display.getBrightness() == null ? null
                : display.getBrightness().getBlockLight() + "/" + display.getBrightness().getSkyLight());
        values.put("view_range", display.getViewRange());
        values.put("shadow_radius", display.getShadowRadius());
        values.put("shadow_strength", display.getShadowStrength());
        values.put("width", display.getDisplayWidth());
        values.put("height", display.getDisplayHeight());
        // No glow colour override gives null here, where Minecraft stores -1 for none.
        values.put("glow_color", display.getGlowColorOverride() == null ? null : Integer.toHexString(display.getGlowColorOverride().asARGB()));
    }

    private static String vector(Vector3f vector) {
        return format(vector.x, vector.y, vector.z);
    }

    private static String quaternion(Quaternionf rotation) {
        return String.format(java.util.Locale.ROOT, "%.3f, %.3f, %.3f, %.3f", rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public static class TextDisplay extends Display {

        public TextDisplay(WorldServer world, StandInTextDisplay bukkitEntity) {
            super(world, bukkitEntity);
        }

        @Override
        protected void describe(Map<String, Object> values) {
            super.describe(values);
            StandInTextDisplay display = (StandInTextDisplay) getBukkitEntity();
            values.put("text", display.getText());
            values.put("line_width", display.getLineWidth());
            values.put("background", display.getBackgroundColor() == null ? null : Integer.toHexString(display.getBackgroundColor().asARGB()));
            values.put("text_opacity", display.getTextOpacity());
            values.put("shadowed", display.isShadowed());
            values.put("see_through", display.isSeeThrough());
            values.put("default_background", display.isDefaultBackground());
            values.put("alignment", display.getAlignment());
        }
    }

    public static class ItemDisplay extends Display {

        public ItemDisplay(WorldServer world, StandInItemDisplay bukkitEntity) {
            super(world, bukkitEntity);
        }

        @Override
        protected void describe(Map<String, Object> values) {
            super.describe(values);
            StandInItemDisplay display = (StandInItemDisplay) getBukkitEntity();
            values.put("item", ItemStack.describe(display.getItemStack()));
            values.put("item_transform", display.getItemDisplayTransform());
        }
    }

    public static class BlockDisplay extends Display {

        public BlockDisplay(WorldServer world, StandInBlockDisplay bukkitEntity) {
            super(world, bukkitEntity);
        }

        @Override
        protected void describe(Map<String, Object> values) {
            super.describe(values);
            values.put("block", ((StandInBlockDisplay) getBukkitEntity()).getBlock().getAsString());
        }
    }
}
