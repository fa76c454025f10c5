/*
 * Keeps one shared catalogue of crate-opening animation phases, plus named presets that each pick
 * one phase of every type. Building the singleton fills the catalogue. Pre-opening, opening and
 * displaying phases are registered first. Presets come last, because each preset looks up its
 * three phases by type and id and throws if one is missing. Phases sit in a multimap keyed by
 * phase type and stay unique per type by case-insensitive id; presets sit in an insertion-ordered
 * map keyed by their upper-cased id. Each public access locks the collection it uses, and each
 * phase holds a factory that builds its runner only when an animation runs.
 */
package com.norsavo.phoenixcrates.registries;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.apache.commons.lang3.NotImplementedException;

/**
 * The API interface has the same simple name as this class, so it is named by its full package
 * path in the implements clause.
 */
public final class AnimationsRegistry implements com.norsavo.phoenixcrates.api.registries.AnimationsRegistry {

    /**
     * Created eagerly during class initialisation, so every default registration below runs the
     * first time this class is used. If that fails, the class itself fails to initialise.
     */
    private static final AnimationsRegistry INSTANCE = new AnimationsRegistry();

    /**
     * Every caller gets this same instance; no other instance can be made because the constructor
     * is private.
     */
    public static AnimationsRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * These constants are only handed to the addon-locked entries below, next to a display name,
     * one constant per addon group.
     */
    private static final String ORBIT_ROULETTE_ADDON_URL = "https://www.addon-shop.example/product/orbit-roulette-animation";
    private static final String ASTRO_BURST_ADDON_URL = "https://www.addon-shop.example/product/astro-burst-animation";
    private static final String BLACK_HOLE_ADDON_URL = "https://www.addon-shop.example/product/black-hole-animation";
    private static final String CSGO_ADDON_URL = "https://www.addon-shop.example/product/physical-csgo-animation";
    private static final String HALLOWEEN_ADDON_URL = "https://www.addon-shop.example/product/halloween-animation";
    private static final String CHRISTMAS_ADDON_URL = "https://www.addon-shop.example/product/christmas-animation";
    private static final String LOOTBOX_ADDON_URL = "https://www.addon-shop.example/product/lootboxes";

    /**
     * ArrayListMultimap keeps a list per phase type in insertion order and would accept duplicates
     * itself. Ids are kept unique per type only by registerPhase. The getter Lombok generates
     * returns this same multimap, so code that writes through it directly skips that id check and
     * the lock.
     */
    @Getter
    private final Multimap<PhaseType, AnimationPhase> registry = ArrayListMultimap.create();

    /**
     * Builds a supplier that instantiates the named phase class by reflection,
     * so the class is only looked up when the phase is actually run.
     */
    private static AnimationPhaseImpl.OpeningPhaseSupplier reflectiveSupplier(String simpleClassName, String phasePackage) {
        // The class name is put together once, when the supplier is made. For example
        // ("FirstPhaseRainbowAnimation", "first") gives the
        // phases.first.FirstPhaseRainbowAnimation class under the fixed base package.
        String className = "com.norsavo.phoenixcrates.managers.crates.animations.opening.phases."
                + phasePackage + "." + simpleClassName;
        // This lambda runs each time a runner is requested. The class lookup and constructor
        // search are repeated on every call, and nothing is cached.
        return (animation, type, properties) -> {
            try {
                Class<?> clazz = Class.forName(className);
                // Needs a constructor declared with exactly these three parameter types. The
                // animation argument is cast to OpeningAnimationHandlerImpl, and the new object is
                // cast to PhaseRunnerImpl. Either cast throws ClassCastException, which the catch
                // below does not handle.
                return (PhaseRunnerImpl) clazz.getDeclaredConstructor(OpeningAnimationHandlerImpl.class, AnimationPhaseImpl.class, AnimationProperties.class)
                        .newInstance((OpeningAnimationHandlerImpl) animation, type, properties);
            } catch (ReflectiveOperationException e) {
                // ReflectiveOperationException covers a missing class, a missing or inaccessible
                // constructor, an abstract class and an exception thrown inside the constructor.
                // Each is rethrown unchecked, carrying the class name, so the failure shows up
                // only when the phase is run, not when it is registered.
                throw new IllegalStateException("Could not instantiate " + className, e);
            }
        };
    }

    /**
     * A LinkedHashMap, so getPresets and getPresetByAnimation see presets in registration order.
     * Putting a key that already exists replaces the value but keeps its original position.
     */
    private final Map<String, OpeningAnimationPreset> presets = new LinkedHashMap<>();

    /**
     * The order matters. registerDefaultPresets resolves phase ids through getPhaseById, so all
     * three phase groups must already be registered or preset construction throws
     * IllegalStateException.
     */
    private AnimationsRegistry() {
        registerDefaultPreOpeningPhases();
        registerDefaultOpeningPhases();
        registerDefaultDisplayingPhases();
        registerDefaultPresets();
    }

    /**
     * Every entry passes the same kinds of argument in the same order: edition, phase type, id,
     * display name, icon item, server version, runner factory and phase-data factory. Descriptions
     * and environment are chained on where set.
     */
    private void registerDefaultPreOpeningPhases() {
        // LiTE
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "DEFAULT",
                "Default",
                XMaterial.FLINT.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI)
                .setDescription("Standard crate opening"));

        // RANDOM is registered under all three phase types. Ids are only unique within one type,
        // so the three entries do not replace each other. Unlike its neighbours, this entry sets
        // neither a description nor an environment.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "RANDOM",
                "Random",
                XMaterial.ENDER_EYE.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // Used as the pre-opening step of the ARCADE and VOID presets. If this id is renamed,
        // those presets fail to resolve during construction.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "CRACK",
                "Crack",
                XMaterial.MELON_SEEDS.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseCrackAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Crate breaks apart"));

        // Used by the LIGHTNING_STORM, ELECTRIC and CREEPER presets. Lookups go by this id, not by
        // the display name beside it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "LIGHTNING",
                "Lighting",
                XMaterial.STICK.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseLightningAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Lightning strikes the crate"));

        // The only pre-opening entry whose data factory is KeybasedOpeningPhaseData. The KEYSTORM
        // and KEY_MASTER presets pass keybased properties to it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "KEY_OPENER",
                "Key Opener",
                XMaterial.TRIPWIRE_HOOK.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseKeyOpenerAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                KeybasedOpeningPhaseData::new
        ).setDescription("Key unlocks the crate"));

        // FIRE also exists as an opening phase. The BLAZING preset uses both, and getPhaseById
        // tells them apart by type.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "FIRE",
                "Fire",
                XMaterial.BLAZE_POWDER.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseFireAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Fiery eruption from the crate"));

        // Used by the PHANTOM preset as its first step.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "BLASTING",
                "Blasting",
                XMaterial.FIREWORK_STAR.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseBlastingAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Firework blast on the crate"));

        // XSeries or() falls back to the second material when the first is not supported by the
        // running server, so the icon resolves on servers without the first material.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.PRE_OPENING,
                "SONIC_BOOM",
                "Sonic Boom",
                XMaterial.WARDEN_SPAWN_EGG.or(XMaterial.SQUID_SPAWN_EGG).parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new FirstPhaseSonicBoomAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Warden-style sonic shockwave"));

        // Premium
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "CYCLONE_HEART",
                "Cyclone Heart",
                XMaterial.RED_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseCycloneHeartAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Hearts spiral into a stunning vortex"));

        // Runners for this and the other reflective entries are found by class name only when a
        // runner is needed. A wrong name or package here raises no error until the phase is
        // actually played.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "RAINBOW",
                "Rainbow",
                XMaterial.AMETHYST_SHARD.or(XMaterial.FIREWORK_STAR).parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseRainbowAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Dazzling rainbow arc spectacle"));

        // Like its neighbours, this entry has a fallback icon through or(), and its phase class is
        // loaded by reflection from the first subpackage.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "FROGGO_BOOM",
                "Froggo Boom",
                XMaterial.FROG_SPAWN_EGG.or(XMaterial.LILY_PAD).parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseFroggoBoomAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("A frog leaps and triggers an explosion"));

        // The reflective supplier looks for FirstPhaseChickenJockeyAnimation with the
        // three-argument constructor that all runners in this file use.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "CHICKEN_JOCKEY",
                "Chicken Jockey",
                XMaterial.ZOMBIE_HEAD.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("FirstPhaseChickenJockeyAnimation", "first"),
                EmptyOpeningPhaseData::new
        ).setDescription("Zombie rides a chicken into chaos"));

        // Lootbox addon - locked registry entries (placeholder slots)
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "ERUPTION",
                "Eruption (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // Locked entries add an addon display name and the matching link constant as two extra
        // arguments. Their runner factory always throws NotImplementedException, so registration
        // and lookup succeed, but running the phase fails when its runner is created.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "PULSE",
                "Pulse (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // This entry sets no description, unlike the Halloween and Christmas locked entries, which
        // chain setDescription.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.PRE_OPENING,
                "ARCANE",
                "Arcane (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // Halloween addon - locked registry entries (pre-opening)
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_BOUNCING_JACK",
                "Bouncing Jack (Halloween)",
                XMaterial.CARVED_PUMPKIN.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("A jack-o-lantern bounces ominously"));

        // Every Halloween entry shares the same addon display name and link constant. Only id,
        // display name, icon and description differ.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_CAULDRON_MADNESS",
                "Cauldron Madness (Halloween)",
                XMaterial.BONE.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Bubbling cauldron brews the reward"));

        // Registered under PRE_OPENING. An id with this prefix may appear under other types
        // without conflict, because replacement is per type.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_HAUNTING_VORTEX",
                "Haunting Vortex (Halloween)",
                XMaterial.DRIED_KELP.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Ghostly vortex swirls around the crate"));

        // setDescription is chained on the new object, and its result is what gets registered, so
        // it must return the phase itself.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "HALLOWEEN_WITCH_BREW_BOOM",
                "Witch's Brew Boom (Halloween)",
                XMaterial.WITHER_ROSE.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Witch potion explodes into the reward"));

        // Christmas addon - locked registry entries (pre-opening)
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_BOUNCING_PRESENT",
                "Bouncing Present (Christmas)",
                XMaterial.CHEST.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("A bouncing gift box full of surprises"));

        // Christmas entries use the PRO edition like the Halloween ones, while the Lootbox entries
        // use PREMIUM.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_TREE",
                "Christmas Tree (Christmas)",
                XMaterial.SPRUCE_SAPLING.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Festive tree lights up before the reveal"));

        // No preset refers to any locked entry. Such a preset would still build, because
        // presetPhase only looks a phase up and never creates its runner.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.PRE_OPENING,
                "CHRISTMAS_SANTA_CLAUS",
                "Santa Claus (Christmas)",
                XMaterial.PLAYER_HEAD.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Santa delivers your reward personally"));

    }

    /**
     * Registers the opening phases: entries built directly, entries loaded by reflection, then the
     * addon-locked entries.
     */
    private void registerDefaultOpeningPhases() {
        // LiTE
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "NONE",
                "None",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI)
                .setDescription("Skips this phase"));

        // Same id and runner class as the pre-opening RANDOM entry. Passing this PhaseType makes
        // it a separate entry.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "RANDOM",
                "Random",
                XMaterial.ENDER_EYE.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // The opening step of the BOUNCY, SMOKY and ELECTRIC presets.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "BALL",
                "Ball",
                XMaterial.SLIME_BALL.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseBallAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Bouncing ball reveals reward"));

        // Uses ColoredOpeningPhaseData as its data factory. Presets that pick SWIRL pass a
        // ColoredOpeningPhaseData built from a hex string decoded by Color.decode.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SWIRL",
                "Swirl",
                XMaterial.NETHER_STAR.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSwirlAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Particles swirl around the crate"));

        // The opening half of the BLAZING preset. The pre-opening FIRE entry is a different object
        // under a different key.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FIRE",
                "Fire",
                XMaterial.BLAZE_ROD.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseFireAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Fiery eruption from the crate"));

        // Referenced by the ARCADE, VOID and KEY_MASTER presets, so removing or renaming it breaks
        // registry construction.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "COMPACT",
                "Compact",
                XMaterial.ENDER_PEARL.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseCompactAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Skull rises from the crate"));

        // The opening step of the PHANTOM preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "ROTATING_HEAD",
                "Rotating Head",
                XMaterial.LEATHER.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseRotatingHeadAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Head orbits the crate"));

        // No preset refers to SPINNER. It can only be chosen by id elsewhere.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SPINNER",
                "Spinner",
                XMaterial.GOLD_NUGGET.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSpinnerAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Slot machine item spin"));

        // Marked as a GUI environment. The CSGO_STYLE preset uses this id. The locked entry with
        // id CSGO further down is a different id, so both stay registered.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "CSGO_GUI",
                "CSGO (GUI)",
                XMaterial.CHEST.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseCSGOGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Horizontal scrolling roulette"));

        // Premium opening phases
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "COLORED_CSGO_GUI",
                "Colored CSGO (GUI)",
                XMaterial.MAGENTA_BANNER.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseColoredCSGOGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Rarity-colored roulette"));

        // A PREMIUM entry whose runner class is loaded by reflection from the second subpackage
        // when it is first played.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "SPOTLIGHT_GUI",
                "Spotlight (GUI)",
                XMaterial.REDSTONE_LAMP.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseSpotlightGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Scanning beam finds reward"));

        // A LITE GUI entry built with a direct constructor reference rather than by reflection.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "RAINBOW_GUI",
                "Rainbow (GUI)",
                XMaterial.PINK_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseRainbowGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Rainbow locks pairs inward"));

        // Another GUI entry with a direct constructor. No preset uses it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FLIP_GUI",
                "Flip Cards (GUI)",
                XMaterial.MAP.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseFlipGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Cards flip to reveal reward"));

        // Resolved by reflection like the other PREMIUM GUI entries. No preset uses it.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "BLACKOUT_GUI",
                "Blackout (GUI)",
                XMaterial.DRAGON_EGG.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseBlackoutGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Slots light up one by one"));

        // The constructor is linked at compile time, so a missing runner class would stop the
        // build instead of failing at run time.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "SNAKE_GUI",
                "Snake (GUI)",
                XMaterial.CACTUS.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new SecondPhaseSnakeGuiAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Snakes converge on the reward"));

        // The RING_CAROUSEL preset uses this PREMIUM entry. Presets are built without checking
        // editions.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "RING_CAROUSEL_GUI",
                "Ring Carousel (GUI)",
                XMaterial.CLOCK.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseRingCarouselGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Dual carousel spins to the reward"));

        // A LITE entry that still uses the reflective supplier, so how a runner is created here
        // does not depend on the edition.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "FLASH_CYCLE_GUI",
                "Flash Cycle (GUI)",
                XMaterial.MAGENTA_GLAZED_TERRACOTTA.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseFlashCycleGuiAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI).setDescription("Colors flash fast while the reward locks in"));

        // Resolved by reflection when first run. The CREEPER preset uses this id, which matches
        // its own id only by name, since presets and phases live in separate maps.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.OPENING,
                "CREEPER",
                "Creeper",
                XMaterial.CREEPER_HEAD.parseItem(),
                ServerVersion.v1_20_R4,
                reflectiveSupplier("SecondPhaseCreeperAnimation", "second"),
                EmptyOpeningPhaseData::new
        ).setDescription("Creeper explodes dropping loot"));

        // Lootbox addon - locked opening entries
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "VORTEX",
                "Vortex (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // Like the other Lootbox entries, this gets a BARRIER icon and no description, and its
        // runner factory always throws.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.OPENING,
                "TORNADO",
                "Tornado (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // Orbit Roulette addon
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ORBIT_ROULETTE",
                "Orbit Roulette",
                XMaterial.GOLD_INGOT.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Orbit Roulette Animation", ORBIT_ROULETTE_ADDON_URL
        ).setDescription("Rewards orbit the crate like planets"));

        // Astro Burst addon
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "ASTRO_BURST",
                "Astro Burst",
                XMaterial.WIND_CHARGE.or(XMaterial.BONE).parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Astro Burst Animation", ASTRO_BURST_ADDON_URL
        ).setDescription("Cosmic shockwave reveals the prize"));

        // Black Hole addon
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "BLACK_HOLE",
                "Black Hole",
                XMaterial.BLACK_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Black Hole Animation", BLACK_HOLE_ADDON_URL
        ).setDescription("Items get sucked into a void vortex"));

        // CSGO vertical world-animation addon
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CSGO",
                "CSGO (Vertical)",
                XMaterial.GUNPOWDER.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "CSGO Animation", CSGO_ADDON_URL
        ).setDescription("Vertical spinning reel in the world"));

        // Halloween addon - locked opening entries
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_SPOOKY_ASCENSION",
                "Spooky Ascension (Halloween)",
                XMaterial.WITHER_SKELETON_SKULL.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Eerie rise from the depths below"));

        // Halloween opening entries repeat the pre-opening pattern with PhaseType.OPENING and the
        // same addon arguments.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_PUMPKIN_GLOW",
                "Pumpkin's Glow (Halloween)",
                XMaterial.JACK_O_LANTERN.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Glowing pumpkin illuminates the prize"));

        // The icon falls back to the second material through XSeries or() when the first is
        // unavailable.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_BAT_EXODUS",
                "Bat Exodus (Halloween)",
                XMaterial.BAT_SPAWN_EGG.or(XMaterial.COAL).parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Swarm of bats erupts from the crate"));

        // Running this phase ends in NotImplementedException when the runner factory is called.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "HALLOWEEN_GHOST_RISE",
                "Ghost Rise (Halloween)",
                XMaterial.GHAST_SPAWN_EGG.or(XMaterial.BONE).parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("A ghost emerges and reveals the reward"));

        // Christmas addon - locked opening entries
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_PRESENT_CANNON",
                "Present Cannon (Christmas)",
                XMaterial.DISPENSER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Presents launch from a cannon barrage"));

        // Its icon falls back through or() like the others. Everything else follows the Christmas
        // pattern above.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_MAGIC_ELF",
                "Magic Elf (Christmas)",
                XMaterial.VILLAGER_SPAWN_EGG.or(XMaterial.EMERALD).parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("An elf conjures your reward with magic"));

        // The RED_DYE icon is also used by CYCLONE_HEART and CHRISTMAS_MERRY_CYCLONE. Icons need
        // not be unique; only ids are checked.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.OPENING,
                "CHRISTMAS_FLYING_ORNAMENTS",
                "Flying Ornaments (Christmas)",
                XMaterial.RED_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Ornaments swirl in a festive dance"));
    }

    /**
     * Registers the displaying phases: built-in entries, the RANDOM picker, then the addon-locked
     * ones.
     */
    private void registerDefaultDisplayingPhases() {
        // The displaying NONE entry. The NONE, CSGO_STYLE, RING_CAROUSEL, FLASH_CYCLE and CREEPER
        // presets use it.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "NONE",
                "None",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseNoneAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setEnvironment(AnimationEnvironment.GUI)
                .setDescription("Skips this phase"));

        // Displaying DEFAULT uses ColoredOpeningPhaseData. CLASSIC, ARCADE, KEY_MASTER and
        // ELECTRIC pass it colour data built from their own hex strings.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "DEFAULT",
                "Default",
                XMaterial.FLINT.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseDefaultAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Standard crate opening"));

        // The third RANDOM entry; it completes the set across all three phase types.
        registerPhase(new AnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "RANDOM",
                "Random",
                XMaterial.ENDER_EYE.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new RandomPhaseRunner((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ));

        // Used as the final step of the KEYSTORM, BOUNCY and PHANTOM presets.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "HELIX",
                "Helix",
                XMaterial.NETHER_STAR.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseHelixAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Double helix particle trail"));

        // Takes coloured data. The LIGHTNING_STORM and SMOKY presets supply their own
        // ColoredOpeningPhaseData.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "SMOKE_SPIRAL",
                "Smoke Spiral",
                XMaterial.FIREWORK_STAR.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseSmokeSpiralAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                ColoredOpeningPhaseData::new
        ).setDescription("Spiraling smoke effect"));

        // The displaying step of BLAZING and SONIC, with empty data.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "FIRE_SPIRAL",
                "Fire Spiral",
                XMaterial.MAGMA_CREAM.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseFireSpiralAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Spiraling flame effect"));

        // Used only by the VOID preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "PHYSICAL_ITEM",
                "Physical Item",
                XMaterial.CLAY_BALL.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhasePhysicalItemAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Items drop on the ground"));

        // Used only by the FIREWORKS preset.
        registerPhase(new AnimationPhaseImpl(
                Edition.LITE,
                PhaseType.DISPLAYING,
                "FIREWORK",
                "Firework",
                XMaterial.FIREWORK_ROCKET.parseItem(),
                ServerVersion.v1_20_R4,
                (animation, type, properties) -> new ThirdPhaseFireworkAnimation((OpeningAnimationHandlerImpl) animation, type, properties),
                EmptyOpeningPhaseData::new
        ).setDescription("Firework celebration"));

        // Lootbox addon - locked displaying entry
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PREMIUM,
                PhaseType.DISPLAYING,
                "TREASURE_CASCADE",
                "Treasure Cascade (Lootbox)",
                XMaterial.BARRIER.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available with the Lootbox addon."); },
                EmptyOpeningPhaseData::new,
                "Lootbox Addon", LOOTBOX_ADDON_URL
        ));

        // Halloween addon - locked displaying entries
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_EERIE_UNVEILING",
                "Eerie Unveiling (Halloween)",
                XMaterial.WITHER_SKELETON_SKULL.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                ColoredOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Spooky unveiling with dark particles"));

        // Halloween displaying entries keep the addon name and link constant shared with their
        // other phase types.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_SPECTRAL_SURGE",
                "Spectral Surge (Halloween)",
                XMaterial.NETHERITE_SCRAP.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Spectral energy surges around the prize"));

        // Registering a phase with this id again under DISPLAYING would replace it, because
        // registerPhase removes any matching id first.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_PUMPKIN_ESSENCE",
                "Pumpkin Essence (Halloween)",
                XMaterial.PUMPKIN.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Pumpkin essence wraps around the reward"));

        // Its BLACK_DYE icon is also used by the BLACK_HOLE opening entry, which is fine because
        // icons are not keys.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "HALLOWEEN_DARK_EMANATION",
                "Dark Emanation (Halloween)",
                XMaterial.BLACK_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Halloween Animation", HALLOWEEN_ADDON_URL
        ).setDescription("Dark energy emanates from the prize"));

        // Christmas addon - locked displaying entries
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_ESSENCE",
                "Christmas Essence (Christmas)",
                XMaterial.SWEET_BERRIES.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Warm holiday glow reveals the prize"));

        // Christmas displaying entries end in NotImplementedException when run, like every locked
        // entry.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_MERRY_CYCLONE",
                "Merry Cyclone (Christmas)",
                XMaterial.RED_DYE.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Merry whirlwind of festive particles"));

        // The last default phase. After it, every id the presets below refer to is registered.
        registerPhase(new AddonLockedAnimationPhaseImpl(
                Edition.PRO,
                PhaseType.DISPLAYING,
                "CHRISTMAS_SNOWFALL",
                "Snow Fall (Christmas)",
                XMaterial.SNOWBALL.parseItem(),
                ServerVersion.v1_20_R4,
                (a, t, p) -> { throw new NotImplementedException("Only available as addon."); },
                EmptyOpeningPhaseData::new,
                "Christmas Animation", CHRISTMAS_ADDON_URL
        ).setDescription("Gentle snowfall as the reward appears"));
    }

    /**
     * Each preset takes an id, a display name, an icon and three OpeningPhase values, in the order
     * pre-opening, opening, displaying. Each is resolved through presetPhase. A missing id throws
     * IllegalStateException, which stops the singleton from initialising.
     */
    private void registerDefaultPresets() {
        // There is no pre-opening NONE, so this preset starts with DEFAULT, then skips the other
        // two phases through their NONE entries.
        registerPreset(new OpeningAnimationPreset(
                "NONE",
                "None",
                XMaterial.BARRIER.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "NONE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // The same hex colour is decoded twice, giving the opening and displaying phases separate
        // ColoredOpeningPhaseData objects.
        registerPreset(new OpeningAnimationPreset(
                "CLASSIC",
                "Classic",
                XMaterial.NETHER_STAR.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(Color.decode("#F2F2F2")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(Color.decode("#F2F2F2")).asProperties())
        ));

        // Pairs the pre-opening and opening FIRE entries. The id is looked up in each type's own
        // list.
        registerPreset(new OpeningAnimationPreset(
                "BLAZING",
                "Blazing",
                XMaterial.BLAZE_POWDER.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "FIRE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "FIRE", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIRE_SPIRAL", new EmptyOpeningPhaseData().asProperties())
        ));

        // The pre-opening step gets KeybasedOpeningPhaseData properties to match KEY_OPENER's data
        // factory. The swirl gets its own colour.
        registerPreset(new OpeningAnimationPreset(
                "KEYSTORM",
                "Keystorm",
                XMaterial.TRIPWIRE_HOOK.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "KEY_OPENER", new KeybasedOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(Color.decode("#FFC857")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // Mixes empty data for the first two steps with coloured data for the displaying DEFAULT.
        registerPreset(new OpeningAnimationPreset(
                "ARCADE",
                "Arcade",
                XMaterial.ENDER_PEARL.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "CRACK", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(Color.decode("#7FDBFF")).asProperties())
        ));

        // All three steps use empty data.
        registerPreset(new OpeningAnimationPreset(
                "BOUNCY",
                "Bouncy",
                XMaterial.SLIME_BALL.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // The opening SWIRL and the displaying SMOKE_SPIRAL get the same decoded colour, as two
        // separate objects.
        registerPreset(new OpeningAnimationPreset(
                "LIGHTNING_STORM",
                "Lightning Storm",
                XMaterial.STICK.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(Color.decode("#B0C4DE")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "SMOKE_SPIRAL", new ColoredOpeningPhaseData(Color.decode("#B0C4DE")).asProperties())
        ));

        // A chain of LITE entries built directly; none of them is loaded by reflection.
        registerPreset(new OpeningAnimationPreset(
                "PHANTOM",
                "Phantom",
                XMaterial.LEATHER.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "BLASTING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "ROTATING_HEAD", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "HELIX", new EmptyOpeningPhaseData().asProperties())
        ));

        // The preset id is CSGO_STYLE while its display name is CSGO. getPresetById matches on the
        // id only.
        registerPreset(new OpeningAnimationPreset(
                "CSGO_STYLE",
                "CSGO",
                XMaterial.CHEST.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "CSGO_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // Refers to a reflective PREMIUM phase. Only its registry entry is looked up here, so its
        // runner class is not loaded until the preset is played.
        registerPreset(new OpeningAnimationPreset(
                "RING_CAROUSEL",
                "Ring Carousel",
                XMaterial.CLOCK.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "RING_CAROUSEL_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // Like RING_CAROUSEL, it uses a GUI opening phase followed by the displaying NONE.
        registerPreset(new OpeningAnimationPreset(
                "FLASH_CYCLE",
                "Flash Cycle",
                XMaterial.MAGENTA_GLAZED_TERRACOTTA.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "FLASH_CYCLE_GUI", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));

        // The only preset that ends with the FIREWORK displaying phase.
        registerPreset(new OpeningAnimationPreset(
                "FIREWORKS",
                "Fireworks",
                XMaterial.FIREWORK_ROCKET.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(Color.decode("#FFD700")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIREWORK", new EmptyOpeningPhaseData().asProperties())
        ));

        // Reuses ARCADE's first two steps and differs only in the displaying phase.
        registerPreset(new OpeningAnimationPreset(
                "VOID",
                "Void",
                XMaterial.ENDER_EYE.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "CRACK", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "PHYSICAL_ITEM", new EmptyOpeningPhaseData().asProperties())
        ));

        // Coloured data goes only to the displaying step. The opening BALL gets empty data.
        registerPreset(new OpeningAnimationPreset(
                "SMOKY",
                "Smoky",
                XMaterial.GRAY_DYE.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "DEFAULT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "SMOKE_SPIRAL", new ColoredOpeningPhaseData(Color.decode("#888888")).asProperties())
        ));

        // The icon falls back through XSeries or() when the first material is unavailable.
        registerPreset(new OpeningAnimationPreset(
                "SONIC",
                "Sonic",
                XMaterial.WIND_CHARGE.or(XMaterial.FEATHER).parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "SONIC_BOOM", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "SWIRL", new ColoredOpeningPhaseData(Color.decode("#00CED1")).asProperties()),
                presetPhase(PhaseType.DISPLAYING, "FIRE_SPIRAL", new EmptyOpeningPhaseData().asProperties())
        ));

        // Has the same pre-opening step and data type as KEYSTORM. getPresetByAnimation returns
        // whichever preset matches first in registration order.
        registerPreset(new OpeningAnimationPreset(
                "KEY_MASTER",
                "Key Master",
                XMaterial.TRIPWIRE_HOOK.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "KEY_OPENER", new KeybasedOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "COMPACT", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(Color.decode("#FFD700")).asProperties())
        ));

        // Its icon falls back through or(). The steps go LIGHTNING, BALL, then a coloured DEFAULT.
        registerPreset(new OpeningAnimationPreset(
                "ELECTRIC",
                "Electric",
                XMaterial.LIGHTNING_ROD.or(XMaterial.STICK).parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "BALL", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "DEFAULT", new ColoredOpeningPhaseData(Color.decode("#FFFF00")).asProperties())
        ));

        // Registered last. Its id matches the opening phase id only by name, since presets and
        // phases are stored separately.
        registerPreset(new OpeningAnimationPreset(
                "CREEPER",
                "Creeper",
                XMaterial.CREEPER_HEAD.parseItem(),
                presetPhase(PhaseType.PRE_OPENING, "LIGHTNING", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.OPENING, "CREEPER", new EmptyOpeningPhaseData().asProperties()),
                presetPhase(PhaseType.DISPLAYING, "NONE", new EmptyOpeningPhaseData().asProperties())
        ));
    }

    /**
     * Scans the list for the type in order and returns the first phase whose id matches, ignoring
     * case. For example, "swirl" under OPENING finds SWIRL.
     */
    @Override
    public Optional<AnimationPhase> getPhaseById(PhaseType type, String id) {
        // Unlike getPresetById, bad input here throws instead of giving an empty Optional.
        // presetPhase depends on this only for its non-empty ids.
        if (type == null || id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Type and ID must not be null or empty");
        }

        // The same thread can take this lock again, so the constructor's registration and preset
        // lookups nest without blocking.
        synchronized (this.registry) {
            // Multimap.get never returns null. A type with nothing registered yields an empty
            // collection, and the method falls through to Optional.empty().
            Collection<AnimationPhase> phases = this.registry.get(type);
            for (AnimationPhase phase : phases) {
                // Ids differing only in case count as the same phase, matching the replacement
                // rule in registerPhase.
                if (phase.getId().equalsIgnoreCase(id)) {
                    return Optional.of(phase);
                }
            }
        }

        // Reached when no id matches within the requested type. A match under another type does
        // not count.
        return Optional.empty();
    }

    /**
     * Replaces any phase of the same type whose id matches ignoring case, then adds the new one.
     * For example, re-registering fire under OPENING removes FIRE and appends the new entry at the
     * end of that type's list, which changes its position.
     */
    @Override
    public void registerPhase(AnimationPhase phase) {
        // Checked before locking, so a null phase never reaches getType or getId.
        if (phase == null) {
            throw new IllegalArgumentException("Phase must not be null");
        }

        // Removal and insertion happen under one lock, so no reader sees the type with both or
        // neither of the two entries.
        synchronized (this.registry) {
            // remove the existing phase with the same type and id
            Collection<AnimationPhase> phases = this.registry.get(phase.getType());
            // The collection from Multimap.get writes through, so removeIf here deletes from the
            // multimap itself.
            phases.removeIf(p -> p.getId().equalsIgnoreCase(phase.getId()));

            // Appended after the removal, so each type holds at most one entry per
            // case-insensitive id, as long as all writes go through this method.
            this.registry.put(phase.getType(), phase);
        }
    }

    /**
     * Removes only the entry equal to the given object, not every entry with its id. A different
     * instance with the same id stays unless its equals says otherwise.
     */
    @Override
    public void unregisterPhase(AnimationPhase phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Phase must not be null");
        }

        // Multimap.remove(key, value) drops a single matching pair and does nothing if none
        // exists.
        synchronized (this.registry) {
            this.registry.remove(phase.getType(), phase);
        }
    }

    /**
     * Returns a read-only wrapper around the live list for the type, so phases registered later
     * show through it. A type with no phases gives an empty collection.
     */
    @Override
    public Collection<AnimationPhase> getPhases(PhaseType type) {
        if (type == null) {
            throw new IllegalArgumentException("Type must not be null");
        }

        // Only the creation of the wrapper happens under the lock. The caller's iteration happens
        // after this method returns.
        synchronized (this.registry) {
            Collection<AnimationPhase> phases = this.registry.get(type);
            return Collections.unmodifiableCollection(phases);
        }
    }

    /**
     * Keys presets by upper-cased id. Registering an id that differs only in case replaces the old
     * preset but keeps its place in iteration order.
     */
    public void registerPreset(OpeningAnimationPreset preset) {
        if (preset == null) {
            throw new IllegalArgumentException("Preset must not be null");
        }

        synchronized (this.presets) {
            // Locale.ROOT keeps upper-casing independent of the server's default locale, so the
            // same id always maps to the same key.
            this.presets.put(preset.getId().toUpperCase(Locale.ROOT), preset);
        }
    }

    /**
     * Lenient, unlike getPhaseById: null or empty input gives an empty result instead of an
     * exception.
     */
    public Optional<OpeningAnimationPreset> getPresetById(String id) {
        if (id == null || id.isEmpty()) {
            return Optional.empty();
        }

        synchronized (this.presets) {
            // The lookup is upper-cased the same way as in registerPreset. For example, "classic"
            // finds the CLASSIC preset.
            return Optional.ofNullable(this.presets.get(id.toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Returns the first preset, in registration order, whose matches method accepts the animation.
     * A null animation gives empty without checking any preset.
     */
    public Optional<OpeningAnimationPreset> getPresetByAnimation(OpeningAnimation animation) {
        if (animation == null) {
            return Optional.empty();
        }

        // The stream runs while the lock is held, and findFirst stops at the first match.
        synchronized (this.presets) {
            return this.presets.values().stream()
                    .filter(preset -> preset.matches(animation))
                    .findFirst();
        }
    }

    /**
     * A read-only view over the live values. Later registrations appear in it, and order follows
     * the LinkedHashMap.
     */
    public Collection<OpeningAnimationPreset> getPresets() {
        synchronized (this.presets) {
            return Collections.unmodifiableCollection(this.presets.values());
        }
    }

    /**
     * Resolves a registered phase and pairs it with properties for a preset. It is called during
     * construction, so an unknown id there fails the registry's setup.
     */
    private OpeningPhase presetPhase(PhaseType type, String phaseId, AnimationProperties properties) {
        // Goes through getPhaseById, so the type and id must be non-null and non-empty, and the id
        // is matched ignoring case.
        AnimationPhase phase = getPhaseById(type, phaseId)
                .orElseThrow(() -> new IllegalStateException("Unknown animation phase for preset: " + type + ":" + phaseId));

        // The OpeningPhase gets the result of clone() on the properties, not the argument itself.
        return new OpeningPhase(phase, properties.clone());
    }
}
