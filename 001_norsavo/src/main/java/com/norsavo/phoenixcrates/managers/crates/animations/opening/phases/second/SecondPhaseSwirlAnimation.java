/*
 * Plays a colored swirl for the second phase. load fires lava, explosion and fire sounds and
 * bursts crack particles of the crate's block material. Each tick then draws colored dust points
 * that circle and sink above the animation point with a shrinking radius, plus rising smoke. delta
 * grows by 0.1 per tick and drives the angle, radius and height together. Once delta passes 3.5, a
 * final burst of smoke, explosion and colored spell particles with growl and explosion sounds
 * plays three blocks up, and the phase advances.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;

import org.bukkit.Location;

public class SecondPhaseSwirlAnimation extends OpeningPhaseAnimation<ColoredOpeningPhaseData> {
    /**
     * Animation clock, raised by 0.1 at the end of each tick and read by every position formula
     * and by the end test.
     */
    private double delta;

    public SecondPhaseSwirlAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type,
                                     ColoredOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.BLOCK_LAVA_POP, 2F, 1F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.BLOCK_LAVA_EXTINGUISH, 2F, 1F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 1F, 0.1F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.BLOCK_FIRE_AMBIENT, 1F, 0.7F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDERMAN_AMBIENT, 1F, 2F);

        ParticleEffect.EXPLOSION_LARGE.display(animationLocation.clone().add(0, 1, 0), getAudience());

        // The loop runs 11 times, each time sending 20 crack particles of the crate's block
        // material half a block up.
        for (int i = 0; i <= 10; i++) {
            ParticleEffect.BLOCK_CRACK.display(
                    animationLocation.clone().add(0, 0.5, 0),
                    0.6F, 0.6F, 0.6F, 0.3F, 20,
                    new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()), getAudience());
        }
    }

    @Override
    public void tick() {
        // The swirl radius shrinks from 2 by delta/2.4; at delta 1.2, for example, it is 1.5. It
        // is clamped at 0 so it never flips sign.
        double diff = 2 - delta / 2.4;

        if (diff < 0) {
            diff = 0;
        }
        // Points sit a quarter turn apart and are all rotated by delta*2, so the ring turns as
        // delta grows. Their height starts 3.5 above the animation point and drops 0.1 per unit of
        // delta.
        for (double t = 0; t <= Math.PI * 2; t += Math.PI / 2) {

            ParticleEffect.REDSTONE.display(animationLocation.clone().add(sin(delta * 2 + t) * diff, 3.5 - delta / 10, cos(delta * 2 + t) * diff),
                    0, 0, 0, 0, 1, new RegularColor(data.getColor()), getAudience());
        }

        for (int i = 0; i <= 4; i++) {
            ParticleEffect.SMOKE_NORMAL.display(
                    animationLocation.clone().add(
                            MathUtil.random(-0.2, 0.2),
                            0.5 + MathUtil.random(0, 0.4),
                            MathUtil.random(-0.2, 0.2)),
                    0, 0.2F, 0, 0.8F, 0, null, getAudience());
        }

        // Tested before delta is incremented. Repeated 0.1 steps are inexact, so this fires on
        // about the 36th or 37th tick, when the radius is near 0.5.
        if (delta > 3.5) {
            Location temp = animationLocation.clone().add(0, 3, 0);
            ParticleEffect.SMOKE_NORMAL.display(temp, 0.2F, 0.2F, 0.2F, 0.4F, 20, null, getAudience());
            ParticleEffect.EXPLOSION_NORMAL.display(temp, 0F, 0F, 0F, 0, 1, null, getAudience());
            ParticleEffect.SPELL_MOB_AMBIENT.display(temp, 0F, 0F, 0F, 0.5F, 10, new RegularColor(data.getColor()),
                    getAudience());

            ParticleEffect.EXPLOSION_LARGE.display(temp, getAudience());
            PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_GROWL, 1F, 1F);
            PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 1F, 1F);

            nextPhase();
        }
        delta += 0.1;
    }

    @Override
    public void unload() {
        // Do nothing.
    }
}
