package com.norsavo.phoenixcrates.sdk.hooks.bettermodel;

import kr.toxicity.model.api.animation.AnimationModifier;
import kr.toxicity.model.api.data.renderer.ModelRenderer;
import kr.toxicity.model.api.tracker.DummyTracker;

import org.bukkit.entity.Player;

/**
 * One placed BetterModel model: who sees it, its size and its animations.
 */
public class BetterModelDisplay {

    private final ModelRenderer renderer;
    private final DummyTracker tracker;
    private float scale = 1F;

    protected BetterModelDisplay(ModelRenderer renderer, DummyTracker tracker) {
        this.renderer = renderer;
        this.tracker = tracker;
    }

    public void scale(float scale) {
        this.scale = scale;
        this.tracker.scale(scale);
    }

    /**
     * The model's hitbox height at its current scale.
     */
    public double height() {
        return this.renderer.height() * this.scale;
    }

    public void spawn(Player player) {
        this.tracker.spawn(player);
    }

    public void remove(Player player) {
        this.tracker.remove(player);
    }

    public void show(Player player) {
        this.tracker.show(player);
    }

    public void hide(Player player) {
        this.tracker.hide(player);
    }

    /**
     * Length in seconds; 0 for an animation the model does not have.
     */
    public float animationLength(String animation) {
        return this.renderer.animationLength(animation);
    }

    /**
     * Loops the animation until it is stopped; a missing animation or "none" plays nothing.
     */
    public void playLoopAnimation(String animation) {
        if (animation != null && !animation.equalsIgnoreCase("none")) {
            this.tracker.animate(animation, AnimationModifier.LOOP, null);
        }
    }

    /**
     * Plays the animation and keeps its last frame until it is stopped. False when the model has
     * no such animation.
     */
    public boolean playAnimationHeld(String animation) {
        return animation != null && this.tracker.animate(animation, AnimationModifier.HOLD_ON_LAST, null);
    }

    /**
     * Plays the animation once; whenFinish runs when it ends or is stopped, or at once when the
     * model has no such animation.
     */
    public void playAnimationOnce(String animation, Runnable whenFinish) {
        Runnable finish = whenFinish == null ? () -> { } : whenFinish;
        if (animation == null || !this.tracker.animate(animation, AnimationModifier.PLAY_ONCE, finish)) {
            finish.run();
        }
    }

    public void stopAnimation(String animation) {
        if (animation != null) {
            this.tracker.stopAnimation(animation);
        }
    }

    public void close() {
        this.tracker.close();
    }
}
