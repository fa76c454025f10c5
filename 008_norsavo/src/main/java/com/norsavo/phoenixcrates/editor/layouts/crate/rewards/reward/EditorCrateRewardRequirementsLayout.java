/*
 * Lets the viewer edit a reward's two permission lists, restricted and required, through two
 * string-list components in row 2 of the container. Each component starts from the list the reward
 * holds now. Each change writes the new list back to the reward and then saves the crate type
 * through EditorFacade.saveCrate. Closing the view saves once more, so the stored crate matches
 * the reward even if no change callback fired.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class EditorCrateRewardRequirementsLayout extends EditorFacade.EditorLayout {

    /**
     * Crate type that owns the reward; it is what EditorFacade.saveCrate persists after every
     * edit.
     */
    private final CrateType crateType;
    /**
     * Reward whose permission lists are edited in place; the components call its setters directly
     * rather than working on a copy.
     */
    private final CustomReward reward;

    public EditorCrateRewardRequirementsLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        // The title is a translation key resolved by the base layout, and parent is the layout the
        // view returns to.
        super(Translatable.key("editor.titles.crate.reward-requirements"), parent);
        this.crateType = crateType;
        this.reward = reward;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Requirements
        this.addComponent(view, new EditableStringList(SlotCompound.from(4, 2),
                createData(
                        Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER),
                        Translatable.key("editor.crate.reward.restricted-permissions.title"),
                        Translatable.key("editor.crate.reward.restricted-permissions.description")
                ),
                label("permission"),
                reward.getRestrictedPermissions()
        ).setOnValueChange(value -> {
            // The setter runs before the save so that the saved crate already holds the new list.
            reward.setRestrictedPermissions(value);
            EditorFacade.saveCrate(view, crateType, reward);
        }));

        this.addComponent(view, new EditableStringList(SlotCompound.from(6, 2),
                createData(
                        Material.TRIPWIRE_HOOK,
                        Translatable.key("editor.crate.reward.requirements.required-permission.title"),
                        Translatable.key("editor.crate.reward.requirements.required-permission.description")
                ),
                label("permission"),
                reward.getRequiredPermissions()
        ).setOnValueChange(value -> {
            // Same order as the restricted list: update the reward first, then save, or the save
            // would store the old required permissions.
            reward.setRequiredPermissions(value);
            EditorFacade.saveCrate(view, crateType, reward);
        }));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves on close as well, using the holder from the close context in place of a view.
        EditorFacade.saveCrate(context.getHolder(), this.crateType, this.reward);
    }
}
