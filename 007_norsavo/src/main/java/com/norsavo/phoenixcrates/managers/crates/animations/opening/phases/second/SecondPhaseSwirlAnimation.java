/*
 * Runs a crate opening phase in which coloured particles spiral inward and downward above the
 * crate while smoke rises from it, ending in a burst three blocks up. load plays the opening
 * sounds and block-crack burst once. Each tick draws one frame from delta, which grows by 0.1 per
 * tick and sets the radius, height and angle, until delta passes 3.5.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;

public class SecondPhaseSwirlAnimation extends PhaseRunnerImpl {

    /**
     * Colour from the color property, white by default; the field initializer reads the inherited
     * properties after the super constructor has run.
     */
    private final RegularColor color = new RegularColor(properties.getColorOrDefault("color", Color.WHITE));
    private double delta;

    public SecondPhaseSwirlAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        playSound(animationLocation, XSound.BLOCK_LAVA_POP, 2.0f, 1.0f);
        playSound(animationLocation, XSound.BLOCK_LAVA_EXTINGUISH, 2.0f, 1.0f);
        playSound(animationLocation, XSound.ENTITY_GENERIC_EXPLODE, 1f, 0.1f);
        playSound(animationLocation, XSound.BLOCK_FIRE_AMBIENT, 1f, 0.7f);
        playSound(animationLocation, XSound.ENTITY_ENDERMAN_AMBIENT, 1f, 2f);
        ParticleEffect.EXPLOSION_LARGE.display(animationLocation.clone().add(0, 1,0), getAudience());

        // Eleven bursts of 20 block-crack particles using the crate block's material.
        for (int i = 0; i <= 10; i++) {
            ParticleEffect.BLOCK_CRACK.display(
                    animationLocation.clone().add(0, 0.5, 0),
                    0.6f, 0.6f, 0.6f, 0.3f, 20,
                    new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()),
                    getAudience()
            );
        }
    }

    @Override
    public void tick() {
        // Radius shrinks from 2 by delta/2.4 and is clamped at 0; at delta 3.5 it is about 0.54,
        // so the clamp is not reached before the phase ends.
        double diff = 2 - (delta / 2.4);
        if (diff < 0) diff = 0;
        double distance = diff;

        // Points a quarter turn apart that rotate 0.2 radians per tick, since the angle is
        // delta*2; the height drops from 3.5 by delta/10, to about 3.15 at the end.
        for (double t = 0; t <= Math.PI * 2; t += Math.PI / 2) {
            ParticleEffect.REDSTONE.display(
                    animationLocation.clone().add(
                            sin((delta * 2) + t) * distance,
                            3.5 - delta / 10,
                            cos((delta * 2) + t) * distance
                    ),
                    0, 0, 0, 0, 1,
                    color,
                    getAudience()
            );
        }

        // Five smoke puffs per tick in a small random box just above the crate.
        for (int i = 0; i <= 4; i++) {
            ParticleEffect.SMOKE_NORMAL.display(
                    animationLocation.clone().add(
                            MathUtil.random(-0.2, 0.2),
                            0.5 + MathUtil.random(0, 0.4),
                            MathUtil.random(-0.2, 0.2)
                    ),
                    0, 0.2f, 0, 0.8f, 0, null, getAudience()
            );
        }

        // Finish: smoke, explosions and coloured particles 3 blocks up, an explosion sound, then
        // the next phase.
        if (delta > 3.5) {
            Location temp = animationLocation.clone().add(0, 3, 0);

            ParticleEffect.SMOKE_NORMAL.display(temp, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
            ParticleEffect.EXPLOSION_NORMAL.display(temp, 0, 0, 0, 0, 1, null, getAudience());
            ParticleEffect.SPELL_MOB_AMBIENT.display(temp, 0, 0, 0, 0.5f, 10, color, getAudience());
            ParticleEffect.EXPLOSION_LARGE.display(temp, getAudience());

            playSound(animationLocation, XSound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
            nextPhase();
        }

        delta += 0.1;
    }

    /**
     * Only particles and sounds are used, so there is nothing to remove.
     */
    @Override
    public void unload() {

    }
}
