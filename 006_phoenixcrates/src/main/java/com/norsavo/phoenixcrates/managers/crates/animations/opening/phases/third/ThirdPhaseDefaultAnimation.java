/*
 * Runs the closing stage of the default opening animation. On load it bursts smoke, explosion and
 * colored particles at the display-item position and plays growl and explosion sounds, then
 * generates the rewards, shows them through a RewardsDisplay and passes them to the session. Each
 * tick draws a dust ring (skipped for hidden crates) plus one particle orbiting above the crate,
 * flaps every tenth tick, and asks for the next phase once the tick counter reaches 70. Unload
 * removes the reward display, closes the crate and plays a final egg sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;

public class ThirdPhaseDefaultAnimation extends PhaseRunnerImpl {

    private final RewardsDisplay rewardsDisplay;
    /**
     * Field initializers run after the super constructor returns, so the inherited properties are
     * already set here; the configured "color" falls back to white and is shared by the dust and
     * the orbiting particle.
     */
    private final RegularColor color = new RegularColor(this.properties.getColorOrDefault("color", Color.WHITE));

    /**
     * Tick counter starting at 0; it drives both the flap cadence and the phase switch.
     */
    private int alpha;
    /**
     * Angle fed to sin and cos for the orbiting particle, growing by 0.3 per tick.
     */
    private double delta;

    public ThirdPhaseDefaultAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        this.rewardsDisplay = new RewardsDisplay(this, this.animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    @Override
    public void load() {
        Location baseLocation = this.animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        ParticleEffect.SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, this.getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(baseLocation, 0.0f, 0.0f, 0.0f, 0.0f, 1, null, this.getAudience());
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation, 0.0f, 0.0f, 0.0f, 0.5f, 10, new RegularColor(Color.DARK_GRAY), this.getAudience());
        ParticleEffect.EXPLOSION_LARGE.display(baseLocation, this.getAudience());
        this.playSound(this.animationLocation, XSound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1.0f);
        this.playSound(this.animationLocation, XSound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
        // Rewards are generated once, and the same list is both displayed and handed to the
        // session, so what the player sees matches what is recorded for claiming.
        List<? extends BaseReward> rewards = this.handler.generateRewards();
        this.rewardsDisplay.create(rewards);
        this.session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        if (!this.handler.isHiddenCrate()) {
            ParticleEffect.REDSTONE.display(this.animationLocation, 0.5f, 0.0f, 0.5f, 0.0f, 1, color, this.getAudience());
        }
        // Horizontal offsets follow sin(delta) and cos(delta), while the height is 3 plus half of
        // sin(delta / 2), so the particle bobs as it circles.
        ParticleEffect.SPELL_MOB_AMBIENT.display(this.animationLocation.clone().add(sin(this.delta), 3 + (sin(this.delta / 2) / 2), cos(this.delta)), 0.0f, 0.0f, 0.0f, 0.0f, 1, color, this.getAudience());
        // Fires at alpha 0, 10, ..., 70, which gives eight flaps over the phase.
        if (this.alpha % 10 == 0) {
            this.playSound(this.animationLocation, XSound.ENTITY_ENDER_DRAGON_FLAP, 0.3f, 1.0f);
        }
        // Reached on the 71st tick (alpha 0 through 70), when delta is about 21.0; alpha keeps
        // growing afterward, so this check cannot fire twice.
        if (this.alpha == 70) {
            this.nextPhase();
        }
        this.alpha++;
        this.delta += 0.3;
    }

    @Override
    public void unload() {
        this.rewardsDisplay.destroy();
        this.closeCrate();
        this.playSound(this.animationLocation, XSound.ENTITY_CHICKEN_EGG, 1.0f, 0.2f);
    }
}
