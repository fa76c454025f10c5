/*
 * Carries an animation phase that belongs to an addon, adding the addon's name and URL to what the
 * base phase holds. Lombok generates getters for both, and the locked subclass reads them to build
 * its unlock message.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;

import java.util.function.Supplier;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

@Getter
public class AddonAnimationPhaseImpl extends AnimationPhaseImpl {

    private final String addonName;
    private final String addonUrl;

    /**
     * Passes every phase argument unchanged to the base constructor, so the legacy data supplier
     * is invoked there before the addon fields are set.
     */
    public AddonAnimationPhaseImpl(Edition edition, PhaseType type, String id, String displayName, ItemStack displayItem,
                                   ServerVersion requiredVersion, OpeningPhaseSupplier unsafePhaseSupplier,
                                   Supplier<OpeningPhaseData> legacyDataSupplier, String addonName, String addonUrl) {
        super(edition, type, id, displayName, displayItem, requiredVersion, unsafePhaseSupplier, legacyDataSupplier);
        this.addonName = addonName;
        this.addonUrl = addonUrl;
    }

}
