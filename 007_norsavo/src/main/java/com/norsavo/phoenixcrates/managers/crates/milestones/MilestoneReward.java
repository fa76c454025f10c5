/*
 * Provides the reward granted at a milestone and exposes it through the crate reward interface so
 * it can be handled like any other crate reward. The display item has legacy '&' colour codes
 * converted on first access, and a flag records that so the conversion is not repeated. The
 * chance, win limit, permissions and alternative are fixed values rather than configured ones.
 */
package com.norsavo.phoenixcrates.managers.crates.milestones;

import com.norsavo.phoenixcrates.internal.others.crate.CrateAlternativeReward;
import com.norsavo.phoenixcrates.internal.others.crate.CrateReward;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MilestoneReward implements CrateReward {
    @ConfigField
    protected String identifier = "milestone_" + com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward.INCREMENT++;

    @ConfigField(path = "display-item", legacyPaths = "item")
    protected ItemStack rawDisplayItem = ItemBuilder.of(XMaterial.DIAMOND_PICKAXE).setDisplayName("§aReward Example").build();
    /**
     * Not a config field; it is false after construction or setDisplayItem and true once
     * formatDisplayItem has rewritten the name.
     */
    protected boolean displayItemFormatted;

    @ConfigField(legacyPaths = "items")
    protected List<ItemStack> winItems = new ArrayList<>();

    @ConfigField(legacyPaths = "commands")
    protected List<String> winCommands = new ArrayList<>();

    @ConfigField
    protected boolean broadcast = false;

    public void buildReward() {
    }

    public MilestoneReward(String identifier, ItemStack rawDisplayItem, List<ItemStack> winItems, List<String> winCommands, boolean broadcast) {
        this.identifier = identifier;
        this.rawDisplayItem = rawDisplayItem;
        this.winItems = winItems;
        this.winCommands = winCommands;
        this.broadcast = broadcast;
    }
    
    @Override
    public Optional<ItemStack> getDisplayItem() {
        // Returns empty for a null or AIR item; otherwise it formats the stored item and hands out
        // a clone, so callers cannot change the stored stack.
        return Optional.ofNullable(rawDisplayItem != null && rawDisplayItem.getType() != Material.AIR ? formatDisplayItem().clone() : null);
    }
    
    /**
     * Rewrites '&' to '§' in the display name in place on rawDisplayItem, e.g. "&aGem" becomes
     * "§aGem". The flag is set only when a name was present, so an item without a name is checked
     * again on every call. Callers must ensure rawDisplayItem is non-null, since it is
     * dereferenced directly.
     */
    @Deprecated
    public ItemStack formatDisplayItem() {
        // Legacy color codes replacing
        if (!displayItemFormatted
                && rawDisplayItem.hasItemMeta()
                && rawDisplayItem.getItemMeta().hasDisplayName()) {
            ItemMeta meta = rawDisplayItem.getItemMeta();
            meta.setDisplayName(meta.getDisplayName().replace("&", "§"));
            
            rawDisplayItem.setItemMeta(meta);
            displayItemFormatted = true;
        }
        
        return rawDisplayItem;
    }
    
    public void setDisplayItem(ItemStack displayItem) {
        this.rawDisplayItem = displayItem;
        // Clears the flag so the new item's name gets its colour codes converted on next access.
        this.displayItemFormatted = false;
    }

    @Override
    public int getWinLimits() {
        // A fixed -1 is returned for every milestone reward.
        return -1;
    }

    @Override
    public double getPercentage() {
        // Always reported as 100, so the reward is never left to chance.
        return 100;
    }

    @Override
    public List<String> getRestrictedPermissions() {
        // A new empty list each call, so changes to it are not kept.
        return new ArrayList<>();
    }

    @Override
    public CrateAlternativeReward getAlternative() {
        // Builds a new alternative on each call from false flags, an AIR item, an empty string and
        // an empty list.
        return new com.norsavo.phoenixcrates.managers.crates.type.reward.CrateAlternativeReward(false, new ItemStack(Material.AIR), "", false, false, new ArrayList<>());
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    public ItemStack getRawDisplayItem() {
        return this.rawDisplayItem;
    }

    public boolean isDisplayItemFormatted() {
        return this.displayItemFormatted;
    }

    @Override
    public List<ItemStack> getWinItems() {
        return this.winItems;
    }

    @Override
    public List<String> getWinCommands() {
        return this.winCommands;
    }

    @Override
    public boolean isBroadcast() {
        return this.broadcast;
    }

    public MilestoneReward() {
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }
}
