/*
 * Phase runner that plays crack particles and sounds at the crate's centre and then opens the
 * chest. delta counts tick calls from 0, and the effects fire at delta 0, 30 and 57. At 57 the
 * phase also ends.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

public class FirstPhaseCrackAnimation extends PhaseRunnerImpl {
    private double delta;

    public FirstPhaseCrackAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {}

    @Override
    public void tick() {
        // 7 * 8 + 1 is 57, so the effects fire on ticks 0, 30 and 57; the phase ends at 57, before
        // tick 60 would come.
        if (delta == 7 * 8 + 1 || delta % 30 == 0) {
            ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.5f, 0.5f, 0.5f, 0.3f, 40, new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()), getAudience());
            ParticleEffect.SMOKE_NORMAL.display(centerLocation, 0.3f, 0.3f, 0.3f, 0.1f, 10, null, getAudience());
            playSound(centerLocation, XSound.ENTITY_BAT_TAKEOFF, 0.4f, 0.7f);
            playSound(centerLocation, XSound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.7f, 0.8f);
        }
        // Tick 57 plays the last effects and then switches phase; delta is still incremented
        // afterwards.
        if (delta == 7 * 8 + 1)
            nextPhase();
        delta++;
    }

    @Override
    public void unload() {}

    @Override
    public void nextPhase() {
        // The chest is opened before the inherited phase switch runs.
        openCrate();
        super.nextPhase();
    }
}
