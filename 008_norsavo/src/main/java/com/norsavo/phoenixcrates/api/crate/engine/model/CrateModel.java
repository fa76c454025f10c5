package com.norsavo.phoenixcrates.api.crate.engine.model;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A runtime crate model spawned from a {@link CrateModelEngine}.
 */
@ApiStatus.Experimental
public interface CrateModel {

    /**
     * Returns whether this model is currently spawned and usable.
     */
    boolean isValid();

    /**
     * Returns whether the model contains the given animation.
     */
    boolean hasAnimation(@NotNull String animation);

    /**
     * Plays an animation repeatedly.
     */
    void playLoop(@NotNull String animation);

    /**
     * Plays an animation once.
     *
     * @param onFinish callback executed when the animation finishes
     * @return {@code true} if the animation started
     */
    boolean playOnce(@NotNull String animation, @Nullable Runnable onFinish);

    /**
     * Stops one active animation.
     */
    void stopAnimation(@NotNull String animation);

    /**
     * Stops all active animations.
     */
    void stopAllAnimations();

    /**
     * Shows the model to one player.
     */
    void show(@NotNull Player player);

    /**
     * Hides the model from one player.
     */
    void hide(@NotNull Player player);

    /**
     * Returns the model height.
     */
    double getHeight();

    /**
     * Removes the model.
     */
    void remove();

}
