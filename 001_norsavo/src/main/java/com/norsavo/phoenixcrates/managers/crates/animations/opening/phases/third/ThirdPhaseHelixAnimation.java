/*
 * Runs a helix-style reveal phase. Load bursts explosions and smoke at the display-item position,
 * plays three sounds, then generates the rewards once, shows them through a RewardsDisplay and
 * gives the same list to the session. Each tick places firework sparks on opposite points of a
 * circle around the crate that turns as delta grows, flaps every ten ticks and asks for the next
 * phase at alpha 70. Unload removes the display, closes the crate and plays a low egg sound.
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

import org.bukkit.Location;

import static com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect.*;

public class ThirdPhaseHelixAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {

    private final RewardsDisplay rewardsDisplay;

    private int alpha;
    private double delta;

    public ThirdPhaseHelixAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
        // The crate location is cloned before add because Location.add changes its receiver.
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));

    }

    @Override
    public void load() {
        // Same point as the display anchor, recomputed for the opening burst.
        Location temp = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        EXPLOSION_LARGE.display(temp, 0.6f, 0.6f, 0.6f, 0, 4, null, getAudience());
        SMOKE_NORMAL.display(temp, 0.2f, 0.2f, 0.2f, 0.4f, 30, null, getAudience());
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 0.8f, 1f);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_EGG_THROW, 1, 1);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1f);

        List<? extends GenericReward> rewards = animation.generateRewards();
        rewardsDisplay.create(rewards);

        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // t takes 0, π and 2π (adding π twice to 0 lands exactly on 2 * Math.PI), so each tick
        // draws three sparks; the third sits at the same angle as the first, giving two opposite
        // strands.
        for (double t = 0; t <= 2 * Math.PI; t = t + Math.PI) {

            double sin = sin(delta + t);
            double cos = cos(delta + t);

            Location loc = animationLocation.clone().add(sin, 0, cos);

            FIREWORKS_SPARK.display(loc, (float) sin * 0.25f, 2.5f, (float) cos * 0.25f, 0.2f, 0, null, getAudience());
        }

        if (alpha % 10 == 0) PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_FLAP, 0.3f, 1f);

        // Reached on the 71st tick; flaps play at alpha 0, 10, ..., 70 before it.
        if (alpha == 70) nextPhase();

        // delta grows 0.2 per tick, slower than the 0.3 used by the other phases in this package,
        // so the strands turn more slowly.
        delta = delta + 0.2;
        alpha++;
    }

    @Override
    public void unload() {
        rewardsDisplay.destroy();
        animation.closeCrate();

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_CHICKEN_EGG, 1.f, 0.2f);
    }
}
