/*
 * Plays a one-shot burst of sounds and crate-block debris on load, then each tick draws a ring of
 * coloured dust that spirals downward and narrows above the crate while smoke rises from it. A
 * single delta counter, raised by 0.1 per tick, drives the ring's angle, radius and height, and
 * once it passes 3.5 (about 36 ticks) a final burst three blocks up ends the phase. The ring
 * colour comes from the "color" property, falling back to white.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;

public class SecondPhaseSwirlAnimation extends PhaseRunnerImpl {

    private final RegularColor color;
    private double delta;

    public SecondPhaseSwirlAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        // Read once here so every tick reuses the same colour object.
        this.color = new RegularColor(properties.getColorOrDefault("color", java.awt.Color.WHITE));
    }

    @Override
    public void load() {
        playSound(animationLocation, "BLOCK_LAVA_POP", 2.0F, 1.0F);
        playSound(animationLocation, "BLOCK_LAVA_EXTINGUISH", 2.0F, 1.0F);
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1.0F, 0.1F);
        playSound(animationLocation, "BLOCK_FIRE_AMBIENT", 1.0F, 0.7F);
        playSound(animationLocation, "ENTITY_ENDERMAN_AMBIENT", 1.0F, 2.0F);
        ParticleEffect.EXPLOSION_LARGE.display(animationLocation.clone().add(0, 1, 0), getAudience());
        // Eleven bursts of 20 debris particles, all textured with the crate's display block.
        for (int i = 0; i <= 10; i++)
            ParticleEffect.BLOCK_CRACK.display(animationLocation.clone().add(0, 0.5, 0), 0.6f, 0.6f, 0.6f, 0.3f, 20, new BlockTexture(crate.getDisplayComponent().getBlockMaterial()), getAudience());
    }

    @Override
    public void tick() {
        // Radius shrinks from 2 by 1/2.4 per unit of delta and is clamped at zero; when the phase
        // ends at delta 3.5 it is still about 0.54.
        double diff = 2-(delta/2.4);
        if (diff < 0) diff = 0;

        // Points a quarter turn apart, rotating at twice delta, at a height that falls from 3.5 by
        // one tenth of delta.
        for (double i = 0; i <= Math.PI * 2; i = i + Math.PI / 2) {
            ParticleEffect.REDSTONE.display(animationLocation.clone().add(sin(delta*2+i) * diff, 3.5-delta / 10, cos(delta*2+i) * diff), 0, 0, 0, 0, 1, color, getAudience());
        }

        for (int i = 0; i <= 4; i++)
            ParticleEffect.SMOKE_NORMAL.display(animationLocation.clone().add(MathUtil.random(-0.2, 0.2), 0.5 + MathUtil.random(0, 0.4), MathUtil.random(-0.2, 0.2)), 0, 0.2f, 0, 0.8f, 0, null, getAudience());

        // Reached after roughly 36 ticks; the burst sits at a fixed height of 3, near where the
        // ring has descended to (about 3.15).
        if (delta > 3.5) {
            Location temp = animationLocation.clone().add(0, 3, 0);
            ParticleEffect.SMOKE_NORMAL.display(temp, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
            ParticleEffect.EXPLOSION_NORMAL.display(temp, 0, 0, 0, 0, 1, null, getAudience());
            ParticleEffect.SPELL_MOB_AMBIENT.display(temp, 0, 0, 0, 0.5f, 10, color, getAudience());
            ParticleEffect.EXPLOSION_LARGE.display(temp, getAudience());
            playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1.0F, 1.0F);
            nextPhase();
        }

        // Advanced after the checks, so the first tick draws the ring at delta 0.
        delta += 0.1;
    }
    
    @Override
    public void unload() {}
}
