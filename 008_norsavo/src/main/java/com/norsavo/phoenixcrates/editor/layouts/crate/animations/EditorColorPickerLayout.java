/*
 * Builds an editor screen for picking a color from a paginated grid of preset swatches or from a
 * text field that takes "r,g,b" input. Both paths end in select, which passes the view and the
 * chosen color to the caller's callback and then reopens the parent layout. The current-color
 * supplier is read when the screen is prepared and again on each preset render, so the highlighted
 * swatch follows whatever it returns. Static helpers convert between AWT colors, leather-armor
 * swatch items and the comma-separated text form.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.awt.Color;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

public class EditorColorPickerLayout extends EditorFacade.EditorLayout {

    /**
     * Loaded once at class initialization and shared by every instance and viewer.
     */
    private static final List<Color> PRESETS = ColorUtil.getColors();

    private final Supplier<Color> current;
    private final BiConsumer<ContainerView, Color> onSelect;

    public EditorColorPickerLayout(Supplier<Color> current, BiConsumer<ContainerView, Color> onSelect, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.color-picker.title"), parent);
        this.current = current;
        this.onSelect = onSelect;
    }

    public static ItemBuilder swatch(Color color) {
        // The Bukkit color is rebuilt from the AWT red, green and blue parts, so any alpha is
        // dropped.
        return ItemBuilder.of(Material.LEATHER_CHESTPLATE)
            .setLeatherColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()))
            .addItemFlag(ItemFlag.HIDE_ATTRIBUTES);
    }

    /**
     * Gives text such as "255,128,0", the same form parseRgbOrNull accepts, so the custom field
     * starts with a value that passes its validator.
     */
    public static String toRgb(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Returns null instead of throwing for bad input: " 12, 34 ,56" gives (12,34,56), while null,
     * "12,34", "12,x,56" and "12,34,300" all give null.
     */
    public static Color parseRgbOrNull(String raw) {
        if (raw == null) return null;
        String[] values = raw.split(",");
        if (values.length != 3) return null;
        try {
            int r = Integer.parseInt(values[0].trim());
            int g = Integer.parseInt(values[1].trim());
            int b = Integer.parseInt(values[2].trim());
            // The range check comes before the Color constructor, which throws
            // IllegalArgumentException for out-of-range parts and would break the null contract.
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) return null;
            return new Color(r, g, b);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new PresetGrid());

        Color color = current.get();
        // The field starts from the current color as RGB text, with a swatch and display name
        // built from that same color.
        EditableObject<String> custom = new EditableString(SlotCompound.from(7, 6),
            createData(
                swatch(color),
                Translatable.key("editor.color-picker.custom.title"),
                Translatable.key("editor.color-picker.custom.description", "%color%", ColorUtil.getColorDisplayName(color))
            ),
            toRgb(color)
        )
            .setFormatter(value -> {
                Color parsed = parseRgbOrNull(value);
                // Parsable text shows the color's display name in white (§f); anything else echoes
                // the raw text in red (§c).
                return Translatable.literal(parsed != null ? "§f" + ColorUtil.getColorDisplayName(parsed) : "§c" + value);
            })
            .addValidator(value -> parseRgbOrNull(value) != null, Translatable.key("editor.crate.idle-effect.invalid-color-format"))
            .setOnValueChange(value -> select(view, parseRgbOrNull(value)));
        custom.setFixedPosition(true);
        addComponent(view, custom);
    }

    /**
     * The callback runs before the parent opens, so a parent that reads the stored color renders
     * with the new value.
     */
    private void select(ContainerView view, Color color) {
        onSelect.accept(view, color);
        getParent().open(view.getViewer());
    }

    /**
     * An inner class, so it can use the enclosing layout's current supplier and select.
     */
    private class PresetGrid extends SimplePaginatedList<Color> {

        PresetGrid() {
            // The list provider ignores the viewer, so every viewer gets the same presets.
            super(
                SlotCompound.fromGrid(10, 3, 7),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                viewer -> PRESETS
            );

            setOnItemRender((context, slot, item, color) -> {
                // Color.equals compares the packed RGB value, so only an exact match with the
                // supplier's color is marked active.
                boolean active = color.equals(current.get());
                ItemBuilder swatch = swatch(color);
                if (active) {
                    // The enchantment adds a glow to the active swatch; the hide flag keeps the
                    // enchantment line off its tooltip.
                    swatch.addEnchant(Enchants.of("UNBREAKING"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }
                // t returns lines of text; only the first line of the title and of the selected
                // suffix is used.
                item.withItem(swatch)
                    .withDisplayName(t("editor.color-picker.preset.title", "%name%", ColorUtil.getColorDisplayName(color))[0] + (active ? t("labels.selected-suffix")[0] : ""))
                    .withLore(LoreBuilder.builder(EditorColorPickerLayout.this)
                        .description(t("editor.color-picker.preset.description", "%hex%", ColorUtil.getHexColor(color)))
                        .actions(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.select")))
                        .build());
            });

            setOnItemClick((context, slot, color) -> {
                // Only a left click selects, matching the single LEFT action listed in the lore.
                if (!context.isLeftClick()) return;
                select(context.getContainerView(), color);
            });
        }
    }
}
