/*
 * Lists the opening animations of one crate type as a paginated editor page, and leads into the
 * phase editor. Left-clicking an entry opens EditorCrateCreateOpeningAnimation for that animation,
 * with this layout as parent. The add slot opens the same editor with no animation, so a new one
 * is created when it saves. Right-click removal is offered and allowed only while more than one
 * animation exists, so this page never removes the last one. A removal is saved at once and the
 * view redrawn.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;

@Deprecated
public class EditorCrateOpeningAnimationsLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;

    public EditorCrateOpeningAnimationsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.opening-animations"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Entries fill the slots given by SlotCompound.fromGrid(10, 1, 8), aligned left, with page
        // arrows at (1, 2) and (9, 2). The list is read from the crate type when the page is
        // prepared. Labels count from 1, so the entry at index 0 shows as Animation #1. The remove
        // action appears in the lore only when more than one animation exists.
        this.addComponent(view, new SimplePaginatedList(SlotCompound.fromGrid(10, 1, 8),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 2), SlotCompound.from(9, 2)),
                crateType.getOpeningAnimations().list())
                .setOnItemRender((renderViewContext, index, item, openingPhases) -> item
                        .withItem(XMaterial.GREEN_WOOL)
                        .withDisplayName(String.format("§aAnimation #%d",
                                index + 1))
                        .withLore(ClickActionsFacade.applyActions(this, Lists.newArrayList("§7By clicking here you will be", "§7able to configure this animation."),
                                        (
                                                crateType.getOpeningAnimations().list().size() > 1 ? Lists.newArrayList(ClickAction.NAVIGATE, ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("animation"))) : Lists.newArrayList(ClickAction.NAVIGATE)
                                                )
                                )
                        )
                )
                .setOnItemClick((context, index, animation) -> {
                    Player viewer = context.getViewer();
                    // Left click edits this animation. Building and opening the editor are
                    // wrapped, so any error is reported to the player and the inventory closed.
                    if (context.isLeftClick()) {
                        try {
                            EditorCrateCreateOpeningAnimation layout = new EditorCrateCreateOpeningAnimation(PhoenixCrates.getLegacyInstance(), crateType, this, animation);
                            layout.open(viewer);
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    } else if (context.isRightClick() && crateType.getOpeningAnimations().list().size() > 1) {
                        // Removal repeats the size check from the lore, so right-clicking the last
                        // remaining animation does nothing. The change is saved before the view is
                        // refreshed.
                        crateType.getOpeningAnimations().remove(animation);
                        save(context.getContainerView());
                        context.getContainerView().updateView();
                    }
                })
                .setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                        .withDisplayName("§aAdd Animation")
                        .withLore(ClickActionsFacade.applyActions(this, Lists.newArrayList("§7By clicking here you will be", "§7able to create an opening animation."), ClickAction.ADD(ClickAction.ClickType.LEFT, label("animation"))))
                        .whenClick(click -> {
                            Player viewer = click.getViewer();
                            try {
                                // Opens the phase editor in create mode. The new animation is
                                // added to the crate only when that editor saves all three phases.
                                EditorCrateCreateOpeningAnimation layout = new EditorCrateCreateOpeningAnimation(PhoenixCrates.getLegacyInstance(), crateType, this);
                                layout.open(viewer);
                            } catch (Exception e) {
                                Translations.error(viewer, e);
                                viewer.closeInventory();
                            }
                        })
                ));
    }

    /**
     * Saves the crate type if it is registered and registers it otherwise; any failure is reported
     * to the viewer and their inventory closed.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            final CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
