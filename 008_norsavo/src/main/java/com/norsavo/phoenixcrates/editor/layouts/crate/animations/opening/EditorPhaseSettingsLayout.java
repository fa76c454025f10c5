/*
 * Builds an editor screen that shows every setting of one animation phase as its own element, laid
 * out in centered rows of up to seven, with a reset button below them. Each element gets its
 * starting value from the properties of the crate's opening-animation phase that matches
 * phaseType. Edits are written back through the setting, and then the crate is saved. Color
 * settings open a separate selection menu that reopens this layout when it is done.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItemAppearance;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseSetting;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

/**
 * Lists every {@link PhaseSetting} of a phase as its own editable element.
 */
public class EditorPhaseSettingsLayout extends EditorFacade.EditorLayout {

    /** Centered columns for a row holding one to seven settings. */
    private static final int[][] SLOTS = {
            {5},
            {4, 6},
            {4, 5, 6},
            {3, 4, 6, 7},
            {3, 4, 5, 6, 7},
            {2, 3, 4, 6, 7, 8},
            {2, 3, 4, 5, 6, 7, 8}
    };

    /**
     * Must match the longest SLOTS entry, because onPrepare reads SLOTS[rowSize - 1] and a row is
     * never longer than this.
     */
    private static final int ROW_SIZE = 7;

    private final CrateType crateType;
    private final PhaseType phaseType;
    /**
     * Supplies the title and the list of settings. The values themselves are always read through
     * crateType and phaseType in getProperties.
     */
    private final AnimationPhaseImpl phase;

    /**
     * The title is the phase's display name, prefixed with the dark gray color code.
     */
    public EditorPhaseSettingsLayout(CrateType crateType, PhaseType phaseType, AnimationPhaseImpl phase, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8" + phase.getDisplayName()), parent);
        this.crateType = crateType;
        this.phaseType = phaseType;
        this.phase = phase;
    }

    @Override
    public void onPrepare(ContainerView view) {
        List<PhaseSetting> settings = phase.getSettings();
        // Ceiling division, so 9 settings give (9 + 6) / 7 = 2 rows. With no settings there are 0
        // rows and only the reset button is placed.
        int rows = (settings.size() + ROW_SIZE - 1) / ROW_SIZE;

        for (int row = 0; row < rows; row++) {
            // Window of this row's settings. For 9 settings, row 1 covers indices 7 to 8, which is
            // two settings.
            List<PhaseSetting> rowSettings = settings.subList(row * ROW_SIZE, Math.min(settings.size(), (row + 1) * ROW_SIZE));
            // Picks the centered column set for this row's length, so two settings land in columns
            // {4, 6}. Setting rows start at row 2.
            int[] columns = SLOTS[rowSettings.size() - 1];

            for (int index = 0; index < rowSettings.size(); index++) {
                addSetting(view, SlotCompound.from(columns[index], row + 2), rowSettings.get(index));
            }
        }

        // Leaves one empty row under the last setting row. With 2 rows the settings sit on rows 2
        // and 3 and the reset button on row 5. With no settings it sits on row 3.
        int lastRow = rows + 3;
        SimpleComponent reset = new SimpleComponent(
                SlotCompound.from(8, lastRow),
                createData(Material.SPONGE,
                        Translatable.literal("§cReset to Defaults"),
                        Translatable.literal("§7Restores every setting of", "§7this animation to its default.")
                )
        );
        // Resets every setting of this phase against the current properties, saves, and reopens
        // the layout so each element shows its default.
        reset.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Reset")), (component, context) -> {
            AnimationProperties properties = getProperties();

            for (PhaseSetting setting : settings) {
                setting.reset(properties);
            }

            save(view);
            open(context.getViewer());
        });
        reset.setFixedPosition(true);
        addComponent(view, reset);
    }

    /**
     * The properties are read once here only to seed each element's starting value. Each change
     * handler calls getProperties again, so it writes into the phase the crate holds at the moment
     * of the edit. A setting type that no case below matches adds no element.
     */
    private void addSetting(ContainerView view, SlotCompound slot, PhaseSetting setting) {
        AnimationProperties properties = getProperties();

        switch (setting.getType()) {
            case COLOR:
                addColorSetting(view, slot, setting, properties);
                break;

            case NUMBER:
                // A plain click moves the value by the setting's step and a shift-click by ten
                // steps. The modifier clamps values into [min, max]: with step 0.5 and max 5, a
                // shift-click from 3 gives 8, which is cut to 5.
                addComponent(view, new EditableNumber(
                        slot,
                        createData(setting.getIcon(),
                                Translatable.literal("§a" + setting.getName()),
                                describe(setting)
                        ),
                        label("value"),
                        setting.number(properties)
                )
                        .setNormalStep(component -> setting.getStep())
                        .setShiftStep(component -> setting.getStep() * 10.0)
                        .addModifier(value -> Math.max(setting.getMin(), Math.min(setting.getMax(), value.doubleValue())))
                        .setOnValueChange(value -> {
                            // Saved as a double, so fractional values are kept.
                            setting.setValue(getProperties(), value.doubleValue());
                            save(view);
                        })
                );
                break;

            case INTEGER:
                // No step is set here, so EditableNumber's own step applies. The modifier clamps
                // with doubles and then casts, so any fractional part of min or max is dropped.
                addComponent(view, new EditableNumber(
                        slot,
                        createData(setting.getIcon(),
                                Translatable.literal("§a" + setting.getName()),
                                describe(setting)
                        ),
                        label("value"),
                        setting.integer(properties)
                )
                        .addModifier(value -> (int) Math.max(setting.getMin(), Math.min(setting.getMax(), value.intValue())))
                        .setOnValueChange(value -> {
                            setting.setValue(getProperties(), value.intValue());
                            save(view);
                        })
                );
                break;

            // Booleans need no clamping; the new value is stored and saved at once.
            case TOGGLE:
                addComponent(view, new EditableBoolean(
                        slot,
                        createData(setting.getIcon(),
                                Translatable.literal("§a" + setting.getName()),
                                describe(setting)
                        ),
                        label("enabled"),
                        setting.toggle(properties)
                )
                        .setOnValueChange(value -> {
                            setting.setValue(getProperties(), value);
                            save(view);
                        })
                );
                break;

            // Item settings are stored through setItem rather than setValue.
            case ITEM:
                addComponent(view, new EditableItemAppearance(
                        slot,
                        createData(setting.getIcon(),
                                Translatable.literal("§a" + setting.getName()),
                                describe(setting)
                        ),
                        setting.item(properties)
                )
                        .setOnValueChange(value -> {
                            setting.setItem(getProperties(), value);
                            save(view);
                        })
                );
                break;

            case TEXTURE:
                // The icon itself is built from the setting's current texture, not from a fixed
                // icon as in the other cases.
                addComponent(view, new EditableString(
                        slot,
                        createData(setting.texture(properties),
                                Translatable.literal("§a" + setting.getName()),
                                describe(setting)
                        ),
                        label("value"),
                        setting.text(properties)
                )
                        .setOnValueChange(value -> {
                            setting.setValue(getProperties(), value);
                            save(view);
                            // Reopening rebuilds the icon from the new texture. The other types
                            // only save, because their icons do not depend on the value.
                            open(view.getViewer());
                        })
                );
                break;
        }
    }

    /**
     * Shows the color as a dyed leather chestplate whose lore holds the color's name and hex code.
     * A left click opens the color selector and a right click resets only this setting. The
     * java.awt.Color is turned into a Bukkit color through its red, green and blue parts.
     */
    private void addColorSetting(ContainerView view, SlotCompound slot, PhaseSetting setting, AnimationProperties properties) {
        Color color = setting.color(properties);
        List<String> lore = describeLines(setting);
        // A blank lore line separates the description from the current value.
        lore.add("");
        lore.add("§7Current: §f" + ColorUtil.getColorDisplayName(color) + " §7(" + ColorUtil.getHexColor(color) + ")");

        ItemBuilder icon = ItemBuilder.of(Material.LEATHER_CHESTPLATE)
                .setLeatherColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()))
                .addItemFlag(ItemFlag.HIDE_ATTRIBUTES);

        SimpleComponent component = new SimpleComponent(
                slot,
                createData(icon,
                        Translatable.literal("§a" + setting.getName()),
                        Translatable.literal(lore.toArray(new String[0]))
                )
        );
        component.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Choose Color")), (clickedComponent, context) -> {
            openColorSelector(context.getViewer(), setting);
        });
        // Reopens after the reset so the chestplate and lore show the default color.
        component.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Reset to Default")), (clickedComponent, context) -> {
            setting.reset(getProperties());
            save(view);
            open(context.getViewer());
        });
        addComponent(view, component);
    }

    /**
     * Offers one option per color from ColorUtil.getColors. Each option's title is the first line
     * of the translated title with %name% replaced by the color's name.
     */
    private void openColorSelector(Player player, PhaseSetting setting) {
        List<SelectOptionMenu.OptionItem<Color>> options = new ArrayList<>();
        for (Color color : ColorUtil.getColors()) {
            options.add(new SelectOptionMenu.OptionItem<>(color,
                    ItemBuilder.of(Material.LEATHER_CHESTPLATE)
                            .setLeatherColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()))
                            .addItemFlag(ItemFlag.HIDE_ATTRIBUTES)
                            .build(),
                    t("editor.edit-standby-effect.color-select.title", "%name%",
                            ColorUtil.getColorDisplayName(color))[0],
                    Arrays.asList(t("editor.edit-standby-effect.color-select.description"))));
        }

        // On selection the color is written into the current properties, the crate is saved, the
        // player is told, and this layout reopens.
        SelectOptionMenu<Color> selector = new SelectOptionMenu<>(PhoenixCrates.getLegacyInstance(),
                "Select " + setting.getName(), options, selected -> {
            setting.setColor(getProperties(), selected);
            // Passes null because no view of this layout is at hand inside the selector callback.
            save(null);
            Translations.send(player, t("editor.opening-animation.phase-updated"));
            open(player);
        });
        // Going back reopens this layout without changing anything.
        selector.setBackConsumer(component -> open(player));
        selector.open(player);
    }

    private static Translatable describe(PhaseSetting setting) {
        return Translatable.literal(describeLines(setting).toArray(new String[0]));
    }

    /**
     * Returns a new mutable list, so addColorSetting can append its own lines. Each description
     * line is prefixed with the gray color code.
     */
    private static List<String> describeLines(PhaseSetting setting) {
        List<String> lines = new ArrayList<>();

        for (String line : setting.getDescription()) {
            lines.add("§7" + line);
        }

        return lines;
    }

    /**
     * Expects the crate's first opening animation to be an OpeningAnimation; otherwise get or the
     * cast throws. An unmatched phase type or a missing phase gives empty properties, so any reads
     * fall back to whatever those empty properties return.
     */
    private AnimationProperties getProperties() {
        OpeningAnimation animation = (OpeningAnimation) crateType.getOpeningAnimations().list().get(0);
        OpeningPhase current;

        switch (phaseType) {
            case PRE_OPENING:
                current = animation.getPreOpenPhase();
                break;

            case OPENING:
                current = animation.getOpenPhase();
                break;

            case DISPLAYING:
                current = animation.getDisplayPhase();
                break;

            default:
                return AnimationProperties.empty();
        }

        return current != null ? current.getProperties() : AnimationProperties.empty();
    }

    private void save(ContainerView view) {
        EditorFacade.saveCrate(view, crateType);
    }
}
