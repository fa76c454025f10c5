/*
 * Lists a crate type's valid registered rewards so one can be copied into a new milestone.
 * Selecting a reward builds a milestone under the crate type's current milestone type. Its
 * threshold is ten openings above the highest existing one, and it holds its own copies of the
 * reward's items and commands. The crate type is then saved, and the milestone list for that type
 * is reopened one level above this screen's parent. The list component is added once, in the
 * constructor.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.EditorCrateRepetitiveMilestonesLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.EditorCrateSequentialMilestonesLayout;
import com.norsavo.phoenixcrates.internal.MapUtil;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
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
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneReward;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMilestoneAddExistingRewardLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;

    /**
     * Receives the parent given by the add-reward chooser, which is the milestone list layout;
     * onItemClick relies on that when it climbs two levels.
     */
    public EditorMilestoneAddExistingRewardLayout(CrateType crateType, CustomLayout parent) {
        super(Translatable.literal("Editor > ... > Add existing reward"), parent);
        this.crateType = crateType;

        addComponent(new RewardsListComponent());
    }

    /**
     * Registers the crate type if it is not registered, otherwise saves it; failures are reported
     * to the player, who has the inventory closed, and the stack trace is printed.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = getPlugin().getCratesManager();
            if (crateType.isRegistered()) manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            player.sendMessage(t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }
    }

    public CrateType getCrateType() {
        return crateType;
    }

    private class RewardsListComponent extends EditableGridList<CrateReward> {

        public RewardsListComponent() {
            // Only rewards whose isValid() is true are supplied. The paging controls sit at the
            // raw positions computed from (1, 3) and (9, 3).
            super(EditorMilestoneAddExistingRewardLayout.this, new ComponentData(10),
                    new PagingData(
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    () -> crateType.getRegisteredRewards().stream()
                            .filter(CrateReward::isValid)
                            .collect(Collectors.toList()));
            // A seven-by-three grid, so up to 21 rewards per page.
            setGridData(new GridData(7, 3));
        }

        @Override
        public void onItemRender(RenderViewContext context, VirtualItem item, int index, CrateReward reward) {
            ItemStack displayItem = reward.getDisplayItem().orElse(CrateReward.INVALID_REWARD);
            // Click-action hints are added to the reward's own lore, and a red warning line is
            // appended when the display is not valid.
            List<String> lore = ClickActionsFacade.applyActions(EditorMilestoneAddExistingRewardLayout.this, extractLore(displayItem), getItemClickActions(reward));

            if (!reward.isDisplayValid())
                lore.add("\u00a7c" + t("editor.errors.invalid-reward-display")[0]);

            item.withItem(displayItem)
                    .withLore(lore);
        }

        private List<String> extractLore(ItemStack item) {
            if (item.hasItemMeta() && item.getItemMeta().hasLore())
                return item.getItemMeta().getLore();

            return Lists.newArrayList();
        }

        @Override
        protected VirtualItem prepareAddItem() {
            // The add slot is plain air with no click handler, so this list offers no way to add
            // entries.
            return new VirtualItem()
                    .withItem(XMaterial.AIR);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, CrateReward reward) {
            // An invalid reward is not copied; the view is only redrawn.
            if (!reward.isValid()) {
                context.getContainerView().updateView();
                return;
            }

            CrateType crateType = EditorMilestoneAddExistingRewardLayout.this.crateType;

            // Highest threshold among milestones of the current type, or 0 when there are none.
            // Existing thresholds 10 and 25 give 25, so the new milestone gets 35; an empty list
            // gives 10.
            int lastMilestone = crateType.getMilestones()
                    .getOrDefault(crateType.getCurrentMilestone(), new ArrayList<>())
                    .stream().mapToInt(CrateMilestone::getMilestone).max().orElse(0);

            // The reward id takes the shared static counter and then increments it. The display
            // item and win items are cloned and the command list is copied, so later edits to the
            // milestone do not change the source reward.
            MapUtil.addElement(crateType.getMilestones(), crateType.getCurrentMilestone(), new CrateMilestone(lastMilestone + 10, new MilestoneReward(
                    "milestone_" + CrateReward.INCREMENT++,
                    reward.getDisplayItem().get().clone(),
                    reward.getWinItems().stream().map(ItemStack::clone).collect(Collectors.toList()),
                    new ArrayList<>(reward.getWinCommands()),
                    reward.isBroadcast()
            )));

            // Persisted before navigating, so the reopened list reflects a saved crate type.
            EditorMilestoneAddExistingRewardLayout.this.save(context.getContainerView());

            // The parent's parent is the milestone list's own parent, so the fresh list replaces
            // the old one at the same depth. For any milestone type other than sequential or
            // repetitive, no screen is opened.
            if (EditorMilestoneAddExistingRewardLayout.this.crateType.getCurrentMilestone() == MilestoneType.SEQUENTIAL)
                new EditorCrateSequentialMilestonesLayout(crateType, EditorMilestoneAddExistingRewardLayout.this.getParent().getParent()).open(context.getViewer());
            else if (EditorMilestoneAddExistingRewardLayout.this.crateType.getCurrentMilestone() == MilestoneType.REPETITIVE)
                new EditorCrateRepetitiveMilestonesLayout(crateType, EditorMilestoneAddExistingRewardLayout.this.getParent().getParent()).open(context.getViewer());
        }

        @Override
        public List<ClickAction> getItemClickActions(CrateReward reward) {
            // A single left-click "select" action, matching the only path through onItemClick.
            return Lists.newArrayList(
                    ClickAction.SELECT(ClickAction.ClickType.LEFT, EditorMilestoneAddExistingRewardLayout.this.label("reward"))
            );
        }
    }
}
