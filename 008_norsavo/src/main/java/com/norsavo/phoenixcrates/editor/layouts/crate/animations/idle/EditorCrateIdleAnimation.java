/*
 * Shows a crate type's idle effects as a paged chest menu, with seven effect slots in row 2
 * (columns 2 to 8) and one extra slot for adding a new effect right after the last effect. The
 * current page is kept on the inventory holder that open installs, so setup only works after open
 * has put that holder in place. Page arrows change the holder's page and redraw through
 * updateInventorySync. A shift-click on an effect removes it and saves the crate type; any other
 * click opens EditorEditCrateEffectAnimation for that effect, or for a new one from the add slot.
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
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;

import java.awt.Color;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateIdleAnimation extends CustomInventory {
    private final CrateType crateType;
    private final EditorFacade.EditorLayout parent;
    public EditorCrateIdleAnimation(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title comes from a translation, with %crate% replaced by the humanized crate
        // identifier, and the menu is 4 rows tall.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.idle-animation","%crate%",StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.parent = parent;
    }
    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast only succeeds when the menu was opened through open, which installs an
        // EditorPaginationWrapper as the holder.
        PaginationWrapper holder = (PaginationWrapper) inventory.getHolder();

        List<IdleEffect> records = crateType.getIdleEffects();
        int maxItemsPerPage = 7;
        // The count adds one to reserve room for the add slot. For example, 7 effects give ceil(8
        // / 7) = 2 pages, and page 2 holds only the add slot; 0 effects give 1 page.
        int maxPages = (int) Math.ceil((records.size() + 1) / (double) maxItemsPerPage);
        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();

        fillBottomBorder(glass);

        // The back button at column 5, row 4 reopens the parent layout.
        setItem(5, 4, ItemBuilder.of(Material.FEATHER)
                .setDisplayName("§6" + Translations.t("labels.go-back")[0])
                , click -> parent.open(player));

        // The previous arrow is placed only when the page is greater than 1.
        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, 2, ItemBuilder.of(Material.ARROW)
                            .setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                            .setLore(Translations.t("layout.extras.previous-page.description")),
                    click -> {
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        updateInventorySync(player);
                    });
        }

        // The next arrow is placed only when the current page is below maxPages and there is more
        // than one page.
        if (!(holder.getCurrentPage() == maxPages) && !(maxPages == 1)) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, 2, ItemBuilder.of(Material.ARROW)
                            .setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(Translations.t("layout.extras.next-page.description")),
                    click -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        updateInventorySync(player);
                    });
        }

        // This is the list index of the first effect on the page. For example, page 3 starts at (3
        // - 1) * 7 = 14.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        for (int x = 2; x <= 8; x++) {
            if (i < records.size()) {
                IdleEffect effect = records.get(i);
                IdleEffectData data = effect.getData();
                // The %id% shown in the title is i + 1, so effects are numbered from 1 in the
                // menu.
                setItem(x, 2, ItemBuilder.of(Material.NAME_TAG)
                                .setDisplayName(Translations.t("editor.edit-standby-animation.edit-effect.title", "%id%", i + 1)[0])
                                .setLore(Translations.t("editor.edit-standby-animation.edit-effect.description", "%effect_type%", StringUtil.humanize(effect.getType())
                                        , "%particle_type%", StringUtil.humanize(data.getParticle())
                                        , "%particle_velocity%", Constants.DECIMAL1_FORMAT.format(data.getVelocity())
                                        , "%color%", data.getParticle().hasProperty(PropertyType.COLORABLE) ? getHexColor(data.getColor()) + ColorUtil.getColorDisplayName(data.getColor()) : Translations.t("labels.not-colorable")[0]
                                        , "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetX()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetY()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetZ())
                                        , "%spread%", Constants.DECIMAL1_FORMAT.format(data.getSpread())
                                        , "%amount%", data.getAmount())),
                        event -> {
                            // MOVE_TO_OTHER_INVENTORY is the action for a shift-click, which
                            // deletes the effect instead of editing it.
                            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                try {
                                    // The effect is removed from the crate type's own list, then
                                    // the whole crate type is saved and the page redrawn. If any
                                    // of this throws, the error is shown to the player and the
                                    // menu is closed.
                                    crateType.getIdleEffects().remove(effect);
                                    Crates.getCratesManager().saveCrateType(crateType);
                                    updateInventorySync(player);
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                    player.closeInventory();
                                }
                            } else {
                                new EditorEditCrateEffectAnimation(crateType, effect, this)
                                        .open(player);
                            }
                        });
                i++;
            } else if (i == records.size()) {
                // The add slot sits directly after the last effect. The break leaves the remaining
                // columns of the row empty.
                setItem(x, 2, ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE)
                        .setDisplayName(Translations.t("editor.edit-standby-animation.add-effect.title")[0])
                        .setLore(Translations.t("editor.edit-standby-animation.add-effect.description"))
                        , click -> new EditorEditCrateEffectAnimation(crateType, null, this)
                        .open(player));
                break;
            } else
                break;
        }
    }

    /**
     * Prefixes the hex code with "&" and translates it into a colour code, so the colour name that
     * follows in the lore is drawn in that colour.
     */
    private String getHexColor(Color color) {
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Installs the pagination holder that setup reads the current page from.
        open(player, new EditorFacade.EditorPaginationWrapper(this));
    }
}
