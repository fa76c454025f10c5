/*
 * Lets a player edit a milestone reward's win items as a paged 7-by-3 grid, moving stacks between
 * their own inventory and the grid. Clicking a stack in the bottom inventory switches the grid to
 * a selected state that renders green panes as drop targets; clicking the grid with a stack on the
 * cursor then adds a copy to the reward's items. Left-clicking a listed item removes it and gives
 * a copy back to the player. The crate type is saved when an item is taken out and whenever the
 * view closes.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.GridData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditableGridList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMilestoneRewardItemsLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;
    private final CrateMilestone milestone;
    /**
     * Kept as a field so the layout's click handler can set the grid's selected flag.
     */
    private final ItemsListComponent itemsList;

    public EditorMilestoneRewardItemsLayout(CrateType crateType, CrateMilestone milestone, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-items"), parent);
        this.crateType = crateType;
        this.milestone = milestone;
        this.addComponent((this.itemsList = new ItemsListComponent()));
    }

    public void onClick(ClickViewContext context) {
        // Only clicks in the player's own inventory change the selection: the grid becomes
        // selected whenever the clicked slot's item is non-null, and deselected otherwise.
        if (context.getClickedInventory().equals(context.getViewer().getOpenInventory().getBottomInventory())) {
            this.itemsList.selected = context.getCurrentItem() != null;
            // The redraw is delayed one tick so it runs after this click event has been handled.
            Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
                context.getContainerView().updateView();
            }, 1L);
        }

        // The click is still passed on so the parent layout's handling runs too.
        super.onClick(context);
    }

    public void onPrepare(ContainerView c) {
        super.onPrepare(c);
        // Clicks in the player's inventory are not cancelled, so stacks can be picked up onto the
        // cursor and dropped into the grid.
        c.setCancelOnOtherInventoryClick(false);
    }

    public void onClose(CloseViewContext context) {
        this.save(context.getHolder());
    }

    private void save(ContainerView c) {
        Player player = c.getViewer();

        try {
            CratesManager manager = this.getPlugin().getCratesManager();
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }
        } catch (Exception e) {
            player.sendMessage(this.t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }

    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateMilestone getMilestone() {
        return this.milestone;
    }

    public ItemsListComponent getItemsList() {
        return this.itemsList;
    }

    private class ItemsListComponent extends EditableGridList<ItemStack> {
        private boolean selected;

        public ItemsListComponent() {
            // Placed at slot 10 with its paging arrows at (1,3) and (9,3), and backed directly by
            // the reward's live item list.
            super(EditorMilestoneRewardItemsLayout.this, new ComponentData(10), new PagingData(InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)), EditorMilestoneRewardItemsLayout.this.milestone.getReward()::getItems);
            // 7 columns by 3 rows, so each page holds 21 items.
            this.setGridData(new GridData(7, 3));
        }

        public void onRender(RenderViewContext context) {
            // While selected, the whole grid area from the component's slot is covered with green
            // panes instead of the items.
            if (this.selected) {
                int[] start = InventoryUtil.getXYPosition(this.getData().getSlot());
                GridData grid = this.getGrid(context.getContainerView());
                int i = (this.getCurrentPage(context.getContainerView()) - 1) * 21;

                for(int y = start[1]; y < start[1] + grid.getRows(); ++y) {
                    for(int x = start[0]; x < start[0] + grid.getCols(); ++x) {
                        (new VirtualItem()).withItem(XMaterial.GREEN_STAINED_GLASS_PANE).withSlot(x, y).withDisplayName("§a").render(context);
                    }
                }
            } else {
                super.onRender(context);
            }

        }

        public void onClick(ClickViewContext context) {
            // Every grid click is cancelled. An item is added only when the grid is selected and
            // the cursor holds a non-AIR stack, an empty cursor clears the selection, and a full
            // cursor on an unselected grid does nothing.
            context.setCancelled(true);
            if (context.getCursor() != null && context.getCursor().getType() != Material.AIR) {
                if (this.selected) {
                    // A copy is stored and the cursor is emptied, so the stack moves into the
                    // reward instead of being duplicated.
                    EditorMilestoneRewardItemsLayout.this.milestone.getReward().getItems().add(context.getCursor().clone());
                    context.setCursor(new ItemStack(Material.AIR));
                    this.selected = false;
                    context.getContainerView().updateView();
                }

            } else {
                this.selected = false;
            }
        }

        public void onItemRender(RenderViewContext context, VirtualItem item, int index, ItemStack itemStack) {
            // Each item is shown as itself, with its lore passed through
            // ClickActionsFacade.applyActions together with its click actions.
            item.withItem(itemStack).withLore(ClickActionsFacade.applyActions(EditorMilestoneRewardItemsLayout.this, this.extractLore(itemStack), this.getItemClickActions(itemStack)));
        }

        private List<String> extractLore(ItemStack item) {
            // Stacks without meta or lore yield a new empty list.
            return item.hasItemMeta() && item.getItemMeta().hasLore() ? item.getItemMeta().getLore() : Lists.newArrayList();
        }

        protected VirtualItem prepareAddItem() {
            return (new VirtualItem()).withItem(XMaterial.LIME_STAINED_GLASS_PANE).withDisplayName(EditorMilestoneRewardItemsLayout.this.t("editor.crate.reward.win-items.add-item.title", new Object[0])[0]).withLore(EditorMilestoneRewardItemsLayout.this.t("editor.crate.reward.win-items.add-item.description", new Object[0]));
        }

        public void onItemClick(ClickViewContext context, int index, ItemStack itemStack) {
            EditorMilestoneRewardItemsLayout.this.milestone.getReward().setDisplayItem(itemStack.clone());
            // Removes the first equal stack from the reward's items and saves at once, then gives
            // a copy back to the player's inventory before redrawing.
            EditorMilestoneRewardItemsLayout.this.milestone.getReward().getItems().remove(itemStack);
            EditorMilestoneRewardItemsLayout.this.save(context.getContainerView());
            context.getViewer().getInventory().addItem(itemStack.clone());
            context.getContainerView().updateView();
        }

        public List<ClickAction> getItemClickActions(ItemStack itemStack) {
            // The only action is a left-click remove, labelled with the item key.
            return Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.key("labels.item")));
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
