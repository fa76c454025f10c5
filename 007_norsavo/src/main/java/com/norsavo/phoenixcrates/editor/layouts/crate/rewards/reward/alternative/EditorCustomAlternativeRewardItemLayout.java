/*
 * Edits the item of a reward's alternative: the item itself at slot (3, 2), its custom display
 * name at (5, 2) and its lore lines at (7, 2). The alternative is fetched once from the parent
 * reward in the constructor. Each edit mutates it and then saves the crate through the parent
 * reward, and closing the screen triggers one more save.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import lombok.Getter;

public class EditorCustomAlternativeRewardItemLayout extends EditorFacade.EditorLayout {
    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward parentReward;
    @Getter
    private final CustomAlternativeReward reward;

    public EditorCustomAlternativeRewardItemLayout(CrateType crateType, CustomReward parentReward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.parentReward = parentReward;
        // Captured once, so every component below reads and writes this same object.
        this.reward = parentReward.getAlternative();
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The component starts from the alternative's current item as built by
        // Operations.safeBuild.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                createData(XMaterial.AIR,
                        Translatable.key("editor.crate.reward.alternative-item.title"),
                        Translatable.key("editor.crate.reward.alternative-item.description")
                ),
                Operations.safeBuild(reward.getItem())
        )
                .setOnValueChange(value -> {
                    // Replaces the stored item with one converted from the chosen stack; the name
                    // and lore components take their starting values from that stored item, so
                    // they show the new one when the view is next prepared.
                    reward.setItem(BaseItem.from(value));
                    EditorFacade.saveCrate(view, crateType, parentReward);
                })
        );

        // An empty name is shown as the default label, otherwise the value is shown with its
        // colour codes translated; the edit is locked while the alternative has no display item,
        // since the handler writes straight into getItem().
        addComponent(view, new EditableString(SlotCompound.from(5, 2),
                createData(XMaterial.PAPER,
                        Translatable.key("editor.crate.reward.display-item.name.title"),
                        Translatable.key("editor.crate.reward.display-item.name.description")
                ),
                label("display-name"),
                Operations.safeName(reward.getItem())
        )
                .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange(value -> {
                    reward.getItem().setCustomName(value);
                    EditorFacade.saveCrate(view, crateType, parentReward);
                })
                .setLocked(ctx -> reward.getDisplayItem() == null)
        );

        // Locked while the alternative has no item, because the change handler calls setCustomLore
        // on that item; the list starts from its current lore lines.
        addComponent(view, new EditableStringList(SlotCompound.from(7, 2),
                createData(ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.crate.reward.display-item.lore.title"),
                        Translatable.key("editor.crate.reward.display-item.lore.description")
                ),
                label("line"),
                Operations.safeLore(reward.getItem())
        )
                .setOnValueChange(value -> {
                    reward.getItem().setCustomLore(value);
                    EditorFacade.saveCrate(view, crateType, parentReward);
                })
                .setLocked(ctx -> reward.getItem() == null)
        );

    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves through the parent reward, with the closing holder as the view.
        EditorFacade.saveCrate(context.getHolder(), crateType, parentReward);
    }
}
