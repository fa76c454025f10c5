/*
 * Plays a fire ritual around the crate in three steps, then opens it. A red ambient particle cloud
 * is shown on every tick. Step 0 draws a ground ring of flames. After 20 ticks it plays sounds,
 * then widens the ring until its radius reaches 2.5. Step 1 keeps that ring for 20 ticks, then
 * plays a single burst: lava-drip spirals rising to height 4, a flame ring at the top, and random
 * smoke. Step 2 holds a flame ring at height 4 until 40 ticks have passed, then opens the crate
 * and hands over to the next phase.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

import java.awt.Color;

import org.bukkit.Location;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class FirstPhaseFireAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {
    /**
     * step selects the current stage (0 to 2). alpha counts ticks within that stage and restarts
     * at 0 on each new stage.
     */
    private int step, alpha;
    /**
     * Extra radius added to the base radius of 1. It grows only in step 0 and is never reset, so
     * steps 1 and 2 use a radius of 2.5.
     */
    private double delta;

    public FirstPhaseFireAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_MAGMA_CUBE_SQUISH, 1, 0.1F);
    }

    @Override
    public void tick() {
        // Shown on every tick of every step, half a block above the animation location.
        ParticleEffect.SPELL_MOB_AMBIENT.display(animationLocation.clone().add(0.D, 0.5D, 0.D), 0.5F, 0.5F, 0.5F, 0.05F, 1, new RegularColor(Color.RED), getAudience());
        switch(step) {
            case 0:
                double r = 1 + delta;
                double inc = Math.PI / 10;
                // Angles step by π/10, placing about 20 points around a full circle.
                for(double t = 0; t <= 2 * Math.PI; t += inc) {
                    Location temp = animationLocation.clone().add(sin(t) * r, 0.1D, cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0.F, 0.F, 0.F, 0.F, 1, null, getAudience());
                }
                if(alpha == 20) {
                    PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_MAGMA_CUBE_DEATH, 1, 2);
                    PlayerUtil.playSound(animationLocation, getAudience(), XSound.BLOCK_FIRE_EXTINGUISH, 1, 0.8F);
                }
                // From alpha 21 the radius grows by 0.05 per tick. After about 30 ticks delta
                // passes 1.5, is clamped back to exactly 1.5, and step 1 begins.
                if(alpha > 20) {
                    delta += 0.05D;
                    if(delta > 1.5D) {
                        delta = 1.5D;
                        nextStep();
                    }
                }
                break;
            case 1:
                double r2 = 1 + delta;
                double inc2 = Math.PI / 10;
                // On alpha 0 to 19 only the ground ring is redrawn. On alpha 20 the burst plays
                // once, and nextStep moves straight on to step 2.
                if(alpha >= 20) {
                    PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_COD_DEATH, 1, 0.1F);
                    PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_FIREWORK_ROCKET_BLAST, 0.5F, 1);
                    PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_CREEPER_PRIMED, 1, 1.8F);
                    // Heights run from 0 to 4 in 0.1 steps. Adding y to the angle twists each
                    // quarter-circle strand into a spiral as it rises.
                    for(double y = 0; y <= 4.f; y += 0.1D) {
                        for(double t = 0; t <= (2 * Math.PI); t += (Math.PI / 2)) {
                            Location temp = animationLocation.clone().add(sin(t + y) * r2,  y, cos(t + y) * r2);
                            ParticleEffect.DRIP_LAVA.display(temp, 0.F, 0.F, 0.F, 0.F, 1, null, getAudience());
                        }
                    }
                    for(double t = 0; t <= (2 * Math.PI); t += inc2) {
                        Location temp = animationLocation.clone().add(sin(t) * r2, 4, cos(t) * r2);
                        ParticleEffect.FLAME.display(temp, 0.F, -0.3F, 0.F, 0.3F, 0, null, getAudience());
                    }
                    for(double i = 0; i < 10; i++) {
                        // Ten smoke puffs at random points up to 3 blocks away horizontally and up
                        // to 2 blocks high.
                        Location temp = animationLocation.clone().add(MathUtil.random(-3, 3), MathUtil.random(0, 2), MathUtil.random(-3, 3));
                        ParticleEffect.SMOKE_NORMAL.display(temp, 0.F, 0.5F, 0.F, 0.5F, 0, null, getAudience());
                    }
                    nextStep();
                } else {
                    for(double t = 0; t <= (2 * Math.PI); t += inc2) {
                        Location temp = animationLocation.clone().add(sin(t) * r2, 0.1D, cos(t) * r2);
                        ParticleEffect.FLAME.display(temp, 0.F, 0.F, 0.F, 0.F, 1, null, getAudience());
                    }
                }
                break;
            case 2:
                double r3 = 1 + delta;
                double inc3 = Math.PI / 10;
                for(double t = 0; t <= (2 * Math.PI); t += inc3) {
                    Location temp = animationLocation.clone().add(sin(t) * r3, 4, cos(t) * r3);
                    ParticleEffect.FLAME.display(temp, 0.F, 0.F, 0.F, 0.F, 1, null, getAudience());
                }
                // Since alpha starts at 0, the phase ends on this step's 41st tick.
                if(alpha >= 40) {
                    nextPhase();
                }
                break;
        }
        // Incremented after the switch, so a step change made during this tick is counted from the
        // next tick.
        alpha++;
    }

    @Override
    public void unload() {
    }

    private void nextStep() {
        step++;
        // Set to -1 because the alpha++ at the end of tick brings it to 0. The new step then sees
        // alpha 0 on its first tick.
        alpha = -1;
    }

    @Override
    public void nextPhase() {
        animation.openCrate();
        super.nextPhase();
    }
}
