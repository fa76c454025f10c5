/*
 * Builds a five-row chest menu that edits a crate type's vanilla-model engine data (material,
 * custom model data or item model, rotation, scale, offsets) and the crate's hitbox size. The
 * constructor checks the engine data type and picks the active custom-data mode. setup then places
 * one clickable item per setting; each handler changes the shared data object or crate type and
 * calls save. save persists the crate type, then redraws or reopens this menu, so every lore line
 * shows the value just stored. Text values come from a dialog, falling back to chat input when
 * opening the dialog throws.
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
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import static com.norsavo.phoenixcrates.internal.Translations.t;

/**
 * Chest-menu editor for the settings of the vanilla model crate engine.
 */
@Deprecated
public class EditorCrateVanillaModelEngineMenu extends CustomInventory {

    /**
     * Chooses what the glowstone-dust button edits: the numeric custom model data or the item
     * model string. key is appended to the translation path of the option's label.
     */
    private enum CustomDataType {

        CUSTOM_MODEL_DATA("custom-model-data"),
        ITEM_MODEL("item-model"),
        ;

        private final String key;

        CustomDataType(String key) {
            this.key = key;
        }

    }

    private final CrateType crateType;
    private final EditorFacade.EditorLayout parent;

    /**
     * Held only by this menu instance and flipped by left-clicking the custom-data item. A menu
     * built later derives the mode from whether a non-empty item model is stored, so a mode
     * switched to item model with no value set comes back as custom model data.
     */
    private CustomDataType customDataType;

    public EditorCrateVanillaModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(
                parent.getPlugin(),
                t("editor.titles.crate.engine", "%crate%", StringUtil.humanize(crateType.getEngineType().getName()))[0],
                5
        );

        // Every later cast of getEngineData relies on this check. A crate with another engine
        // fails here with IllegalArgumentException instead of a ClassCastException during setup.
        Validate.isTrue(crateType.getEngineData() instanceof VanillaModelEngineData);

        this.crateType = crateType;
        this.parent = parent;

        String itemModel = ((VanillaModelEngineData) crateType.getEngineData()).getItemModel();
        // Item model mode needs both server support and a stored non-empty string. A null or ""
        // item model gives CUSTOM_MODEL_DATA.
        this.customDataType = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED
                && itemModel != null
                && !itemModel.isEmpty()
                ? CustomDataType.ITEM_MODEL
                : CustomDataType.CUSTOM_MODEL_DATA;
    }

    /**
     * Reads the data fresh on each call, so the lore reflects the last saved values whenever save
     * redraws the menu.
     */
    @Override
    public void setup(Player player, Inventory bukkitInventory) {
        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§r").build();
        fillBottomBorder(glass);

        // Returns to the parent layout without saving, because each click below has already saved
        // its change.
        setItem(5, getRows(), ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), event -> {
            parent.open(player);
        });

        // Fill the gap between the hitbox controls and the cooldown-display entry point.
        ItemStack gapGlass = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).setDisplayName("§r").build();
        for (int x = 4; x <= 7; x++) {
            setItem(x, 3, gapGlass);
        }
        // The cooldown display editor is reached through its own layout, which receives the crate
        // type and this menu's parent.
        setItem(8, 3, EditorCrateCooldownDisplayLayout.entryItem(), event ->
                EditorCrateCooldownDisplayLayout.openEntry(crateType, parent, player));

        // Every click handler below captures this same object and mutates it. save then persists
        // crateType, which is where the data was read from.
        VanillaModelEngineData data = (VanillaModelEngineData) crateType.getEngineData();

        setItem(2, 2, ItemBuilder.of(data.getMaterial())
                .setDisplayName(t("editor.crate-engine.vanilla-model.material.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.material.description",
                        "%material%", StringUtil.humanize(data.getMaterial())
                ))), event -> {
            // PAPER and FEATHER are added first so they head the list, and the loop skips them so
            // they are not listed twice.
            List<SelectOptionMenu.OptionItem<Material>> options = Lists.newArrayList();
            options.add(new SelectOptionMenu.OptionItem<>(
                    Material.PAPER, Material.PAPER,
                    t("editor.crate-engine.vanilla-model.material-option", "%material%", StringUtil.humanize(Material.PAPER))[0],
                    Lists.newArrayList(t("editor.crate-engine.vanilla-model.material-select.description"))
            ));
            options.add(new SelectOptionMenu.OptionItem<>(
                    Material.FEATHER, Material.FEATHER,
                    t("editor.crate-engine.vanilla-model.material-option", "%material%", StringUtil.humanize(Material.FEATHER))[0],
                    Lists.newArrayList(t("editor.crate-engine.vanilla-model.material-select.description"))
            ));

            for (Material material : Material.values()) {
                if (!material.isItem() || material.name().startsWith("LEGACY_")
                        || material == Material.PAPER || material == Material.FEATHER) {
                    continue;
                }
                // Building a throwaway ItemStack tests whether this server accepts the material as
                // an item. Materials that throw IllegalArgumentException are left out of the list.
                try {
                    new ItemStack(material);
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                String displayName = material.equals(Material.PLAYER_HEAD)
                        ? "Textured Skull" : StringUtil.humanize(material);
                options.add(new SelectOptionMenu.OptionItem<>(
                        material, material,
                        t("editor.crate-engine.vanilla-model.material-select.title", "%name%", displayName)[0],
                        t("editor.crate-engine.vanilla-model.material-select.description")
                ));
            }

            // The chosen material is written to data and saved. save reopens this menu if the
            // player is not currently viewing it.
            SelectOptionMenu<Material> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 5, resolution -> {
                data.setMaterial(resolution);
                save(player);
            });
            // Backing out of the selector reopens this menu with the material unchanged.
            optionSelector.setBackConsumer(__ -> open(player));
            optionSelector.open(player);
        });

        // The lore is assembled in this order: description, item-model description (if supported),
        // a blank line, the option list, footer, swap hint (if supported), and set hint.
        boolean itemModelSupported = VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED;
        List<String> customDataLore = Lists.newArrayList(
                t("editor.crate-engine.vanilla-model.custom-data.description")
        );
        if (itemModelSupported) {
            customDataLore.addAll(Arrays.asList(t("editor.crate-engine.vanilla-model.custom-data.item-model-description")));
        }
        customDataLore.add("");
        for (CustomDataType type : CustomDataType.values()) {
            // The item model option is listed only when the server supports it.
            if (type == CustomDataType.ITEM_MODEL && !itemModelSupported) {
                continue;
            }
            // The active mode gets the §a colour code and the others get §7, so the list marks the
            // current selection.
            customDataLore.add(String.format(type == customDataType ? "§a▪ %s" : "§7▪ %s", t("editor.crate-engine.vanilla-model.custom-data.options." + type.key)[0]));
        }
        customDataLore.addAll(Arrays.asList(t("editor.crate-engine.vanilla-model.custom-data.footer")));
        if (itemModelSupported) {
            customDataLore.addAll(Arrays.asList(t("editor.crate-engine.vanilla-model.custom-data.swap-hint")));
        }
        customDataLore.addAll(Arrays.asList(t("editor.crate-engine.vanilla-model.custom-data.set-hint")));

        // In custom-model-data mode, String.valueOf of the int is never empty, so 0 is shown as
        // "0" rather than the empty label. In item-model mode, null or "" shows labels.empty. The
        // raw value also pre-fills the input dialog.
        String customDataInput = customDataType == CustomDataType.ITEM_MODEL
                ? data.getItemModel() : String.valueOf(data.getCustomModelData());
        String customDataValue = customDataInput != null && !customDataInput.isEmpty()
                ? customDataInput : t("labels.empty")[0];
        String customDataOption = t("editor.crate-engine.vanilla-model.custom-data.options." + customDataType.key)[0];

        // Translations.r substitutes %value% across the assembled lore lines.
        setItem(3, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName(t("editor.crate-engine.vanilla-model.custom-data.title")[0])
                .setLore(Translations.r(customDataLore, "%value%", customDataValue)), event -> {
            // Switching modes clears the value of the mode being left: entering item model sets
            // custom model data to 0, and leaving it sets the item model to null. save then
            // redraws the item with the new selection.
            if (event.isLeftClick()) {
                if (!itemModelSupported) {
                    // Without item model support there is no other option to switch to.
                    return;
                }
                if (customDataType == CustomDataType.CUSTOM_MODEL_DATA) {
                    customDataType = CustomDataType.ITEM_MODEL;
                    data.setCustomModelData(0);
                } else {
                    customDataType = CustomDataType.CUSTOM_MODEL_DATA;
                    data.setItemModel(null);
                }
                save(player);
                return;
            }
            // Only a right click opens the input prompt. Other click types fall through here and
            // do nothing.
            if (!event.isRightClick()) {
                return;
            }

            // A null input reopens the menu unchanged. Blank or whitespace-only input reports an
            // error and reopens. Item-model mode accepts any non-blank string and zeroes custom
            // model data. Custom-model-data mode requires StringUtil.isInteger and clears the item
            // model. Successful paths return after save, which reopens the closed menu. Failed
            // paths reach open below.
            Consumer<String> handler = input -> {
                if (input != null) {
                    if (input.replace(" ", "").isEmpty()) {
                        Translations.send(player, t("editor.errors.invalid-input"));
                    } else if (customDataType == CustomDataType.ITEM_MODEL) {
                        data.setItemModel(input);
                        data.setCustomModelData(0);
                        save(player);
                        return;
                    } else if (StringUtil.isInteger(input)) {
                        data.setCustomModelData(Integer.parseInt(input));
                        data.setItemModel(null);
                        save(player);
                        return;
                    } else {
                        Translations.send(player, t("editor.errors.invalid-input"));
                    }
                }
                open(player);
            };

            // The inventory is closed first so the dialog or chat prompt can take the player's
            // input.
            player.closeInventory();
            // Any Throwable raised while opening the dialog switches to a chat prompt that feeds
            // the same handler.
            try {
                DialogUtil.askForInput(
                        player,
                        t("editor.crate-engine.vanilla-model.custom-data.popup.title", "%option%", customDataOption)[0],
                        customDataOption,
                        t("editor.crate-engine.vanilla-model.custom-data.popup.prompt", "%option%", customDataOption.toLowerCase())[0],
                        customDataInput,
                        handler
                );
            } catch (Throwable ignored) {
                Translations.send(player, t("editor.messages.write-in-chat"));
                TextReader.askForInput(player, handler);
            }
        });

        setItem(5, 2, ItemBuilder.of(Material.COMPASS)
                .setDisplayName(t("editor.crate-engine.vanilla-model.rotation.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.rotation.description", "%degrees%", data.getRotationDegrees()))), event -> {
            // Left click adds 10 and right click subtracts 10; shift makes the step 90. The double
            // modulo keeps the result in 0 to 359 even when negative, because Java's % keeps the
            // dividend's sign. For example, 5 − 10 = −5, then (−5 % 360 + 360) % 360 = 355; and
            // 350 + 10 = 360 becomes 0.
            int rotation = data.getRotationDegrees();
            if (event.isLeftClick()) rotation += event.isShiftClick() ? 90 : 10;
            else if (event.isRightClick()) rotation -= event.isShiftClick() ? 90 : 10;
            data.setRotationDegrees(((rotation % 360) + 360) % 360);
            save(player);
        });

        setItem(4, 2, ItemBuilder.of(Material.ARMOR_STAND)
                .setDisplayName(t("editor.crate-engine.vanilla-model.scale.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.scale.description", "%scale%",
                        Constants.DECIMAL1_FORMAT.get().format(data.getScale())))), event -> {
            // The step is 0.1, or 1.0 with shift, clamped to 0.1 to 10.0. For example, 0.5 with a
            // shift right click gives −0.5, which is clamped to 0.1. Repeated 0.1 steps can
            // accumulate floating-point drift, which the one-decimal lore format hides.
            double scale = data.getScale();
            if (event.isLeftClick()) scale += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick()) scale -= event.isShiftClick() ? 1.0 : 0.1;
            data.setScale(MathUtil.clamp(scale, 0.1, 10.0));
            save(player);
        });

        setItem(6, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName(t("editor.crate-engine.vanilla-model.offset-x.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.offset-x.description", "%offset%",
                        Constants.DECIMAL1_FORMAT.get().format(data.getOffsetX())))), event -> {
            // The X, Y and Z offsets share the same rule: step 0.1, or 1.0 with shift, clamped to
            // −5.0 to 5.0. For example, 4.5 + 1.0 = 5.5, which is stored as 5.0.
            double offset = data.getOffsetX();
            if (event.isLeftClick()) offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick()) offset -= event.isShiftClick() ? 1.0 : 0.1;
            data.setOffsetX(MathUtil.clamp(offset, -5.0, 5.0));
            save(player);
        });

        setItem(7, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName(t("editor.crate-engine.vanilla-model.offset-y.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.offset-y.description", "%offset%",
                        Constants.DECIMAL1_FORMAT.get().format(data.getOffsetY())))), event -> {
            // Same step and clamp as the X offset, applied to Y.
            double offset = data.getOffsetY();
            if (event.isLeftClick()) offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick()) offset -= event.isShiftClick() ? 1.0 : 0.1;
            data.setOffsetY(MathUtil.clamp(offset, -5.0, 5.0));
            save(player);
        });

        setItem(8, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName(t("editor.crate-engine.vanilla-model.offset-z.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.offset-z.description", "%offset%",
                        Constants.DECIMAL1_FORMAT.get().format(data.getOffsetZ())))), event -> {
            // Same step and clamp as the X offset, applied to Z.
            double offset = data.getOffsetZ();
            if (event.isLeftClick()) offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick()) offset -= event.isShiftClick() ? 1.0 : 0.1;
            data.setOffsetZ(MathUtil.clamp(offset, -5.0, 5.0));
            save(player);
        });

        // Hitbox size of the crate.
        setItem(2, 3, ItemBuilder.of(Material.SCAFFOLDING)
                .setDisplayName(t("editor.crate-engine.vanilla-model.hitbox-height.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.hitbox-height.description", "%value%",
                        Constants.DECIMAL1_FORMAT.get().format(crateType.getHitboxHeight())))), event -> {
            // Height may reach 0.0, whereas width below stops at 0.5. Both use hitboxStep and cap
            // at 10.0.
            crateType.setHitboxHeight(MathUtil.clamp(crateType.getHitboxHeight() + hitboxStep(event), 0.0, 10.0));
            save(player);
        });

        setItem(3, 3, ItemBuilder.of(Material.STICK)
                .setDisplayName(t("editor.crate-engine.vanilla-model.hitbox-width.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.hitbox-width.description", "%value%",
                        Constants.DECIMAL1_FORMAT.get().format(crateType.getHitboxWidth())))), event -> {
            // For example, a width of 1.0 with a shift right click gives 0.0, which is clamped to
            // 0.5.
            crateType.setHitboxWidth(MathUtil.clamp(crateType.getHitboxWidth() + hitboxStep(event), 0.5, 10.0));
            save(player);
        });
    }

    /**
     * Returns 0.5, or 1.0 with shift, positive for left and negative for right clicks. Any other
     * click gives 0.0, so the handler still saves but changes nothing.
     */
    private static double hitboxStep(InventoryClickEvent event) {
        double step = event.isShiftClick() ? 1.0 : 0.5;
        if (event.isLeftClick()) return step;
        if (event.isRightClick()) return -step;
        return 0.0;
    }

    private void save(Player player) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();
            // An unregistered crate type is registered on its first edit. Already registered types
            // are only saved.
            if (crateType.isRegistered()) {
                cratesManager.saveCrateType(crateType);
            } else {
                cratesManager.registerCrateType(crateType, true);
            }

            // If the player still views this menu, it is redrawn in place. Otherwise, for example
            // after a dialog or option selector, the menu is reopened.
            if (getViewers().contains(player)) {
                updateInventorySync(player);
            } else {
                open(player);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Each reopen in this class passes through here, wrapping the menu in an EditorHolderWrapper
     * as the inventory holder.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }

}
