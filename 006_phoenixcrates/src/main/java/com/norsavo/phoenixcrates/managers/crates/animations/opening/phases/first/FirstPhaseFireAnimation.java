/*
 * Phase runner that draws an expanding fire ring around animationLocation as a three-step state
 * machine. step selects the stage, alpha counts ticks within the stage, and delta adds to the ring
 * radius of 1. Step 0 holds the ring for 20 ticks, then grows it by 0.05 per tick up to radius
 * 2.5. Step 1 keeps the ring for 20 more ticks, then fires a single burst: a lava spiral, a flame
 * ring at height 4 and random smoke. Step 2 draws the raised ring until alpha reaches 40, then
 * opens the chest and moves to the next phase.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;

public class FirstPhaseFireAnimation extends PhaseRunnerImpl {
    /**
     * Current stage, 0 to 2.
     */
    private int step;
    /**
     * Ticks since the current stage began.
     */
    private int alpha;
    /**
     * Extra ring radius on top of 1 block.
     */
    private double delta;

    public FirstPhaseFireAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, EmptyOpeningPhaseData properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        playSound(animationLocation, XSound.ENTITY_MAGMA_CUBE_SQUISH, 1, 0.1f);
    }

    @Override
    public void tick() {
        // Drawn on every tick, whatever the stage, half a block above the location.
        ParticleEffect.SPELL_MOB_AMBIENT.display(animationLocation.clone().add(0, 0.5, 0), 0.5f, 0.5f, 0.5f, 0.05f, 1, new RegularColor(Color.RED), getAudience());

        switch (step) {
            case 0:
                double r = 1 + delta;
                double inc = Math.PI / 10;
                // Angles step by π/10, giving about twenty points. sin and cos place them on a
                // horizontal circle of radius r, 0.1 above the location.
                for (double t = 0; t <= Math.PI * 2; t += inc) {
                    Location temp = animationLocation.clone().add(sin(t) * r, 0.1, cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                }
                if (alpha == 20) {
                    playSound(animationLocation, XSound.ENTITY_MAGMA_CUBE_DEATH, 1, 2);
                    playSound(animationLocation, XSound.BLOCK_FIRE_EXTINGUISH, 1, 0.8f);
                }
                // Growth starts at alpha 21. After about 30 increments of 0.05, delta passes 1.5
                // and is clamped there, so r settles at 2.5.
                if (alpha > 20) {
                    delta += + 0.05;
                    if (delta > 1.5) {
                        delta = 1.5f;
                        nextStep();
                    }
                }
                break;
            case 1:
                r = 1 + delta;
                inc = Math.PI / 10;
                // For 20 ticks the ring stays at its final radius before the burst.
                if (alpha < 20) {
                    for (double t = 0; t <= Math.PI * 2; t += inc) {
                        Location temp = animationLocation.clone().add(sin(t) * r, 0.1, cos(t) * r);
                        ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                    }
                    break;
                }
                playSound(animationLocation, XSound.ENTITY_COD_DEATH, 1, 0.1f);
                playSound(animationLocation, XSound.ENTITY_FIREWORK_ROCKET_BLAST, 0.5f, 1);
                playSound(animationLocation, XSound.ENTITY_CREEPER_PRIMED, 1, 1.8f);

                // y climbs from 0 to 4 in steps of 0.1 with four points per level at quarter
                // turns. Adding y to the angle twists the points into a rising spiral.
                for (double y = 0; y <= 4; y += 0.1) {
                    for (double t = 0; t <= Math.PI * 2; t += Math.PI / 2) {
                        Location temp = animationLocation.clone().add(sin(t + y) * r, y, cos(t + y) * r);
                        ParticleEffect.DRIP_LAVA.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                    }
                }
                for (double t = 0; t <= Math.PI * 2; t += inc) {
                    Location temp = animationLocation.clone().add(sin(t) * r, 4, cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0, - 0.3f, 0, 0.3f, 0, null, getAudience());
                }
                for (double i = 0; i < 10; i++) {
                    // Ten smoke puffs within ±3 blocks horizontally and 0 to 2 blocks up.
                    Location temp = animationLocation.clone().add(MathUtil.random(-3.0, 3.0), MathUtil.random(0.0, 2.0), MathUtil.random(-3.0, 3.0));
                    ParticleEffect.SMOKE_NORMAL.display(temp, 0, 0.5f, 0, 0.5f, 0, null, getAudience());
                }
                // Leaving step 1 right after the burst makes it run only once.
                nextStep();
                break;
            case 2:
                r = 1 + delta;
                inc = Math.PI / 10;
                for (double t = 0; t <= Math.PI * 2; t += inc) {
                    Location temp = animationLocation.clone().add(sin(t) * r, 4, cos(t) * r);
                    ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
                }
                // alpha counts from 0 in this stage, so the raised ring shows for 41 ticks before
                // the phase ends.
                if (alpha >= 40)
                    nextPhase();
                break;
        }

        alpha++;
    }

    @Override
    public void unload() {}

    private void nextStep() {
        step++;
        // -1 because alpha++ at the end of tick brings it to 0, so the first tick of the new stage
        // sees alpha 0.
        alpha = -1;
    }

    @Override
    public void nextPhase() {
        // The chest is opened before the inherited phase switch runs.
        openCrate();
        super.nextPhase();
    }
}
