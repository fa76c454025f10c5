package com.norsavo.phoenixcrates.api.crate;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Settings of the alternative reward that CrateReward.getAlternative() returns. It has its own
 * item, name, broadcast flag and commands, and isEnabled can switch it off.
 */
public interface CrateAlternativeReward {

    /**
     * Gets if the alternative reward is enabled.
     *
     * @return Whether the alternative reward is enabled.
     */
    boolean isEnabled();

    /**
     * Gets the item stack of the alternative reward.
     *
     * @return The item stack of the alternative reward.
     */
    ItemStack getItemStack();

    /**
     * Gets the display name of the alternative reward.
     *
     * @return The display name of the alternative reward.
     */
    String getDisplayName();

    /**
     * Gets whether an alternative reward should be directly given to the player.
     *
     * @return Whether the alternative reward should be directly given to the player.
     */
    boolean isVirtual();

    /**
     * Gets if the alternative reward is broadcasted.
     *
     * @return Whether the alternative reward is broadcasted.
     */
    boolean isBroadcast();

    /**
     * Gets the commands of the alternative reward.
     *
     * @return The commands of the alternative reward.
     */
    List<String> getCommands();

}
