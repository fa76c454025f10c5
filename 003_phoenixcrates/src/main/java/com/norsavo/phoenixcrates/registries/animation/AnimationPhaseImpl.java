/*
 * Describes one registered crate-opening animation phase: its edition, type, id, display name and
 * item, and the minimum server version it needs. createRunner hands the phase itself, with the
 * opening handler and animation properties, to the injected OpeningPhaseSupplier, which builds the
 * PhaseRunnerImpl that drives the phase. A second supplier produces default legacy
 * OpeningPhaseData, and its class is recorded once at construction for getLegacyDataClass. Each
 * edition check compares the stored edition against one constant.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;

public class AnimationPhaseImpl implements AnimationPhase {

    private Edition edition;
    private PhaseType type;
    private String id;
    private String displayName;
    private ItemStack displayItem;
    private ServerVersion requiredBukkitVersion;
    @Deprecated private Class<? extends OpeningPhaseData>  legacyDataClass;
    private OpeningPhaseSupplier unsafePhaseSupplier;
    private Supplier<OpeningPhaseData> legacyDataSupplier;

    public AnimationPhaseImpl(Edition edition, PhaseType type, String id, String displayName, ItemStack displayItem, ServerVersion requiredVersion, OpeningPhaseSupplier unsafePhaseSupplier, Supplier<OpeningPhaseData> legacyDataSupplier) {
        this.edition = edition;
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.displayItem = displayItem;
        this.requiredBukkitVersion = requiredVersion;
        this.unsafePhaseSupplier = unsafePhaseSupplier;
        this.legacyDataSupplier = legacyDataSupplier;
        // The legacy supplier is called once here only to learn the runtime class of what it
        // creates, so it must be non-null and return a non-null instance or construction fails
        // with a NullPointerException.
        this.legacyDataClass = (Class<? extends OpeningPhaseData>) legacyDataSupplier.get().getClass();
    }

    @Override
    public boolean isVersionCompatible() {
        // Delegates to ServerVersion's static comparison against the stored required version; the
        // phase itself keeps no record of the running server.
        return ServerVersion.isGreaterEqualThan(requiredBukkitVersion);
    }

    @Override
    public String getRequiredVersion() {
        return requiredBukkitVersion.displayName();
    }

    @Override
    public PhaseRunnerImpl createRunner(OpeningAnimationHandler session, AnimationProperties properties) {
        // Passes this phase as the runner's phase argument; the supplier's signature lets a
        // ClassCastException propagate to the caller.
        return unsafePhaseSupplier.create(session, this, properties);
    }

    @Deprecated
    public OpeningPhaseData createDefaultLegacyData() {
        // Calls the supplier anew on each call; no result is kept in this class.
        return legacyDataSupplier.get();
    }

    @Override @Deprecated
    public Class<?> getLegacyDataClass() {
        return legacyDataClass;
    }

    @Override @Deprecated
    public boolean isLite() {
        return edition.equals(Edition.LITE);
    }

    @Override @Deprecated
    public boolean isPremium() {
        return edition.equals(Edition.PREMIUM);
    }

    @Override @Deprecated
    public boolean isPro() {
        return edition.equals(Edition.PRO);
    }

    @Override
    public PhaseType getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public interface OpeningPhaseSupplier {
        /**
         * Factory used by createRunner; it receives the phase whose runner it builds.
         */
        PhaseRunnerImpl create(OpeningAnimationHandler session, AnimationPhaseImpl phase, AnimationProperties properties) throws ClassCastException;
    }

}
