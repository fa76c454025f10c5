package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.crate.cost.CostEngineType;
import com.norsavo.phoenixcrates.api.crate.engine.EngineData;
import com.norsavo.phoenixcrates.api.crate.engine.EngineType;
import com.norsavo.phoenixcrates.api.crate.hologram.HologramProperties;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.ApiStatus;

/**
 * Represents the static configuration for a crate type.
 */
public interface CrateType {

    /**
     * Returns whether this crate type is enabled.
     */
    boolean isEnabled();

    /**
     * Unique identifier of this crate type.
     */
    String getIdentifier();

    /**
     * Internal display name used by the plugin.
     */
    String getDisplayName();

    /**
     * Returns the block type used when this crate is placed in the world.
     */
    CrateBlockType getBlockType();

    /**
     * Returns the engine type responsible for executing this crate.
     */
    EngineType getEngineType();

    /**
     * Returns the engine-specific configuration data for this crate type.
     */
    EngineData getEngineData();

    /**
     * Returns the money cost required to open this crate.
     */
    double getOpenMoneyCost();

    /**
     * Returns the cost provider type used for this crate.
     */
    default CostEngineType getCostEngineType() { throw new NotImplementedException(); }

    /**
     * Returns how many keys one opening of this crate takes.
     */
    default int getKeysPerOpening() { return 1; }

    /**
     * Returns the cooldown time in seconds between crate openings.
     */
    int getOpenCooldownSeconds();

    /**
     * Returns whether multiple openings of this crate type may occur simultaneously.
     */
    boolean isSimultaneousOpeningsEnabled();

    /**
     * Returns whether rewards may be previewed before opening.
     */
    boolean isPreviewItemEnabled();

    /**
     * Returns whether an explicit permission is required to open this crate.
     */
    boolean isPermissionRequired();

    /**
     * Returns the permission required to open this crate.
     */
    String getPermission();

    /**
     * Returns the configured hologram properties for this crate.
     */
    default HologramProperties getHologramProperties() { throw new NotImplementedException(); }

    /**
     * Returns the hologram text lines displayed for this crate.
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval
    default List<String> getHologramLines() {
        // Reads the legacy "lines" entry from the hologram properties, so this throws
        // NotImplementedException unless getHologramProperties is overridden.
        Object lines = getHologramProperties().get("lines");
        // A missing entry gives a new empty list, never null. The cast is unchecked: a non-list
        // value throws ClassCastException here, and wrong element types only fail when read as
        // strings.
        return lines == null ? new ArrayList<>() : (List<String>) lines;
    }

    /**
     * Returns the vertical offset applied to the hologram.
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval
    default double getHologramOffset() {
        // Delegates to the hologram properties, so it throws NotImplementedException unless
        // getHologramProperties is overridden.
        return getHologramProperties().getOffset();
    }

    /**
     * Returns the configured name of the rewards menu.
     */
    String getRewardsMenuName();

    /**
     * Returns the configured name of the reward selection menu.
     */
    String getSelectRewardMenuName();

    /**
     * Returns the broadcast message configuration for this crate.
     */
    List<String> getBroadcastMessage();

    /**
     * Returns whether a key is required to open this crate.
     */
    boolean isKeyRequired();

    /**
     * Returns the identifiers of keys linked to this crate.
     */
    Set<String> getLinkedKeysIds();

    /**
     * Returns the configured guaranteed reward type.
     */
    GuaranteedRewardType getGuaranteedRewardType();

    /**
     * Returns whether guaranteed rewards are disabled for this crate.
     */
    default boolean isGuaranteedRewardDisabled() {
        // Only DISABLED counts as disabled; a null guaranteed reward type returns false.
        return getGuaranteedRewardType() == GuaranteedRewardType.DISABLED;
    };

    /**
     * Returns all rewards registered for this crate type.
     */
    List<? extends Reward> getRegisteredRewards();

    /**
     * Returns rewards that are currently available for this crate.
     */
    List<? extends Reward> getAvailableRewards();

    /**
     * Resolves a reward by its identifier.
     *
     * @param identifier Identifier of the reward.
     * @return The matching reward.
     */
    Reward getRewardByIdentifier(String identifier);

    /**
     * Creates the default {@link ItemStack} representation of this crate.
     */
    default ItemStack createItemStack() { throw new NotImplementedException(); }
}
