package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.hologram.Hologram;
import com.norsavo.phoenixcrates.api.session.OpeningContext;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A crate of a given type placed at a location.
 */
public interface CrateInstance {

    /**
     * Returns the type of the crate instance.
     *
     * @return the crate type
     */
    CrateType getType();

    /**
     * Returns the location where the crate has been placed.
     *
     * @return the block location
     */
    Location getLocation();

    /**
     * Returns the hologram associated with this location, if any.
     *
     * @return the hologram, or {@code null}
     */
    default Hologram getHologram() {
        // No hologram by default, so callers must check for null before using the result.
        return null;
    }

    /**
     * 打开箱子。
     *
     * @param context 开箱上下文
     * @throws CrateOpeningException 开箱失败
     */
    void openCrate(OpeningContext context) throws CrateOpeningException;

    /**
     * Shows the crate model to {@code player}. No-op by default.
     *
     * @param player the player to show the model to
     */
    default void showModel(Player player) {
    }

    /**
     * Hides the crate model from {@code player}. No-op by default.
     *
     * @param player the player to hide the model from
     */
    default void hideModel(Player player) {
    }

    /**
     * Returns whether the crate's opening cooldown display is currently active for {@code player}.
     *
     * @param player the player to check
     * @return whether the display is active for {@code player}
     */
    default boolean isOnCooldownDisplay(Player player) {
        // Implementations without a cooldown display always report it as inactive.
        return false;
    }

    /**
     * Plays the model animation named {@code animationId} of the crate's model, for {@code player}
     * only. Returns {@code false} by default.
     *
     * @param player      the player to play the animation for
     * @param animationId the animation id within the model
     * @return {@code true} if the animation was started
     */
    default boolean playPersonalAnimation(Player player, String animationId) {
        // By default nothing starts. Callers must treat false as "no animation played" and not
        // wait for one to finish.
        return false;
    }

}
