/*
 * Builds an editor screen with two editable permission lists for one crate reward: the restricted
 * permissions at slot (4, 2) and the required permissions at slot (6, 2). Each list starts from
 * the reward's current values, writes edits straight back into the reward and saves the crate type
 * on every change. Closing the screen saves once more, so the final state is persisted even if no
 * change callback fired.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import lombok.Getter;

public class EditorCrateRewardRequirementsLayout extends EditorFacade.EditorLayout {

    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward reward;

    public EditorCrateRewardRequirementsLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-requirements"), parent);
        this.crateType = crateType;
        this.reward = reward;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is seeded with the reward's restricted permissions as they are when the view is
        // prepared, and each change replaces the whole list through the setter rather than adding
        // single entries.
        addComponent(view, new EditableStringList(SlotCompound.from(4, 2),
                createData(
                        XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER),
                        Translatable.key("editor.crate.reward.restricted-permissions.title"),
                        Translatable.key("editor.crate.reward.restricted-permissions.description")
                ),
                label("permission"),
                reward.getRestrictedPermissions()
        )
        .setOnValueChange(value -> {
            reward.setRestrictedPermissions(value);
            // The save follows the setter so the stored crate holds the new list, and it is given
            // the view that triggered the edit.
            EditorFacade.saveCrate(view, crateType, reward);
        })
        );

        addComponent(view, new EditableStringList(SlotCompound.from(6, 2),
                createData(
                        XMaterial.TRIPWIRE_HOOK,
                        Translatable.key("editor.crate.reward.requirements.required-permission.title"),
                        Translatable.key("editor.crate.reward.requirements.required-permission.description")
                ),
                label("permission"),
                reward.getRequiredPermissions()
        )
        .setOnValueChange(value -> {
            reward.setRequiredPermissions(value);
            // Same order as the list above: the reward is updated first, then the crate is saved.
            EditorFacade.saveCrate(view, crateType, reward);
        })
        );
    }

    @Override
    public void onClose(CloseViewContext context) {
        // The closing holder stands in for the view, so the same reward is saved again even when
        // every edit already triggered a save.
        EditorFacade.saveCrate(context.getHolder(), crateType, reward);
    }
}
