/*
 * An editor for the item given by a reward's alternative outcome and for that item's display name
 * and lore. Three components in row 2 read their starting values from the alternative's item
 * stack. Each change writes a rebuilt or cloned stack back onto the alternative. Name and lore
 * edits save at once; swapping the item itself is saved when the view closes. Saving registers the
 * reward with its crate type if needed, and then saves the crate type or registers it when it is
 * new.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorCrateAlternativeRewardItemLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardItemLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The stored value is a clone, so the reward keeps its own stack rather than sharing the
        // component's instance.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                        createData(XMaterial.AIR,
                                Translatable.key("editor.crate.reward.alternative-item.title"),
                                Translatable.key("editor.crate.reward.alternative-item.description")),
                        this.reward.getAlternative().getItemStack())
                .setOnValueChange(value -> this.reward.getAlternative().setItemStack(value.clone())));


        // When the alternative item is air, the field starts with "Not Set". An empty value is
        // shown as the default label, and other values are shown with colour codes translated.
        // Editing is locked while the reward's raw display item is air.
        addComponent(view, new EditableString(SlotCompound.from(5, 2),
                        createData(XMaterial.PAPER,
                                Translatable.key("editor.crate.reward.display-item.name.title"),
                                Translatable.key("editor.crate.reward.display-item.name.description")),
                        this.label("display-name"),
                        this.reward.getAlternative().getItemStack().getType() == Material.AIR ? "Not Set" : ItemBuilder.of(this.reward.getAlternative().getItemStack()).getDisplayName())
                .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange(value -> {
                    // Each "&" in the new name becomes "§" before the item stack is rebuilt with
                    // it.
                    this.reward.getAlternative().setItemStack(ItemBuilder.of(this.reward.getAlternative().getItemStack())
                            .setDisplayName(value.replace("&", "§"))
                            .build());
                    this.save(view);
                })
                .setLocked(ctx -> this.reward.getRawDisplayItem().getType() == Material.AIR));

        // Lore starts empty when the alternative item is air, and editing is locked in that state.
        addComponent(view, new EditableStringList(SlotCompound.from(7, 2),
                        createData(ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(ItemFlag.values()),
                                Translatable.key("editor.crate.reward.display-item.lore.title"),
                                Translatable.key("editor.crate.reward.display-item.lore.description")),
                        this.label("line"),
                        this.reward.getAlternative().getItemStack().getType() == Material.AIR ? Lists.newArrayList() : ItemBuilder.of(this.reward.getAlternative().getItemStack()).getLore())
                .setOnValueChange(value -> {
                    // Every line has its "&" colour codes translated before the lore is replaced
                    // as a whole.
                    List<String> rawLore = value.stream()
                            .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                            .collect(Collectors.toList());
                    this.reward.getAlternative().setItemStack(ItemBuilder.of(this.reward.getAlternative().getItemStack())
                            .setLore(rawLore)
                            .build());

                    this.save(view);
                }).setLocked(ctx -> this.reward.getAlternative().getItemStack().getType() == Material.AIR));
    }

    /**
     * Closing the view always saves, which covers item swaps that do not save on their own.
     */
    @Override
    public void onClose(CloseViewContext context) {
        this.save(context.getHolder());
    }

    /**
     * Adds the reward to its crate type first when it is not registered, so the saved crate type
     * contains it. If an exception is thrown, it is reported to the player and their inventory is
     * closed.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();

        try {
            if (!this.reward.isRegistered()) {
                crateType.addReward(this.reward);
            }

            CratesManager manager = Crates.getCratesManager();
            // A crate type that is already registered is only saved; a new one is registered with
            // the flag true.
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }

        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateReward getReward() {
        return this.reward;
    }
}
