package com.norsavo.phoenixcrates.api.crate.animation;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.ApiStatus;

/**
 * One selectable animation phase. The defaults below apply to any phase that does not override
 * them.
 */
public interface AnimationPhase {
    /**
     * @return the animation-phase type
     */
    PhaseType getType();

    /**
     * @return the animation-phase id
     */
    String getId();

    /**
     * @return the animation-phase display name
     */
    String getDisplayName();

    /**
     * @return the animation-phase display item
     */
    ItemStack getDisplayItem();

    /**
     * @return Whether the animation-phase supports the current version
     */
    boolean isVersionCompatible();

    /**
     * @return the minimum required version
     */
    String getRequiredVersion();

    /**
     * Returns the environment where the animation is executed.
     * @return the environment where the animation is running
     */
    default AnimationEnvironment getEnvironment() {
        // Phases run in the world unless they override this.
        return AnimationEnvironment.WORLD;
    }
    PhaseRunner createRunner(OpeningAnimationHandler handler, AnimationProperties properties);

    /**
     * The class of the legacy data.
     * @return {@code null} for no legacy data
     */
    @Deprecated
    default Class<?> getLegacyDataClass() {
        // A null result means the phase has no legacy data to convert.
        return null;
    }

    /**
     * These three flags default to true, so a phase that does not override them counts as
     * available in every tier.
     */
    @Deprecated
    @ApiStatus.Internal
    default boolean isLite() {
        return true;
    }

    @Deprecated
    @ApiStatus.Internal
    default boolean isPremium() {
        return true;
    }

    @Deprecated
    @ApiStatus.Internal
    default boolean isPro() {
        return true;
    }
}
