/*
 * Builds a four-row chest editor where a player tunes the vanilla-model engine settings of one
 * crate type: item material, custom model data, rotation and X/Y/Z offsets. setup places the
 * buttons. Each click handler reads the current value from the crate's VanillaModelEngineData,
 * changes it in place, then calls save. save persists the crate type and redraws or reopens this
 * menu, so the lore shows the new value. The material button hands off to a SelectOptionMenu and
 * the custom model data button to a chat prompt, and both come back here through save or open.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateVanillaModelEngineMenu extends CustomInventory {

    /**
     * Crate whose engine data every handler edits in place and that save persists.
     */
    private final CrateType crateType;
    /**
     * Layout that the go-back feather reopens.
     */
    private final EditorFacade.EditorLayout parent;

    /**
     * The title takes the first line of the editor.titles.crate.engine translation, with %crate%
     * replaced by the humanized engine name, and 4 is passed as the row count. Validate.isTrue
     * throws IllegalArgumentException when the engine data is of any other type, which is what the
     * cast in setup relies on.
     */
    public EditorCrateVanillaModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(parent.getPlugin(), Translations.t("editor.titles.crate.engine", "%crate%",
                StringUtil.humanize(crateType.getEngineType().getName()))[0], 4);
        Validate.isTrue(crateType.getEngineData() instanceof VanillaModelEngineData);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The §r display name resets formatting, so the border panes show no visible name.
        ItemStack filler = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r").build();
        fillBottomBorder(filler);

        // Placed in the last row, inside the bordered bottom line; clicking it returns to the
        // parent layout without saving anything.
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]),
                e -> parent.open(player));

        // This cast holds because the constructor rejects any other engine data type.
        VanillaModelEngineData data = (VanillaModelEngineData) crateType.getEngineData();

        setItem(2, 2, ItemBuilder.of(data.getMaterial())
                        .setDisplayName("§aMaterial")
                        .setLore(Translations.r(Lists.newArrayList("&7By clicking here you will be able", "&7to change the material of this model.", "",
                                "§fMaterial: §7%material%", "", "§6Left-Click: §eChange Material."), "%material%", StringUtil.humanize(data.getMaterial()))),
                e -> {
                    // Paper and feather are added first so they lead the list, and the loop below
                    // skips them so they are not listed twice.
                    List<SelectOptionMenu.OptionItem<XMaterial>> options = Lists.newArrayList();
                    options.add(new SelectOptionMenu.OptionItem<>(XMaterial.PAPER, XMaterial.PAPER, "§aPaper",
                            Lists.newArrayList(Translations.t("editor.crate-engine.vanilla-model.material-select.description"))));
                    options.add(new SelectOptionMenu.OptionItem<>(XMaterial.FEATHER, XMaterial.FEATHER, "§aFeather",
                            Lists.newArrayList(Translations.t("editor.crate-engine.vanilla-model.material-select.description"))));

                    // A material is offered only when the running server supports it and parseItem
                    // does not throw IllegalArgumentException; a throwing material is skipped
                    // rather than aborting the whole list.
                    for (XMaterial material : XMaterial.VALUES) {
                        if (!material.isSupported()) continue;
                        if (material == XMaterial.PAPER) continue;
                        if (material == XMaterial.FEATHER) continue;
                        try {
                            material.parseItem();
                        } catch (IllegalArgumentException ignored) {
                            continue;
                        }

                        String name = material.equals(XMaterial.PLAYER_HEAD) ? "Textured Skull" : StringUtil.humanize(material);
                        options.add(new SelectOptionMenu.OptionItem<>(material, material,
                                Translations.t("editor.crate-engine.vanilla-model.material-select.title", "%name%", name)[0],
                                Translations.t("editor.crate-engine.vanilla-model.material-select.description")));
                    }

                    // Picking a material stores it and calls save. Because the player is then
                    // viewing the selector rather than this menu, save opens this menu again. The
                    // back consumer returns here with nothing changed.
                    SelectOptionMenu<XMaterial> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options,
                            5, (material) -> {
                        data.setMaterial(material);
                        save(player);
                    });
                    optionSelector.setBackConsumer(__ -> open(player));
                    optionSelector.open(player);
                });

        setItem(3, 2, ItemBuilder.of(XMaterial.GLOWSTONE_DUST)
                        .setDisplayName("§aCustom Model Data")
                        .setLore(Translations.r(Lists.newArrayList("&7By clicking here you will be able", "&7to change the custom model data of this model.", "",
                                        "§fCustom Model Data: §7%custom_model_data%", "", "§6Left-Click: §eChange Custom Model Data."),
                                "%custom_model_data%", data.getCustomModelData())),
                e -> {
                    // Only a left-click starts the prompt; other click types do nothing.
                    if (!e.isLeftClick()) return;
                    Translations.send(player, Translations.t("editor.messages.write-in-chat"));
                    // The inventory is closed so the player can type the value in chat. save or
                    // open brings the menu back afterwards.
                    player.closeInventory();

                    TextReader.askForInput(player, input -> {
                        // A null input reopens the menu and leaves the value unchanged.
                        if (input == null) {
                            open(player);
                            return;
                        }

                        // Input made only of spaces, such as "   ", is empty after the spaces are
                        // removed and is rejected.
                        if (input.replace(" ", "").length() == 0) {
                            Translations.send(player, Translations.t("editor.errors.invalid-input"));
                            open(player);
                            return;
                        }

                        // Input such as "1.5" or "abc" fails this check, so parseInt below only
                        // sees input that isInteger accepted.
                        if (!StringUtil.isInteger(input)) {
                            Translations.send(player, Translations.t("editor.errors.invalid-number"));
                            open(player);
                            return;
                        }

                        data.setCustomModelData(Integer.parseInt(input));
                        save(player);
                    });
                });

        setItem(5, 2, ItemBuilder.of(XMaterial.COMPASS)
                        .setDisplayName("§aRotation Degrees")
                        .setLore(Translations.r(Lists.newArrayList("§7This option allows you to adjust the", "§7rotation of the crate.", "", "§fRotation: §7%degrees%º", "",
                                "§6Left-Click: §eAdd 10.", "§6Shift + Left-Click: §eAdd 90.", "§6Right-Click: §eRemove 10.", "§6Shift + Right-Click: §eRemove 90."),
                                "%degrees%", data.getRotationDegrees())),
                e -> {
                    // Left adds and right subtracts, with shift picking the 90-degree step over
                    // the 10-degree one. Any other click type leaves the value as it is but still
                    // saves and redraws.
                    int degrees = data.getRotationDegrees();

                    if (e.isLeftClick()) {
                        degrees += e.isShiftClick() ? 90 : 10;
                    } else if (e.isRightClick()) {
                        degrees -= e.isShiftClick() ? 90 : 10;
                    }

                    // Java's % keeps the sign of the dividend, so the value is shifted back into
                    // range: 350 + 90 = 440 gives 80, and 5 - 10 = -5 gives (-5 + 360) % 360 =
                    // 355.
                    degrees = (degrees % 360 + 360) % 360; // Cycle between 0~359
                    data.setRotationDegrees(degrees);
                    save(player);
                });

        // Offset X
        setItem(6, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset X")
                        .setLore(Translations.r(Lists.newArrayList("§7This option allows you to adjust the", "§7key position based on the crate location.", "",
                                "§fCurrent: §7%offset%", "", "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.", "§6Right-Click: §eRemove 0.1.",
                                "§6Shift + Right-Click: §eRemove 1."), "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetX()))),
                e -> {
                    // Step is 0.1 for a plain click and 1 with shift. Other click types keep the
                    // value but still save.
                    double value = data.getOffsetX();

                    if (e.isLeftClick()) {
                        value += e.isShiftClick() ? 1 : 0.1d;
                    } else if (e.isRightClick()) {
                        value -= e.isShiftClick() ? 1 : 0.1d;
                    }

                    // Bounded to -5.0..5.0: 4.5 + 1 gives 5.5, which is clamped to 5.0.
                    value = MathUtil.clamp(value, -5.0, 5.0);
                    data.setOffsetX(value);
                    save(player);
                });

        // Offset X
        setItem(6, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset X")
                        .setLore(Translations.r(Lists.newArrayList("§7This option allows you to adjust the", "§7key position based on the crate location.", "",
                                "§fCurrent: §7%offset%", "", "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.", "§6Right-Click: §eRemove 0.1.",
                                "§6Shift + Right-Click: §eRemove 1."), "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetX()))),
                e -> {
                    double value = data.getOffsetX();

                    if (e.isLeftClick()) {
                        value += e.isShiftClick() ? 1 : 0.1d;
                    } else if (e.isRightClick()) {
                        value -= e.isShiftClick() ? 1 : 0.1d;
                    }

                    value = MathUtil.clamp(value, -5.0, 5.0);
                    data.setOffsetX(value);
                    save(player);
                });

        // Offset Y
        setItem(7, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset Y")
                        .setLore(Translations.r(Lists.newArrayList("§7This option allows you to adjust the", "§7key position based on the crate location.", "",
                                "§fCurrent: §7%offset%", "", "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.", "§6Right-Click: §eRemove 0.1.",
                                "§6Shift + Right-Click: §eRemove 1."), "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetY()))),
                e -> {
                    // Y uses the same steps, the same ±5 bound and the same save path as X.
                    double value = data.getOffsetY();

                    if (e.isLeftClick()) {
                        value += e.isShiftClick() ? 1 : 0.1d;
                    } else if (e.isRightClick()) {
                        value -= e.isShiftClick() ? 1 : 0.1d;
                    }

                    value = MathUtil.clamp(value, -5.0, 5.0);
                    data.setOffsetY(value);
                    save(player);
                });

        // Offset Z
        setItem(8, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset Z")
                        .setLore(Translations.r(Lists.newArrayList("§7This option allows you to adjust the", "§7key position based on the crate location.", "",
                                "§fCurrent: §7%offset%", "", "§6Left-Click: §eAdd 0.1.", "§6Shift + Left-Click: §eAdd 1.", "§6Right-Click: §eRemove 0.1.",
                                "§6Shift + Right-Click: §eRemove 1."), "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetZ()))),
                e -> {
                    // Z uses the same steps, the same ±5 bound and the same save path as X.
                    double value = data.getOffsetZ();

                    if (e.isLeftClick()) {
                        value += e.isShiftClick() ? 1 : 0.1d;
                    } else if (e.isRightClick()) {
                        value -= e.isShiftClick() ? 1 : 0.1d;
                    }

                    value = MathUtil.clamp(value, -5.0, 5.0);
                    data.setOffsetZ(value);
                    save(player);
                });
    }

    /**
     * Shared by every handler after it mutates the engine data. The first save registers the crate
     * type, passing true, and later saves re-save it. The menu is then redrawn in place if the
     * player still views it, or opened anew, for example after the chat prompt closed it.
     */
    private void save(Player whoClicked) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();

            if (crateType.isRegistered())
                cratesManager.saveCrateType(crateType);
            else cratesManager.registerCrateType(crateType, true);

            if (getViewers().contains(whoClicked)) {
                updateInventorySync(whoClicked);
            } else open(whoClicked);
        } catch (Exception e) {
            // Any exception during persisting or redrawing is reported to the player and the
            // inventory is closed. The in-memory edit made before save is kept either way.
            Translations.error(whoClicked, e);
            whoClicked.closeInventory();
        }
    }

    @Override
    public void open(Player player) {
        // Every open in this class, including the reopen after chat input, goes through an
        // EditorFacade.EditorHolderWrapper around this menu.
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }
}
