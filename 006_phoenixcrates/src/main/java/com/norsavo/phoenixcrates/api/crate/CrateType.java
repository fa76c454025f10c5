package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.crate.engine.EngineData;
import com.norsavo.phoenixcrates.api.crate.engine.EngineType;
import com.norsavo.phoenixcrates.api.crate.hologram.HologramProperties;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;

/**
 * A crate definition as read by the rest of the plugin. The hologram getters below all go through
 * getHologramProperties(), so an implementation that does not override it makes them throw as
 * well.
 */
public interface CrateType {
    boolean isEnabled();

    String getIdentifier();

    String getDisplayName();

    CrateBlockType getBlockType();

    EngineType getEngineType();

    EngineData getEngineData();

    double getOpenMoneyCost();

    int getOpenCooldownSeconds();

    boolean isSimultaneousOpeningsEnabled();

    boolean isPreviewItemEnabled();

    boolean isPermissionRequired();

    String getPermission();

    /**
     * Get the hologram properties of this crate.
     * <p>It contains all lines of the hologram, the offset to the hologram and more.</p>
     * @return The hologram properties of this crate.
     *
     * @throws NotImplementedException If this method is not implemented
     */
    default HologramProperties getHologramProperties() {
        // Default for implementations without hologram support; callers of the two deprecated
        // getters below get this exception too.
        throw new NotImplementedException();
    }

    /**
     * Gets the lines of the hologram.
     *
     * @return The lines of the hologram
     * @deprecated Scheduled for removal.<br>Use {@link #getHologramProperties()} instead
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval
    default List<String> getHologramLines() {
        // A missing "lines" entry gives a fresh empty list, so edits to that list are not stored
        // anywhere.
        Object lines = getHologramProperties().get("lines");
        return lines == null ? new ArrayList<>() : (List<String>) lines;
    }

    /**
     * Gets the vertical offset of the hologram.
     *
     * @return The vertical offset of the hologram
     *
     * @deprecated Scheduled for removal.<br>Use {@link #getHologramProperties()} instead
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval
    default double getHologramOffset() {
        return getHologramProperties().getOffset();
    }

    String getRewardsMenuName();

    String getSelectRewardMenuName();

    List<String> getBroadcastMessage();

    boolean isKeyRequired();

    Set<String> getLinkedKeysIds();

    GuaranteedRewardType getGuaranteedRewardType();

    default boolean isGuaranteedRewardDisabled() {
        // Only the DISABLED type counts as disabled; every other type, and a null type, returns
        // false.
        return getGuaranteedRewardType() == GuaranteedRewardType.DISABLED;
    }

    List<? extends Reward> getRegisteredRewards();

    List<? extends Reward> getAvailableRewards();

    Reward getRewardByIdentifier(String id);
}
