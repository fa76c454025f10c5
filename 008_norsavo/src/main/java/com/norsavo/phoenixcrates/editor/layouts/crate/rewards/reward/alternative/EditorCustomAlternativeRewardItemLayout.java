/*
 * Edits the item of a reward's alternative: the item itself, its custom name and its lore lore
 * lines, laid out at row 2, slots 3, 5 and 7. The alternative is taken from the parent reward when
 * the layout is built. Each change mutates that alternative and then saves the crate type, passing
 * the parent reward to EditorFacade.saveCrate. Closing the view triggers the same save.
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
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class EditorCustomAlternativeRewardItemLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CustomReward parentReward;
    /**
     * Alternative reward read from parentReward once in the constructor. If the parent later gets
     * a different alternative object, this layout keeps editing the old one.
     */
    private final CustomAlternativeReward reward;

    public EditorCustomAlternativeRewardItemLayout(CrateType crateType, CustomReward parentReward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.parentReward = parentReward;
        this.reward = this.parentReward.getAlternative();
    }

    /**
     * The name and lore components read and write getItem() directly. They are locked by the
     * checks below for when no item or display item is present.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Item
        this.addComponent(view, new EditableItem(
                SlotCompound.from(3, 2),
                createData(
                        Material.AIR,
                        Translatable.key("editor.crate.reward.alternative-item.title"),
                        Translatable.key("editor.crate.reward.alternative-item.description")
                ),
                Operations.safeBuild(this.reward.getItem())
        ).setOnValueChange(value -> {
            // The edited stack is wrapped with BaseItem.from and replaces the stored item as a
            // whole.
            this.reward.setItem(BaseItem.from(value));
            // The save goes through the parent reward, since the alternative is stored as part of
            // it.
            EditorFacade.saveCrate(view, this.crateType, this.parentReward);
        }));

        // Display name
        this.addComponent(view, new EditableString(SlotCompound.from(5, 2),
                createData(
                        Material.PAPER,
                        Translatable.key("editor.crate.reward.display-item.name.title"),
                        Translatable.key("editor.crate.reward.display-item.name.description")
                ),
                label("display-name"),
                Operations.safeName(this.reward.getItem())
        ).setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value))).setOnValueChange(value -> {
            this.reward.getItem().setCustomName(value);
            EditorFacade.saveCrate(view, this.crateType, this.parentReward);
        }).setLocked(ctx -> this.reward.getDisplayItem() == null));

        this.addComponent(view, new EditableStringList(SlotCompound.from(7, 2),
                createData(
                        ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.crate.reward.display-item.lore.title"),
                        Translatable.key("editor.crate.reward.display-item.lore.description")
                ),
                label("line"),
                Operations.safeLore(this.reward.getItem())
        ).setOnValueChange(value -> {
            // Stores the new lore lines on the current item object, followed by the same save
            // through the parent reward.
            this.reward.getItem().setCustomLore(value);
            EditorFacade.saveCrate(view, this.crateType, this.parentReward);
        }).setLocked(ctx -> this.reward.getItem() == null));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves again on close, using the holder from the close context.
        EditorFacade.saveCrate(context.getHolder(), this.crateType, this.parentReward);
    }
}
