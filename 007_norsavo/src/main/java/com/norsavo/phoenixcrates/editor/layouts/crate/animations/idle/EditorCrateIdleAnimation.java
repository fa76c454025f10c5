/*
 * Shows a crate type's idle effects in a chest menu, seven per page on row 2, followed by one
 * green pane for adding a new effect. setup reads the inventory holder as a pagination wrapper to
 * find the current page. It then draws the border, the back button and the page arrows, and fills
 * the row from the crate's effect list. A plain click on an effect opens its edit screen, while a
 * shift-click removes it, saves the crate and redraws. The holder cast only works when the menu is
 * opened through open(Player), which attaches the editor's pagination wrapper.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;

import java.awt.Color;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateIdleAnimation extends CustomInventory {
    private final CrateType crateType;
    private final EditorFacade.EditorLayout parent;

    public EditorCrateIdleAnimation(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is the first line of the translated string, with the crate identifier
        // humanized into %crate%.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.idle-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // Assumes the holder is the wrapper attached in open(Player); any other holder would throw
        // ClassCastException here.
        CustomInventory.PaginationWrapper wrapper = (CustomInventory.PaginationWrapper) inventory.getHolder();

        List<IdleEffect> effects = crateType.getIdleEffects();

        int size = 7;
        // The extra 1 reserves a slot for the add pane, so a full page forces one more page: 7
        // effects give ceil(8/7) = 2 pages, and 0 effects give 1.
        int pages = (int) Math.ceil(((double) (effects.size() + 1)) / ((double) size));

        ItemStack fill = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
        fillBottomBorder(fill);

        setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), (e) -> parent.open(player));

        if (wrapper.getCurrentPage() != 1) {
            int previousPage = (wrapper.getCurrentPage() - 1);
            setItem(1, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0]).setLore(Translations.t("layout.extras.previous-page.description")), (e) -> {
                wrapper.setCurrentPage(wrapper.getCurrentPage() - 1);
                updateInventorySync(player);
            });
        }

        // The pages != 1 check keeps the next arrow off a single-page list; with 2 pages it shows
        // only on page 1.
        if (wrapper.getCurrentPage() != pages && pages != 1) {
            int nextPage = (wrapper.getCurrentPage() + 1);
            setItem(9, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0]).setLore(Translations.t("layout.extras.next-page.description")), (e) -> {
                wrapper.setCurrentPage(wrapper.getCurrentPage() + 1);
                updateInventorySync(player);
            });
        }

        // Index of the first effect on this page, so page 2 starts at 7. The same counter advances
        // as slots fill, so it is both the list index and, plus one, the id shown in the item
        // title.
        int startingIndex = (wrapper.getCurrentPage() - 1) * size;

        for (int slotX = 2; slotX <= 8; slotX++) {
            if (startingIndex < effects.size()) {
                IdleEffect effect = effects.get(startingIndex);
                IdleEffectData data = effect.getData();
                // The colour line shows a hex colour prefix and the colour's name only for
                // COLORABLE particles, otherwise the not-colorable label. The click handler
                // captures this effect object rather than its index, so it still targets the right
                // effect after the list changes.
                setItem(slotX, 2, ItemBuilder.of(XMaterial.NAME_TAG).setDisplayName(Translations.t("editor.edit-standby-animation.edit-effect.title", "%id%", (startingIndex + 1))[0]).setLore(Translations.t("editor.edit-standby-animation.edit-effect.description", "%effect_type%", StringUtil.humanize(effect.getType()), "%particle_type%", StringUtil.humanize(data.getParticle()), "%particle_velocity%", Constants.DECIMAL1_FORMAT.format(data.getVelocity()), "%color%", data.getParticle().hasProperty(PropertyType.COLORABLE) ? (getHexColor(data.getColor()) + ColorUtil.getColorDisplayName(data.getColor())) : Translations.t("labels.not-colorable")[0], "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetX()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetY()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetZ()), "%spread%", Constants.DECIMAL1_FORMAT.format(data.getSpread()), "%amount%", data.getAmount())), (e) -> {
                    // Shift-click, reported as MOVE_TO_OTHER_INVENTORY, is the delete gesture.
                    if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                        try {
                            // Removes by object equality, so the first equal element goes. The
                            // save runs after the in-memory removal, and if it throws, the player
                            // gets the error and the menu closes.
                            crateType.getIdleEffects().remove(effect);
                            Crates.getCratesManager().saveCrateType(crateType);
                            updateInventorySync(player);
                        } catch (Exception exception) {
                            Translations.error(player, exception);
                            player.closeInventory();
                        }
                    } else {
                        new EditorEditCrateEffectAnimation(crateType, effect, this).open(player);
                    }
                });

                startingIndex++;
                continue;
            }

            // Reached only after every remaining effect on the page is placed. The next free slot
            // gets the add pane and the loop then stops, leaving the rest of the row empty; when 7
            // effects fill a page exactly, the pane lands in the first slot of the following page.
            if (startingIndex == effects.size()) {
                setItem(slotX, 2, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName(Translations.t("editor.edit-standby-animation.add-effect.title")[0]).setLore(Translations.t("editor.edit-standby-animation.add-effect.description")), (e) -> {
                    new EditorEditCrateEffectAnimation(crateType, null, this).open(player);
                });
            }

            break;
        }
    }

    /**
     * Builds a formatting code by prefixing & to ColorUtil's hex string and translating it through
     * the NMS factory; it is placed in front of the colour name in the lore.
     */
    private String getHexColor(Color color) {
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        open(player, new EditorFacade.EditorPaginationWrapper(this));
    }
}
