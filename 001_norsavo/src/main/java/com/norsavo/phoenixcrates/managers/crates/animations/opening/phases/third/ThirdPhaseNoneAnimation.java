/*
 * Reveals rewards with no particle effects. Load generates the rewards, shows them through a
 * RewardsDisplay and gives that same list to the session. Ticks only count and ask for the next
 * phase once the counter reaches 70. Unload removes the display, closes the crate and plays a low
 * egg sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

import java.util.List;

public class ThirdPhaseNoneAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {

    /**
     * As a field initializer this runs after super(...) returns, so animationLocation and crate
     * are already set when the display anchor is built; the clone keeps Location.add from moving
     * the crate location.
     */
    private final RewardsDisplay rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    private int alpha;

    public ThirdPhaseNoneAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {
        List<? extends GenericReward> rewards = animation.generateRewards();
        rewardsDisplay.create(rewards);

        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // alpha is tested before it is incremented, so the next phase is requested on the 71st
        // tick.
        if(alpha == 70)
            nextPhase();

        alpha++;
    }

    @Override
    public void unload() {
        rewardsDisplay.destroy();
        animation.closeCrate();

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_CHICKEN_EGG, 1.f, 0.2f);
    }
}
