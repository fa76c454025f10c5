/*
 * Keeps a registry of selectable variants for each stage of a crate opening animation, grouped by
 * PhaseType in a shared multimap that the static initializer fills at class load. Each variant
 * holds menu data (premium flag, name, icon, version and material requirements) plus two
 * factories. One factory makes fresh per-variant settings data. The other builds the running
 * animation from a session and that data by casting the data to the concrete type the animation
 * expects. Callers find a variant with getPhaseById or getPhases, call createDefaultData, then
 * pass that data to createPhaseAnimation.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseCrackAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first.FirstPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseBallAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second.SecondPhaseSwirlAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseDefaultAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseHelixAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseNoneAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third.ThirdPhaseSmokeSpiralAnimation;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.inventory.ItemStack;

public class OpeningPhaseType {

    /**
     * Shared by all instances and keyed by stage. ArrayListMultimap keeps insertion order per key
     * and allows duplicates, so registering the same instance twice stores it twice.
     */
    private static final Multimap<PhaseType, OpeningPhaseType> PHASES_LOOKUP_TABLE = ArrayListMultimap.create();
    
    /**
     * Scans only the given stage's list and returns the first entry whose id matches ignoring
     * case, so "crack" with FIRST finds CRACK. Ids such as FIRE or NONE exist in several stages
     * and are told apart only by phaseType. Registration, removal and lookup all lock on the
     * multimap itself.
     */
    public static Optional<OpeningPhaseType> getPhaseById(PhaseType phaseType, String id) {
        synchronized (PHASES_LOOKUP_TABLE) {
            for (OpeningPhaseType phase : PHASES_LOOKUP_TABLE.get(phaseType)) {
                // equalsIgnoreCase returns false for a null argument, so a null id ends in an
                // empty result.
                if (phase.getId().equalsIgnoreCase(id)) {
                    return Optional.of(phase);
                }
            }
        }

        // Same as Optional.empty(), returned when the stage has no entry with that id.
        return Optional.ofNullable(null);
    }
    
    /**
     * The key is read from getPhase at this moment. A later setPhase leaves the entry under its
     * old stage, and unregisterPhase would then look under the new one.
     */
    public static void registerPhase(OpeningPhaseType openingPhaseType) {
        synchronized (PHASES_LOOKUP_TABLE) {
            PHASES_LOOKUP_TABLE.put(openingPhaseType.getPhase(), openingPhaseType);
        }
    }

    /**
     * Remove the opening phase from the lookup table
     */
    public static void unregisterPhase(OpeningPhaseType openingPhaseType) {
        synchronized (PHASES_LOOKUP_TABLE) {
            // Removes one occurrence of this exact pair. The class does not override equals, so
            // matching is by identity and an equal-looking new instance is not removed.
            PHASES_LOOKUP_TABLE.remove(openingPhaseType.getPhase(), openingPhaseType);
        }
    }
    
    /**
     * Multimap.get returns an empty collection for a stage with no entries, never null.
     */
    public static Collection<OpeningPhaseType> getPhases(PhaseType phaseType) {
        synchronized (PHASES_LOOKUP_TABLE) {
            // Read-only wrapper over the live per-stage list, so later registrations and removals
            // show through it. Iterating it happens outside the lock.
            return Collections.unmodifiableCollection(PHASES_LOOKUP_TABLE.get(phaseType));
        }
    }

    private boolean premium;
    private PhaseType phase;
    private String id;
    private String displayName;
    private ItemStack displayItem;
    private ServerVersion requiredVersion;
    /**
     * Empty for most built-in entries. SECOND-stage FIRE and ROTATING_HEAD use the shared
     * Constants.CHEST_MATERIALS array.
     */
    private XMaterial[] requiredMaterials;
    @Deprecated
    private Class<? extends OpeningPhaseData> dataClass;
    /**
     * Can throw ClassCastException when handed data of another type, since the built-in lambdas
     * cast their data argument.
     */
    private OpeningPhaseSupplier unsafePhaseSupplier;
    private Supplier<OpeningPhaseData> dataSupplier;

    public OpeningPhaseType(boolean premium, PhaseType phase,
                            String id, String displayName, ItemStack displayItem,
                            ServerVersion requiredVersion, XMaterial[] requiredMaterials,
                            OpeningPhaseSupplier phaseSupplier,
                            Supplier<OpeningPhaseData> dataSupplier) {
        this.premium = premium;
        this.phase = phase;
        this.id = id;
        this.displayName = displayName;
        this.displayItem = displayItem;
        this.requiredVersion = requiredVersion;
        this.requiredMaterials = requiredMaterials;
        this.unsafePhaseSupplier = phaseSupplier;
        this.dataSupplier = dataSupplier;
        // Calls the supplier once just to record the data class and discards that instance. The
        // supplier must therefore be non-null and safe to call during construction, which for
        // built-ins happens at class load.
        this.dataClass = dataSupplier.get().getClass();
    }

    /**
     * Create animation for the phase
     */
    public OpeningPhaseAnimation<?> createPhaseAnimation(OpeningCrateAnimationSession session, OpeningPhaseData data) {
        try {
            return unsafePhaseSupplier.create(session, this, data);
        } catch (ClassCastException exception) {
            throw new ClassCastException("Data is not \"OpeningPhaseAnimation\", founded \"" + data.getClass().getSimpleName() + "\"");
        }
    }

    /**
     * Create default data used to initialize animation
     */
    public OpeningPhaseData createDefaultData() {
        // Each call runs the supplier again, so with the constructor references used below every
        // caller gets its own new instance.
        return dataSupplier.get();
    }

    // Getters and setters

    public boolean isPremium() {
        return premium;
    }

    public PhaseType getPhase() {
        return phase;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public ServerVersion getRequiredVersion() {
        return requiredVersion;
    }

    public XMaterial[] getRequiredMaterials() {
        // Returns the stored array itself, so changes to it by a caller affect this variant and,
        // for CHEST_MATERIALS, every variant sharing it.
        return requiredMaterials;
    }

    @Deprecated
    public Class<? extends OpeningPhaseData> getDataClass() {
        return dataClass;
    }

    public OpeningPhaseSupplier getUnsafePhaseSupplier() {
        return unsafePhaseSupplier;
    }

    public Supplier<OpeningPhaseData> getDataSupplier() {
        return dataSupplier;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Only changes the field. The registry entry stays under the stage it was registered with.
     */
    public void setPhase(PhaseType phase) {
        this.phase = phase;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayItem(ItemStack displayItem) {
        this.displayItem = displayItem;
    }

    public void setRequiredVersion(ServerVersion requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public void setRequiredMaterials(XMaterial[] requiredMaterials) {
        this.requiredMaterials = requiredMaterials;
    }

    @Deprecated
    public void setDataClass(Class<? extends OpeningPhaseData> dataClass) {
        this.dataClass = dataClass;
    }

    public void setUnsafePhaseSupplier(OpeningPhaseSupplier unsafePhaseSupplier) {
        this.unsafePhaseSupplier = unsafePhaseSupplier;
    }

    /**
     * Does not update dataClass, which keeps describing the earlier supplier's data type.
     */
    public void setDataSupplier(Supplier<OpeningPhaseData> dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    /**
     * Has a single abstract method, so the static initializer supplies each factory as a lambda.
     * The declared ClassCastException is unchecked and marks the cast each implementation does.
     */
    public interface OpeningPhaseSupplier {

        OpeningPhaseAnimation<?> create(OpeningCrateAnimationSession session, OpeningPhaseType phaseData, OpeningPhaseData animationData) throws ClassCastException;

    }

    static {
        // Registration order sets iteration order within each stage, so DEFAULT comes first among
        // FIRST-stage entries in getPhases. The parseItem calls for these icons run once, when the
        // class is initialized.
        registerPhase(new OpeningPhaseType(false, PhaseType.FIRST, "DEFAULT", "Default",
                XMaterial.FLINT.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> new FirstPhaseDefaultAnimation(session, phaseData, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(false, PhaseType.FIRST, "CRACK", "Crack",
                XMaterial.MELON_SEEDS.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> new FirstPhaseCrackAnimation(session, phaseData, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        // Registered like the others, so it is listed and can be looked up, but its factory throws
        // on every call.
        registerPhase(new OpeningPhaseType(false, PhaseType.FIRST, "LIGHTNING", "Lighting",
                XMaterial.STICK.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // Premium entries from here on keep their icon and requirements for display. Their factory
        // throws NotImplementedException, which createPhaseAnimation does not catch.
        registerPhase(new OpeningPhaseType(true, PhaseType.FIRST, "KEY_OPENER", "Key Opener",
                XMaterial.TRIPWIRE_HOOK.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(true, PhaseType.FIRST, "FIRE", "Fire",
                XMaterial.BLAZE_POWDER.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(true, PhaseType.FIRST, "BLASTING", "Blasting",
                XMaterial.FIREWORK_STAR.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // XMaterial.or falls back to SQUID_SPAWN_EGG when the warden egg is not available on the
        // running server. This is the only FIRST-stage entry whose required version is not
        // v1_8_R3.
        registerPhase(new OpeningPhaseType(true, PhaseType.FIRST, "SONIC_BOOM", "Sonic Boom",
                XMaterial.WARDEN_SPAWN_EGG.or(XMaterial.SQUID_SPAWN_EGG).parseItem(), ServerVersion.v1_19_R5, new XMaterial[] {},
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // Same id and icon as the THIRD-stage NONE entry. The two stay separate because lookup is
        // per stage.
        registerPhase(new OpeningPhaseType(false, PhaseType.SECOND, "NONE", "None",
                XMaterial.BARRIER.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> new SecondPhaseNoneAnimation(session, phaseData, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(false, PhaseType.SECOND, "BALL", "Ball",
                XMaterial.SLIME_BALL.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> new SecondPhaseBallAnimation(session, phaseData, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        // Both the default data and the cast use ColoredOpeningPhaseData. The supplier and the
        // cast must change together, or createPhaseAnimation will reject the default data.
        registerPhase(new OpeningPhaseType(false, PhaseType.SECOND, "SWIRL", "Swirl",
                XMaterial.NETHER_STAR.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseData, animationData) -> new SecondPhaseSwirlAnimation(session, phaseData, (ColoredOpeningPhaseData) animationData),
                ColoredOpeningPhaseData::new));

        // Shares the id FIRE with a FIRST-stage entry, and is one of two entries that require
        // Constants.CHEST_MATERIALS.
        registerPhase(new OpeningPhaseType(true, PhaseType.SECOND, "FIRE", "Fire",
                XMaterial.BLAZE_ROD.parseItem(), ServerVersion.v1_8_R3, Constants.CHEST_MATERIALS,
                (session, phaseData, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // The lambda parameter named phaseType receives this OpeningPhaseType, the same argument
        // called phaseData in earlier entries.
        registerPhase(new OpeningPhaseType(true, PhaseType.SECOND, "COMPACT", "Compact",
                XMaterial.ENDER_PEARL.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // Needs v1_17_R1 and the chest materials, the strictest requirements among SECOND-stage
        // entries.
        registerPhase(new OpeningPhaseType(true, PhaseType.SECOND, "ROTATING_HEAD", "Rotating Head",
                XMaterial.LEATHER.parseItem(), ServerVersion.v1_17_R1, Constants.CHEST_MATERIALS,
                (session, phaseType, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(false, PhaseType.THIRD, "NONE", "None",
                XMaterial.BARRIER.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> new ThirdPhaseNoneAnimation(session, phaseType, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        // Unlike the FIRST-stage DEFAULT, this one takes ColoredOpeningPhaseData, so its default
        // data is colored.
        registerPhase(new OpeningPhaseType(false, PhaseType.THIRD, "DEFAULT", "Default",
                XMaterial.FLINT.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> new ThirdPhaseDefaultAnimation(session, phaseType, (ColoredOpeningPhaseData) animationData),
                ColoredOpeningPhaseData::new));

        // Reuses NETHER_STAR as its icon, like SWIRL in the SECOND stage, and takes empty data.
        registerPhase(new OpeningPhaseType(false, PhaseType.THIRD, "HELIX", "Helix",
                XMaterial.NETHER_STAR.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> new ThirdPhaseHelixAnimation(session, phaseType, (EmptyOpeningPhaseData) animationData),
                EmptyOpeningPhaseData::new));

        // Also casts to ColoredOpeningPhaseData, matching its ColoredOpeningPhaseData::new
        // supplier.
        registerPhase(new OpeningPhaseType(false, PhaseType.THIRD, "SMOKE_SPIRAL", "Smoke Spiral",
                XMaterial.FIREWORK_STAR.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> new ThirdPhaseSmokeSpiralAnimation(session, phaseType, (ColoredOpeningPhaseData) animationData),
                ColoredOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(true, PhaseType.THIRD, "FIRE_SPIRAL", "Fire Spiral",
                XMaterial.MAGMA_CREAM.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        registerPhase(new OpeningPhaseType(true, PhaseType.THIRD, "PHYSICAL_ITEM", "Physical Item",
                XMaterial.CLAY_BALL.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));

        // Last registration. It closes the THIRD stage with three premium entries whose factories
        // throw.
        registerPhase(new OpeningPhaseType(true, PhaseType.THIRD, "FIREWORK", "Firework",
                XMaterial.FIREWORK_ROCKET.parseItem(), ServerVersion.v1_8_R3, new XMaterial[] {},
                (session, phaseType, animationData) -> {
                    throw new NotImplementedException("Only available on premium.");
                },
                EmptyOpeningPhaseData::new));
    }
}
