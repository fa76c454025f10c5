/*
 * A four-row inventory editor for a crate whose engine data must be a VanillaModelEngineData: its
 * buttons change the display material, the custom model data or item model, rotation, scale and
 * X/Y/Z offsets. Every click handler changes the shared engineData object in place and then calls
 * save, which stores or registers the crate and refreshes or reopens this menu. The customDataType
 * field records which of the two custom-data forms the glowstone button edits, and switching forms
 * clears the other form's value. The material picker and the text prompts leave this inventory,
 * and their callbacks come back through save or open.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.dialog.DialogUtil;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Generic editor for models that could be applied to custom item. The data required for this editor comes from {@link VanillaModelEngineData}.
 *
 * Supports item with custom model data and item-model.
 */
@Deprecated
public class EditorCrateVanillaModelEngineMenu extends CustomInventory {
    /**
     * The crate being edited; every handler changes its engine data directly and save persists the
     * whole crate.
     */
    private final CrateType crateType;
    /**
     * Layout reopened by the go-back button; it also supplies the plugin passed to the superclass
     * constructor.
     */
    private final EditorFacade.EditorLayout parent;
    /**
     * Chosen in the constructor and flipped only by a left-click on the custom-data button; it is
     * not stored, so a new menu derives it again from whether an item model is saved.
     */
    private CustomDataType customDataType;

    /**
     * The two ways a model can be attached to the display item; each key is appended to the
     * translation path "editor.crate-engine.vanilla-model.custom-data.options." to fetch its
     * label.
     */
    private enum CustomDataType {
        CUSTOM_MODEL_DATA("custom-model-data"),
        ITEM_MODEL("item-model");

        private final String key;

        CustomDataType(String key) {
            this.key = key;
        }
    }

    /**
     * Needs a crate whose engine data is a VanillaModelEngineData, otherwise construction fails
     * before any field is set.
     */
    public EditorCrateVanillaModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is the first line of the translation, with %crate% replaced by the humanized
        // engine type name; the menu has 4 rows.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.engine", "%crate%",
                StringUtil.humanize(crateType.getEngineType().getName()))[0], 4);
        // Throws IllegalArgumentException for any other engine data type; the casts here and in
        // setup rely on this check.
        Validate.isTrue(crateType.getEngineData() instanceof VanillaModelEngineData);
        this.crateType = crateType;
        this.parent = parent;
        String itemModel = ((VanillaModelEngineData) crateType.getEngineData()).getItemModel();
        // Item-model mode is chosen only when the server supports item models and a non-empty item
        // model is stored; a null or "" item model falls back to custom model data.
        customDataType = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED && itemModel != null && !itemModel.isEmpty() ? CustomDataType.ITEM_MODEL : CustomDataType.CUSTOM_MODEL_DATA;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The "§r" name resets formatting so the filler panes show no visible name.
        ItemStack filler = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r").build();
        fillBottomBorder(filler);

        // Go-back button at position (5, getRows()); it reopens the parent layout without saving
        // anything.
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), __ -> parent.open(player));

        // engine data
        VanillaModelEngineData engineData = (VanillaModelEngineData) crateType.getEngineData();

        // vanilla model material
        setItem(2, 2, ItemBuilder.of(engineData.getMaterial())
                        .setDisplayName("§aMaterial")
                        .setLore(Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the material of this model.",
                                "",
                                "§fMaterial: §7%material%",
                                "",
                                "§6Left-Click: §eChange Material."
                        ), "%material%", StringUtil.humanize(engineData.getMaterial()))),
                __ -> {
                    // Paper and feather are added first so they lead the list, and the loop below
                    // skips them so they are not listed twice.
                    List<SelectOptionMenu.OptionItem<XMaterial>> options = Lists.newArrayList();
                    options.add(new SelectOptionMenu.OptionItem<>(XMaterial.PAPER, XMaterial.PAPER, "§aPaper",
                            Lists.newArrayList(Translations.t("editor.crate-engine.vanilla-model.material-select.description"))));
                    options.add(new SelectOptionMenu.OptionItem<>(XMaterial.FEATHER, XMaterial.FEATHER, "§aFeather",
                            Lists.newArrayList(Translations.t("editor.crate-engine.vanilla-model.material-select.description"))));

                    // Only materials that the running server supports are offered.
                    for (XMaterial material : XMaterial.VALUES) {
                        if (!material.isSupported() || material == XMaterial.PAPER || material == XMaterial.FEATHER)
                            continue;

                        try {
                            // The returned item is thrown away; the call only serves as a probe
                            // for the exception.
                            material.parseItem();
                        } catch (IllegalArgumentException ignored) { // skip materials that can't be turned into an item
                            continue;
                        }

                        // PLAYER_HEAD gets a fixed label instead of its humanized material name.
                        String friendlyName = material.equals(XMaterial.PLAYER_HEAD) ? "Textured Skull" : StringUtil.humanize(material);
                        options.add(new SelectOptionMenu.OptionItem<>(material, material, Translations.t("editor.crate-engine.vanilla-model.material-select.title", "%name%", friendlyName)[0],
                                Translations.t("editor.crate-engine.vanilla-model.material-select.description")));
                    }

                    // On selection, the chosen material is written to the engine data and save
                    // brings the player back to this editor.
                    SelectOptionMenu<XMaterial> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 5, material -> {
                        engineData.setMaterial(material);
                        save(player);
                    });

                    // Backing out of the selector reopens this editor without changing the
                    // material.
                    optionSelector.setBackConsumer(__1 -> open(player));
                    optionSelector.open(player);
                });

        // vanilla model custom data (custom model data / item model)
        boolean useItemModel = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        // Lore order: description, item-model text when supported, a blank line, one line per
        // available type, footer, swap hint when supported, and set hint.
        List<String> customDataLore = Lists.newArrayList(Translations.t("editor.crate-engine.vanilla-model.custom-data.description"));
        if (useItemModel)
            customDataLore.addAll(Arrays.asList(Translations.t("editor.crate-engine.vanilla-model.custom-data.item-model-description")));
        customDataLore.add("");
        for (CustomDataType type : CustomDataType.values()) {
            if (type == CustomDataType.ITEM_MODEL && !useItemModel)
                continue;
            // The active type is green and the others are gray; for example, in custom-model-data
            // mode with item models supported, the lines read "§a▪ <custom model data label>" then
            // "§7▪ <item model label>".
            customDataLore.add(String.format(type == customDataType ? "§a▪ %s" : "§7▪ %s", Translations.t("editor.crate-engine.vanilla-model.custom-data.options." + type.key)[0]));
        }
        customDataLore.addAll(Arrays.asList(Translations.t("editor.crate-engine.vanilla-model.custom-data.footer")));
        if (useItemModel)
            customDataLore.addAll(Arrays.asList(Translations.t("editor.crate-engine.vanilla-model.custom-data.swap-hint")));
        customDataLore.addAll(Arrays.asList(Translations.t("editor.crate-engine.vanilla-model.custom-data.set-hint")));

        // The item model can be null, but the integer is always turned into text, so custom model
        // data 0 is shown as "0" and never as the empty label.
        String customDataValue = customDataType == CustomDataType.ITEM_MODEL ? engineData.getItemModel()
                : String.valueOf(engineData.getCustomModelData());

        String translatedCustomDataValue = customDataValue != null && !customDataValue.isEmpty() ? customDataValue :
                Translations.t("labels.empty")[0];
        String translatedCustomDataType = Translations.t("editor.crate-engine.vanilla-model.custom-data.options." + customDataType.key)[0];

        // %value% in the lore lines is replaced with the current value, or with the translated
        // empty label.
        setItem(3, 2,
                ItemBuilder.of(XMaterial.GLOWSTONE_DUST).setDisplayName(Translations.t("editor.crate-engine.vanilla-model.custom-data.title")[0])
                        .setLore(Translations.r(customDataLore, "%value%", translatedCustomDataValue))

                , event -> {
                    if (event.isLeftClick()) { // swap setting
                        // Without item model support there is only one form to use, so a
                        // left-click does nothing.
                        if (!useItemModel)
                            return;

                        // Switching resets the previous form's value (custom model data to 0, item
                        // model to null), so only one form keeps a value.
                        if (customDataType == CustomDataType.CUSTOM_MODEL_DATA) {
                            customDataType = CustomDataType.ITEM_MODEL;
                            engineData.setCustomModelData(0);
                        } else {
                            customDataType = CustomDataType.CUSTOM_MODEL_DATA;
                            engineData.setItemModel(null);
                        }

                        // Saved at once, so the switch and the cleared value persist even before a
                        // new value is entered.
                        save(player);
                    } else if (event.isRightClick()) { // set value
                        // This callback is shared by the dialog and the chat fallback, so both
                        // inputs are checked the same way.
                        Consumer<String> callback = input -> {
                            // Null input means the prompt was cancelled; the menu reopens with
                            // nothing changed.
                            if (input == null) {
                                open(player);
                                return;
                            }

                            // Only space characters are stripped before the check, so "   " is
                            // rejected but text made of other whitespace is not.
                            if (input.replace(" ", "").isEmpty()) {
                                Translations.send(player, Translations.t("editor.errors.invalid-input"));
                                open(player);
                                return;
                            }

                            // The item model is stored as typed, with no format check, and custom
                            // model data is reset to 0 to keep the single-form rule.
                            if (customDataType == CustomDataType.ITEM_MODEL) {
                                engineData.setItemModel(input);
                                engineData.setCustomModelData(0);

                                save(player);
                                return;
                            } else {
                                // For example, "12" stores 12 and clears the item model; "12.5" or
                                // "abc" falls through to the invalid-input message.
                                if (StringUtil.isInteger(input)) {
                                    engineData.setCustomModelData(Integer.parseInt(input));
                                    engineData.setItemModel(null);

                                    save(player);
                                    return;
                                }
                            }

                            // Reached only in custom-model-data mode with non-integer input.
                            Translations.send(player, Translations.t("editor.errors.invalid-input"));
                            open(player);
                        };

                        // The inventory is closed first so the dialog or chat prompt can take over
                        // the player's screen.
                        player.closeInventory();
                        // The dialog is prefilled with the current value; any Throwable from it,
                        // errors included, switches to reading the answer from chat.
                        try {
                            DialogUtil.askForInput(player, Translations.t("editor.crate-engine.vanilla-model.custom-data.popup.title", "%option%", translatedCustomDataType)[0], translatedCustomDataType,
                                    Translations.t("editor.crate-engine.vanilla-model.custom-data.popup.prompt", "%option%",
                                            translatedCustomDataType.toLowerCase())[0],
                                    customDataValue, callback);
                        } catch (Throwable ignored) {
                            Translations.send(player, Translations.t("editor.messages.write-in-chat"));
                            TextReader.askForInput(player, callback);
                        }
                    }
                });

        // rotation
        setItem(5, 2, ItemBuilder.of(XMaterial.COMPASS)
                        .setDisplayName("§aRotation Degrees")
                        .setLore(Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the",
                                "§7rotation of the crate.",
                                "",
                                "§fRotation: §7%degrees%º",
                                "",
                                "§6Left-Click: §eAdd 10.",
                                "§6Shift + Left-Click: §eAdd 90.",
                                "§6Right-Click: §eRemove 10.",
                                "§6Shift + Right-Click: §eRemove 90.") , "%degrees%", engineData.getRotationDegrees())),
                __ -> {
                    // Example: 350 plus a left-click gives 360, which wraps to 0; 0 with Shift +
                    // right-click gives -90, and (-90 % 360 + 360) % 360 = 270.
                    int currentRotation = engineData.getRotationDegrees();

                    // Click types that are neither left nor right leave the value unchanged, but
                    // it is still normalized and saved.
                    if (__.isLeftClick()) {
                        currentRotation += __.isShiftClick() ? 90 : 10;
                    } else if (__.isRightClick()) {
                        currentRotation -= __.isShiftClick() ? 90 : 10;
                    }

                    // keeping it between 0 and 360
                    currentRotation = (currentRotation % 360 + 360) % 360;

                    engineData.setRotationDegrees(currentRotation);
                    save(player);
                });

        // scale
        setItem(4, 2,
                ItemBuilder.of(XMaterial.ARMOR_STAND)
                        .setDisplayName("§aScale")
                        .setLore(Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the",
                                "§7size of the crate display.",
                                "",
                                "§fScale: §7%scale%",
                                "",
                                "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.",
                                "§6Right-Click: §eRemove 0.1.", "§6Shift + Right-Click: §eRemove 1."),
                                "%scale%", Constants.DECIMAL1_FORMAT.format(engineData.getScale()))),
                __ -> {
                    // Steps of 0.1 add up as floating point, so stored values can drift, for
                    // example 0.30000000000000004; the lore formats them with DECIMAL1_FORMAT.
                    double originalScale = engineData.getScale();
                    if (__.isLeftClick()) {
                        originalScale += __.isShiftClick() ? 1 : 0.1;
                    } else if (__.isRightClick()) {
                        originalScale -= __.isShiftClick() ? 1 : 0.1;
                    }

                    // The scale stays between 0.1 and 10: 0.1 minus 0.1 gives 0.0, which becomes
                    // 0.1, and 9.5 plus 1 gives 10.5, which becomes 10.
                    originalScale = MathUtil.clamp(originalScale, 0.1, 10);

                    engineData.setScale(originalScale);
                    save(player);
                });

        // offset x
        setItem(6, 2,
                ItemBuilder.of(XMaterial.GUNPOWDER)
                        .setDisplayName("§aOffset X")
                        .setLore(Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the",
                                "§7key position based on the crate location.",
                                "",
                                "§fCurrent: §7%offset%",
                                "",
                                "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.",
                                "§6Right-Click: §eRemove 0.1.", "§6Shift + Right-Click: §eRemove 1."),
                                "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetX()))),
                __ -> {
                    // Same step rules as scale, but the offset range is -5 to 5 and may be
                    // negative or zero.
                    double originalOffset = engineData.getOffsetX();
                    if (__.isLeftClick()) {
                        originalOffset += __.isShiftClick() ? 1 : 0.1;
                    } else if (__.isRightClick()) {
                        originalOffset -= __.isShiftClick() ? 1 : 0.1;
                    }

                    // Example: 4.5 with Shift + left-click gives 5.5, which is clamped to 5.
                    originalOffset = MathUtil.clamp(originalOffset, -5, 5);

                    engineData.setOffsetX(originalOffset);
                    save(player);
                });

        // offset y
        setItem(7, 2,
                ItemBuilder.of(XMaterial.GUNPOWDER)
                        .setDisplayName("§aOffset Y")
                        .setLore(Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the",
                                "§7key position based on the crate location.",
                                "",
                                "§fCurrent: §7%offset%",
                                "",
                                "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.",
                                "§6Right-Click: §eRemove 0.1.", "§6Shift + Right-Click: §eRemove 1."),
                                "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetY()))),
                __ -> {
                    // Offset Y uses the same steps and the same -5 to 5 range as offset X.
                    double originalOffset = engineData.getOffsetY();
                    if (__.isLeftClick()) {
                        originalOffset += __.isShiftClick() ? 1 : 0.1;
                    } else if (__.isRightClick()) {
                        originalOffset -= __.isShiftClick() ? 1 : 0.1;
                    }

                    originalOffset = MathUtil.clamp(originalOffset, -5, 5);

                    engineData.setOffsetY(originalOffset);
                    save(player);
                });

        // offset z
        setItem(8, 2,
                ItemBuilder.of(XMaterial.GUNPOWDER)
                        .setDisplayName("§aOffset Z")
                        .setLore(Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the",
                                "§7key position based on the crate location.",
                                "",
                                "§fCurrent: §7%offset%",
                                "",
                                "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.",
                                "§6Right-Click: §eRemove 0.1.", "§6Shift + Right-Click: §eRemove 1."),
                                "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetZ()))),
                __ -> {
                    // Offset Z uses the same steps and the same -5 to 5 range as offset X.
                    double originalOffset = engineData.getOffsetZ();
                    if (__.isLeftClick()) {
                        originalOffset += __.isShiftClick() ? 1 : 0.1;
                    } else if (__.isRightClick()) {
                        originalOffset -= __.isShiftClick() ? 1 : 0.1;
                    }

                    originalOffset = MathUtil.clamp(originalOffset, -5, 5);

                    engineData.setOffsetZ(originalOffset);
                    save(player);
                });
    }

    /**
     * Persists the crate, then shows the player this editor with the new values; every handler
     * that changes engine data ends here.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            // A crate that is not yet registered is registered instead of saved.
            if (crateType.isRegistered()) manager.saveCrateType(crateType); else manager.registerCrateType(crateType, true);

            // If the player still has this inventory open it is refreshed in place; otherwise,
            // after the selector or a text prompt closed it, the menu is reopened.
            if (getViewers().contains(player)) updateInventorySync(player); else open(player);
        } catch (Exception ex) {
            // On failure the error is reported and the inventory closed, but the changes already
            // made to the engine data stay in memory.
            Translations.error(player, ex);
            player.closeInventory();
        }
    }

    /**
     * Every reopen in this class goes through here (back actions, callbacks and save), so each one
     * gets the EditorFacade.EditorHolderWrapper around this menu.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }
}
