/*
 * Keeps an ordered list of OpeningAnimation entries. The no-arg and collection constructors start
 * with at least one entry. remove can empty the list, so list() puts the default animation back
 * the next time it is read. clone gives a new wrapper whose animations are clones of these ones.
 */
package com.norsavo.phoenixcrates.managers.crates.type.list;

import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.Validate;

@Deprecated
public class OpeningAnimationWrapper implements Cloneable {
    private final List<OpeningAnimation> animations = new ArrayList<>();

    public OpeningAnimationWrapper() {
        this.animations.add(
                OpeningAnimation.defaultAnimation()
        );
    }

    public OpeningAnimationWrapper(OpeningPhase preOpenPhase, OpeningPhase openPhase, OpeningPhase displayPhase) {
        OpeningAnimation animation = new OpeningAnimation(preOpenPhase, openPhase, displayPhase);
        animations.add(animation);
    }

    public OpeningAnimationWrapper(OpeningAnimation animation) {
        this.animations.add(animation);
    }

    public OpeningAnimationWrapper(Collection<OpeningAnimation> animations) {
        // Validate.isTrue throws IllegalArgumentException for an empty collection. A null
        // collection fails earlier, on isEmpty.
        Validate.isTrue(!animations.isEmpty(), "There should be at least one opening animation");
        this.animations.addAll(animations);
    }

    public void add(OpeningAnimation animation) {
        animations.add(animation);
    }

    public void remove(OpeningAnimation animation) {
        animations.remove(animation);
    }

    /**
     * Returns the internal list itself, so changes made through it change this wrapper. On an
     * empty list this call adds the default animation, so reading it can change the contents.
     */
    public List<OpeningAnimation> list() {
        if (animations.isEmpty())
            animations.add(OpeningAnimation.defaultAnimation());

        return animations;
    }

    @Override
    public OpeningAnimationWrapper clone() {
        // The no-arg constructor runs OpeningAnimation.defaultAnimation, so cloning needs the
        // registry phases to be available even though that entry is then thrown away.
        OpeningAnimationWrapper clonedList = new OpeningAnimationWrapper();
        // Drop the default animation added by the no-arg constructor
        clonedList.animations.clear();
        clonedList.animations.addAll(
                this.animations.stream().map(OpeningAnimation::clone).collect(Collectors.toList())
        );
        return clonedList;
    }
}
