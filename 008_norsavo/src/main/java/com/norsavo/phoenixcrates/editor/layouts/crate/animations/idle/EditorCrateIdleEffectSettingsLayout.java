/*
 * Edits one idle effect's particle settings: particle type, colour, amount, velocity, spread and
 * X/Y/Z offset. Every component writes into the same IdleEffectData object in its value-change
 * callback and then calls save, which stores the whole crate type through EditorFacade.saveCrate.
 * Colour is edited as "R,G,B" text, checked and converted by parseColorOrNull. The colour field is
 * locked when the particle chosen at prepare time is not colorable. Number fields are kept in
 * range by clamp modifiers before their values reach the data.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;

/**
 * Opened with a parent layout that the editor can return to.
 */
public class EditorCrateIdleEffectSettingsLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final IdleEffect effect;

    public EditorCrateIdleEffectSettingsLayout(CrateType crateType, IdleEffect effect, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8Effect Settings"), parent);
        this.crateType = crateType;
        this.effect = effect;
    }

    @Override
    public void onPrepare(ContainerView view) {
        IdleEffectData data = effect.getData();
        // This flag is read once when the view is prepared, and the colour field's lock depends on
        // it.
        boolean colorable = data.getParticle().hasProperty(PropertyType.COLORABLE);
        Color color = data.getColor();

        // --- Particle ---
        List<ParticleEffect> particles = Arrays.stream(ParticleEffect.values())
                .filter(p -> !p.getFieldName().equalsIgnoreCase("NONE"))
                .filter(p -> !p.hasProperty(PropertyType.REQUIRES_BLOCK)
                        && !p.hasProperty(PropertyType.REQUIRES_ITEM))
                .collect(Collectors.toList());
        addComponent(view, new EditablePopupList<ParticleEffect>(
                SlotCompound.from(2, 2),
                createData(Material.REDSTONE,
                        Translatable.literal("§aParticle"),
                        Translatable.literal("§7The particle type to display.",
                                "§7Current: §f" + StringUtil.humanize(data.getParticle().name()))),
                label("particle"), particles, data.getParticle())
                .setParser(p -> {
                    // The entry's lore lists the particle's properties joined by ", ", or "No
                    // special properties" when there are none.
                    List<PropertyType> props = Lists.newArrayList(p.getProperties());
                    return new EditablePopupList.ListItem<>(p, Material.BOOK,
                            StringUtil.humanize(p.name()),
                            Lists.newArrayList("§7" + (props.isEmpty()
                                    ? "No special properties"
                                    : props.stream()
                                            .map(pt -> StringUtil.humanize(pt.name()))
                                            .collect(Collectors.joining(", ")))));
                })
                .setOnValueChange(v -> {
                    // The chosen particle is written straight into the effect data and then saved.
                    data.setParticle(v);
                    save(view);
                }));

        // --- Color (string field) ---
        addComponent(view, new EditableString(
                SlotCompound.from(5, 2),
                createData(ItemBuilder.of(Materials.orElse("WHITE_DYE", Material.BONE_MEAL)),
                        Translatable.literal("§aColor"),
                        Translatable.literal("§7Format: R,G,B (0-255 each).")),
                colorToString(color))
                .setFormatter(v -> {
                    // Readable input is shown as the colour's display name; anything else is
                    // echoed back in red.
                    Color parsed = parseColorOrNull(v);
                    return Translatable.literal(parsed != null
                            ? "§f" + ColorUtil.getColorDisplayName(parsed)
                            : "§c" + v);
                })
                .addValidator(v -> parseColorOrNull(v) != null,
                        Translatable.literal("§cInvalid format, use R,G,B (0-255 each)."))
                .setOnValueChange(v -> {
                    // The text is parsed again here to get the Color that is stored.
                    data.setColor(parseColorOrNull(v));
                    save(view);
                })
                .setLocked(obj -> !colorable));

        // --- Amount ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(6, 2),
                createData(Material.CLAY_BALL,
                        Translatable.literal("§aAmount"),
                        Translatable.literal("§7Particles per tick (1-10).")),
                label("amount"), (double) data.getAmount())
                .addModifier(ObjectModifiers.CLAMP(1, 10))
                .setOnValueChange(v -> {
                    // The clamp keeps the value between 1 and 10, and intValue drops any fraction,
                    // so 3.7 is stored as 3.
                    data.setAmount(v.intValue());
                    save(view);
                }));

        // --- Velocity ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(7, 2),
                createData(Material.COMPASS,
                        Translatable.literal("§aVelocity"),
                        Translatable.literal("§7Movement speed (0-4).")),
                label("velocity"), data.getVelocity())
                .addModifier(ObjectModifiers.CLAMP(0, 4))
                .setOnValueChange(v -> {
                    // The clamp keeps velocity between 0 and 4 before it is stored.
                    data.setVelocity(v.doubleValue());
                    save(view);
                }));

        // --- Spread ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(2, 3),
                createData(Material.SLIME_BALL,
                        Translatable.literal("§aSpread"),
                        Translatable.literal("§7Random spread radius (0-5).")),
                label("spread"), data.getSpread())
                .addModifier(ObjectModifiers.CLAMP(0, 5))
                .setOnValueChange(v -> {
                    // The clamp keeps the spread radius between 0 and 5.
                    data.setSpread(v.doubleValue());
                    save(view);
                }));

        // --- Offset X ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(5, 3),
                createData(Material.FLINT,
                        Translatable.literal("§aOffset X"),
                        Translatable.literal("§7Horizontal offset (-5 to 5).")),
                label("offset-x"), data.getOffsetX())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> {
                    // Each offset field is clamped to the range -5 to 5; this one stores X.
                    data.setOffsetX(v.doubleValue());
                    save(view);
                }));

        // --- Offset Y ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(6, 3),
                createData(Material.FLINT,
                        Translatable.literal("§aOffset Y"),
                        Translatable.literal("§7Vertical offset (-5 to 5).")),
                label("offset-y"), data.getOffsetY())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> {
                    // Stores the Y offset after the same -5 to 5 clamp.
                    data.setOffsetY(v.doubleValue());
                    save(view);
                }));

        // --- Offset Z ---
        addComponent(view, new EditableNumber(
                SlotCompound.from(7, 3),
                createData(Material.FLINT,
                        Translatable.literal("§aOffset Z"),
                        Translatable.literal("§7Depth offset (-5 to 5).")),
                label("offset-z"), data.getOffsetZ())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> {
                    // Stores the Z offset after the same -5 to 5 clamp.
                    data.setOffsetZ(v.doubleValue());
                    save(view);
                }));
    }

    /**
     * Produces the form that parseColorOrNull accepts; pure red gives "255,0,0". The color must
     * not be null.
     */
    private static String colorToString(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Returns null for null input, for anything other than exactly three comma-separated parts,
     * for parts that are not integers, and for values outside 0 to 255. Spaces around each part
     * are trimmed, so " 10, 20 ,30" gives (10,20,30). "10,20" and "10,300,0" both give null.
     * Because split drops trailing empty parts, "1,2," has two parts and gives null.
     */
    private static Color parseColorOrNull(String value) {
        if (value == null) return null;
        String[] parts = value.split(",");
        if (parts.length != 3) return null;
        try {
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) return null;
            return new Color(r, g, b);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stores the whole crate type, so each edit is saved as soon as it is made.
     */
    private void save(ContainerView view) {
        EditorFacade.saveCrate(view, crateType);
    }
}
