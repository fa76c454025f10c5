/*
 * Shows a crate type's sequential milestones as an editable inventory list, ordered by opening
 * count, so each can be edited, removed or added. Left-clicking a milestone opens its reward
 * editor. Right-clicking removes it from the crate type's milestone map, persists the crate type
 * and redraws the view. The add slot opens the add-reward chooser, and a fixed button returns to
 * the milestone-type selection screen. The crate type object is shared state: every child layout
 * receives the same instance and edits it in place, and save() then registers or saves it.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward.EditorMilestoneAddRewardLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward.EditorMilestoneRewardLayout;
import com.norsavo.phoenixcrates.internal.MapUtil;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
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
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateSequentialMilestonesLayout extends EditorFacade.EditorLayout {
    /**
     * The crate type being edited; it is mutated directly, so changes made here or in child
     * layouts all land on this one object.
     */
    private final CrateType crateType;

    private class RewardsListComponent extends EditableGridList<CrateMilestone> {
        public RewardsListComponent() {
            // The list and its paging controls sit on the same row, at the raw positions computed
            // from (1, 2) and (9, 2); the supplier below is asked for the items to show.
            super(EditorCrateSequentialMilestonesLayout.this, new ComponentData(10),
                    new PagingData(
                            InventoryUtil.getPositionRaw(1, 2),
                            InventoryUtil.getPositionRaw(9, 2)
                    ),
                    () -> {
                        // Copies the stored list before sorting so the crate type's own list order
                        // is left untouched; a missing SEQUENTIAL entry gives an empty list and so
                        // an empty grid. Stored milestones 30, 10, 20 are shown as 10, 20, 30.
                        List<CrateMilestone> milestones = new ArrayList<>(crateType.getMilestones().getOrDefault(MilestoneType.SEQUENTIAL, new ArrayList<>()));
                        milestones.sort(Comparator.comparingInt(CrateMilestone::getMilestone));

                        return milestones;
                    });
            // A grid seven slots wide and one slot tall, so longer lists spill onto further pages.
            setGridData(new GridData(7, 1));

            this.id = "sequential-milestones";
        }

        @Override
        public void onItemRender(RenderViewContext context, VirtualItem item, int index, CrateMilestone milestone) {
            // Rewards without a display item are drawn with the shared invalid-reward item
            // instead, so every milestone still gets a slot.
            ItemStack displayItem = milestone.getReward().getDisplayItem().orElse(CrateReward.INVALID_REWARD);
            List<String> lore = extractLore(displayItem);

            lore.add("");
            // A blank separator line followed by the threshold, e.g. a milestone of 20 adds
            // "Milestone: 20 openings".
            lore.add("&fMilestone: &7" + milestone.getMilestone() + " openings");

            // Appends the hints for the left and right click actions returned by
            // getItemClickActions, so the lore matches what onItemClick does.
            lore = ClickActionsFacade.applyActions(EditorCrateSequentialMilestonesLayout.this, lore, getItemClickActions(milestone));

            // The title is numbered from 1, so the item at index 0 shows position 1; because the
            // list is sorted, this number is the milestone's rank by opening count.
            item.withItem(displayItem)
                    .withDisplayName(t("editor.crate.rewards.edit.title", "%position%", index + 1)[0])
                    .withLore(lore);
        }

        /**
         * Returns the item's lore when it has meta and lore; otherwise returns a fresh mutable
         * list, so the caller can always append lines.
         */
        private List<String> extractLore(ItemStack item) {
            if (item.hasItemMeta() && item.getItemMeta().hasLore())
                return item.getItemMeta().getLore();

            return Lists.newArrayList();
        }

        @Override
        protected VirtualItem prepareAddItem() {
            // The add tile is a lime glass pane with every item flag applied, and its lore carries
            // the translated description plus a left-click "add reward" hint.
            return new VirtualItem()
                    .withItem(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.rewards.add.title")[0])
                    .withLore(ClickActionsFacade.applyActions(
                            EditorCrateSequentialMilestonesLayout.this,
                            Arrays.asList(t("editor.crate.rewards.add.description")),
                            ClickAction.ADD(ClickAction.ClickType.LEFT, EditorCrateSequentialMilestonesLayout.this.label("reward"))
                    ))
                    .withFlag(ItemFlag.values())
                    .whenClick(context -> {
                        Player viewer = context.getViewer();

                        // If building or opening the chooser throws, the viewer gets the error
                        // message, the inventory is closed and the stack trace is printed.
                        try {
                            new EditorMilestoneAddRewardLayout(crateType, EditorCrateSequentialMilestonesLayout.this)
                                    .open(viewer);
                        } catch (Exception e) {
                            viewer.sendMessage(t("error-processing", "%message%", e.getMessage()));
                            viewer.closeInventory();
                            e.printStackTrace();
                        }
                    });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, CrateMilestone milestone) {
            if (context.isLeftClick()) { //Edit item
                // Passes this layout as the parent, so leaving the reward editor comes back to
                // this list.
                new EditorMilestoneRewardLayout(crateType, MilestoneType.SEQUENTIAL, milestone, EditorCrateSequentialMilestonesLayout.this)
                        .open(context.getViewer());
            } else if (context.isRightClick()) { //Remove milestone
                // The milestone is removed from the live map first, then persisted, then the view
                // is redrawn; save reports and handles its own failures.
                MapUtil.removeElement(crateType.getMilestones(), MilestoneType.SEQUENTIAL, milestone);
                EditorCrateSequentialMilestonesLayout.this.save(context.getContainerView());
                context.getContainerView().updateView();
            }
        }

        @Override
        public List<ClickAction> getItemClickActions(CrateMilestone milestone) {
            // Left-click edits and right-click removes, matching the two branches of onItemClick.
            return Lists.newArrayList(
                    ClickAction.EDIT(ClickAction.ClickType.LEFT, EditorCrateSequentialMilestonesLayout.this.label("reward")),
                    ClickAction.REMOVE(ClickAction.ClickType.RIGHT, EditorCrateSequentialMilestonesLayout.this.label("reward"))
            );
        }
    }

    public EditorCrateSequentialMilestonesLayout(CrateType crateType, CustomLayout parent) {
        super(Translatable.literal("Editor > ... > Milestones"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Components are cleared first, so preparing the layout again does not stack a second list
        // and a second button.
        getCustomComponents().clear();

        addComponent(new RewardsListComponent());

        // The button at (7, 4) uses an amethyst shard, with a nether star as fallback. It only
        // navigates and does not touch the milestone map, which is why the lore can say rewards
        // stay. The target gets this layout's parent, so it sits at the same depth as this screen.
        addComponent(new NavigableComponent(
                this,
                createData(7, 4,
                        XMaterial.AMETHYST_SHARD.or(XMaterial.NETHER_STAR),
                        Translatable.literal("&aChange Milestone Type"),
                        Translatable.literal(Lists.newArrayList(
                                "By clicking here you will be able",
                                "to change the milestone type again.",
                                "",
                                "&e&nRewards will not be erased."
                        ))
                ),
                new EditorCrateMilestonesLayout(crateType, getParent())
        ).setDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Choose")))
                .setFixedPosition(true));

        // Called after the components are registered, so the parent preparation sees them.
        super.onPrepare(view);
    }

    /**
     * An unregistered crate type is registered (with the flag true); a registered one is saved.
     * Any exception is shown to the player, the inventory is closed and the stack trace is
     * printed.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = getPlugin().getCratesManager();

            if (!crateType.isRegistered()) manager.registerCrateType(crateType, true);
            else manager.saveCrateType(crateType);

        } catch (Exception e) {
            player.sendMessage(t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }
    }
}
