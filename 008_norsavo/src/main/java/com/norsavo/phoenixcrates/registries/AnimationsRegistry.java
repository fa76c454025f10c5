/*
 * Holds the single registry of crate-opening animation phases and of named presets that combine
 * one phase from each of three stages. The private constructor fills a Guava multimap keyed by
 * PhaseType with built-in phases and with addon-locked placeholder phases, whose runner suppliers
 * always throw. Runners are created either by direct constructor calls or by a reflective class
 * lookup. The constructor then builds presets by resolving phase ids against that multimap, so
 * phases must be registered before any preset that names them. Phase ids are compared ignoring
 * case, preset ids are upper-cased, and each collection is guarded by synchronizing on itself.
 */
package com.norsavo.phoenixcrates.registries;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.RandomPhaseRunner;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseBlastingAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseCrackAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseFireAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseKeyOpenerAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseLightningAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseSonicBoomAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseBallAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseCSGOGuiAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseCompactAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseFireAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseFlipGuiAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseRainbowGuiAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseRotatingHeadAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseSnakeGuiAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseSpinnerAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseSwirlAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseFireSpiralAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseFireworkAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseHelixAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhasePhysicalItemAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseSmokeSpiralAnimation;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.animation.AddonLockedAnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.OpeningAnimationPreset;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.apache.commons.lang3.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Registry for animation phases and curated presets.
 */
@Getter
public final class AnimationsRegistry implements com.norsavo.phoenixcrates.api.registries.AnimationsRegistry {

    /**
     * Created eagerly during class initialization, so the whole constructor, including every
     * preset lookup, runs the first time the class is touched. An IllegalStateException from a
     * missing preset phase would therefore surface as a class initialization failure rather than
     * from getInstance.
     */
    private static final AnimationsRegistry INSTANCE = new AnimationsRegistry();

    /**
     * Returns the one instance. The constructor is private, so every runtime registration through
     * the API methods goes into this object.
     */
    public static AnimationsRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * These addon constants are compile-time String constants, so they are already set when the
     * constructor runs from INSTANCE's initializer, even though they are declared after it.
     * Turning any of them into a computed value would leave it null inside the constructor.
     */
    private static final String ORBIT_ROULETTE_ADDON_URL = "https://store.example/product/orbit-roulette-animation";
    private static final String ASTRO_BURST_ADDON_URL = "https://store.example/product/astro-burst-animation";
    private static final String BLACK_HOLE_ADDON_URL = "https://store.example/product/black-hole-animation";
    private static final String CSGO_ADDON_URL = "https://store.example/product/physical-csgo-animation";
    private static final String HALLOWEEN_ADDON_URL = "https://store.example/product/halloween-animation";
    private static final String CHRISTMAS_ADDON_URL = "https://store.example/product/christmas-animation";
    /**
     * Shared by every placeholder phase of the same addon; each stub passes it right after its
     * addon label string.
     */
    private static final String LOOTBOX_ADDON_URL = "https://store.example/product/lootboxes";

    /**
     * Phases keyed by stage. ArrayListMultimap keeps per-stage registration order, and get returns
     * a live view that is empty for an unused key, which registerPhase edits directly. The same id
     * may appear under different stages, as RANDOM, FIRE, NONE and DEFAULT do, because uniqueness
     * is only enforced within one PhaseType.
     */
    private final Multimap<PhaseType, AnimationPhase> registry = ArrayListMultimap.create();

    private final Map<String, OpeningAnimationPreset> presets = new LinkedHashMap<>();

    /** Builds a supplier that instantiates a phase runner by its class name through reflection. */
    private static AnimationPhaseImpl.OpeningPhaseSupplier reflectiveSupplier(String simpleClassName, String phasePackage) {
        // Example: ("FirstPhaseRainbowAnimation", "first") resolves to
        // "com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseRainbowAnimation".
        // Both parts are used exactly as given, so they must match the class's case.
        final String className = "com.norsavo.phoenixcrates.managers.crates.animations.opening.phases."
                + phasePackage + "." + simpleClassName;
        // The class lookup and constructor search happen on every invocation of the returned
        // supplier, not when the phase is registered. Registering a phase whose class is absent
        // therefore succeeds, and the failure appears only when a crate tries to run that phase.
        return (animation, type, properties) -> {
            try {
                // getDeclaredConstructor needs exactly the parameter types
                // OpeningAnimationHandlerImpl, AnimationPhaseImpl and AnimationProperties, so a
                // runner class with any other signature fails with NoSuchMethodException. The cast
                // to PhaseRunnerImpl throws ClassCastException for a class of another type, and
                // that is not a ReflectiveOperationException, so it passes through unwrapped.
                return (PhaseRunnerImpl) Class.forName(className)
                        .getDeclaredConstructor(OpeningAnimationHandlerImpl.class, AnimationPhaseImpl.class, AnimationProperties.class)
                        .newInstance((OpeningAnimationHandlerImpl) animation, type, properties);
            } catch (ReflectiveOperationException e) {
                // Wraps ClassNotFoundException, NoSuchMethodException, access failures and
                // InvocationTargetException (an exception thrown inside the runner's constructor)
                // into one unchecked error. The error names the full class and keeps the original
                // exception as the cause.
                throw new IllegalStateException("Could not instantiate " + className, e);
            }
        };
    }

    /**
     * All phase blocks must come before the presets, because each preset calls presetPhase, which
     * looks its phases up by id and throws if one is not yet registered. Within one stage, the
     * registration order here is the order getPhases returns.
     */
    private AnimationsRegistry() {
        // ---- Built-in pre-opening animations ----
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "DEFAULT",
                "Default",
                new ItemStack(Material.FLINT),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Standard crate opening"));

        // RANDOM is registered once per stage, each time with RandomPhaseRunner and
        // EmptyOpeningPhaseData. It gets no setDescription or setEnvironment call, so those keep
        // whatever AnimationPhaseImpl starts with.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "RANDOM",
                "Random",
                new ItemStack(Material.ENDER_EYE),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // Constructed directly, so a missing or renamed runner class is a compile error here,
        // unlike the reflective entries further down.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "CRACK",
                "Crack",
                new ItemStack(Material.MELON_SEEDS),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseCrackAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Crate breaks apart"));

        // Lookups and presets use the id LIGHTNING. The display string is a separate argument and
        // is never compared by the registry.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "LIGHTNING",
                "Lighting",
                new ItemStack(Material.STICK),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseLightningAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Lightning strikes the crate"));

        // The only pre-opening phase whose data supplier is KeybasedOpeningPhaseData. The KEYSTORM
        // and KEY_MASTER presets pass that same data type as its properties.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "KEY_OPENER",
                "Key Opener",
                new ItemStack(Material.TRIPWIRE_HOOK),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseKeyOpenerAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                KeybasedOpeningPhaseData::new
        ).setDescription("Key unlocks the crate"));

        // Shares the id FIRE with an OPENING entry below. getPhaseById only scans the requested
        // stage, so the two never collide, and the BLAZING preset uses both.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "FIRE",
                "Fire",
                new ItemStack(Material.BLAZE_POWDER),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseFireAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Fiery eruption from the crate"));

        // First stage of the PHANTOM preset, so removing or renaming this id makes that preset
        // fail with IllegalStateException during construction.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "BLASTING",
                "Blasting",
                new ItemStack(Material.FIREWORK_STAR),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseBlastingAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Firework blast on the crate"));

        // The icon comes from Materials.orElse with a material name string and a Bukkit constant,
        // instead of a plain Material constant like its neighbours. The SONIC preset uses this id
        // as its first stage.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "SONIC_BOOM",
                "Sonic Boom",
                new ItemStack(Materials.orElse("WARDEN_SPAWN_EGG", Material.SQUID_SPAWN_EGG)),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseSonicBoomAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Warden-style sonic shockwave"));

        // First reflective entry: the runner is built by reflectiveSupplier from a simple class
        // name and the subpackage first, so the compiler does not check that the class exists. A
        // typo in either string only shows up as IllegalStateException when this phase runs.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "CYCLONE_HEART",
                "Cyclone Heart",
                new ItemStack(Material.RED_DYE),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseCycloneHeartAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Hearts spiral into a stunning vortex"));

        // Reflective entry resolving FirstPhaseRainbowAnimation in the first subpackage, the same
        // pairing traced in reflectiveSupplier's example.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "RAINBOW",
                "Rainbow",
                new ItemStack(Materials.orElse("AMETHYST_SHARD", Material.FIREWORK_STAR)),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseRainbowAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Dazzling rainbow arc spectacle"));

        // Class.forName is case-sensitive, so the class name string must match the runner class
        // exactly, including capital letters.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "FROGGO_BOOM",
                "Froggo Boom",
                new ItemStack(Materials.orElse("FROG_SPAWN_EGG", Material.LILY_PAD)),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseFroggoBoomAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("A frog leaps and triggers an explosion"));

        // Last reflective pre-opening entry. Nothing here verifies that the named class has the
        // three-argument constructor that reflectiveSupplier looks up.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "CHICKEN_JOCKEY",
                "Chicken Jockey",
                new ItemStack(Material.ZOMBIE_HEAD),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseChickenJockeyAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Zombie rides a chicken into chaos"));

        // ---- Addon-locked pre-opening stubs ----
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "ERUPTION",
                "Eruption (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // Addon-locked placeholder. AddonLockedAnimationPhaseImpl takes the same eight arguments
        // as AnimationPhaseImpl plus an addon label and a store constant, and its supplier throws
        // NotImplementedException on any call, so selecting it cannot produce a runner. The id is
        // still visible through getPhases and getPhaseById. A later registerPhase with the same
        // stage and an id equal ignoring case replaces this stub, because matching ids are removed
        // first.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "PULSE",
                "Pulse (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // Like the other entries tied to LOOTBOX_ADDON_URL, it uses BARRIER as icon and sets no
        // description.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "ARCANE",
                "Arcane (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // Stubs under Edition.PRO with HALLOWEEN_ADDON_URL use a themed icon and a description,
        // unlike the PREMIUM stubs above, which use BARRIER and no description.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_BOUNCING_JACK",
                "Bouncing Jack (Halloween)",
                new ItemStack(Material.CARVED_PUMPKIN),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("A jack-o-lantern bounces ominously"));

        // Its id differs from every built-in pre-opening id, so registering it removes nothing. An
        // id clash within this stage would have dropped the earlier entry.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_CAULDRON_MADNESS",
                "Cauldron Madness (Halloween)",
                new ItemStack(Material.BONE),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Bubbling cauldron brews the reward"));

        // Throws with the generic addon message rather than the one used by the LOOTBOX_ADDON_URL
        // stubs; only the exception text differs.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_HAUNTING_VORTEX",
                "Haunting Vortex (Halloween)",
                new ItemStack(Material.DRIED_KELP),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Ghostly vortex swirls around the crate"));

        // Like the other stubs, its data supplier is still a real EmptyOpeningPhaseData
        // constructor, so phase data can be created for it even though a runner cannot.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_WITCH_BREW_BOOM",
                "Witch's Brew Boom (Halloween)",
                new ItemStack(Material.WITHER_ROSE),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Witch potion explodes into the reward"));

        // Stubs pointing at CHRISTMAS_ADDON_URL follow the same shape as the HALLOWEEN_ADDON_URL
        // ones: PRO edition, themed icon and a description.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_BOUNCING_PRESENT",
                "Bouncing Present (Christmas)",
                new ItemStack(Material.CHEST),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("A bouncing gift box full of surprises"));

        // Registered after CHRISTMAS_BOUNCING_PRESENT, so getPhases(PhaseType.PRE_OPENING) lists
        // it after that entry.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_TREE",
                "Christmas Tree (Christmas)",
                new ItemStack(Material.SPRUCE_SAPLING),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Festive tree lights up before the reveal"));

        // Last pre-opening entry. A later registerPhase with this id in PRE_OPENING, in any letter
        // case, drops it and appends the new phase at the end of the stage.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_SANTA_CLAUS",
                "Santa Claus (Christmas)",
                new ItemStack(Material.PLAYER_HEAD),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Santa delivers your reward personally"));

        // ---- Built-in opening animations ----
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "NONE",
                "None",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Skips this phase"));

        // Second RANDOM registration, this time under OPENING. The PRE_OPENING RANDOM is
        // untouched, because registerPhase only removes matches within phase.getType().
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "RANDOM",
                "Random",
                new ItemStack(Material.ENDER_EYE),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // Middle stage of the BOUNCY, SMOKY and ELECTRIC presets.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "BALL",
                "Ball",
                new ItemStack(Material.SLIME_BALL),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseBallAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Bouncing ball reveals reward"));

        // The only OPENING phase whose data supplier is ColoredOpeningPhaseData. The CLASSIC,
        // KEYSTORM, LIGHTNING_STORM, FIREWORKS and SONIC presets all pick it, each passing a
        // ColoredOpeningPhaseData built from its own hex string.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SWIRL",
                "Swirl",
                new ItemStack(Material.NETHER_STAR),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSwirlAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Particles swirl around the crate"));

        // Opening-stage FIRE; the BLAZING preset pairs it with the pre-opening phase of the same
        // id.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FIRE",
                "Fire",
                new ItemStack(Material.BLAZE_ROD),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseFireAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Fiery eruption from the crate"));

        // Middle stage of the ARCADE, VOID and KEY_MASTER presets.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "COMPACT",
                "Compact",
                new ItemStack(Material.ENDER_PEARL),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseCompactAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Skull rises from the crate"));

        // Middle stage of the PHANTOM preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "ROTATING_HEAD",
                "Rotating Head",
                new ItemStack(Material.LEATHER),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseRotatingHeadAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Head orbits the crate"));

        // Not referenced by any preset in this constructor. It is still offered through
        // getPhases(PhaseType.OPENING).
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SPINNER",
                "Spinner",
                new ItemStack(Material.GOLD_NUGGET),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSpinnerAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Slot machine item spin"));

        // Marked AnimationEnvironment.GUI. A preset below pairs it with pre-opening DEFAULT and
        // DISPLAYING NONE.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "CSGO_GUI",
                "CSGO (GUI)",
                new ItemStack(Material.CHEST),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseCSGOGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Horizontal scrolling roulette"));

        // Reflective GUI entry in the second subpackage. Its class is resolved from the simple
        // name only when the phase is run.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "COLORED_CSGO_GUI",
                "Colored CSGO (GUI)",
                new ItemStack(Material.MAGENTA_BANNER),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseColoredCSGOGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Rarity-colored roulette"));

        // Reflective and directly built phases are stored the same way in the multimap; they
        // differ only in when a missing class is detected.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "SPOTLIGHT_GUI",
                "Spotlight (GUI)",
                new ItemStack(Material.REDSTONE_LAMP),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseSpotlightGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Scanning beam finds reward"));

        // Directly constructed GUI entry that no preset references.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "RAINBOW_GUI",
                "Rainbow (GUI)",
                new ItemStack(Material.PINK_DYE),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseRainbowGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Rainbow locks pairs inward"));

        // Directly constructed GUI entry; like RAINBOW_GUI, no preset uses it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FLIP_GUI",
                "Flip Cards (GUI)",
                new ItemStack(Material.MAP),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseFlipGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Cards flip to reveal reward"));

        // Edition.PREMIUM and reflective. Nothing in this class reads the edition; it is only
        // passed to the phase.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "BLACKOUT_GUI",
                "Blackout (GUI)",
                new ItemStack(Material.DRAGON_EGG),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseBlackoutGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Slots light up one by one"));

        // Directly constructed GUI entry, so its runner class is checked at compile time.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SNAKE_GUI",
                "Snake (GUI)",
                new ItemStack(Material.CACTUS),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSnakeGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Snakes converge on the reward"));

        // Reflective. The RING_CAROUSEL preset resolves this id at construction, which succeeds
        // even if the class is absent, because presetPhase checks only the registry entry.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "RING_CAROUSEL_GUI",
                "Ring Carousel (GUI)",
                new ItemStack(Material.CLOCK),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseRingCarouselGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Dual carousel spins to the reward"));

        // Edition.LITE while reflective, so edition and the way a runner is created vary
        // independently. The FLASH_CYCLE preset depends on this id.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FLASH_CYCLE_GUI",
                "Flash Cycle (GUI)",
                new ItemStack(Material.MAGENTA_GLAZED_TERRACOTTA),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseFlashCycleGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Colors flash fast while the reward locks in"));

        // Reflective and used by the CREEPER preset. That preset's id equals this phase id, but
        // presets and phases live in separate maps, so the shared name causes no clash.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "CREEPER",
                "Creeper",
                new ItemStack(Material.CREEPER_HEAD),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseCreeperAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setDescription("Creeper explodes dropping loot"));

        // Opening-stage stub of the PREMIUM shape. Its id clashes with no built-in OPENING id, so
        // nothing is replaced.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "VORTEX",
                "Vortex (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // Same shape as VORTEX: BARRIER icon, no description, and a supplier that always throws.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "TORNADO",
                "Tornado (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // These PRO stubs name their lambda parameters in full, but they behave the same: the
        // supplier throws NotImplementedException on every call.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ORBIT_ROULETTE",
                "Orbit Roulette",
                new ItemStack(Material.GOLD_INGOT),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Orbit Roulette Animation",
                ORBIT_ROULETTE_ADDON_URL
        ).setDescription("Rewards orbit the crate like planets"));

        // Both its label and its store constant belong to this one stub, unlike the seasonal
        // constants shared by many entries.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ASTRO_BURST",
                "Astro Burst",
                new ItemStack(Materials.orElse("WIND_CHARGE", Material.BONE)),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Astro Burst Animation",
                ASTRO_BURST_ADDON_URL
        ).setDescription("Cosmic shockwave reveals the prize"));

        // Only this entry uses BLACK_HOLE_ADDON_URL.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "BLACK_HOLE",
                "Black Hole",
                new ItemStack(Material.BLACK_DYE),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Black Hole Animation",
                BLACK_HOLE_ADDON_URL
        ).setDescription("Items get sucked into a void vortex"));

        // Its id is a prefix of the GUI roulette id above. equalsIgnoreCase compares whole ids, so
        // both coexist in the OPENING stage.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CSGO",
                "CSGO (Vertical)",
                new ItemStack(Material.GUNPOWDER),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "CSGO Animation",
                CSGO_ADDON_URL
        ).setDescription("Vertical spinning reel in the world"));

        // Seasonal opening stubs go back to the HALLOWEEN_ADDON_URL label and constant.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_SPOOKY_ASCENSION",
                "Spooky Ascension (Halloween)",
                new ItemStack(Material.WITHER_SKELETON_SKULL),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Eerie rise from the depths below"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_PUMPKIN_GLOW",
                "Pumpkin's Glow (Halloween)",
                new ItemStack(Material.JACK_O_LANTERN),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Glowing pumpkin illuminates the prize"));

        // Another HALLOWEEN_ADDON_URL stub whose icon goes through Materials.orElse, like some
        // other entries above.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_BAT_EXODUS",
                "Bat Exodus (Halloween)",
                new ItemStack(Materials.orElse("BAT_SPAWN_EGG", Material.COAL)),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Swarm of bats erupts from the crate"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_GHOST_RISE",
                "Ghost Rise (Halloween)",
                new ItemStack(Materials.orElse("GHAST_SPAWN_EGG", Material.BONE)),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("A ghost emerges and reveals the reward"));

        // Opening stubs for CHRISTMAS_ADDON_URL, built the same way as the HALLOWEEN_ADDON_URL
        // ones.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_PRESENT_CANNON",
                "Present Cannon (Christmas)",
                new ItemStack(Material.DISPENSER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Presents launch from a cannon barrage"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_MAGIC_ELF",
                "Magic Elf (Christmas)",
                new ItemStack(Materials.orElse("VILLAGER_SPAWN_EGG", Material.EMERALD)),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("An elf conjures your reward with magic"));

        // Last OPENING entry; getPhases(PhaseType.OPENING) ends with it unless more phases are
        // registered later.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_FLYING_ORNAMENTS",
                "Flying Ornaments (Christmas)",
                new ItemStack(Material.RED_DYE),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Ornaments swirl in a festive dance"));

        // ---- Built-in displaying animations ----
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "NONE",
                "None",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Skips this phase"));

        // DISPLAYING DEFAULT uses ColoredOpeningPhaseData. The CLASSIC, ARCADE, KEY_MASTER and
        // ELECTRIC presets each pass a colored value for it, while the pre-opening DEFAULT uses
        // empty data.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "DEFAULT",
                "Default",
                new ItemStack(Material.FLINT),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Standard crate opening"));

        // Third RANDOM registration, one per stage in total.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "RANDOM",
                "Random",
                new ItemStack(Material.ENDER_EYE),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // Last stage of the KEYSTORM, BOUNCY and PHANTOM presets.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "HELIX",
                "Helix",
                new ItemStack(Material.NETHER_STAR),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseHelixAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Double helix particle trail"));

        // Colored data supplier. The LIGHTNING_STORM and SMOKY presets pass a
        // ColoredOpeningPhaseData for it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "SMOKE_SPIRAL",
                "Smoke Spiral",
                new ItemStack(Material.FIREWORK_STAR),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseSmokeSpiralAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Spiraling smoke effect"));

        // Last stage of the BLAZING and SONIC presets, both with EmptyOpeningPhaseData.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "FIRE_SPIRAL",
                "Fire Spiral",
                new ItemStack(Material.MAGMA_CREAM),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseFireSpiralAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Spiraling flame effect"));

        // Last stage of the VOID preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "PHYSICAL_ITEM",
                "Physical Item",
                new ItemStack(Material.CLAY_BALL),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhasePhysicalItemAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Items drop on the ground"));

        // Last stage of the FIREWORKS preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "FIREWORK",
                "Firework",
                new ItemStack(Material.FIREWORK_ROCKET),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseFireworkAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Firework celebration"));

        // Displaying-stage stub tied to LOOTBOX_ADDON_URL, with BARRIER icon and no description.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "TREASURE_CASCADE",
                "Treasure Cascade (Lootbox)",
                new ItemStack(Material.BARRIER),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon",
                LOOTBOX_ADDON_URL
        ));

        // The only stub whose data supplier is ColoredOpeningPhaseData, so colored data can be
        // built for it even though running it throws.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_EERIE_UNVEILING",
                "Eerie Unveiling (Halloween)",
                new ItemStack(Material.WITHER_SKELETON_SKULL),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                ColoredOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Spooky unveiling with dark particles"));

        // Displaying stub with EmptyOpeningPhaseData, like the remaining seasonal entries below.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_SPECTRAL_SURGE",
                "Spectral Surge (Halloween)",
                new ItemStack(Material.NETHERITE_SCRAP),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Spectral energy surges around the prize"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_PUMPKIN_ESSENCE",
                "Pumpkin Essence (Halloween)",
                new ItemStack(Material.PUMPKIN),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Pumpkin essence wraps around the reward"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_DARK_EMANATION",
                "Dark Emanation (Halloween)",
                new ItemStack(Material.BLACK_DYE),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation",
                HALLOWEEN_ADDON_URL
        ).setDescription("Dark energy emanates from the prize"));

        // Displaying stubs for CHRISTMAS_ADDON_URL follow the Halloween ones in registration
        // order.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_ESSENCE",
                "Christmas Essence (Christmas)",
                new ItemStack(Material.SWEET_BERRIES),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Warm holiday glow reveals the prize"));

        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_MERRY_CYCLONE",
                "Merry Cyclone (Christmas)",
                new ItemStack(Material.RED_DYE),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Merry whirlwind of festive particles"));

        // Last phase registered, so every presetPhase call below can find any id used above.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_SNOWFALL",
                "Snow Fall (Christmas)",
                new ItemStack(Material.SNOWBALL),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation",
                CHRISTMAS_ADDON_URL
        ).setDescription("Gentle snowfall as the reward appears"));

        // First preset. It chains pre-opening DEFAULT with NONE for the two later stages, and each
        // stage gets its own freshly built EmptyOpeningPhaseData properties.
        registerPreset(new OpeningAnimationPreset(
                "NONE",
                "None",
                new ItemStack(Material.BARRIER),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "NONE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // java.awt.Color.decode parses the hex string. CLASSIC builds two separate
        // ColoredOpeningPhaseData objects with the same color, one for SWIRL and one for
        // DISPLAYING DEFAULT, matching the colored suppliers both phases were registered with.
        registerPreset(new OpeningAnimationPreset(
                "CLASSIC",
                "Classic",
                new ItemStack(Material.NETHER_STAR),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(java.awt.Color.decode("#F2F2F2")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(java.awt.Color.decode("#F2F2F2")).asProperties())
        ));

        // Uses FIRE twice, once per stage; presetPhase looks each up under its own PhaseType, so
        // the two ids resolve to different phases.
        registerPreset(new OpeningAnimationPreset(
                "BLAZING",
                "Blazing",
                new ItemStack(Material.BLAZE_POWDER),
                presetPhase(PhaseType.PRE_OPENING, "FIRE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "FIRE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIRE_SPIRAL", new EmptyOpeningPhaseData().asProperties())
        ));

        // KEY_OPENER receives KeybasedOpeningPhaseData properties, matching the data supplier it
        // was registered with.
        registerPreset(new OpeningAnimationPreset(
                "KEYSTORM",
                "Keystorm",
                new ItemStack(Material.TRIPWIRE_HOOK),
                presetPhase(PhaseType.PRE_OPENING, "KEY_OPENER", new KeybasedOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(java.awt.Color.decode("#FFC857")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // Mixes empty data for CRACK and COMPACT with colored data for DISPLAYING DEFAULT.
        registerPreset(new OpeningAnimationPreset(
                "ARCADE",
                "Arcade",
                new ItemStack(Material.ENDER_PEARL),
                presetPhase(PhaseType.PRE_OPENING, "CRACK", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(java.awt.Color.decode("#7FDBFF")).asProperties())
        ));

        // Every stage here takes EmptyOpeningPhaseData, which matches the suppliers registered for
        // DEFAULT, BALL and HELIX.
        registerPreset(new OpeningAnimationPreset(
                "BOUNCY",
                "Bouncy",
                new ItemStack(Material.SLIME_BALL),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // The same hex string is decoded twice, giving independent color data for SWIRL and for
        // SMOKE_SPIRAL.
        registerPreset(new OpeningAnimationPreset(
                "LIGHTNING_STORM",
                "Lightning Storm",
                new ItemStack(Material.STICK),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(java.awt.Color.decode("#B0C4DE")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "SMOKE_SPIRAL", new ColoredOpeningPhaseData(java.awt.Color.decode("#B0C4DE")).asProperties())
        ));

        // Depends on BLASTING, ROTATING_HEAD and HELIX; renaming any of them breaks construction
        // of this singleton.
        registerPreset(new OpeningAnimationPreset(
                "PHANTOM",
                "Phantom",
                new ItemStack(Material.LEATHER),
                presetPhase(PhaseType.PRE_OPENING, "BLASTING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "ROTATING_HEAD", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // Pairs the GUI roulette with DISPLAYING NONE, so no display-stage effect follows it.
        registerPreset(new OpeningAnimationPreset(
                "CSGO_STYLE",
                "CSGO",
                new ItemStack(Material.CHEST),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "CSGO_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // Resolves the reflective RING_CAROUSEL_GUI entry by id only. Its runner class is loaded
        // later, when the phase runs.
        registerPreset(new OpeningAnimationPreset(
                "RING_CAROUSEL",
                "Ring Carousel",
                new ItemStack(Material.CLOCK),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "RING_CAROUSEL_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // Same structure as RING_CAROUSEL, with the reflective FLASH_CYCLE_GUI as its middle
        // stage.
        registerPreset(new OpeningAnimationPreset(
                "FLASH_CYCLE",
                "Flash Cycle",
                new ItemStack(Material.MAGENTA_GLAZED_TERRACOTTA),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "FLASH_CYCLE_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // The only preset whose last stage is FIREWORK.
        registerPreset(new OpeningAnimationPreset(
                "FIREWORKS",
                "Fireworks",
                new ItemStack(Material.FIREWORK_ROCKET),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(java.awt.Color.decode("#FFD700")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIREWORK", new EmptyOpeningPhaseData().asProperties())
        ));

        // Shares CRACK and COMPACT with ARCADE, but ends with PHYSICAL_ITEM instead of colored
        // DEFAULT.
        registerPreset(new OpeningAnimationPreset(
                "VOID",
                "Void",
                new ItemStack(Material.ENDER_EYE),
                presetPhase(PhaseType.PRE_OPENING, "CRACK", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "PHYSICAL_ITEM", new EmptyOpeningPhaseData().asProperties())
        ));

        // Colored data is supplied only for SMOKE_SPIRAL; BALL and DEFAULT get empty data.
        registerPreset(new OpeningAnimationPreset(
                "SMOKY",
                "Smoky",
                new ItemStack(Material.GRAY_DYE),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "SMOKE_SPIRAL", new ColoredOpeningPhaseData(java.awt.Color.decode("#888888")).asProperties())
        ));

        // The icon is chosen through Materials.orElse, as some phase icons are.
        registerPreset(new OpeningAnimationPreset(
                "SONIC",
                "Sonic",
                new ItemStack(Materials.orElse("WIND_CHARGE", Material.FEATHER)),
                presetPhase(PhaseType.PRE_OPENING, "SONIC_BOOM", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(java.awt.Color.decode("#00CED1")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIRE_SPIRAL", new EmptyOpeningPhaseData().asProperties())
        ));

        // Second preset that gives KEY_OPENER KeybasedOpeningPhaseData, here followed by COMPACT
        // and colored DEFAULT.
        registerPreset(new OpeningAnimationPreset(
                "KEY_MASTER",
                "Key Master",
                new ItemStack(Material.TRIPWIRE_HOOK),
                presetPhase(PhaseType.PRE_OPENING, "KEY_OPENER", new KeybasedOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(java.awt.Color.decode("#FFD700")).asProperties())
        ));

        // LIGHTNING, BALL and colored DEFAULT; the icon goes through Materials.orElse.
        registerPreset(new OpeningAnimationPreset(
                "ELECTRIC",
                "Electric",
                new ItemStack(Materials.orElse("LIGHTNING_ROD", Material.STICK)),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(java.awt.Color.decode("#FFFF00")).asProperties())
        ));

        // Last built-in preset. Registration order here is the order getPresets returns and the
        // order getPresetByAnimation tests.
        registerPreset(new OpeningAnimationPreset(
                "CREEPER",
                "Creeper",
                new ItemStack(Material.CREEPER_HEAD),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "CREEPER", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));
    }

    /**
     * Scans the stage's list in order and returns the first id equal ignoring case; for example,
     * (OPENING, "swirl") finds SWIRL. registerPhase keeps ids unique per stage under that
     * comparison, so at most one can match. Unlike getPresetById, a null or empty id throws
     * instead of returning empty.
     */
    @Override
    public Optional<AnimationPhase> getPhaseById(PhaseType type, String id) {
        if (type == null || id == null || id.isEmpty())
            throw new IllegalArgumentException("Type and ID must not be null or empty");

        synchronized (registry) {
            // For a stage with no phases, get returns an empty view, not null, so the loop ends
            // and empty is returned.
            Collection<AnimationPhase> animations = registry.get(type);
            for (AnimationPhase phase : animations) {
                if (phase.getId().equalsIgnoreCase(id))
                    return Optional.of(phase);
            }
            return Optional.empty();
        }
    }

    /**
     * Replaces rather than duplicates. Any phase in the same stage whose id equals the new one
     * ignoring case is removed first, then the new phase is appended at the end of that stage's
     * list. Re-registering "fire" under PRE_OPENING therefore drops the built-in FIRE and moves
     * the id from sixth place (after DEFAULT, RANDOM, CRACK, LIGHTNING and KEY_OPENER) to last.
     */
    @Override
    public void registerPhase(AnimationPhase phase) {
        if (phase == null)
            throw new IllegalArgumentException("Phase must not be null");

        synchronized (registry) {
            // Removes through the view returned by get, which edits the multimap's own list.
            // Removal must come before put, or the new phase would be removed along with the old
            // one.
            registry.get(phase.getType()).removeIf(it -> it.getId().equalsIgnoreCase(phase.getId()));
            registry.put(phase.getType(), phase);
        }
    }

    /**
     * Removes only the entry equal to the given object, under that object's own stage, through
     * Multimap.remove(key, value); it does not match by id the way registerPhase does. If nothing
     * matches, nothing changes and no error is raised.
     */
    @Override
    public void unregisterPhase(AnimationPhase phase) {
        if (phase == null)
            throw new IllegalArgumentException("Phase must not be null");

        synchronized (registry) {
            registry.remove(phase.getType(), phase);
        }
    }


    /**
     * Returns a read-only wrapper over the stage's live list, in registration order. An unused
     * stage gives an empty collection, and the wrapper reflects later registerPhase and
     * unregisterPhase calls.
     */
    @Override
    public Collection<AnimationPhase> getPhases(PhaseType type) {
        if (type == null)
            throw new IllegalArgumentException("Type must not be null");

        synchronized (registry) {
            Collection<AnimationPhase> phases = registry.get(type);
            return Collections.unmodifiableCollection(phases);
        }
    }

    /**
     * Unlike registerPhase, nothing here checks that the preset's phases exist; the built-in
     * presets resolve their phases beforehand through presetPhase. Ids that differ only in case,
     * such as "classic" and "CLASSIC", share one key, so the later preset replaces the earlier
     * one, and LinkedHashMap keeps the original position on that replacement.
     */
    public void registerPreset(OpeningAnimationPreset preset) {
        if (preset == null)
            throw new IllegalArgumentException("Preset must not be null");

        synchronized (presets) {
            // Locale.ROOT keeps the upper-casing independent of the default locale, in which some
            // languages map a lowercase i to a different capital letter.
            presets.put(preset.getId().toUpperCase(Locale.ROOT), preset);
        }
    }

    /**
     * Null or empty ids return empty rather than throwing. The id is upper-cased the same way as
     * in registerPreset, so "key_master" finds KEY_MASTER.
     */
    public Optional<OpeningAnimationPreset> getPresetById(String id) {
        if (id == null || id.isEmpty())
            return Optional.empty();

        synchronized (presets) {
            return Optional.ofNullable(presets.get(id.toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Tests presets in registration order and returns the first whose matches accepts the
     * animation, so when several match, the earliest registered wins. A null animation returns
     * empty.
     */
    public Optional<OpeningAnimationPreset> getPresetByAnimation(OpeningAnimation animation) {
        if (animation == null)
            return Optional.empty();

        synchronized (presets) {
            // findFirst ends the stream inside the synchronized block, so the whole search runs
            // while presets is locked.
            return presets.values().stream()
                    .filter(preset -> preset.matches(animation))
                    .findFirst();
        }
    }

    /**
     * Read-only view in registration order that follows later registerPreset calls.
     */
    public Collection<OpeningAnimationPreset> getPresets() {
        synchronized (presets) {
            return Collections.unmodifiableCollection(presets.values());
        }
    }

    /**
     * Resolves a phase by stage and id through getPhaseById and pairs it with properties.clone()
     * rather than with the caller's object. Only the registry entry is checked, not whether a
     * reflective runner class can be loaded.
     */
    private OpeningPhase presetPhase(PhaseType type, String phaseId, AnimationProperties properties) {
        // An id not registered in that stage throws IllegalStateException naming both the stage
        // and the id.
        AnimationPhase phase = getPhaseById(type, phaseId)
                .orElseThrow(() -> new IllegalStateException("Unknown animation phase for preset: " + type + ":" + phaseId));
        return new OpeningPhase(phase, properties.clone());
    }

}
