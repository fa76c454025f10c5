/*
 * Plays a 56-tick sonic-boom build-up, then opens the crate. The tick counter delta is read before
 * it is incremented, so the first tick sees 0. For ticks 0 to 29, vibration particles travel from
 * a rotating circle of radius 2 toward a point above the location while a cyan ring spreads. From
 * tick 30 a sonic boom particle descends one block per tick, and from tick 40 explosions descend
 * on their own height counter. On tick 55 nextPhase opens the crate and advances.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.VibrationData;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

public class FirstPhaseSonicBoomAnimation extends PhaseRunnerImpl {

    private int delta;
    /**
     * Heights above the animation location: alpha for the vibration target and the sonic boom,
     * theta for the explosions; both start at 10 and drop by 1 per tick once their effect begins.
     */
    private double alpha, theta;
    /**
     * Rotation angle in radians that grows 0.1 per tick; it spins the vibration sources and
     * extends the cyan ring.
     */
    private double k = 0;

    public FirstPhaseSonicBoomAnimation(OpeningAnimationHandlerImpl animationHandler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(animationHandler, animation, properties);
    }

    @Override
    public void load() {
        delta = 0;
        alpha = 10d;
        theta = alpha;
        k = 0;

        playSound(getAnimationLocation(), "BLOCK_BEACON_ACTIVATE", 1, 1);
    }

    @Override
    public void tick() {
        if (delta == 25) {
            playSound(getAnimationLocation(), "BLOCK_BEACON_POWER_SELECT", 1, 1);
        }

        if (delta == 30) {
            playSound(getAnimationLocation(), "ENTITY_ITEM_BREAK", 1, 0.1f);
        }

        if (delta >= 30) {
            // At delta 30 the boom is 10 blocks up, and by delta 40 it reaches the location and
            // keeps descending below it.
            ParticleEffect.SONIC_BOOM.display(getAnimationLocation().clone().add(0, alpha, 0), 0, 0, 0, 0, 1, null, getAudience());
            alpha -= 1;
        } else {

            double inc = Math.PI * 2 / 3;

            // Steps of 2PI/3 place the vibration sources a third of a turn apart on the circle.
            for (double t = 0; t <= Math.PI * 2; t += inc) {
                ParticleEffect.VIBRATION.display(
                        getAnimationLocation().clone().add(MathUtil.sin(k + t) * 2, 0, MathUtil.cos(k + t) * 2), 0, 0, 0, 0, 1,
                        new VibrationData(
                                getAnimationLocation().clone().add(MathUtil.sin(k + t) * 2, 0, MathUtil.cos(k + t) * 2),
                                getAnimationLocation().clone().add(0, alpha, 0), 25), getAudience());

                // l takes 0 to 6; Math.min(k, l) holds each point at angle t + k until k passes
                // its l, so the ring grows out from a single point as k rises.
                for (double l = 0; l <= Math.PI * 2; l += 1) {
                    ParticleEffect.REDSTONE.display(
                            getAnimationLocation().clone().add(MathUtil.sin(t + Math.min(k, l)) * 2, 0, MathUtil.cos(t + Math.min(k, l)) * 2),
                            0, 0, 0, 0, 1, new RegularColor(Color.CYAN), getAudience());
                }
            }
        }
        if (delta >= 40) {
            ParticleEffect.EXPLOSION_LARGE.display(getAnimationLocation().clone().add(0, theta, 0), 0, 0, 0, 0, 1, null, getAudience());
            playSound(getAnimationLocation(), "ENTITY_GENERIC_EXPLODE", 0.5f, 1);
            theta -= 1;
        }

        // Runs after this tick's particles, so tick 55 still draws the boom and an explosion.
        if (delta == 55) {
            nextPhase();
        }

        delta++;
        k += 0.1;
    }

    @Override
    public void unload() {

    }

    @Override
    public void nextPhase() {
        openCrate();
        super.nextPhase();
    }
}
