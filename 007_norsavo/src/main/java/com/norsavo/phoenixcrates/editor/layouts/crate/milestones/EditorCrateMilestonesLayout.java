/*
 * A menu chooses how a crate type's milestones work. It has two entries, sequential and
 * repetitive. Clicking one sets that mode as the crate's current milestone type, persists the
 * crate and opens the matching sub-layout. Both sub-layouts are built once in the constructor with
 * this layout's parent as their parent, so their back navigation skips this menu. save registers
 * the crate type if it is not registered and otherwise saves it. On failure it reports the error
 * and closes the inventory.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;

import org.bukkit.entity.Player;

public class EditorCrateMilestonesLayout extends EditorFacade.EditorLayout {

    /**
     * Shared with both sub-layouts; the mode chosen here is written onto it.
     */
    private final CrateType crateType;

    public EditorCrateMilestonesLayout(CrateType crateType, CustomLayout parent) {
        super(Translatable.literal("Editor > ... > Milestones"), parent);

        this.crateType = crateType;

        // The XSeries material falls back to an iron ingot where the trial key material is not
        // available; the entry sits at column 4, row 2.
        addComponent(new NavigableComponent(this, createData(
                4, 2,
                XMaterial.TRIAL_KEY.or(XMaterial.IRON_INGOT),
                Translatable.literal("&aSequential Milestones"),
                Translatable.literal(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to set and configure sequential milestones.",
                        "",
                        "&fWhat are Sequential Milestones?",
                        "&7A reward system where each milestone must be",
                        "&7completed in order before progressing to the next."
                ))
        ), new EditorCrateSequentialMilestonesLayout(this.crateType, getParent()))
                .setClickAction(ClickAction.NAVIGATE, (component, context) -> {
                    // The mode is set before saving so the persisted crate carries it; save does
                    // not stop navigation, so the target still opens after a failed save.
                    this.crateType.setCurrentMilestone(MilestoneType.SEQUENTIAL);
                    save(context.getContainerView());
                    component.getLayoutTarget().open(context.getViewer());
                })
        );

        // Repetitive entry at column 6, with a gold ingot fallback for the ominous trial key.
        addComponent(new NavigableComponent(this, createData(
                6, 2,
                XMaterial.OMINOUS_TRIAL_KEY.or(XMaterial.GOLD_INGOT),
                Translatable.literal("&aRepetitive Milestones"),
                Translatable.literal(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to set and configure repetitive milestones.",
                        "",
                        "&fWhat are Repetitive Milestones?",
                        "&7A reward system where milestones repeat in a",
                        "&7loop, cycling through rewards continuously."
                ))
        ), new EditorCrateRepetitiveMilestonesLayout(this.crateType, getParent()))
                .setClickAction(ClickAction.NAVIGATE, (component, context) -> {
                    this.crateType.setCurrentMilestone(MilestoneType.REPETITIVE);
                    save(context.getContainerView());
                    component.getLayoutTarget().open(context.getViewer());
                })
        );
    }

    /**
     * Registers the crate type on first save and saves it afterwards; any exception is reported to
     * the viewer by message, the inventory closes and the stack trace is printed.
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
