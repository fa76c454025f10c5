/*
 * Edits a milestone reward's display item through three components in row 2: the item itself, its
 * display name and its lore. The name and lore editors read from the raw display item and rebuild
 * it, and both stay locked while that item is AIR, so the item has to be set first. Name and lore
 * changes save the crate type at once, while an item change only updates the reward in memory and
 * is written when the view closes through onClose.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorMilestoneRewardDisplayItemLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;
    private final CrateMilestone milestone;

    public EditorMilestoneRewardDisplayItemLayout(CrateType crateType, CrateMilestone milestone, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.milestone = milestone;
        // The getter falls back to an AIR item when the reward has no display item, so the
        // component never receives an empty Optional.
        this.addComponent(new EditableItem(this, this.createData(3, 2, XMaterial.AIR, Translatable.key("editor.crate.reward.display-item.title"), Translatable.key("editor.crate.reward.display-item.description")), () -> (ItemStack)this.milestone.getReward().getDisplayItem().orElse(XMaterial.AIR.parseItem())).setOnValueChange((c, newValue) -> {
            // The rewards cache is invalidated before a copy of the new item is stored; if the
            // reward has no win items yet, a second copy becomes its first item.
            this.crateType.invalidateRewardsCache();
            this.milestone.getReward().setDisplayItem(newValue.clone());
            if (this.milestone.getReward().getItems().isEmpty()) {
                this.milestone.getReward().getItems().add(newValue.clone());
            }

        }));
        // Shows 'Not Set' while the raw display item is AIR; the formatter shows the default label
        // for an empty name and otherwise the name with its color codes translated.
        this.addComponent((new EditableString(this, this.createData(5, 2, XMaterial.PAPER, Translatable.key("editor.crate.reward.display-item.name.title"), Translatable.key("editor.crate.reward.display-item.name.description")), this.label("display-name"), () -> this.milestone.getReward().getRawDisplayItem().getType() == Material.AIR ? "Not Set" : ItemBuilder.of(this.milestone.getReward().getRawDisplayItem()).getDisplayName())).setFormatter((value) -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value))).setOnValueChange((c, value) -> {
            // Every '&' becomes '§' here, so 'R&D' is stored as 'R§D', whereas the lore editor
            // translates '&' only where a color code follows it.
            this.milestone.getReward().setDisplayItem(ItemBuilder.of(this.milestone.getReward().getRawDisplayItem()).setDisplayName(value.replace("&", "§")).build());
            this.save(c);
        }).setLocked((context) -> this.milestone.getReward().getRawDisplayItem().getType() == Material.AIR));
        // The icon is a globe banner pattern, or paper when that material isn't available, with
        // all item flags hidden; the lore starts as an empty list while the display item is AIR.
        this.addComponent((new EditableStringList(this, this.createData(7, 2, ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(ItemFlag.values()), Translatable.key("editor.crate.reward.display-item.lore.title"), Translatable.key("editor.crate.reward.display-item.lore.description")), this.label("line"), () -> this.milestone.getReward().getRawDisplayItem().getType() == Material.AIR ? Lists.newArrayList() : ItemBuilder.of(this.milestone.getReward().getRawDisplayItem()).getLore())).setOnValueChange((c, value) -> {
            // Each line goes through ChatColor.translateAlternateColorCodes, so '&aHello' becomes
            // '§aHello'.
            List<String> rawLore = value.stream().map((str) -> ChatColor.translateAlternateColorCodes('&', str)).collect(Collectors.toList());
            this.milestone.getReward().setDisplayItem(ItemBuilder.of(this.milestone.getReward().getRawDisplayItem()).setLore(rawLore).build());
            this.save(c);
        }).setLocked((context) -> this.milestone.getReward().getRawDisplayItem().getType() == Material.AIR));
    }

    /**
     * Closing is the only point that persists a display item change, because the item component's
     * handler does not call save.
     */
    public void onClose(CloseViewContext context) {
        this.save(context.getHolder());
    }

    /**
     * Writes the crate type if it is already registered and otherwise registers it; on failure the
     * player sees the error message and the inventory is closed. It neither refreshes nor reopens
     * the view.
     */
    private void save(ContainerView c) {
        Player player = c.getViewer();

        try {
            CratesManager manager = this.getPlugin().getCratesManager();
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }
        } catch (Exception e) {
            player.sendMessage(this.t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }

    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateMilestone getMilestone() {
        return this.milestone;
    }
}
