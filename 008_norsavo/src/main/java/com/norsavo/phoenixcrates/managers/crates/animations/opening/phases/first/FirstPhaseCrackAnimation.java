/*
 * Drives the crack phase with a tick counter. Each tick increments alpha, picks the stage from it,
 * and emits block-crack, smoke and sound effects for the phase audience, using the crate's display
 * block as the particle texture. Modulo checks space the effects out within a stage, and the third
 * stage also draws a ring that widens with alpha. When alpha reaches FINAL_TICK, the final burst
 * plays and nextPhase opens the crate before handing over.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

/**
 * Crack animation where the crate breaks open piece by piece.
 * Duration: 57 ticks. Self-ends after the final burst.
 *
 * Stages:
 *   - Initial crack (ticks 1-20): small cracks appear, gentle puffs
 *   - Growing cracks (ticks 21-40): bigger cracks, more particles, sounds intensify
 *   - Break apart (ticks 41-57): large debris, expanding ring, bursts of particles
 *   - Final burst (tick 57): explosion, then calls nextPhase()
 */
public class FirstPhaseCrackAnimation extends PhaseRunnerImpl {

    private static final int PHASE_1_END = 20;
    private static final int PHASE_2_END = 40;
    /**
     * The span FINAL_TICK - PHASE_2_END, 17 ticks, is the divisor for the ring growth in stage 3.
     */
    private static final int FINAL_TICK = PHASE_2_END + 17; // 57

    private int alpha;

    public FirstPhaseCrackAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                    AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // Plays once when the phase loads, before the first tick.
        playSound(centerLocation, "BLOCK_STONE_BREAK", 0.3f, 0.5f);
    }

    @Override
    public void tick() {
        // Incremented before any check, so the first tick sees 1 and the stage bounds act as
        // inclusive ranges 1-20, 21-40 and 41 onward.
        alpha++;

        // Recreated each tick from the crate's display block material, so the debris particles
        // look like the crate block.
        BlockTexture blockTexture = new BlockTexture(crate.getDisplayComponent().getBlockMaterial());

        if (alpha <= PHASE_1_END) {
            // Stage 1: Initial cracks — gentle, spaced out
                if (alpha % 6 == 0) {
                ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.2f, 0.2f, 0.2f,
                        0.05f, 8, blockTexture, getAudience());
                playSound(centerLocation, "BLOCK_STONE_HIT", 0.3f, 1.2f + (float) MathUtil.random(0, 0.3));
            }
            // Smoke on ticks 4, 8, 12, 16 and 20.
            if (alpha % 4 == 0) {
                ParticleEffect.SMOKE_NORMAL.display(centerLocation, 0.15f, 0.15f, 0.15f,
                        0.01f, 2, null, getAudience());
            }

        } else if (alpha <= PHASE_2_END) {
            // Stage 2: Growing cracks — more intense
            if (alpha % 4 == 0) {
                // Ticks 24, 28, 32, 36 and 40 each get a wider crack, more smoke and a door-hit
                // sound.
                ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.35f, 0.35f, 0.35f,
                        0.1f, 15, blockTexture, getAudience());
                ParticleEffect.SMOKE_NORMAL.display(centerLocation, 0.3f, 0.2f, 0.3f,
                        0.02f, 4, null, getAudience());
                playSound(centerLocation, "ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR", 0.5f,
                        0.8f + (float) MathUtil.random(0, 0.4));
            }
            // Ticks 25, 30, 35 and 40 each add one crack near the ground, at a random angle and a
            // random distance taken from 0.3 to 1.0 around the animation location.
            if (alpha % 5 == 0) {
                double angle = MathUtil.random(0, 2 * Math.PI);
                double dist = MathUtil.random(0.3, 1.0);
                ParticleEffect.BLOCK_CRACK.display(animationLocation.clone()
                        .add(sin(angle) * dist, 0.1, cos(angle) * dist),
                        0.1f, 0.0f, 0.1f, 0.02f, 5, blockTexture, getAudience());
            }

        } else {
            // Stage 3: Crate breaks apart — large debris
            if (alpha % 2 == 0) {
                // Even ticks 42 to 56 get the heaviest debris and large smoke.
                ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.5f, 0.5f, 0.5f,
                        0.2f, 25, blockTexture, getAudience());
                ParticleEffect.SMOKE_LARGE.display(centerLocation, 0.3f, 0.2f, 0.3f,
                        0.05f, 3, null, getAudience());
            }
            if (alpha % 3 == 0) {
                // Every third tick in this stage, starting at 42 and ending at 57.
                playSound(centerLocation, "BLOCK_STONE_BREAK", 0.6f,
                        0.6f + (float) MathUtil.random(0, 0.4));
            }
            // Expanding ring
            double ringProgress = (alpha - PHASE_2_END) / (double)(FINAL_TICK - PHASE_2_END);
            // Example: alpha 41 gives progress 1/17 and a radius of about 0.09, while alpha 57
            // gives progress 1 and a radius of 1.5, so the ring reaches 1.5 blocks on the last
            // tick.
            double ringRadius = ringProgress * 1.5;
            // Steps of π/6 place about twelve points around the ring each tick, 0.05 above the
            // animation location.
            for (double t = 0; t <= 2 * Math.PI; t += Math.PI / 6) {
                ParticleEffect.BLOCK_CRACK.display(animationLocation.clone()
                        .add(sin(t) * ringRadius, 0.05, cos(t) * ringRadius),
                        0, 0, 0, 0, 2, blockTexture, getAudience());
            }
        }

        // Final explosion and end
        if (alpha == FINAL_TICK) {
            // On tick 57 the stage 3 effects above have already run in this same tick, so this
            // burst adds to them rather than replacing them.
            ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.6f, 0.8f, 0.6f,
                    0.3f, 60, blockTexture, getAudience());
            ParticleEffect.EXPLOSION_LARGE.display(centerLocation, 0.3f, 0.3f, 0.3f,
                    0, 2, null, getAudience());
            playSound(centerLocation, "ENTITY_GENERIC_EXPLODE", 0.6f, 1.4f);
            playSound(centerLocation, "BLOCK_GLASS_BREAK", 0.8f, 0.8f);
            playSound(centerLocation, "BLOCK_STONE_BREAK", 1.0f, 0.5f);
            // Called last, after all effects and sounds, and only when alpha equals FINAL_TICK
            // exactly.
            this.nextPhase();
        }
    }

    @Override
    public void unload() {
    }

    @Override
    public void nextPhase() {
        // The crate is opened before the parent advances the phase.
        this.openCrate();
        super.nextPhase();
    }
}
