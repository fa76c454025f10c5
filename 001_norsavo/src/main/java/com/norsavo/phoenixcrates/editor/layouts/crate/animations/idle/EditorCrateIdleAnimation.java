/*
 * Shows a crate type's idle effects as a paged row of name tags in an editor menu, with a back
 * button, page arrows and an add button. setup reads the current page from the inventory holder,
 * which open supplies as a new pagination wrapper. It redraws through updateInventorySync after a
 * page change or a removal. Clicking an effect opens EditorEditCrateEffectAnimation for it, the
 * add button opens that editor with no effect, and shift-clicking an effect deletes it and saves
 * the crate type.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import static com.norsavo.phoenixcrates.internal.Translations.error;
import static com.norsavo.phoenixcrates.internal.Translations.t;
import static com.norsavo.phoenixcrates.lib.common.utils.Utilities.getNMSFactory;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil.getColorDisplayName;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil.humanize;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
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

    /**
     * Crate whose idle effect list is shown; a removal changes this list directly before the crate
     * type is saved.
     */
    private final CrateType crateType;
    /**
     * Layout reopened by the go-back button.
     */
    private final EditorFacade.EditorLayout parent;

    /**
     * The title is the first line of the translated template, with %crate% replaced by the
     * humanized crate identifier.
     */
    public EditorCrateIdleAnimation(final CrateType crateType, final EditorFacade.EditorLayout parent) {
        super(parent.getPlugin(), t("editor.titles.crate.idle-animation", "%crate%", humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder is the pagination wrapper that open passes in; its current page picks which
        // slice of effects is drawn.
        final PaginationWrapper holder = (PaginationWrapper) inventory.getHolder();
        final List<IdleEffect> records = this.crateType.getIdleEffects();
        final int maxItemsPerPage = 7;
        // One extra slot is counted for the add button, so there is a page for it even when
        // effects fill the last page. For example, 7 effects give ceil(8 / 7) = 2 pages, the
        // second holding only the add button, and 0 effects give 1 page.
        final int maxPages = (int) Math.ceil((double) (records.size() + 1) / (double)maxItemsPerPage);
        final ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("\u00a72")
                .build();
        this.fillBottomBorder(glass);

        this.setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("\u00a76" + t("labels.go-back")[0]), event -> this.parent.open(player));

        // Pages count from 1, so the previous arrow appears on every page but the first.
        if (holder.getCurrentPage() != 1) {
            final int previousPage = holder.getCurrentPage() - 1;
            this.setItem(1, 2, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                    .setLore(t("layout.extras.previous-page.description")), event -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                this.updateInventorySync(player);
            });
        }

        // The next arrow needs a later page to exist; the maxPages check also keeps it off a
        // single-page list.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            final int nextPage = holder.getCurrentPage() + 1;
            this.setItem(9, 2, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0])
                    .setLore(t("layout.extras.next-page.description")), event -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                this.updateInventorySync(player);
            });
        }

        // Effects fill the row; the slot right after the last effect holds the add button
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        // Columns 2 to 8 are the seven slots of a page. i indexes the effect list and starts at
        // (page - 1) * 7, so page 2 begins at index 7.
        for (int x = 2; x <= 8; x++) {
            if (i < records.size()) {
                final IdleEffect effect = records.get(i);
                final IdleEffectData data = effect.getData();
                // The lore lists the effect's settings. The colour is only shown when the particle
                // has the COLORABLE property, and it is prefixed with a hex code on 1.16 and
                // later.
                this.setItem(x, 2, ItemBuilder.of(XMaterial.NAME_TAG)
                        .setDisplayName(t("editor.edit-standby-animation.edit-effect.title", "%id%", i + 1)[0])
                        .setLore(t("editor.edit-standby-animation.edit-effect.description",
                                "%effect_type%", humanize(effect.getType()),
                                "%particle_type%", humanize(data.getParticle()),
                                "%particle_velocity%", Constants.DECIMAL1_FORMAT.format(data.getVelocity()),
                                "%color%", data.getParticle().hasProperty(PropertyType.COLORABLE) ? this.getHexColor(data.getColor(), "") + getColorDisplayName(data.getColor()) : t("labels.not-colorable")[0],
                                "%offset%", Constants.DECIMAL1_FORMAT.format(data.getOffsetX()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetY()) + ", " + Constants.DECIMAL1_FORMAT.format(data.getOffsetZ()),
                                "%spread%", Constants.DECIMAL1_FORMAT.format(data.getSpread()),
                                "%amount%", data.getAmount()
                        )), event -> {
                    // Shift-click removes the effect from the crate's list, saves and redraws. Any
                    // other click opens the effect editor with this screen as its parent.
                    if(event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                        try {
                            this.crateType.getIdleEffects().remove(effect);
                            Crates.getCratesManager().saveCrateType(this.crateType);
                            this.updateInventorySync(player);
                        } catch (Exception e) {
                            // A failed save is reported to the player, and the menu is closed
                            // instead of redrawn.
                            error(player, e);
                            player.closeInventory();
                        }
                    } else {
                        new EditorEditCrateEffectAnimation(this.crateType, effect, this).open(player);
                    }
                });
                i++;
            } else if (i == records.size()) {
                this.setItem(x, 2, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                        .setDisplayName(t("editor.edit-standby-animation.add-effect.title")[0])
                        .setLore(t("editor.edit-standby-animation.add-effect.description")), event -> {
                    new EditorEditCrateEffectAnimation(this.crateType, null, this).open(player);
                });
                break;
            } else {
                break;
            }
        }
    }

    // Hex colour codes are only supported from 1.16 on
    private String getHexColor(Color color, String defaultColor) {
        // The hex code gets an & prefix and is turned into a colour code by the NMS factory; older
        // servers get defaultColor, which the callers here pass as an empty string.
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1) ? getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color)) : defaultColor;
    }

    @Override
    public void open(Player player) {
        // A new pagination wrapper is built on every open, so coming back here from the effect
        // editor starts at the wrapper's initial page rather than the page last shown.
        super.open(player, new LegacyEditorFacade.EditorPaginationWrapper(this));
    }
}
