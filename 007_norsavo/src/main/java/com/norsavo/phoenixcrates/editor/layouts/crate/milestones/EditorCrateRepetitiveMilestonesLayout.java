/*
 * An editor lists a crate type's repetitive milestones. Each prepare rebuilds two components: a
 * paged one-row grid of the REPETITIVE milestones, ordered from the highest count to the lowest
 * and ending with an add tile, and a fixed button that reopens the milestone type picker.
 * Left-clicking a milestone opens its reward editor. Right-clicking removes it from the crate's
 * milestone map, saves the crate and refreshes the view. The add tile opens the add-reward layout
 * with this layout as its parent. All edits go through the shared milestone map of the crate type.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRepetitiveMilestonesLayout extends EditorFacade.EditorLayout {

    /**
     * Source of the milestone map the grid reads and the right click edits.
     */
    private final CrateType crateType;

    public EditorCrateRepetitiveMilestonesLayout(CrateType crateType, CustomLayout parent) {
        super(Translatable.literal("Editor > ... > Milestones"), parent);

        this.crateType = crateType;

    }

    @Override
    public void onPrepare(ContainerView view) {
        // The component list is cleared first so repeated prepares do not stack duplicate grids
        // and buttons.
        getCustomComponents().clear();

        addComponent(new RewardsListComponent());
        // A new type picker is built on each prepare, parented to this layout's parent rather than
        // to this layout.
        addComponent(new NavigableComponent(this,
                createData(
                        7, 4,
                        XMaterial.AMETHYST_SHARD.or(XMaterial.NETHER_STAR),
                        Translatable.literal("&aChange Milestone Type"),
                        Translatable.literal(Lists.newArrayList(
                                "By clicking here you will be able",
                                "to change the milestone type again.",
                                "",
                                "&e&nRewards will not be erased."
                        ))),
                new EditorCrateMilestonesLayout(crateType, getParent())
        )
                .setDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Choose")))
                .setFixedPosition(true)
        );

        // Called after the components are rebuilt, so the base preparation works with the fresh
        // list.
        super.onPrepare(view);
    }

    /**
     * Same register-or-save logic as the type picker; on failure the viewer gets the error message
     * and the inventory closes.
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

    /**
     * Grid over the REPETITIVE milestone list; its supplier re-reads the crate type each time, so
     * a refreshed view reflects removals.
     */
    private class RewardsListComponent extends EditableGridList<CrateMilestone> {

        public RewardsListComponent() {
            // Paging controls sit at raw slots for columns 1 and 9 of row 2, the two ends of the
            // seven-cell row.
            super(EditorCrateRepetitiveMilestonesLayout.this,
                    new ComponentData(10),
                    new PagingData(
                            InventoryUtil.getPositionRaw(1, 2),
                            InventoryUtil.getPositionRaw(9, 2)
                    ),
                    () -> {
                        // Highest milestone first
                        List<CrateMilestone> milestones = new ArrayList<>(crateType.getMilestones().getOrDefault(MilestoneType.REPETITIVE, new ArrayList<>()));
                        // The list is a copy, so sorting does not reorder the map's own list; a
                        // missing REPETITIVE entry yields an empty grid.
                        milestones.sort(Comparator.comparingInt(CrateMilestone::getMilestone));
                        // Ascending then reversed: counts 5, 20, 10 become 5, 10, 20, then 20, 10,
                        // 5.
                        Collections.reverse(milestones);
                        return milestones;
                    }
            );

            // Seven columns by one row, so each page shows up to seven milestones.
            setGridData(new GridData(7, 1));
            id = "repetitive-milestones";
        }

        @Override
        public void onItemRender(RenderViewContext context, VirtualItem item, int index, CrateMilestone milestone) {
            // A reward without a display item is shown as CrateReward.INVALID_REWARD.
            ItemStack displayItem = milestone.getReward().getDisplayItem().orElse(CrateReward.INVALID_REWARD);
            // Items without meta or lore start from a new empty list, so the lines added below
            // always have a list to go into.
            List<String> lore = extractLore(displayItem);

            lore.add("");
            // For example, a milestone of 10 reads "each 10 openings".
            lore.add("&fMilestone: &7each " + milestone.getMilestone() + " openings");

            // Appends the hint lines for the edit and remove actions returned by
            // getItemClickActions.
            lore = ClickActionsFacade.applyActions(EditorCrateRepetitiveMilestonesLayout.this, lore, getItemClickActions(milestone));

            // Positions count from 1 in display order, so the highest milestone is position 1.
            item.withItem(displayItem)
                    .withDisplayName(t("editor.crate.rewards.edit.title", "%position%", index + 1)[0])
                    .withLore(lore);
        }

        private List<String> extractLore(ItemStack item) {
            if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                return item.getItemMeta().getLore();
            } else return Lists.newArrayList();
        }

        @Override
        protected VirtualItem prepareAddItem() {
            // The add tile hides all item flags and shows a left-click "add reward" hint.
            return new VirtualItem()
                    .withItem(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.rewards.add.title")[0])
                    .withLore(ClickActionsFacade.applyActions(EditorCrateRepetitiveMilestonesLayout.this,
                            Arrays.asList(t("editor.crate.rewards.add.description")),
                            ClickAction.ADD(ClickAction.ClickType.LEFT, EditorCrateRepetitiveMilestonesLayout.this.label("reward"))))
                    .withFlag(ItemFlag.values())
                    .whenClick(context -> {
                        Player viewer = context.getViewer();
                        try {
                            // Errors while building or opening the add layout are reported to the
                            // viewer, and the inventory closes.
                            new EditorMilestoneAddRewardLayout(crateType, EditorCrateRepetitiveMilestonesLayout.this).open(viewer);
                        } catch (Exception e) {
                            viewer.sendMessage(t("error-processing", "%message%", e.getMessage()));
                            viewer.closeInventory();
                            e.printStackTrace();
                        }
                    });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, CrateMilestone milestone) {
            if (context.isLeftClick()) {
                new EditorMilestoneRewardLayout(crateType, MilestoneType.REPETITIVE, milestone, EditorCrateRepetitiveMilestonesLayout.this)
                        .open(context.getViewer());
            } else if (context.isRightClick()) {
                // The milestone is removed from the REPETITIVE list in the map, then the crate is
                // saved, and updateView redraws the grid from the supplier.
                MapUtil.removeElement(crateType.getMilestones(), MilestoneType.REPETITIVE, milestone);

                EditorCrateRepetitiveMilestonesLayout.this.save(context.getContainerView());

                context.getContainerView().updateView();
            }
        }

        @Override
        public List<ClickAction> getItemClickActions(CrateMilestone milestone) {
            // These actions only feed the lore hints; onItemClick decides by click side on its
            // own, so the two must be kept in step.
            return Lists.newArrayList(
                    ClickAction.EDIT(ClickAction.ClickType.LEFT, EditorCrateRepetitiveMilestonesLayout.this.label("reward")),
                    ClickAction.REMOVE(ClickAction.ClickType.RIGHT, EditorCrateRepetitiveMilestonesLayout.this.label("reward"))
            );
        }
    }

}
