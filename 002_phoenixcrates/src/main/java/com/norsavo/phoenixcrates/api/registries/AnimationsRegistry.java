package com.norsavo.phoenixcrates.api.registries;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;

import java.util.Collection;
import java.util.Optional;

/**
 * Registry for managing animation phases and their retrieval.
 */
public interface AnimationsRegistry {
    /**
     * Registers an animation phase.
     *
     * @param phase The animation phase to register.
     */
    void registerPhase(AnimationPhase phase);

    /**
     * Unregisters an animation phase.
     *
     * @param phase The animation phase to unregister.
     */
    void unregisterPhase(AnimationPhase phase);

    /**
     * Retrieves all the registered phases of a specific type.
     *
     * @param type The type of phase to retrieve.
     * @return A collection of all the registered phases of the specified type.
     */
    Collection<AnimationPhase> getPhases(PhaseType type);

    /**
     * Retrieves the registered phase with the given identifier and type.
     *
     * @param type The type of phase to retrieve.
     * @param id The identifier of the phase to retrieve.
     * @return The registered phase with the given identifier and type, or an empty optional if no such phase is found.
     */
    Optional<AnimationPhase> getPhaseById(PhaseType type, String id);
}
