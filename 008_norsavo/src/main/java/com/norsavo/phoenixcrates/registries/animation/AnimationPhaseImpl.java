/*
 * Describes one opening-animation phase: its type, id, display name and item, minimum server
 * version, edition, environment, description and settings. Setters return this so that a phase can
 * be built in one chained expression. createRunner passes this descriptor, together with the
 * handler and properties, to the OpeningPhaseSupplier, which builds the PhaseRunnerImpl that
 * actually plays the phase. The deprecated members keep a supplier of default OpeningPhaseData and
 * the class of the data it yields.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public class AnimationPhaseImpl implements AnimationPhase {

    /**
     * Read only by the deprecated isLite, isPremium and isPro checks.
     */
    private Edition edition;
    @Getter
    private PhaseType type;
    @Getter
    private String id;
    @Getter
    private String displayName;
    @Getter
    private ItemStack displayItem;
    private ServerVersion requiredBukkitVersion;
    @Deprecated
    private Class<? extends OpeningPhaseData> legacyDataClass;
    /**
     * Factory behind createRunner; it receives this phase as its info argument.
     */
    private OpeningPhaseSupplier unsafePhaseSupplier;
    private Supplier<OpeningPhaseData> legacyDataSupplier;
    private AnimationEnvironment environment;
    private String description;
    @Getter
    private final List<PhaseSetting> settings = new ArrayList<>();

    public AnimationPhaseImpl(Edition edition, PhaseType type, String id, String displayName, ItemStack displayItem, ServerVersion requiredVersion, OpeningPhaseSupplier unsafePhaseSupplier, Supplier<OpeningPhaseData> legacyDataSupplier) {
        this.edition = edition;
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.displayItem = displayItem;
        this.requiredBukkitVersion = requiredVersion;
        this.unsafePhaseSupplier = unsafePhaseSupplier;
        this.legacyDataSupplier = legacyDataSupplier;
        // The legacy supplier is invoked once here only to record its class, so it must be
        // non-null and return non-null or construction fails. Each createDefaultLegacyData call
        // invokes it again.
        this.legacyDataClass = legacyDataSupplier.get().getClass();
        // Defaults to WORLD; setEnvironment also maps null to WORLD, so getEnvironment never
        // returns null.
        this.environment = AnimationEnvironment.WORLD;
    }

    @Override
    public AnimationEnvironment getEnvironment() {
        return this.environment;
    }

    public AnimationPhaseImpl setEnvironment(AnimationEnvironment environment) {
        this.environment = environment == null ? AnimationEnvironment.WORLD : environment;
        return this;
    }

    @Override
    public String getDescription() {
        // Stays null until setDescription is called.
        return this.description;
    }

    public AnimationPhaseImpl setDescription(String description) {
        this.description = description;
        return this;
    }

    public AnimationPhaseImpl withSettings(PhaseSetting... settings) {
        // Appends rather than replaces, so repeated calls accumulate settings and keep duplicates.
        this.settings.addAll(Arrays.asList(settings));
        return this;
    }

    @Override
    public boolean isVersionCompatible() {
        // The check is delegated to ServerVersion.isGreaterEqualThan, using the version given at
        // construction.
        return ServerVersion.isGreaterEqualThan(requiredBukkitVersion);
    }

    @Override
    public String getRequiredVersion() {
        return requiredBukkitVersion.displayName();
    }

    public PhaseRunnerImpl createRunner(OpeningAnimationHandler session, AnimationProperties properties) {
        // A new runner is built on each call; nothing here caches or tracks runners.
        return this.unsafePhaseSupplier.create(session, this, properties);
    }

    @Deprecated
    public OpeningPhaseData createDefaultLegacyData() {
        return this.legacyDataSupplier.get();
    }

    @Deprecated
    public Class<?> getLegacyDataClass() {
        return legacyDataClass;
    }

    @Deprecated
    public boolean isLite() {
        return this.edition.equals(Edition.LITE);
    }

    @Deprecated
    public boolean isPremium() {
        return this.edition.equals(Edition.PREMIUM);
    }

    @Deprecated
    public boolean isPro() {
        return this.edition.equals(Edition.PRO);
    }

    /**
     * Implementations may throw ClassCastException, which the signature declares.
     */
    public interface OpeningPhaseSupplier {
        PhaseRunnerImpl create(OpeningAnimationHandler handler, AnimationPhaseImpl info, AnimationProperties properties) throws ClassCastException;
    }
}
