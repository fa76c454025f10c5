/*
 * Holds the catalogue of crate-opening animation phases, filed by the stage of the opening each
 * belongs to, and answers lookups against it. One shared instance is built eagerly. Its
 * constructor fills the store with the built-in phases for the pre-opening, opening and displaying
 * stages. Each entry pairs an edition, a stage, an id, a display name, an icon item, a server
 * version, a factory that builds the running animation and a constructor reference for the phase's
 * data. Callers then look up a phase by stage and id, list a stage's phases, or add and remove
 * phases at runtime; each of these operations locks on the store object itself.
 */
package com.norsavo.phoenixcrates.registries;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseCrackAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseBallAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseSwirlAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseHelixAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseSmokeSpiralAnimation;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang.NotImplementedException;

/**
 * The API interface has the same simple name as this class, so it is written fully qualified here
 * to avoid a clash in the implements clause.
 */
public final class AnimationsRegistry implements com.norsavo.phoenixcrates.api.registries.AnimationsRegistry {
    /**
     * Built during class initialization. Instance field initializers run before the constructor
     * body, so `registry` is already a live multimap when the constructor's `registerPhase` calls
     * reach it, even though the field is declared below this line.
     */
    private static final AnimationsRegistry INSTANCE = new AnimationsRegistry();

    /**
     * Every caller shares this single instance, because the constructor is private and is only
     * invoked by the static field above.
     */
    public static AnimationsRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * ArrayListMultimap keeps one list per stage, in insertion order, and allows duplicate
     * entries. As a result, the order of the `registerPhase` calls in the constructor is the order
     * that `getPhases` yields and that `getPhaseById` searches. Registering the same phase twice
     * stores it twice.
     */
    private final Multimap<PhaseType, AnimationPhase> registry = ArrayListMultimap.create();

    /**
     * Registers the built-in phases stage by stage. Within each stage, the LITE entries come
     * first, then PREMIUM, then PRO, and that order carries through to listings.
     */
    private AnimationsRegistry() {
        // Each factory receives the animation handler, the stage and the properties, and casts the
        // handler to OpeningAnimationHandlerImpl. Passing a handler of any other type therefore
        // fails with a ClassCastException when the phase is built, not when it is registered.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "DEFAULT",
                "Default",
                XMaterial.FLINT.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new FirstPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // Builds a FirstPhaseCrackAnimation with the same three arguments and the same cast as the
        // default pre-opening entry. Like that entry, it needs only EmptyOpeningPhaseData.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "CRACK",
                "Crack",
                XMaterial.MELON_SEEDS.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new FirstPhaseCrackAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // The id is LIGHTNING while the display name is "Lighting". Lookups match on the id, so
        // the display name plays no part in `getPhaseById`.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "LIGHTNING",
                "Lighting",
                XMaterial.STICK.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    // Registration never calls the factory, so entries like this one still appear
                    // in listings and resolve by id. The NotImplementedException surfaces only
                    // when something asks this factory to build the animation.
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // Unlike most entries, this one supplies KeybasedOpeningPhaseData, so the data created for
        // this phase has a different type from the empty data used elsewhere.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "KEY_OPENER",
                "Key Opener",
                XMaterial.TRIPWIRE_HOOK.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                KeybasedOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "FIRE",
                "Fire",
                XMaterial.BLAZE_POWDER.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "BLASTING",
                "Blasting",
                XMaterial.FIREWORK_STAR.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // With XSeries, `or` returns the first material when the running server supports it and
        // the alternate otherwise. The icon therefore falls back to the squid spawn egg where the
        // warden spawn egg does not exist.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "SONIC_BOOM",
                "Sonic Boom",
                XMaterial.WARDEN_SPAWN_EGG.or(XMaterial.SQUID_SPAWN_EGG).parseItem(),
                ServerVersion.v1_19_R5,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // PRO
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CYCLONE_HEART",
                "Cyclone Heart",
                XMaterial.RED_DYE.parseItem(),
                ServerVersion.v1_19_R5,
                (animation, phaseType, properties) -> {
                    // The factory always throws here, with a message that names the pro edition
                    // rather than premium.
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // The icon is chosen with the same `or` fallback, so a server without amethyst shards
        // shows a firework star instead.
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "RAINBOW",
                "Rainbow",
                XMaterial.AMETHYST_SHARD.or(XMaterial.FIREWORK_STAR).parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // Frog spawn egg with a lily pad fallback, resolved when the constructor runs.
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "FROGGO_BOOM",
                "Froggo Boom",
                XMaterial.FROG_SPAWN_EGG.or(XMaterial.LILY_PAD).parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHICKEN_JOCKEY",
                "Chicken Jockey",
                XMaterial.ZOMBIE_HEAD.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // OPENING
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "NONE",
                "None",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new SecondPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // Ids only need to be unique within a stage. "NONE" exists under both OPENING and
        // DISPLAYING without conflict, because the store is keyed by stage first.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "BALL",
                "Ball",
                XMaterial.SLIME_BALL.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new SecondPhaseBallAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // Swirl is the only opening-stage entry that creates ColoredOpeningPhaseData instead of
        // empty data.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SWIRL",
                "Swirl",
                XMaterial.NETHER_STAR.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new SecondPhaseSwirlAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                ColoredOpeningPhaseData::new
        ));
        // Shares the id "FIRE" with the pre-opening entry, but sits in the OPENING list. A lookup
        // of (OPENING, "fire") therefore finds this one, and (PRE_OPENING, "FIRE") finds the
        // other.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "FIRE",
                "Fire",
                XMaterial.BLAZE_ROD.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "COMPACT",
                "Compact",
                XMaterial.ENDER_PEARL.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // The only premium opening entry registered with ServerVersion.v1_17_R1 instead of
        // v1_8_R3.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "ROTATING_HEAD",
                "Rotating Head",
                XMaterial.LEATHER.parseItem(),
                ServerVersion.v1_17_R1,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // PRO
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ORBIT_ROULETTE",
                "Orbit Roulette",
                XMaterial.GOLD_INGOT.parseItem(),
                ServerVersion.v1_17_R1,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // Wind charge icon with a bone fallback, resolved through `or` at construction.
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ASTRO_BURST",
                "Astro Burst",
                XMaterial.WIND_CHARGE.or(XMaterial.BONE).parseItem(),
                ServerVersion.v1_17_R1,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "BLACK_HOLE",
                "Black Hole",
                XMaterial.BLACK_DYE.parseItem(),
                ServerVersion.v1_17_R1,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // The display name carries an extra label in parentheses, which `getPhaseById` ignores
        // because it matches on the id.
        registerPhase(new AnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CSGO",
                "CSGO (Vertical)",
                XMaterial.GUNPOWDER.parseItem(),
                ServerVersion.v1_17_R1,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on pro.");
                },
                EmptyOpeningPhaseData::new
        ));
        // THIRD
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "NONE",
                "None",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new ThirdPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // The id "DEFAULT" and the FLINT icon are reused from the pre-opening stage. This entry,
        // however, creates ColoredOpeningPhaseData, and it is only reachable through the
        // DISPLAYING key.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "DEFAULT",
                "Default",
                XMaterial.FLINT.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new ThirdPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                ColoredOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "HELIX",
                "Helix",
                XMaterial.NETHER_STAR.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new ThirdPhaseHelixAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                EmptyOpeningPhaseData::new
        ));
        // The second displaying entry that uses ColoredOpeningPhaseData, alongside DEFAULT.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "SMOKE_SPIRAL",
                "Smoke Spiral",
                XMaterial.FIREWORK_STAR.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> new ThirdPhaseSmokeSpiralAnimation((OpeningAnimationHandlerImpl) animation, phaseType, properties),
                ColoredOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "FIRE_SPIRAL",
                "Fire Spiral",
                XMaterial.MAGMA_CREAM.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        // Icon resolved from CLAY_BALL via `parseItem` when the constructor runs, like the other
        // entries.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "PHYSICAL_ITEM",
                "Physical Item",
                XMaterial.CLAY_BALL.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "FIREWORK",
                "Firework",
                XMaterial.FIREWORK_ROCKET.parseItem(),
                ServerVersion.v1_8_R3,
                (animation, phaseType, properties) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new
        ));
    }

    /**
     * Searches only the list for the given stage, in registration order, and returns the first
     * phase whose id equals `id` ignoring case. For example, (DISPLAYING, "helix") returns the
     * HELIX entry. If two phases with the same id were registered for one stage, the earlier one
     * always wins.
     */
    @Override
    public Optional<AnimationPhase> getPhaseById(PhaseType type, String id) {
        // An empty id is rejected together with null arguments, before the lock is taken, so an
        // empty id never reaches the search.
        if (type == null || id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Type and ID must not be null or empty");
        }

        synchronized (registry) {
            // Guava's `get` returns an empty collection for a stage with no entries, never null. A
            // stage with no phases just skips the loop and falls through to `Optional.empty()`.
            Collection<AnimationPhase> phases = registry.get(type);
            for (AnimationPhase phase : phases) {
                if (phase.getId().equalsIgnoreCase(id)) {
                    return Optional.of(phase);
                }
            }
        }
        // Reached when no id in the stage's list matched.
        return Optional.empty();
    }

    /**
     * Appends the phase to the end of its stage's list. Because there is no check for an existing
     * id, adding a second phase with an id that is already taken leaves `getPhaseById` returning
     * the older one.
     */
    @Override
    public void registerPhase(AnimationPhase phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Phase must not be null");
        }

        synchronized (registry) {
            // The key comes from the phase's own `getType()`, so a phase is always filed under the
            // stage it reports.
            registry.put(phase.getType(), phase);
        }
    }

    /**
     * Removes the given phase from the list of the stage it reports.
     */
    @Override
    public void unregisterPhase(AnimationPhase phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Phase must not be null");
        }

        synchronized (registry) {
            // Multimap `remove(key, value)` removes a single matching pair and does nothing if
            // there is no match. A phase registered twice therefore keeps one copy after one call.
            registry.remove(phase.getType(), phase);
        }
    }

    /**
     * Lists every phase registered for a stage, in registration order.
     */
    @Override
    public Collection<AnimationPhase> getPhases(PhaseType type) {
        if (type == null) {
            throw new IllegalArgumentException("Type must not be null");
        }

        synchronized (registry) {
            // For an ArrayListMultimap, `get` returns a view that tracks later changes to that
            // stage's entries instead of a snapshot.
            Collection<AnimationPhase> phases = registry.get(type);
            // The wrapper makes attempts to add or remove through the returned collection throw,
            // so changes must go through `registerPhase` and `unregisterPhase`.
            return Collections.unmodifiableCollection(phases);
        }
    }

    /**
     * Returns the backing multimap itself, not a copy, so any change made through it alters the
     * registry directly.
     */
    public Multimap<PhaseType, AnimationPhase> getRegistry() {
        return registry;
    }
}
