/*
 * Edits the list of items a crate reward gives, which the player fills by moving items in from
 * their own inventory. A click in the player's inventory, which this view leaves uncancelled,
 * picks up an item and marks the list as selected. The list then turns into green drop slots, and
 * the next click on it adds the cursor item. Clicking an item already in the list removes it,
 * saves, and gives a copy back to the player. The list component is kept in the view's metadata,
 * so onPrepare() and onClick() share one instance and its selected flag.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.ItemStackUtil;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardItemsLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;


    public EditorCrateRewardItemsLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-items"), parent);

        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Clicks in the player's own inventory are not cancelled, so they can pick an item up onto
        // the cursor.
        view.setCancelOnOtherInventoryClick(false);

        // The component is created once per view under "items-list" and reused afterwards, so the
        // selected flag lasts across redraws.
        ItemsListComponent itemsList = view.computeMetadataIfAbsent("items-list", ItemsListComponent::new);
        addComponent(view, itemsList);
    }

    @Override
    public void onClick(ClickViewContext context) {
        // Only clicks in the bottom inventory, which is the player's own, change the selection;
        // the list is selected when the clicked slot held an item.
        if(context.getClickedInventory().equals(context.getViewer().getOpenInventory().getBottomInventory())) {
            ItemsListComponent itemsList = context.getContainerView().computeMetadataIfAbsent("items-list", ItemsListComponent::new);
            itemsList.selected = context.getCurrentItem() != null;
            // The refresh is run on the sync scheduler with a 1L delay, after the click has been
            // handled.
            Crates.getScheduler().runSync(() -> context.getContainerView().updateView(), 1L);
        }
        super.onClick(context);
    }


    @Override
    public void onClose(CloseViewContext context) {
        // Closing the editor saves the crate type, including a reward not registered yet.
        save(context.getHolder());
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            if (!reward.isRegistered()) {
                crateType.addReward(reward);
            }
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    public CrateType getCrateType() {
        return crateType;
    }

    public CrateReward getReward() {
        return reward;
    }

    private class ItemsListComponent extends SimplePaginatedList<ItemStack> {

        /**
         * This flag is true while the player is holding an item picked up from their own
         * inventory, and it switches the list into drop-target mode.
         */
        private boolean selected;

        public ItemsListComponent() {
            // The list draws from reward.getItems(), with the page arrows at (1,3) and (9,3).
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    reward.getItems());

            // Each entry shows the item with its own lore followed by a left-click remove hint.
            setOnItemRender((context, index, item, itemStack) ->
                item
                        .withItem(itemStack)
                        .withLore(LoreBuilder.builder(EditorCrateRewardItemsLayout.this)
                                .description(ItemStackUtil.extractLore(itemStack))
                                .actions(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")))
                                .build()));

            setOnItemClick((context, index, itemStack) -> {
                // The clicked item is taken out of the win items, saved, then a clone is given
                // back to the player's inventory before the view is redrawn.
                reward.getWinItems().remove(itemStack);
                save(context.getContainerView());
                context.getViewer().getInventory().addItem(itemStack.clone());
                context.getContainerView().updateView();
            });

            setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.reward.win-items.add-item.title")[0])
                    .withLore(t("editor.crate.reward.win-items.add-item.description")));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // While selected, every slot of the list shows a green pane, so any of them accepts
            // the drop.
            if(selected) {
                getSlot().forEach(slot -> VirtualItem.from(XMaterial.GREEN_STAINED_GLASS_PANE)
                        .withSlot(slot).withDisplayName("§a").render(context));
            } else {
                super.onRender(context);
            }
        }

        @Override
        public void onClick(ClickViewContext context) {
            // Clicks on the list are always cancelled, so no item is moved by the inventory
            // itself; removals and paging are left to the parent class.
            context.setCancelled(true);
            super.onClick(context);

            // An empty cursor ends the selection without adding anything.
            if(context.getCursor() == null || context.getCursor().getType() == Material.AIR) {
                selected = false;
                return;
            }

            if(selected) {
                reward.getWinItems().add(context.getCursor().clone());
                // If the reward has no valid display item, the added item also becomes the display
                // item; for example, the first item added to a new reward does.
                if(!getReward().isDisplayValid()) {
                    Translations.send(context.getViewer(), "§7Added item as display item as well.");
                    reward.setDisplayItem(context.getCursor().clone());
                }
                // The cursor is cleared because the item now belongs to the reward; a clone was
                // stored, so the original stack is not kept.
                context.setCursor(new ItemStack(Material.AIR));
                selected = false;
                context.getContainerView().updateView();
            }
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
