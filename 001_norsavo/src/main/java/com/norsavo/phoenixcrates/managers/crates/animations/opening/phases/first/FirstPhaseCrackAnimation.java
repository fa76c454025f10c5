/*
 * Plays a short cracking effect on the crate before it opens. Each tick advances a counter. When
 * the counter hits a multiple of 30, or exactly 57, the phase shows block-crack and smoke
 * particles and plays two sounds to the session's audience. At 57 the phase opens the crate and
 * hands over to the next phase.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

public class FirstPhaseCrackAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {
    /**
     * Counts ticks since this phase started, beginning at 0.
     */
    private double delta;

    public FirstPhaseCrackAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {
    }

    @Override
    public void tick() {
        // Effects fire at delta 0, 30 and 57, giving three bursts. The check comes before the
        // increment, so the first tick already shows a burst.
        if(delta == 57 || delta % 30 == 0) {
            ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.5F, 0.5F, 0.5F, 0.3F, 40, new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()), getAudience());
            ParticleEffect.SMOKE_NORMAL.display(centerLocation, 0.3F, 0.3F, 0.3F, 0.1F, 10, null, getAudience());
            PlayerUtil.playSound(centerLocation, getAudience(), XSound.ENTITY_BAT_TAKEOFF, 0.4F, 0.7F);
            PlayerUtil.playSound(centerLocation, getAudience(), XSound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.7F, 0.8F);
        }
        if(delta == 57) {
            nextPhase();
        }
        delta++;
    }

    @Override
    public void unload() {
    }

    @Override
    public void nextPhase() {
        // The crate is opened first, then control passes to the base class's phase change.
        animation.openCrate();
        super.nextPhase();
    }
}
