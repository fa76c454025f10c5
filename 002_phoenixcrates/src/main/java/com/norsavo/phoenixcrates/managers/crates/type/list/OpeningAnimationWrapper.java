/*
 * Keeps a mutable list of opening animations. Every constructor starts it with at least one
 * element. The list can be emptied by remove, but list() adds a default animation back before
 * returning. clone deep-copies each animation.
 */
package com.norsavo.phoenixcrates.managers.crates.type.list;

import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

/**
 * Wrapper class for {@code List<OpeningAnimation>} which guarantees that list always
 * has at least one element.
 */
@Deprecated
public class OpeningAnimationWrapper implements Cloneable {

    private final List<OpeningAnimation> animations = new ArrayList<>();

    public OpeningAnimationWrapper() {
        // Add a default element
        animations.add(OpeningAnimation.defaultAnimation());
    }

    /**
     * The three phases are wrapped into one animation, and each may be null.
     */
    public OpeningAnimationWrapper(OpeningPhase preOpenPhase, OpeningPhase openPhase, OpeningPhase displayPhase) {
        OpeningAnimation animation = new OpeningAnimation(preOpenPhase, openPhase, displayPhase);
        this.animations.add(animation);
    }

    public OpeningAnimationWrapper(OpeningAnimation animation) {
        this.animations.add(animation);
    }

    public OpeningAnimationWrapper(Collection<OpeningAnimation> animations) {
        // An empty collection is rejected with IllegalArgumentException; element nulls are not
        // checked.
        Validate.isTrue(!animations.isEmpty(), "There should be at least one opening animation");
        this.animations.addAll(animations);
    }

    public void add(OpeningAnimation animation) {
        this.animations.add(animation);
    }

    /**
     * Matching relies on OpeningAnimation's equals, and removing the last element leaves the list
     * empty until list() is next called.
     */
    public void remove(OpeningAnimation animation) {
        this.animations.remove(animation);
    }

    /**
     * Returns the live internal list, so callers' edits change the wrapper directly.
     */
    public List<OpeningAnimation> list() {
        if (animations.isEmpty()) animations.add(OpeningAnimation.defaultAnimation());
        return this.animations;
    }

    @Override
    public OpeningAnimationWrapper clone() {
        // The no-arg constructor is reused to get an instance and its default element is
        // discarded, so the copy holds exactly clones of the current animations.
        OpeningAnimationWrapper clonedList = new OpeningAnimationWrapper();
        // Drop the default element added by the constructor
        clonedList.animations.clear();
        clonedList.animations.addAll(this.animations
                .stream()
                .map(OpeningAnimation::clone)
                .collect(Collectors.toList()));
        return clonedList;
    }
}
