/*
 * An inventory editor for a crate whose engine data is a VanillaModelEngineData, with buttons for
 * material, a model value, rotation, scale and three position offsets. Each click handler changes
 * the shared engine data object and then calls save. save stores the crate type, registering it
 * first if needed, and then refreshes or reopens this menu so the lore shows the new values. The
 * customDataType field picks which of two model fields the value button edits. The constructor
 * sets it from the stored data, left-click switches it, and the typed-input callback reads it.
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
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.Validate;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import static com.norsavo.phoenixcrates.internal.Translations.r;
import static com.norsavo.phoenixcrates.internal.Translations.t;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil.humanize;

@Deprecated
public class EditorCrateVanillaModelEngineMenu extends CustomInventory {
    /**
     * The two editable model-value modes; key is appended to translation paths to fetch each
     * mode's label.
     */
    private enum CustomDataType {
        CUSTOM_MODEL_DATA("custom-model-data"),
        ITEM_MODEL("item-model");

        private final String key;

        CustomDataType(String key) {
            this.key = key;
        }
    }

    private final CrateType crateType;
    private final EditorFacade.EditorLayout parent;
    /**
     * Mutable mode shared by the value button's lore, its left-click toggle and its input
     * callback, so a toggle changes where the next typed value is stored.
     */
    private CustomDataType customDataType;

    /**
     * The title comes from a translation filled with the humanized engine type name, and the menu
     * has 4 rows; Validate throws IllegalArgumentException when the engine data is another type,
     * which the casts here and in setup rely on.
     */
    public EditorCrateVanillaModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(parent.getPlugin(), t("editor.titles.crate.engine", "%crate%", humanize(crateType.getEngineType().getName()))[0], 4);
        Validate.isTrue(crateType.getEngineData() instanceof VanillaModelEngineData);

        this.crateType = crateType;
        this.parent = parent;
        String itemModel = ((VanillaModelEngineData) crateType.getEngineData()).getItemModel();
        boolean itemModelSupported = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        // Example: with item models supported and a stored item model "abc", the menu starts in
        // ITEM_MODEL mode; if the item model is null or empty, or support is off, it starts in
        // CUSTOM_MODEL_DATA.
        this.customDataType = itemModelSupported && itemModel != null && !itemModel.isEmpty() ? CustomDataType.ITEM_MODEL : CustomDataType.CUSTOM_MODEL_DATA;
    }

    /**
     * Builds every button from the current engine data values, so each label reflects what was
     * last stored.
     */
    @Override
    public void setup(Player player, Inventory inventory) {
        // A reset-colored empty name keeps the filler panes from showing an item name.
        ItemStack border = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName(ChatColor.RESET + "").build();
        fillBottomBorder(border);

        // Back button
        setItem(5, getRows(),
                ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]),
                event -> parent.open(player)
        );
        // Opens the shared cooldown display editor for this crate, passing the same parent layout.
        setItem(8, 3, EditorCrateCooldownDisplayLayout.entryItem(), event ->
                EditorCrateCooldownDisplayLayout.openEntry(crateType, parent, player));

        // Vanilla Model options
        VanillaModelEngineData engineData = (VanillaModelEngineData) crateType.getEngineData();

        // Material button: the lore shows the current material; clicking opens a selector over the
        // item materials.
        setItem(2, 2,
                ItemBuilder.of(engineData.getMaterial()).setDisplayName("§aMaterial").setLore(r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the material of this model.",
                        "",
                        "§fMaterial: §7%material%",
                        "",
                        "§6Left-Click: §eChange Material."
                ), "%material%", humanize(engineData.getMaterial()))),
                event -> {
                    // Paper and Feather are added first so they lead the list; the loop below
                    // skips them so they appear only once.
                    List<SelectOptionMenu.OptionItem<Material>> optionItemList = Lists.newArrayList();
                    optionItemList.add(new SelectOptionMenu.OptionItem(Material.PAPER, Material.PAPER, "§aPaper", Lists.newArrayList(
                            t("editor.crate-engine.vanilla-model.material-select.description")
                    )));
                    optionItemList.add(new SelectOptionMenu.OptionItem(Material.FEATHER, Material.FEATHER, "§aFeather", Lists.newArrayList(
                            t("editor.crate-engine.vanilla-model.material-select.description")
                    )));

                    for (Material material : Material.values()) {
                        // Only materials that are items are offered, and names starting with
                        // LEGACY_ are dropped.
                        if (!material.isItem() || material.name().startsWith("LEGACY_")
                                || material == Material.PAPER || material == Material.FEATHER) {
                            continue;
                        }

                        // Building a throwaway ItemStack tests that the material can be made into
                        // an item; any that throw IllegalArgumentException are left out of the
                        // list.
                        try {
                            new ItemStack(material);
                        } catch (IllegalArgumentException ex) {
                            continue;
                        }

                        // Player heads get a fixed label; all other materials use their humanized
                        // name.
                        String name = material.equals(Material.PLAYER_HEAD) ? "Textured Skull" : humanize(material);

                        optionItemList.add(new SelectOptionMenu.OptionItem(material, material,
                                t("editor.crate-engine.vanilla-model.material-select.title", "%name%", name)[0],
                                t("editor.crate-engine.vanilla-model.material-select.description")
                        ));
                    }

                    // Picking an option stores the material and saves, and save then reopens this
                    // menu, since the player is looking at the selector.
                    SelectOptionMenu<Material> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), optionItemList, 5, material -> {
                        engineData.setMaterial(material);
                        save(player);
                    });

                    // Going back reopens this menu without changing the material.
                    optionSelector.setBackConsumer(e -> open(player));
                    optionSelector.open(player);
                }
        );

        // The value button's lore is built in this order: description, an item-model note if
        // supported, a blank line, one bullet per available mode, the footer, a swap hint if
        // supported, and the set hint.
        boolean itemModelSupported = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        List<String> valueDescriptionLines = Lists.newArrayList(
                t("editor.crate-engine.vanilla-model.custom-data.description")
        );

        if (itemModelSupported) {
            valueDescriptionLines.addAll(Arrays.asList(
                    t("editor.crate-engine.vanilla-model.custom-data.item-model-description")
            ));
        }

        valueDescriptionLines.add("");
        // ITEM_MODEL gets a bullet only when supported, so without support the lore lists only the
        // custom model data option.
        for (CustomDataType dataType : CustomDataType.values()) {
            if (dataType == CustomDataType.ITEM_MODEL && !itemModelSupported) {
                continue;
            }

            // The active mode's bullet is green and the others are gray, which tells the player
            // which field right-click will set.
            valueDescriptionLines.add(String.format(dataType == customDataType
                    ? "§a▪ %s"
                    : "§7▪ %s",
                    t("editor.crate-engine.vanilla-model.custom-data.options." + dataType.key)[0]));
        }

        valueDescriptionLines.addAll(Arrays.asList(
                t("editor.crate-engine.vanilla-model.custom-data.footer")
        ));

        if (itemModelSupported) {
            valueDescriptionLines.addAll(Arrays.asList(
                    t("editor.crate-engine.vanilla-model.custom-data.swap-hint")
            ));
        }

        valueDescriptionLines.addAll(Arrays.asList(
                t("editor.crate-engine.vanilla-model.custom-data.set-hint")
        ));

        // currentValue fills the %value% placeholder and is also the default text in the input
        // dialog; a null or empty value is shown as the translated empty label.
        String currentValue = customDataType == CustomDataType.ITEM_MODEL ? engineData.getItemModel() : String.valueOf(engineData.getCustomModelData());
        String textValue = currentValue != null && !currentValue.isEmpty() ? currentValue : t("labels.empty")[0];
        String optionName = t("editor.crate-engine.vanilla-model.custom-data.options." + customDataType.key)[0];
        setItem(3, 2,
                ItemBuilder.of(Material.GLOWSTONE_DUST).setDisplayName(t("editor.crate-engine.vanilla-model.custom-data.title")[0]).setLore(r(valueDescriptionLines, "%value%", textValue)),
                event -> {
                    // Left-click (with or without shift) switches modes only when item models are
                    // supported. Switching clears the field of the mode being left, custom model
                    // data to 0 or item model to null, so only one model field keeps a value.
                    if (event.isLeftClick()) {
                        if (!itemModelSupported) {
                            return;
                        }

                        if (customDataType == CustomDataType.CUSTOM_MODEL_DATA) {
                            customDataType = CustomDataType.ITEM_MODEL;
                            engineData.setCustomModelData(0);
                        } else {
                            customDataType = CustomDataType.CUSTOM_MODEL_DATA;
                            engineData.setItemModel(null);
                        }

                        save(player);
                        return;
                    }

                    // Clicks that are neither left nor right do nothing.
                    if (!event.isRightClick()) {
                        return;
                    }

                    // A null input reopens the menu without changes. Input made only of spaces is
                    // rejected. ITEM_MODEL mode stores any other text, while CUSTOM_MODEL_DATA
                    // mode needs an integer; for example "12" becomes 12 and clears the item
                    // model, and "abc" is rejected. Both successful branches return early because
                    // save already refreshes or reopens the menu, and the other paths reach open
                    // below.
                    Consumer<String> callback = input -> {
                        if (input != null) {
                            if (input.replace(" ", "").isEmpty()) {
                                Translations.send(player, t("editor.errors.invalid-input"));
                            } else if (customDataType == CustomDataType.ITEM_MODEL) {
                                engineData.setItemModel(input);
                                engineData.setCustomModelData(0);
                                save(player);
                                return;
                            } else if (StringUtil.isInteger(input)) {
                                engineData.setCustomModelData(Integer.parseInt(input));
                                engineData.setItemModel(null);
                                save(player);
                                return;
                            } else {
                                Translations.send(player, t("editor.errors.invalid-input"));
                            }
                        }
                        open(player);
                    };

                    // The inventory is closed first so the dialog or chat prompt is not hidden
                    // behind it.
                    player.closeInventory();
                    // The dialog gets the option name, a prompt and the current value as its
                    // default.
                    try {
                        DialogUtil.askForInput(
                                player,
                                t("editor.crate-engine.vanilla-model.custom-data.popup.title", "%option%", optionName)[0],
                                optionName,
                                t("editor.crate-engine.vanilla-model.custom-data.popup.prompt", "%option%", optionName.toLowerCase())[0],
                                currentValue,
                                callback
                        );
                    } catch (Throwable ignored) {
                        // If the dialog call throws anything, the player is told to type in chat
                        // and the same callback handles the chat reply.
                        Translations.send(player, t("editor.messages.write-in-chat"));
                        TextReader.askForInput(player, callback);
                    }
                }
        );

        setItem(5, 2,
                ItemBuilder.of(Material.COMPASS).setDisplayName("§aRotation Degrees").setLore(r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7rotation of the crate.",
                        "",
                        "§fRotation: §7%degrees%º",
                        "",
                        "§6Left-Click: §eAdd 10.",
                        "§6Shift + Left-Click: §eAdd 90.",
                        "§6Right-Click: §eRemove 10.",
                        "§6Shift + Right-Click: §eRemove 90."
                ), "%degrees%", engineData.getRotationDegrees())),
                event -> {
                    // Plain clicks change the rotation by 10 and shift-clicks by 90, and the
                    // result is wrapped into 0–359. For example, 350 + 10 = 360 wraps to 0, and 0
                    // − 90 = −90 gives ((−90 % 360) + 360) % 360 = 270.
                    int rotation = engineData.getRotationDegrees();

                    if (event.isLeftClick()) {
                        rotation += event.isShiftClick() ? 90 : 10;
                    } else if (event.isRightClick()) {
                        rotation -= event.isShiftClick() ? 90 : 10;
                    }

                    // make sure rotation is between 0 and 360
                    rotation = ((rotation % 360) + 360) % 360;

                    // The wrapped rotation is stored and saved even when the click was neither
                    // left nor right, which leaves the value unchanged.
                    engineData.setRotationDegrees(rotation);

                    save(player);
                }
        );

        // Scale
        setItem(4, 2,
                ItemBuilder.of(Material.ARMOR_STAND).setDisplayName("§aScale").setLore(r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7size of the crate display.",
                        "",
                        "§fScale: §7%scale%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%scale%", Constants.DECIMAL1_FORMAT.format(engineData.getScale()))),
                event -> {
                    // Plain clicks change the scale by 0.1 and shift-clicks by 1, and the result
                    // is clamped to 0.1–10.0. For example, 0.1 − 0.1 stays at 0.1 and 9.5 + 1
                    // becomes 10.0. The lore shows the value with one decimal place, so small
                    // floating-point drift does not show.
                    double scale = engineData.getScale();

                    if (event.isLeftClick()) {
                        scale += event.isShiftClick() ? (double) 1 : 0.1;
                    } else if (event.isRightClick()) {
                        scale -= event.isShiftClick() ? (double) 1 : 0.1;
                    }

                    engineData.setScale(MathUtil.clamp(scale, 0.1, 10.0));

                    save(player);
                }
        );

        // Offset X
        setItem(6, 2,
                ItemBuilder.of(Material.GUNPOWDER).setDisplayName("§aOffset X").setLore(r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetX()))),
                event -> {
                    // Plain clicks change the X offset by 0.1 and shift-clicks by 1, clamped to
                    // −5.0–5.0; for example, 4.5 + 1 = 5.5 is stored as 5.0.
                    double offsetX = engineData.getOffsetX();

                    if (event.isLeftClick()) {
                        offsetX += event.isShiftClick() ? (double) 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offsetX -= event.isShiftClick() ? (double) 1 : 0.1;
                    }

                    engineData.setOffsetX(MathUtil.clamp(offsetX, -5.0, 5.0));

                    save(player);
                }
        );

        // Offset Y
        setItem(7, 2,
                ItemBuilder.of(Material.GUNPOWDER).setDisplayName("§aOffset Y").setLore(r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetY()))),
                event -> {
                    // Same steps and −5.0–5.0 clamp as the X offset, applied to Y.
                    double offsetY = engineData.getOffsetY();

                    if (event.isLeftClick()) {
                        offsetY += event.isShiftClick() ? (double) 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offsetY -= event.isShiftClick() ? (double) 1 : 0.1;
                    }

                    engineData.setOffsetY(MathUtil.clamp(offsetY, -5.0, 5.0));

                    save(player);
                }
        );

        // Offset Z
        setItem(8, 2,
                ItemBuilder.of(Material.GUNPOWDER).setDisplayName("§aOffset Z").setLore(r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(engineData.getOffsetZ()))),
                event -> {
                    // Same steps and −5.0–5.0 clamp as the X offset, applied to Z.
                    double offsetZ = engineData.getOffsetZ();

                    if (event.isLeftClick()) {
                        offsetZ += event.isShiftClick() ? (double) 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offsetZ -= event.isShiftClick() ? (double) 1 : 0.1;
                    }

                    engineData.setOffsetZ(MathUtil.clamp(offsetZ, -5.0, 5.0));

                    save(player);
                }
        );
    }

    /**
     * Called after every change. A crate type that is not registered yet is registered, with true
     * as the flag, and a registered one is saved. If the player is still viewing this menu it is
     * updated in place; otherwise, for example after the material selector or an input prompt, it
     * is reopened. Any exception is reported to the player and the inventory is closed.
     */
    private void save(Player player) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();

            if (crateType.isRegistered()) {
                cratesManager.saveCrateType(crateType);
            } else {
                cratesManager.registerCrateType(crateType, true);
            }

            if (getViewers().contains(player)) {
                updateInventorySync(player);
            } else {
                open(player);
            }
        } catch (Exception ex) {
            Translations.error(player, ex);
            player.closeInventory();
        }
    }

    /**
     * Opens with this menu wrapped in an EditorHolderWrapper as the holder.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }
}
