/*
 * Offers two ways to add a milestone reward to a crate type: build a new one or copy an existing
 * registered reward. Both target layouts are constructed up front in the constructor. Each is
 * given this layout's parent rather than this layout, so finishing in either one leads back to the
 * milestone list, not to this chooser. A new milestone starts at ten openings above the highest
 * threshold for the current milestone type.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.ArrayList;

import org.bukkit.inventory.ItemFlag;

public class EditorMilestoneAddRewardLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;

    public EditorMilestoneAddRewardLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;

        // Highest existing threshold for the current type, or 0 if none, so the first new
        // milestone defaults to 10 and one after a 40 defaults to 50.
        int lastMilestone = crateType.getMilestones()
                .getOrDefault(crateType.getCurrentMilestone(), new ArrayList<>())
                .stream().mapToInt(CrateMilestone::getMilestone).max().orElse(0);

        // The button at (4, 2) opens the reward editor on an empty milestone built here. The
        // milestone is created when this chooser is constructed, not when the button is clicked,
        // and it is not put into the milestone map at this point.
        addComponent(new NavigableComponent(
                this,
                createData(4, 2,
                        ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.FIREWORK_STAR))
                                .addItemFlags(ItemFlag.values()),
                        Translatable.literal("&aCreate new reward"),
                        Translatable.literal(Lists.newArrayList(
                                ""
                        ))
                ),
                new EditorMilestoneRewardLayout(this.crateType, crateType.getCurrentMilestone(),
                        CrateMilestone.buildEmpty(lastMilestone + 10), getParent()))
                .setDisplayAction(ClickAction.CREATE(ClickAction.ClickType.LEFT, label("reward"))));

        // The button at (6, 2) opens the existing-reward list, which itself adds the copied
        // milestone and saves.
        addComponent(new NavigableComponent(
                this,
                createData(6, 2,
                        ItemBuilder.of(XMaterial.NETHERITE_UPGRADE_SMITHING_TEMPLATE.or(XMaterial.MAGMA_CREAM))
                                .addItemFlags(ItemFlag.values()),
                        Translatable.literal("&aUse existing reward"),
                        Translatable.literal(Lists.newArrayList(
                                ""
                        ))
                ),
                new EditorMilestoneAddExistingRewardLayout(this.crateType, getParent()))
                .setDisplayAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, label("reward"))));
    }

    /**
     * Returns the first registered reward whose identifier matches ignoring case, or null when
     * none matches.
     */
    private CrateReward getRewardByIdentifier(String identifier) {
        return crateType.getRegisteredRewards().stream().filter(r -> r.getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
    }

    public CrateType getCrateType() {
        return crateType;
    }
}
