/*
 * Names a fixed set of three opening phases that can be copied into an animation or recognised in
 * one. The public constructor validates and clones every input, and the getters hand out fresh
 * clones. applyTo writes the phases into the pre-open, open and display slots, and matches
 * compares those slots by phase id and property map. A separate factory builds a "Custom" entry
 * with no phases, which isCustomSentinel detects.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;

import java.util.Locale;

import org.apache.commons.lang3.Validate;
import org.bukkit.inventory.ItemStack;

public final class OpeningAnimationPreset {

    private final String id;
    private final String displayName;
    private final ItemStack displayItem;
    private final OpeningPhase firstPhase;
    private final OpeningPhase secondPhase;
    private final OpeningPhase thirdPhase;

    public OpeningAnimationPreset(String id, String displayName, ItemStack displayItem, OpeningPhase firstPhase, OpeningPhase secondPhase, OpeningPhase thirdPhase) {
        Validate.notEmpty(id, "Preset ID must not be empty");
        Validate.notEmpty(displayName, "Preset display name must not be empty");
        Validate.notNull(displayItem, "Preset display item must not be null");
        Validate.notNull(firstPhase, "First phase must not be null");
        Validate.notNull(secondPhase, "Second phase must not be null");
        Validate.notNull(thirdPhase, "Third phase must not be null");
        // Ids are upper-cased with Locale.ROOT, so "spin" and "Spin" both become "SPIN" whatever
        // the server's default locale is.
        this.id = id.toUpperCase(Locale.ROOT);
        this.displayName = displayName;
        // Inputs are cloned so later changes to the caller's item or phases do not alter the
        // preset.
        this.displayItem = displayItem.clone();
        this.firstPhase = firstPhase.clone();
        this.secondPhase = secondPhase.clone();
        this.thirdPhase = thirdPhase.clone();
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returning a clone keeps the stored item unchanged even if the caller edits the result.
     */
    public ItemStack getDisplayItem() {
        return displayItem.clone();
    }

    public OpeningPhase getFirstPhase() {
        return firstPhase.clone();
    }

    public OpeningPhase getSecondPhase() {
        return secondPhase.clone();
    }

    public OpeningPhase getThirdPhase() {
        return thirdPhase.clone();
    }

    /**
     * Each slot gets its own clone, so animations filled from this preset do not share phase
     * objects; the getters clone the stored phases, so this needs a preset built with phases.
     */
    public void applyTo(OpeningAnimation animation) {
        Validate.notNull(animation, "Animation must not be null");
        animation.setPreOpenPhase(getFirstPhase());
        animation.setOpenPhase(getSecondPhase());
        animation.setDisplayPhase(getThirdPhase());
    }

    public boolean matches(OpeningAnimation animation) {
        return animation != null
                && samePhase(firstPhase, animation.getPreOpenPhase())
                && samePhase(secondPhase, animation.getOpenPhase())
                && samePhase(thirdPhase, animation.getDisplayPhase());
    }

    /**
     * A slot matches when it is non-null, its phase id equals the preset's ignoring case, and its
     * property map is equal; checking null first lets an empty slot fail without being
     * dereferenced.
     */
    private boolean samePhase(OpeningPhase expected, OpeningPhase current) {
        return current != null
                && expected.getPhase().getId().equalsIgnoreCase(current.getPhase().getId())
                && expected.getProperties().map().equals(current.getProperties().map());
    }

    //Sentinel for the "Custom" preset; it has no phases.
    private OpeningAnimationPreset(String id, String displayName, ItemStack displayItem) {
        Validate.notEmpty(id, "Preset ID must not be empty");
        Validate.notEmpty(displayName, "Preset display name must not be empty");
        Validate.notNull(displayItem, "Preset display item must not be null");
        this.id = id.toUpperCase(Locale.ROOT);
        this.displayName = displayName;
        this.displayItem = displayItem.clone();
        this.firstPhase = null;
        this.secondPhase = null;
        this.thirdPhase = null;
    }

    public static OpeningAnimationPreset custom(ItemStack displayItem) {
        return new OpeningAnimationPreset("_CUSTOM", "Custom", displayItem);
    }

    /**
     * Only the private constructor leaves firstPhase null, since the public one rejects a null
     * first phase, so this test identifies the custom entry.
     */
    public boolean isCustomSentinel() {
        return firstPhase == null;
    }
}
