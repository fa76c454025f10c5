/*
 * Builds the editor screen for a reward's display item: an item slot that replaces it, a name
 * field, a lore list, a button into the advanced properties layout, and a filler pane. Each edit
 * writes into the CustomReward and then calls EditorFacade.saveCrate with the view, crate type and
 * reward. The name and lore fields read and write the display item itself, so they stay locked
 * while it is null. Replacing the display item also clears the crate's rewards cache and, on a
 * reward with no win items yet, adds the new item as its first win item.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
public class EditorCrateRewardDisplayItemLayout extends EditorFacade.EditorLayout {
    /**
     * Crate that owns the reward; every save goes through it, and its rewards cache is cleared
     * when the display item changes.
     */
    private final CrateType crateType;
    private final CustomReward reward;

    /**
     * Stores the crate and reward that every component below reads and writes; the title key and
     * the parent go to EditorLayout.
     */
    public EditorCrateRewardDisplayItemLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    /**
     * The item editor starts from the built display item, or from an AIR stack when the reward has
     * none.
     */
    @Override
    public void onPrepare(final ContainerView view) {
        // Edit Display Item
        addComponent(view, new EditableItem(SlotCompound.from(5, 2),
                createData(Material.AIR, Translatable.key("editor.crate.reward.display-item.title"), Translatable.key("editor.crate.reward.display-item.description")),
                Operations.o(reward.getDisplayItem()).map(Item::build).orElse(new ItemStack(Material.AIR))
         ).setOnValueChange(value -> {
            // The crate's cached rewards are cleared because the display item changed.
            crateType.invalidateRewardsCache();
            reward.setDisplayItem(BaseItem.from(value));
             // A reward with no win items gets the new display item as its only win item, so
             // setting a display on a fresh reward also gives it something to hand out.
             if (reward.getWinItems().isEmpty()) {
                 reward.getWinItems().add(BaseItem.from(value));
             }
            // Each change is saved as soon as it is made.
            EditorFacade.saveCrate(view, crateType, reward);
        }));

        // Edit Name
        addComponent(view, new EditableString(SlotCompound.from(2, 2),
                createData(Material.PAPER,
                        Translatable.key("editor.crate.reward.display-item.name.title"),
                        Translatable.key("editor.crate.reward.display-item.name.description")
                ),
                label("display-name"), Optional.ofNullable(reward.getDisplayItem()).map(BaseItem::getCustomName).orElse("")
                ).setFormatter(value -> value.isEmpty()
                                ? Translatable.key("labels.default")
                                : Translatable.literal(Operations.safeName(reward.getDisplayItem()))
                ).setOnValueChange(value-> {
                    // getDisplayItem() is read when the change fires, not when the screen was
                    // built, so it renames the current item; it cannot be null here because
                    // setLocked blocks editing in that case. The formatter shows "labels.default"
                    // for an empty value, and otherwise the display item's safe name rather than
                    // the raw text.
                    reward.getDisplayItem().setCustomName(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                }).setLocked(ctx -> reward.getDisplayItem() == null) // Necessary to avoid issues with null display item.
        );

        // Edit Lore
        addComponent(view, new EditableStringList(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(
                                Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)
                        ).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.crate.reward.display-item.lore.title"),
                        Translatable.key("editor.crate.reward.display-item.lore.description")),
                label("line"),  Optional.ofNullable(reward.getDisplayItem()).map(BaseItem::getCustomLore).orElseGet(ArrayList::new))
                .setFormatter(value -> value.isEmpty()
                        ? Translatable.key("labels.default")
                        :  Translatable.literal(Operations.safeLore(reward.getDisplayItem()))
                ).setOnValueChange(value -> {
                    // Same pattern as the name field: the lore goes onto the current display item,
                    // and the formatter shows Operations.safeLore of that item unless the list is
                    // empty.
                    reward.getDisplayItem().setCustomLore(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                }).setLocked(ctx -> reward.getDisplayItem() == null) // Necessary to avoid issues with null display item.
        );

        // Item Properties (navigates to sub-layout)
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2),
                createData(Material.COMPARATOR, Translatable.literal("Item Properties"),
                        Translatable.literal("Edit RGB, item flags, banner patterns,", "enchantments, model data, potion effects,", "armor trim, tooltip style, and more.")),
                new EditorCrateRewardDisplayItemAdvancedLayout(crateType, reward, this)));

        // Slot (8, 2) is filled with a gray pane with an empty name and lore.
        addComponent(view, createComponent(SlotCompound.from(8, 2),
                createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))
        ));
    }
}
