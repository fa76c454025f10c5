/*
 * Plays one sound in load, then for SPIN_TICKS ticks draws three heart particles per tick, a third
 * of a turn apart, on a circle that shrinks while it rises. On tick 40 it bursts hearts above the
 * crate, and nextPhase opens the crate before handing on. Nothing is spawned, so unload has
 * nothing to undo.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import org.bukkit.Location;

/**
 * Hearts spiral into a vortex: three strands of hearts circle the crate, climbing and closing in
 * over two seconds, then burst above the crate as it opens.
 */
public class FirstPhaseCycloneHeartAnimation extends PhaseRunnerImpl {

    private static final int SPIN_TICKS = 40;
    private static final int STRANDS = 3;
    private static final double START_RADIUS = 2.5;
    private static final double HEIGHT = 3;

    private int tick;

    public FirstPhaseCycloneHeartAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                           AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        this.playSound(animationLocation, "ENTITY_ALLAY_AMBIENT_WITH_ITEM", 1f, 1.2f);
    }

    @Override
    public void tick() {
        if (tick < SPIN_TICKS) {
            // progress goes 0 -> 1: the radius shrinks to 0.3 while the strands climb
            double progress = tick / (double) SPIN_TICKS;
            // Worked at tick 20: progress is 0.5, the radius is 2.5-2.2*0.5 = 1.4 and the height
            // is 0.2+3*0.5 = 1.7. The last tick (39) sits at a radius of about 0.36 and a height
            // of 3.125.
            double radius = START_RADIUS - (START_RADIUS - 0.3) * progress;
            double angle = tick * 0.45;
            for (int strand = 0; strand < STRANDS; strand++) {
                // The strand offsets are 0, 2*pi/3 and 4*pi/3, so the strands stay evenly spaced
                // while angle turns 0.45 per tick.
                double a = angle + strand * (2 * Math.PI / STRANDS);
                Location point = animationLocation.clone().add(sin(a) * radius, 0.2 + HEIGHT * progress, cos(a) * radius);
                ParticleEffect.HEART.display(point, 0, 0, 0, 0, 1, null, getAudience());
            }
            // Chimes sound on ticks 0, 8, 16, 24 and 32, with the pitch rising from 0.8 to 1.6.
            if (tick % 8 == 0)
                this.playSound(animationLocation, "BLOCK_NOTE_BLOCK_CHIME", 0.6f, 0.8f + (float) progress);
        } else {
            // The burst sits 3.2 blocks up, just above the 3.125 where the strands end.
            Location top = animationLocation.clone().add(0, HEIGHT + 0.2, 0);
            ParticleEffect.HEART.display(top, 0.8f, 0.5f, 0.8f, 0.1f, 25, null, getAudience());
            this.playSound(top, "ENTITY_PLAYER_LEVELUP", 1f, 1.5f);
            this.nextPhase();
        }
        tick++;
    }

    @Override
    public void unload() {
    }

    @Override
    public void nextPhase() {
        this.openCrate();
        super.nextPhase();
    }
}
