/*
 * Shows a crate's rewards through a RewardsDisplay while smoke circles the crate. load plays a
 * particle and sound burst at the display position, generates rewards, shows them and gives them
 * to the session. Each tick draws a ring of smoke around the animation location and an orbiting
 * coloured particle around the display position, plays a flap sound every tenth tick and advances
 * after 70 ticks. unload removes the display and closes the crate.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class ThirdPhaseSmokeSpiralAnimation extends PhaseRunnerImpl {

    private final RewardsDisplay rewardsDisplay;

    private Location baseLocation;

    private int alpha;
    private double delta;
    private double theta;

    private final RegularColor particleColor = new RegularColor(getColor());

    public ThirdPhaseSmokeSpiralAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        // Built in the constructor at the same position that load later stores in baseLocation.
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    public Color getColor() {
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    @Override
    public void load() {
        baseLocation = (animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
        ParticleEffect.SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(baseLocation, 0f, 0f, 0f, 0f, 1, null, getAudience());
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation, 0f, 0f, 0f, 0.5f, 10, new RegularColor(Color.DARK_GRAY), getAudience());
        ParticleEffect.EXPLOSION_LARGE.display(baseLocation, getAudience());
        playSound(animationLocation, "ENTITY_ENDER_DRAGON_GROWL", 0.3f, 1f);
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1f, 1f);

        // The same reward list is both displayed and given.
        List<? extends BaseReward> rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // Emits smoke at points a quarter turn apart, each pushed outward along its own radial
        // direction; using delta / 2 makes this ring turn at half the rate of the orbiting
        // particle below.
        for(double t = 0.0; t <= 2 * Math.PI; t+= Math.PI / 2) {
            Vector relative = new Vector(sin(delta / 2.0 + t), 0, cos(delta / 2.0 + t));
            ParticleEffect.SMOKE_NORMAL.display(animationLocation.clone().add(relative), relative, 0.1f, 0, null, getAudience());
        }

        // delta grows by 0.3 per tick, so the particle circles the display position while its
        // height rises and falls at half that rate.
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation.clone().add(sin(delta), sin(delta / 2) / 2, cos(delta)), 0f, 0f, 0f, 0f, 1, particleColor, getAudience());
        // Plays at alpha 0, 10, 20 up to 70, eight times in all.
        if(alpha % 10 == 0) {
            playSound(animationLocation, "ENTITY_ENDER_DRAGON_FLAP", 0.3f, 1f);
        }

        // Checked before the increment, so the phase ends on the 71st tick, when alpha is 70.
        if(alpha == 70) {
            nextPhase();
        }

        alpha++;
        delta += 0.3;
    }

    @Override
    public void unload() {
        // Unlike the physical-item variant, the crate is closed here, after the rewards are
        // removed, rather than in load.
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }
}
