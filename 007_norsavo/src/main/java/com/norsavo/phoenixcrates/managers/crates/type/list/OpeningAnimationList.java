/*
 * Keeps the opening animations configured for a crate and makes sure at least one exists. The
 * no-argument constructor starts with the default animation; the phase constructor bundles all
 * given phases into one animation. list() refills the default if the list has been emptied, then
 * returns the live list itself.
 */
package com.norsavo.phoenixcrates.managers.crates.type.list;

import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpeningAnimationList {
    private final List<OpeningAnimation> animations = new ArrayList<>();

    public OpeningAnimationList() {
        this.animations.add(OpeningAnimation.defaultAnimation());
    }

    /**
     * All phases go into one animation in argument order; with no phases the list holds one empty
     * animation.
     */
    public OpeningAnimationList(OpeningPhase... phases) {
        OpeningAnimation animation = new OpeningAnimation();
        for (OpeningPhase phase : phases) {
            animation.add(phase);
        }

        this.animations.add(animation);
    }

    /**
     * With no arguments this leaves the list empty until list() adds the default.
     */
    public OpeningAnimationList(OpeningAnimation... animations) {
        this.animations.addAll(Arrays.asList(animations));
    }

    public void add(OpeningAnimation animation) {
        this.animations.add(animation);
    }

    public void remove(OpeningAnimation animation) {
        this.animations.remove(animation);
    }

    /**
     * Returns the internal list, so changes through it alter this object; it is never empty on
     * return.
     */
    public List<OpeningAnimation> list() {
        if (animations.isEmpty()) {
            animations.add(OpeningAnimation.defaultAnimation());
        }
        return animations;
    }
}
