/*
 * Reveals rewards with no effects: load generates one reward list, shows it through a
 * RewardsDisplay and gives it to the session; tick waits until the counter alpha is 70 and calls
 * nextPhase; unload removes the display, closes the crate and plays a sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.List;

public class ThirdPhaseNoneAnimation extends PhaseRunnerImpl {

    /**
     * Field initializer, run after the super constructor, so animationLocation and crate are
     * usable.
     */
    private final RewardsDisplay rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    private int alpha;

    public ThirdPhaseNoneAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        List<? extends BaseReward> rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // The equality fires on one tick only, the 71st, when alpha is 70.
        if(alpha == 70) {
            nextPhase();
        }

        alpha++;
    }

    @Override
    public void unload() {
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }
}
