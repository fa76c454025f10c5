/*
 * Models one crate reward: a display item, the items and commands given on a win, a chance
 * percentage, a win limit, restricted permissions and an alternative reward, with most fields
 * bound to configuration paths. The static builders create rewards whose identifiers come from a
 * shared counter. Reads of the display item go through getDisplayItem, which formats the stored
 * item's name once in place and hands out a copy; setDisplayItem clears the formatted flag so the
 * next read formats the new item.
 */
package com.norsavo.phoenixcrates.managers.crates.type.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CrateReward implements com.norsavo.phoenixcrates.internal.others.crate.CrateReward {

    /**
     * Shared barrier item for rewards that have no usable display item; its name and lore already
     * use section-sign colour codes.
     */
    public static ItemStack INVALID_REWARD = ItemBuilder.of(XMaterial.BARRIER)
            .setDisplayName("§cInvalid Reward").setLore("§7This reward is invalid, make", "§7sure to check if display item or", "§7content items are set.")
            .build();
    /**
     * Seeded with the time at class load and raised by one for each generated identifier.
     */
    public static long INCREMENT = System.currentTimeMillis();

    public static CrateReward buildEmpty() {
        // Each builder also runs the identifier field initializer, so one call uses two counter
        // values: with INCREMENT at 1000 the argument becomes "reward_1000", the initializer takes
        // 1001 and leaves 1002, and the constructor then overwrites the identifier with
        // "reward_1000". The AIR display item makes isValid return false.
        return new CrateReward(false, "reward_" + (INCREMENT++), new ItemStack(Material.AIR), new ArrayList<>(), 100, false,
                false, new ArrayList<>(), -1,  new ArrayList<>(),
                new CrateAlternativeReward(false, new ItemStack(Material.DIAMOND_PICKAXE),
                        "§aAlternative Item", false, false, new ArrayList<>()));
    }

    public static CrateReward buildDefault() {
        return new CrateReward(false, "reward_" + (INCREMENT++), ItemBuilder.of(Material.DIRT)
                .setDisplayName("§7Dirt").build(), Lists.newArrayList(new ItemStack(Material.DIRT)), 100,
                false, false, new ArrayList<>(), -1,  new ArrayList<>(),
                new CrateAlternativeReward(false, new ItemStack(Material.DIAMOND_PICKAXE),
                        "§aAlternative Item", false, false, new ArrayList<>()));
    }

    public static CrateReward buildDefault(ItemStack itemStack) {
        // One ItemStack instance serves as both the display item and the only win item, so
        // formatting the display name in place also renames the win item.
        return new CrateReward(false, "reward_" + (INCREMENT++), itemStack, Lists.newArrayList(itemStack),
                100, false, false, new ArrayList<>(), -1, new ArrayList<>(),
                new CrateAlternativeReward(false, new ItemStack(Material.DIAMOND_PICKAXE),
                        "§aAlternative Item", false, false, new ArrayList<>()));
    }

    protected boolean registered = true;

    @ConfigField
    protected String identifier = "reward_" + (INCREMENT++);

    @Setter(AccessLevel.NONE)
    @ConfigField(path = "display-item", legacyPaths = "item")
    protected ItemStack rawDisplayItem = ItemBuilder.of(XMaterial.DIAMOND_PICKAXE)
            .setDisplayName("§aReward Example").build();

    /**
     * Stays false until formatDisplayItem has rewritten the display name, which keeps the rewrite
     * from running on every read.
     */
    protected boolean displayItemFormatted;

    @ConfigField(legacyPaths = "items")
    protected List<ItemStack> winItems = new ArrayList<>();

    @ConfigField(legacyPaths = "commands")
    protected List<String> winCommands = new ArrayList<>();

    @ConfigField
    protected int winLimits = -1;

    @ConfigField
    protected double percentage = 100;

    @ConfigField
    protected boolean broadcast = false;

    @ConfigField(legacyPaths = "blacklist-permissions")
    protected List<String> restrictedPermissions = new ArrayList<>();

    @ConfigField(path = "alternative-reward")
    protected CrateAlternativeReward alternative = new CrateAlternativeReward();

    // The virtual flag is accepted but not stored.
    public CrateReward(boolean registered, String identifier, ItemStack rawDisplayItem, List<ItemStack> winItems,
            double percentage, boolean virtual, boolean broadcast, List<String> winCommands, int winLimits,
            List<String> restrictedPermissions, CrateAlternativeReward alternative) {
        this.registered = registered;
        this.identifier = identifier;
        this.rawDisplayItem = rawDisplayItem;
        this.winItems = winItems;
        this.percentage = percentage;
        this.broadcast = broadcast;
        this.winCommands = winCommands;
        this.winLimits = winLimits;
        this.restrictedPermissions = restrictedPermissions;
        this.alternative = alternative;
    }

    @Override
    public Optional<ItemStack> getDisplayItem() {
        // Returns empty for a null or AIR item, and checks this before formatting so
        // formatDisplayItem never gets null. Otherwise the stored item is formatted in place and a
        // clone is returned, so edits by callers do not reach it.
        return Optional.ofNullable(
                rawDisplayItem == null || rawDisplayItem.getType() == Material.AIR ? null : formatDisplayItem().clone()
        );
    }

    @Deprecated
    public ItemStack formatDisplayItem() {
        // Only the display name is converted from & to section signs, and lore is left unchanged.
        // This needs a non-null rawDisplayItem. Items with no meta or no name are returned
        // untouched, with the flag still false.
        if (!displayItemFormatted && rawDisplayItem.hasItemMeta() && rawDisplayItem.getItemMeta().hasDisplayName()) {
            ItemMeta meta = rawDisplayItem.getItemMeta();
            meta.setDisplayName(meta.getDisplayName().replace("&", "§"));
            rawDisplayItem.setItemMeta(meta);
            displayItemFormatted = true;
        }
        return rawDisplayItem;
    }

    public void setDisplayItem(ItemStack displayItem) {
        this.rawDisplayItem = displayItem;
        // Clearing the flag makes the next read format the new item's name.
        this.displayItemFormatted = false;
    }

    public void markRegistered() {
        registered = true;
    }

    public void unmarkRegistered() {
        registered = false;
    }

    public boolean isValid() {
        // A reward is valid exactly when its display item is set and not AIR, which is the same
        // test getDisplayItem uses.
        return isDisplayValid();
    }

    public boolean isDisplayValid() {
        return rawDisplayItem != null && rawDisplayItem.getType() != Material.AIR;
    }

    @Override
    public String toString() {
        return "CrateReward(registered=" + this.isRegistered() + ", identifier=" + this.getIdentifier() + ", rawDisplayItem=" + this.getRawDisplayItem() + ", displayItemFormatted=" + this.isDisplayItemFormatted() + ", winItems=" + this.getWinItems() + ", winCommands=" + this.getWinCommands() + ", winLimits=" + this.getWinLimits() + ", percentage=" + this.getPercentage() + ", broadcast=" + this.isBroadcast() + ", restrictedPermissions=" + this.getRestrictedPermissions() + ", alternative=" + this.getAlternative() + ")";
    }
}
