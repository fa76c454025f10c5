/*
 * Runs a helix-style closing stage. Load fires large explosion and smoke bursts at the
 * display-item position and plays explode, egg-throw and growl sounds, then generates rewards,
 * displays them and passes the same list to the session. Each tick spawns firework sparks around
 * the animation location at angles offset by π, rotating 0.2 per tick; it flaps every tenth tick
 * and asks for the next phase at tick 70. Unload tears down the display, closes the crate and
 * plays the egg sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.List;

import org.bukkit.Location;

public class ThirdPhaseHelixAnimation extends PhaseRunnerImpl {

    /**
     * Built in a field initializer, which Java runs after super(...) returns, so animationLocation
     * and crate are already available here.
     */
    private final RewardsDisplay rewardsDisplay = new RewardsDisplay(this, this.animationLocation.clone().add(r(this.crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    private int alpha;
    private double delta;

    public ThirdPhaseHelixAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {

        Location temp = this.animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        ParticleEffect.EXPLOSION_LARGE.display(temp, 0.6f, 0.6f, 0.6f, 0.0f, 4, null, this.getAudience());
        ParticleEffect.SMOKE_NORMAL.display(temp, 0.2f, 0.2f, 0.2f, 0.4f, 30, null, this.getAudience());

        this.playSound(this.animationLocation, XSound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.0f);
        this.playSound(this.animationLocation, XSound.ENTITY_EGG_THROW, 1.0f, 1.0f);
        this.playSound(this.animationLocation, XSound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1.0f);

        // One generated list feeds both the visible display and the session, keeping the shown and
        // recorded rewards identical.
        List<? extends BaseReward> rewards = this.handler.generateRewards();
        this.rewardsDisplay.create(rewards);
        this.session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // t steps by π, so the points sit on opposite sides of a unit circle around the location;
        // all of them use delta + t, so they rotate together.
        for (double t = 0; t <= Math.PI * 2; t = t + Math.PI) {
            double sin = sin(this.delta + t);
            double cos = cos(this.delta + t);
            Location loc = this.animationLocation.clone().add(sin, 0, cos);

            // The spark's x and z offsets scale with the same sin and cos that place it, and its y
            // offset is fixed at 2.5.
            ParticleEffect.FIREWORKS_SPARK.display(loc, (float) sin * 0.25f, 2.5f, (float) cos * 0.25f, 0.2f, 0, null, this.getAudience());
        }

        // True at alpha 0, 10, ..., 70.
        if (this.alpha % 10 == 0) {
            this.playSound(this.animationLocation, XSound.ENTITY_ENDER_DRAGON_FLAP, 0.3f, 1.0f);
        }

        // Reached on the 71st tick, when delta is about 14.0 (70 × 0.2); alpha keeps increasing
        // afterward, so nextPhase is requested only once.
        if (this.alpha == 70) {
            this.nextPhase();
        }

        this.delta += 0.2;
        this.alpha++;
    }

    @Override
    public void unload() {
        this.rewardsDisplay.destroy();
        this.closeCrate();
        this.playSound(this.animationLocation, XSound.ENTITY_CHICKEN_EGG, 1.0f, 0.2f);
    }
}
