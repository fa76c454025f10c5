/*
 * Describes one kind of crate-opening animation phase: its edition, type, id, display name and
 * item, minimum server version, and the supplier that creates a runner for it. Callers build it
 * with the constructor and may then chain setEnvironment and setDescription. createRunner later
 * hands the session, this phase and the properties to that supplier. A second supplier produces
 * legacy data, and the class of its result is captured once at construction for the deprecated
 * getLegacyDataClass.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;

import java.util.function.Supplier;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public class AnimationPhaseImpl implements AnimationPhase {

    private Edition edition;
    @Getter private PhaseType type;
    @Getter
    private String id;
    @Getter
    private String displayName;
    @Getter
    private ItemStack displayItem;
    private ServerVersion requiredBukkitVersion;
    @Deprecated
    private Class<? extends OpeningPhaseData> legacyDataClass;
    private OpeningPhaseSupplier unsafePhaseSupplier;
    private Supplier<OpeningPhaseData> legacyDataSupplier;
    private AnimationEnvironment environment;
    private String description; // Nullable

    public AnimationPhaseImpl(Edition edition, PhaseType type, String id, String displayName, ItemStack displayItem,
                              ServerVersion requiredVersion, OpeningPhaseSupplier unsafePhaseSupplier,
                              Supplier<OpeningPhaseData> legacyDataSupplier) {
        this.edition = edition;
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.displayItem = displayItem;
        this.requiredBukkitVersion = requiredVersion;
        this.unsafePhaseSupplier = unsafePhaseSupplier;
        this.legacyDataSupplier = legacyDataSupplier;
        // Calls the legacy supplier once just to record the runtime class of its result, so a null
        // supplier or a null result throws here.
        this.legacyDataClass = legacyDataSupplier.get().getClass();
        // WORLD is the default until setEnvironment is called.
        this.environment = AnimationEnvironment.WORLD;
    }

    @Override
    public AnimationEnvironment getEnvironment() {
        return environment;
    }

    public AnimationPhaseImpl setEnvironment(AnimationEnvironment environment) {
        // A null environment falls back to the same WORLD default the constructor sets, so
        // getEnvironment never returns null.
        this.environment = environment == null ? AnimationEnvironment.WORLD : environment;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public AnimationPhaseImpl setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public boolean isVersionCompatible() {
        // True when the running server is at or above the required version; the check is repeated
        // on every call rather than cached.
        return ServerVersion.isGreaterEqualThan(requiredBukkitVersion);
    }

    @Override
    public String getRequiredVersion() {
        return requiredBukkitVersion.displayName();
    }

    @Override
    public PhaseRunnerImpl createRunner(OpeningAnimationHandler session, AnimationProperties properties) {
        // Each call goes to the supplier with this phase as the phase argument; the supplier's
        // signature lets a ClassCastException pass through to the caller.
        return unsafePhaseSupplier.create(session, this, properties);
    }

    @Deprecated
    public OpeningPhaseData createDefaultLegacyData() {
        return legacyDataSupplier.get();
    }

    @Override
    @Deprecated
    public Class<?> getLegacyDataClass() {
        return legacyDataClass;
    }

    @Override
    @Deprecated
    public boolean isLite() {
        // The edition checks compare the stored edition with equals, so a null edition makes these
        // three methods throw.
        return edition.equals(Edition.LITE);
    }

    @Override
    @Deprecated
    public boolean isPremium() {
        return edition.equals(Edition.PREMIUM);
    }

    @Override
    @Deprecated
    public boolean isPro() {
        return edition.equals(Edition.PRO);
    }

    @FunctionalInterface
    public interface OpeningPhaseSupplier {
        /**
         * Receives the phase itself so that one supplier can build runners for any phase it is
         * registered with.
         */
        PhaseRunnerImpl create(OpeningAnimationHandler session, AnimationPhaseImpl phase, AnimationProperties properties) throws ClassCastException;
    }
}
