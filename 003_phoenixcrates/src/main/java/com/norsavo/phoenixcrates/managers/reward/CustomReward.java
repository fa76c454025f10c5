/*
 * Defines a configurable crate reward: a display item, win items, win commands, a chance
 * percentage, limits, restricted permissions and a nested fallback reward, each bound to a config
 * key, some also to older legacy keys. New rewards get a default identifier from a shared counter.
 * Validity depends only on the display item, which getDisplayItem reports as null when it is
 * missing or air. clone produces a deep copy for editing without touching the registered reward.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@FieldDefaults(level = AccessLevel.PROTECTED)
@ToString
@Setter
public class CustomReward implements Reward, Cloneable {

    /**
     * Seeded with the current time and advanced by the identifier initializer below. Field
     * initializers run in every constructor, including both all-argument ones and therefore clone,
     * so each construction uses up one value even when the identifier is then overwritten.
     */
    public static long ID_COUNTER = System.currentTimeMillis();
    /**
     * Barrier item with an explanatory lore, shared by all rewards as a placeholder for an invalid
     * reward.
     */
    public static ItemStack INVALID_REWARD = ItemBuilder.of(XMaterial.BARRIER)
            .setDisplayName("§cInvalid Reward")
            .setLore("§7This reward is invalid, make", "§7sure to check if display item or", "§7content items are set.")
            .build();

    boolean registered = true;
    @ConfigField
    String identifier = "reward_" + ID_COUNTER++;
    @ConfigField(path = "display-item", legacyPaths = "item")
    BaseItem displayItem = BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aReward Example");
    @ConfigField(legacyPaths = "items")
    List<Item> winItems = new ArrayList<>();
    @ConfigField(legacyPaths = "commands")
    List<String> winCommands = new ArrayList<>();
    @ConfigField
    boolean broadcast = false;
    /**
     * Defaults to 100, the full value of the chance.
     */
    @ConfigField
    double percentage = 100;
    @ConfigField
    int winLimits = -1;
    @ConfigField
    int guaranteedWin = -1;
    @ConfigField(legacyPaths = "blacklist-permissions")
    List<String> restrictedPermissions = new ArrayList<>();
    @ConfigField(path = "alternative-reward")
    CustomAlternativeReward alternative = new CustomAlternativeReward();

    // Same as the all-args constructor, but with percentage and broadcast before the commands
    public CustomReward(boolean registered, String identifier, BaseItem displayItem, List<Item> winItems,
            double percentage, boolean broadcast, List<String> winCommands, int winLimits, int guaranteedWin,
            List<String> restrictedPermissions, CustomAlternativeReward alternative) {
        this.registered = registered;
        this.identifier = identifier;
        this.displayItem = displayItem;
        this.winItems = winItems;
        this.percentage = percentage;
        this.broadcast = broadcast;
        this.winCommands = winCommands;
        this.winLimits = winLimits;
        this.guaranteedWin = guaranteedWin;
        this.restrictedPermissions = restrictedPermissions;
        this.alternative = alternative;
    }
    
    @Nullable
    @Override
    public BaseItem getDisplayItem() {
        // Air is treated the same as a missing item, matching isDisplayValid.
        if(displayItem == null || displayItem.getType() == Material.AIR) {
            return null;
        }
        
        return displayItem;
    }

    @Override
    public int getRequiredKeys() {
        // Fixed at one key for every reward of this class.
        return 1;
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    /**
     * Validity is decided only by the display item; empty win items or commands do not make a
     * reward invalid.
     */
    public boolean isValid() {
        return isDisplayValid();
    }

    public boolean isDisplayValid() {
        return displayItem != null && displayItem.getType() != Material.AIR;
    }
    
    @Override
    public CustomReward clone() {
        // Win items are cloned one by one, the string lists are copied and the fallback is cloned,
        // so no mutable list or item is shared with the source. The clone keeps the source
        // identifier and registration state.
        return new CustomReward(
                registered,
                identifier,
                displayItem.clone(),
                winItems.stream().map(Item::clone).collect(Collectors.toList()),
                percentage,
                broadcast,
                new ArrayList<>(winCommands),
                winLimits,
                guaranteedWin,
                new ArrayList<>(restrictedPermissions),
                alternative.clone()
        );
    }
}
