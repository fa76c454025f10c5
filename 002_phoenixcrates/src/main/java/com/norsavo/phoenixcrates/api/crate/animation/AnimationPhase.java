package com.norsavo.phoenixcrates.api.crate.animation;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.ApiStatus;

public interface AnimationPhase {

    PhaseType getType();

    String getId();

    String getDisplayName();

    ItemStack getDisplayItem();

    /**
     * Check if this phase can be used on the current game version.
     * 
     * @return true if execution is allowed, false otherwise
     */
    boolean isVersionCompatible();

    String getRequiredVersion();

    /**
     * Phases run in the world unless they override this.
     */
    default AnimationEnvironment getEnvironment() {
        return AnimationEnvironment.WORLD;
    }

    /**
     * Null means the phase has no description, so callers must handle null.
     */
    default String getDescription() {
        return null;
    }

    /**
     * Creates a new PhaseRunner instance for this phase.
     * This runner will handle the execution of the phase logic, including loading,
     * ticking, unloading, and phase transitions.
     *
     * @param handler    the handler managing the current opening animation context
     * @param properties the base properties required for phase initialization
     * @return a new PhaseRunner instance
     */
    PhaseRunner createRunner(OpeningAnimationHandler handler, AnimationProperties properties);

    /**
     * @deprecated
     * @return null
     */
    @Deprecated
    default Class<?> getLegacyDataClass() {
        // Deprecated; this default returns null unless a phase overrides it.
        return null;
    }

    /**
     * @deprecated
     * @return true
     */
    @Deprecated
    @ApiStatus.Internal
    default boolean isLite() {
        // These deprecated defaults always return true, so a phase that does not override them
        // passes any check on them.
        return true;
    }

    /**
     * @deprecated
     * @return true
     */
    @Deprecated
    @ApiStatus.Internal
    default boolean isPremium() {
        return true;
    }

    /**
     * @deprecated
     * @return true
     */
    @Deprecated
    @ApiStatus.Internal
    default boolean isPro() {
        return true;
    }
}
