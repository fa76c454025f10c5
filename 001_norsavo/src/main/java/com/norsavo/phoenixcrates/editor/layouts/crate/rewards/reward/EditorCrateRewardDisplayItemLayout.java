/*
 * Edits the item a crate reward shows: the item itself, its display name and its lore, each in its
 * own editable slot. The name and lore editors rebuild the display item from the raw one and save
 * at once. They stay locked while no display item is set, that is, while the raw item is air.
 * Changing the item does not save by itself; onClose() persists it, and every save first registers
 * the reward on its crate type if that has not happened yet.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardDisplayItemLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;


    public EditorCrateRewardDisplayItemLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);

        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // This slot starts from the current display item, or from air when none is set.
        addComponent(view, new EditableItem(
                SlotCompound.from(3, 2),
                createData(XMaterial.AIR, Translatable.key("editor.crate.reward.display-item.title") , Translatable.key("editor.crate.reward.display-item.description")),
                (ItemStack) reward.getDisplayItem().orElse(XMaterial.AIR.parseItem()))
                .setOnValueChange(value -> {
                    // The crate type's rewards cache is cleared before the display item changes,
                    // and the new item is stored as a clone, so later edits to the value do not
                    // reach the reward.
                    crateType.invalidateRewardsCache();
                    reward.setDisplayItem(value.clone());
                    // A reward that has no items yet gets a clone of its display item as its first
                    // item.
                    if(reward.getItems().isEmpty()) {
                        reward.getItems().add(value.clone());
                    }
                }));

        addComponent(view, new EditableString(
                SlotCompound.from(5, 2),
                createData(XMaterial.PAPER, Translatable.key("editor.crate.reward.display-item.name.title") , Translatable.key("editor.crate.reward.display-item.name.description")),
                label("display-name"),
                reward.getRawDisplayItem().getType() == Material.AIR ? "Not Set" : ItemBuilder.of(reward.getRawDisplayItem()).getDisplayName())
                .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange(value -> {
                    // Color codes are translated before the name is stored, and the rest of the
                    // raw item is kept, because only its name is replaced.
                    reward.setDisplayItem(ItemBuilder.of(reward.getRawDisplayItem()).setDisplayName(Utilities.getNMSFactory().translateColorCodes(value)).build());
                    save(view);
                })
                .setLocked(ctx -> reward.getRawDisplayItem().getType() == Material.AIR));

        addComponent(view, new EditableStringList(
                SlotCompound.from(7, 2),
                createData(ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(ItemFlag.values()), Translatable.key("editor.crate.reward.display-item.lore.title") , Translatable.key("editor.crate.reward.display-item.lore.description")),
                label("line"),
                reward.getRawDisplayItem().getType() == Material.AIR ? Lists.newArrayList() : ItemBuilder.of(reward.getRawDisplayItem()).getLore())
                .setOnValueChange(value -> {
                    // Each lore line has its color codes translated on its own, and the finished
                    // list replaces the item's whole lore.
                    List<String> rawLore = value.stream().map(line -> Utilities.getNMSFactory().translateColorCodes(line)).collect(Collectors.toList());
                    reward.setDisplayItem(ItemBuilder.of(reward.getRawDisplayItem()).setLore(rawLore).build());
                    save(view);
                })
                .setLocked(ctx -> reward.getRawDisplayItem().getType() == Material.AIR));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Closing always saves, and this is the only place where a change made in the display item
        // slot is saved.
        save(context.getHolder());
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            // The reward is added to its crate type first, so the save below writes it out with
            // the crate.
            if (!reward.isRegistered()) {
                crateType.addReward(reward);
            }
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    public CrateType getCrateType() {
        return crateType;
    }

    public CrateReward getReward() {
        return reward;
    }
}
