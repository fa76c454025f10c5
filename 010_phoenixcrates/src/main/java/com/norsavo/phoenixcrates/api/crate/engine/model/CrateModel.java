package com.norsavo.phoenixcrates.api.crate.engine.model;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A live crate model instance. Always {@link #remove()} it when the crate is removed.
 */
@ApiStatus.Experimental
public interface CrateModel {

    /**
     * @return whether this model is still valid
     */
    boolean isValid();

    /**
     * @param animationId the animation id
     * @return whether the model defines this animation
     */
    boolean hasAnimation(@NotNull String animationId);

    /**
     * Plays a looping animation (e.g. {@code idle}).
     *
     * @param animationId the animation to loop
     */
    void playLoop(@NotNull String animationId);

    /**
     * Plays a one-shot animation.
     *
     * @param animationId the one-shot animation
     * @param onFinished  invoked when the animation ends; may be {@code null}
     * @return {@code true} if the animation was started
     */
    boolean playOnce(@NotNull String animationId, @Nullable Runnable onFinished);

    /** Stops a single running animation. */
    void stopAnimation(@NotNull String animationId);

    /** Stops every animation on the model. */
    void stopAllAnimations();

    /** Shows the model to the given player. */
    void show(@NotNull Player player);

    /** Hides the model from the given player. */
    void hide(@NotNull Player player);

    /**
     * @return the model's height, in blocks
     */
    double getHeight();

    /**
     * @param animationId the animation id
     * @return the animation length, or {@code -1} when unknown
     */
    default double getAnimationLength(@NotNull String animationId) {
        // -1 means the length is unknown. Callers must check for a negative value before using the
        // result as a duration.
        return -1;
    }

    /** Removes the model. */
    void remove();
}
