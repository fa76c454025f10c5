package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * A rainbow arc grows over the crate band by band, from one side to the other across the crate's
 * facing, holds for a moment and the crate opens.
 */
public class FirstPhaseRainbowAnimation extends PhaseRunnerImpl {

    private static final Color[] BANDS = {
            new Color(228, 3, 3), new Color(255, 140, 0), new Color(255, 237, 0),
            new Color(0, 128, 38), new Color(0, 77, 255), new Color(117, 7, 135)
    };
    private static final int GROW_TICKS = 30;
    private static final int HOLD_TICKS = 20;
    private static final double RADIUS = 2.2;
    private static final double BAND_GAP = 0.15;

    private int tick;

    public FirstPhaseRainbowAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                      AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        this.playSound(animationLocation, "BLOCK_AMETHYST_BLOCK_CHIME", 1f, 0.7f);
    }

    @Override
    public void tick() {
        // the arc spans from angle 0 to PI; while growing only the first part is drawn
        double span = Math.PI * Math.min(1, tick / (double) GROW_TICKS);
        for (int band = 0; band < BANDS.length; band++) {
            double radius = RADIUS - band * BAND_GAP;
            RegularColor color = new RegularColor(BANDS[band]);
            for (double t = 0; t <= span; t += Math.PI / 24) {
                // x runs across the crate's facing, y is the arc's height
                Vector offset = r(new Vector(cos(t) * radius, sin(t) * radius, 0));
                Location point = animationLocation.clone().add(offset).add(0, 0.3, 0);
                ParticleEffect.REDSTONE.display(point, 0, 0, 0, 0, 1, color, getAudience());
            }
        }
        if (tick % 5 == 0 && tick <= GROW_TICKS)
            this.playSound(animationLocation, "BLOCK_NOTE_BLOCK_BELL", 0.5f, 0.6f + tick / (float) GROW_TICKS);

        if (tick >= GROW_TICKS + HOLD_TICKS) {
            this.playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_TWINKLE", 1f, 1.2f);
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
