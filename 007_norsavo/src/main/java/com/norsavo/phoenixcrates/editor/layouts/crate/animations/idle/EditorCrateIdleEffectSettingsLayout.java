/*
 * Builds the editor screen for one idle effect's particle settings: particle type, RGB colour,
 * amount, velocity, spread and X/Y/Z offsets. onPrepare binds each component to the effect's
 * IdleEffectData. Every change writes the new value straight into that data object and then saves
 * the whole crate type. Clamp modifiers bound the numeric fields, and the colour field is a text
 * R,G,B value handled by the static helpers below.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
        // Computed once per prepare, so the colour field's lock reads this captured value, not a
        // particle chosen afterwards in the same view.
        boolean colorable = data.getParticle().hasProperty(PropertyType.COLORABLE);
        Color color = data.getColor();
        // The choices leave out the NONE entry and any particle that needs block or item data,
        // since this screen has no field to supply either.
        List<ParticleEffect> particles = Arrays.stream(ParticleEffect.values())
                .filter(p -> !p.getFieldName().equalsIgnoreCase("NONE"))
                .filter(p -> !p.hasProperty(PropertyType.REQUIRES_BLOCK) && !p.hasProperty(PropertyType.REQUIRES_ITEM))
                .collect(Collectors.toList());

        // Row 2 — core properties
        addComponent(view, new EditablePopupList<>(SlotCompound.from(2, 2),
                createData(XMaterial.REDSTONE, Translatable.literal("§aParticle"),
                        Translatable.literal("§7The particle type to display.", "§7Current: §f" + StringUtil.humanize(data.getParticle().name()))),
                label("particle"), particles, data.getParticle())
                .setParser(p -> {
                    // Each choice shows as a book with its humanized name and a lore line of its
                    // properties joined by commas, or "No special properties" when it has none.
                    List<PropertyType> props = Lists.newArrayList(p.getProperties());
                    return new EditablePopupList.ListItem<>(p, XMaterial.BOOK, StringUtil.humanize(p.name()),
                            Lists.newArrayList("§7" + (props.isEmpty() ? "No special properties" : props.stream().map(pt -> StringUtil.humanize(pt.name())).collect(Collectors.joining(", ")))));
                })
                .setOnValueChange(v -> { data.setParticle(v); save(view); })
        );

        // The colour is edited as text seeded from the current colour, for example 255,128,0. The
        // validator uses the same parser as the change handler, and the field is locked when the
        // particle was not colorable at prepare time.
        addComponent(view, new EditableString(SlotCompound.from(5, 2),
                createData(ItemBuilder.of(XMaterial.WHITE_DYE.or(XMaterial.BONE_MEAL)), Translatable.literal("§aColor"),
                        Translatable.literal("§7Format: R,G,B (0-255 each).")),
                colorToString(color))
                .setFormatter(v -> {
                    // The preview shows the colour's display name in white when the text parses,
                    // and otherwise echoes the raw input in red.
                    Color parsed = parseColorOrNull(v);
                    return Translatable.literal(parsed != null ? "§f" + ColorUtil.getColorDisplayName(parsed) : "§c" + v);
                })
                .addValidator(v -> parseColorOrNull(v) != null, Translatable.literal("§cInvalid format, use R,G,B (0-255 each)."))
                .setOnValueChange(v -> { data.setColor(parseColorOrNull(v)); save(view); })
                .setLocked(obj -> !colorable)
        );

        // The number component works in doubles. The clamp keeps the value within 1..10 and
        // intValue drops any fraction, so 3.7 would be stored as 3.
        addComponent(view, new EditableNumber(SlotCompound.from(6, 2),
                createData(XMaterial.CLAY_BALL, Translatable.literal("§aAmount"), Translatable.literal("§7Particles per tick (1-10).")),
                label("amount"), (double) data.getAmount())
                .addModifier(ObjectModifiers.CLAMP(1, 10))
                .setOnValueChange(v -> { data.setAmount(v.intValue()); save(view); }));

        // Velocity is clamped to 0..4 and stored as a double; spread below follows the same
        // pattern with 0..5.
        addComponent(view, new EditableNumber(SlotCompound.from(7, 2),
                createData(XMaterial.COMPASS, Translatable.literal("§aVelocity"), Translatable.literal("§7Movement speed (0-4).")),
                label("velocity"), data.getVelocity())
                .addModifier(ObjectModifiers.CLAMP(0, 4))
                .setOnValueChange(v -> { data.setVelocity(v.doubleValue()); save(view); }));

        addComponent(view, new EditableNumber(SlotCompound.from(2, 3),
                createData(XMaterial.SLIME_BALL, Translatable.literal("§aSpread"), Translatable.literal("§7Random spread radius (0-5).")),
                label("spread"), data.getSpread())
                .addModifier(ObjectModifiers.CLAMP(0, 5))
                .setOnValueChange(v -> { data.setSpread(v.doubleValue()); save(view); }));

        // The three offsets sit on row 3 at columns 5 to 7, each clamped to -5..5 on its own.
        addComponent(view, new EditableNumber(SlotCompound.from(5, 3),
                createData(XMaterial.FLINT, Translatable.literal("§aOffset X"), Translatable.literal("§7Horizontal offset (-5 to 5).")),
                label("offset-x"), data.getOffsetX())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> { data.setOffsetX(v.doubleValue()); save(view); }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 3),
                createData(XMaterial.FLINT, Translatable.literal("§aOffset Y"), Translatable.literal("§7Vertical offset (-5 to 5).")),
                label("offset-y"), data.getOffsetY())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> { data.setOffsetY(v.doubleValue()); save(view); }));

        addComponent(view, new EditableNumber(SlotCompound.from(7, 3),
                createData(XMaterial.FLINT, Translatable.literal("§aOffset Z"), Translatable.literal("§7Depth offset (-5 to 5).")),
                label("offset-z"), data.getOffsetZ())
                .addModifier(ObjectModifiers.CLAMP(-5, 5))
                .setOnValueChange(v -> { data.setOffsetZ(v.doubleValue()); save(view); }));
    }

    /**
     * The inverse of parseColorOrNull: it joins the channels with commas and no spaces, so
     * Color(255,0,128) becomes 255,0,128, and alpha is dropped.
     */
    private static String colorToString(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Returns null instead of throwing for every bad input, so both the formatter and the
     * validator can call it on raw text.
     */
    private static Color parseColorOrNull(String value) {
        if (value == null) return null;
        // String.split drops trailing empty parts, so 1,2,3, still gives three parts and is
        // accepted, while ,1,2 gives an empty first part that fails parseInt.
        String[] parts = value.split(",");
        // Requires exactly three channels, so 1,2 or 1,2,3,4 yield null.
        if (parts.length != 3) return null;
        try {
            // trim allows spaces around each number, as in 255, 0, 128.
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            // Checks the range per channel, so 256,0,0 or -1,0,0 yield null, where java.awt.Color
            // would otherwise throw IllegalArgumentException.
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) return null;
            return new Color(r, g, b);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Shared by every change handler, so each edit is persisted as soon as it is made, with the
     * view passed on to EditorFacade.saveCrate.
     */
    private void save(ContainerView view) {
        EditorFacade.saveCrate(view, crateType);
    }

}
