/*
 * Plays a fire phase as three steps chosen by step, with alpha counting ticks inside the current
 * step. Step 0 draws a flame ring on the ground and, after 20 ticks, widens it until delta is
 * clamped at 1.5. Step 1 holds the ring, then fires one burst of lava-drip helix, a raised flame
 * ring and smoke. Step 2 keeps a flame ring four blocks up and ends the phase when its alpha
 * reaches 40. nextStep resets alpha between steps.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;

public class FirstPhaseFireAnimation extends PhaseRunnerImpl {

    public FirstPhaseFireAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                   AnimationProperties properties) {
        super(handler, animation, properties);
    }

    private int step;
    private int alpha;
    private double delta;


    @Override
    public void load() {
        this.playSound(animationLocation, "ENTITY_MAGMA_CUBE_SQUISH", 1f, .1f);
    }

    @Override
    public void tick() {
        // Shown on every tick regardless of step, half a block above the animation location.
        ParticleEffect.SPELL_MOB_AMBIENT.display(animationLocation.clone().add(0, 0.5, 0), 0.5f, 0.5f, 0.5f, 0.05f, 1, new RegularColor(Color.RED), getAudience());
        switch (step) {
            case 0 -> {
                // Ring radius is 1 + delta, so it grows from 1 to 2.5 blocks as delta rises from 0
                // to its 1.5 cap.
                double r = 1 + delta;
                double inc = Math.PI / 10;
                // Steps of π/10 give about twenty flame points per ring.
                for (double t = 0; t <= 2 * Math.PI; t += inc) {
                    Location temp = animationLocation.clone()
                            .add(sin(t) * r,
                                    0.1,
                                    cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                }
                if (alpha == 20) {
                    this.playSound(animationLocation, "ENTITY_MAGMA_CUBE_DEATH", 1f, 2f);
                    this.playSound(animationLocation, "BLOCK_FIRE_EXTINGUISH", 1f, 0.8f);
                }
                // From alpha 21, delta grows by 0.05 per tick, taking about thirty ticks to pass
                // 1.5. It is then clamped back to exactly 1.5, so later steps use radius 2.5.
                if (alpha > 20) {
                    delta += 0.05;
                    if (delta > 1.5) {
                        delta = 1.5;
                        this.nextStep();
                    }
                }
            }
            case 1 -> {
                double r = 1 + delta;
                double inc = Math.PI / 10;
                // For alpha 0 to 19 the ring stays at radius 2.5. The first tick with alpha 20
                // runs the burst below exactly once, because nextStep then moves on to step 2.
                if (alpha < 20) {
                    for (double t = 0; t <= 2 * Math.PI; t += inc) {
                        Location temp = animationLocation.clone()
                                .add(sin(t) * r,
                                        0.1,
                                        cos(t) * r);
                        ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                    }
                } else {
                    this.playSound(animationLocation, "ENTITY_COD_DEATH", 1f, 0.1f);
                    this.playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_BLAST", 0.5f, 1f);
                    this.playSound(animationLocation, "ENTITY_CREEPER_PRIMED", 1f, 1.8f);

                    // Four strands, a quarter turn apart, climb from y 0 to 4 in steps of 0.1.
                    // Adding y to the angle twists them into a helix.
                    for (double y = 0; y <= 4; y += 0.1)
                        for (double t = 0; t <= 2 * Math.PI; t += Math.PI / 2) {
                            Location temp = animationLocation.clone()
                                    .add(sin(t + y) * r,
                                            y,
                                            cos(t + y) * r);
                            ParticleEffect.DRIP_LAVA.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                        }
                    // A flame ring at the top of the helix, at height 4 with the same radius.
                    for (double t = 0; t <= 2 * Math.PI; t += Math.PI / 10) {
                        Location temp = animationLocation.clone()
                                .add(sin(t) * r,
                                        4,
                                        cos(t) * r);
                        ParticleEffect.FLAME.display(temp, 0, -0.3f, 0, 0.3f, 0, null, getAudience());
                    }

                    // Ten smoke puffs at random points up to 3 blocks out horizontally and up to 2
                    // blocks up.
                    for (double i = 0; i < 10; i++) {
                        Location temp = animationLocation.clone()
                                .add(MathUtil.random(-3.0, 3.0),
                                        MathUtil.random(0.0, 2.0),
                                        MathUtil.random(-3.0, 3.0));
                        ParticleEffect.SMOKE_NORMAL.display(temp, 0, 0.5f, 0, 0.5f, 0, null, getAudience());
                    }
                    this.nextStep();
                }
            }
            case 2 -> {
                double r = 1 + delta;
                double inc = Math.PI / 10;
                for (double t = 0; t <= 2 * Math.PI; t += inc) {
                    Location temp = animationLocation.clone()
                            .add(sin(t) * r,
                                    4,
                                    cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                }
                // alpha starts at 0 in this step, so the phase ends on the 41st tick of step 2.
                if (alpha >= 40)
                    this.nextPhase();
            }
        }

        // Incremented after the switch, so values set by nextStep take effect from the next tick.
        alpha++;
    }

    @Override
    public void unload() {
    }

    private void nextStep() {
        step++;
        // Set to -1 rather than 0 because tick still increments alpha after the switch, so the
        // next step starts at 0.
        alpha = -1;
    }

    @Override
    public void nextPhase() {
        // The crate is opened before the parent advances to the next phase.
        this.openCrate();
        super.nextPhase();
    }
}
