/*
 * Runs a reward-reveal phase built around a two-strand particle helix. load shows an explosion and
 * smoke burst, plays sounds, then generates one reward list, shows it through a RewardsDisplay and
 * gives it to the session. Each tick redraws the helix from the angle delta, and every third tick
 * adds a rising central end rod particle and two ground points. A flap plays every 10 ticks, and
 * nextPhase is called once the counter alpha reaches DISPLAY_TICKS.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;

public class ThirdPhaseHelixAnimation extends PhaseRunnerImpl {

    /**
     * tick calls nextPhase once alpha reaches 70.
     */
    private static final int DISPLAY_TICKS = 70;
    /**
     * Number of strands, drawn half a turn apart.
     */
    private static final int STRAND_COUNT = 2;
    /**
     * Helix levels run from 0 up to, but not including, this height in 0.5 steps.
     */
    private static final double MAX_HEIGHT = 3.0;

    private final RewardsDisplay rewardsDisplay;
    /**
     * Field initializer run after the super constructor; the ground points wrap it in a new
     * RegularColor on each emission.
     */
    private final java.awt.Color primaryColor = properties.getColorOrDefault("color", java.awt.Color.WHITE);

    private int alpha;
    private double delta;

    public ThirdPhaseHelixAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    @Override
    public void load() {
        Location temp = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        ParticleEffect.EXPLOSION_LARGE.display(temp, 0.6f, 0.6f, 0.6f, 0, 4, null, getAudience());
        ParticleEffect.SMOKE_NORMAL.display(temp, 0.2f, 0.2f, 0.2f, 0.4f, 30, null, getAudience());
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 0.8f, 1f);
        playSound(animationLocation, "ENTITY_ENDER_DRAGON_GROWL", 0.3f, 1f);

        List<? extends BaseReward> rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        double progress = (double)alpha / DISPLAY_TICKS;

        // The base radius pulses between 0.55 and 1.05 at 0.3 times delta's rate.
        double radius = 0.8 + sin(delta * 0.3) * 0.25;
        // Six levels, y = 0 to 2.5; with two strands that makes twelve sparks per tick.
        for (double y = 0; y < MAX_HEIGHT; y += 0.5) {
            double heightFactor = y / MAX_HEIGHT;
            for (int s = 0; s < STRAND_COUNT; s++) {
                // Strand s is offset by s half-turns, and each level twists 1.5 radians per block
                // of height, so the strands wind as they rise.
                double angle = delta + (Math.PI * s) + (y * 1.5);
                // Narrows by up to 30% toward the top: at y 2.5 the factor is 1 - 0.833 * 0.3 =
                // 0.75.
                double strandRadius = radius * (1 - heightFactor * 0.3);

                Location loc = animationLocation.clone().add(
                        sin(angle) * strandRadius,
                        y,
                        cos(angle) * strandRadius
                );

                ParticleEffect.FIREWORKS_SPARK.display(loc, 0, 0, 0, 0, 1, null, getAudience());
            }
        }

        if (alpha % 3 == 0) {
            // The central end rod rises 1.2 blocks per emission and wraps at 3: alpha 9 gives 3.6
            // mod 3, which is about 0.6.
            double bridgeY = (alpha * 0.4) % MAX_HEIGHT;
            Location bridge = animationLocation.clone().add(0, bridgeY, 0);
            ParticleEffect.END_ROD.display(bridge, 0, 0, 0, 0.01f, 1, null, getAudience());
        }

        if (alpha % 3 == 0) {
            // Two opposite ground points turn at twice delta's rate on the current base radius.
            double ringAngle = delta * 2;
            ParticleEffect.REDSTONE.display(
                    animationLocation.clone().add(
                            sin(ringAngle) * radius,
                            0.05,
                            cos(ringAngle) * radius),
                    0, 0, 0, 0, 1, new RegularColor(primaryColor), getAudience());
            ParticleEffect.REDSTONE.display(
                    animationLocation.clone().add(
                            sin(ringAngle + Math.PI) * radius,
                            0.05,
                            cos(ringAngle + Math.PI) * radius),
                    0, 0, 0, 0, 1, new RegularColor(primaryColor), getAudience());
        }

        // Flaps play at alpha 0, 10, and so on, up to 70.
        if (alpha % 10 == 0)
            playSound(animationLocation, "ENTITY_ENDER_DRAGON_FLAP", 0.3f, 1f);

        if (alpha >= DISPLAY_TICKS)
            nextPhase();

        // delta advances by 0.15 per tick; each helix level keeps its twist as the whole helix
        // turns.
        delta += 0.15;
        alpha++;
    }

    @Override
    public void unload() {
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }
}
