/*
 * Runs a reward-reveal phase whose load and unload match ThirdPhaseDefaultAnimation: a particle
 * burst, a growl and an explosion, then one generated reward list shown through a RewardsDisplay
 * and given to the session. Each tick draws a rotating ring of flame points on the ground and one
 * colored particle orbiting the display position. It plays a flap every 10 ticks and calls
 * nextPhase when the counter alpha equals 70.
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

public class ThirdPhaseFireSpiralAnimation extends PhaseRunnerImpl {

    private final RewardsDisplay rewardsDisplay;

    /**
     * Set in load; tick dereferences it, so load must run before the first tick.
     */
    private Location baseLocation;
    /**
     * Built in a field initializer, after the super constructor has run, from the "color" property
     * or white.
     */
    private final RegularColor particleColor = new RegularColor(getColor());

    private int alpha;

    private double delta;
    private double theta;

    private Color getColor() {
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    public ThirdPhaseFireSpiralAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    // --- INIT ---
    @Override
    public void load() {
        baseLocation = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));

        // Base cloud + explosion visuals
        ParticleEffect.SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(baseLocation, 0, 0, 0, 0, 1, null, getAudience());
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation, 0, 0, 0, 0.5f, 10, new RegularColor(java.awt.Color.DARK_GRAY), getAudience());
        ParticleEffect.EXPLOSION_LARGE.display(baseLocation, getAudience());

        // Sounds: dragon growl + explosion
        playSound(animationLocation, "ENTITY_ENDER_DRAGON_GROWL", 0.3f, 1f);
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1f, 1f);

        // Generate, display and give rewards
        List<? extends BaseReward> rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    // --- TICK ---
    @Override
    public void tick() {
        // Rotating flame ring (ground ring)
        for (double y = 0; y <= Math.PI * 2; y += Math.PI / 2) { // 4 points around
            // Unit vector on the horizontal plane that turns at delta / 2, which is 0.15 radians
            // per tick. The same vector is the offset from animationLocation and is also passed to
            // display.
            Vector vector = new Vector(sin(delta / 2 + y), 0, cos(delta / 2 + y));
            ParticleEffect.FLAME.display(animationLocation.clone().add(vector), vector, 0.1f, 0, null, getAudience());
        }

        // Dark magical center stream
        Location particleLocation = baseLocation.clone().add(sin(delta), sin(delta / 2) / 2, cos(delta));
        // Circles the display position at radius 1, rising and falling by 0.5 at half the turning
        // rate.
        ParticleEffect.SPELL_MOB_AMBIENT.display(particleLocation, 0, 0, 0, 0, 1, particleColor, getAudience());

        // Dragon flap every 10 ticks
        if (alpha % 10 == 0)
            playSound(animationLocation, "ENTITY_ENDER_DRAGON_FLAP", 0.3f, 1f);

        // Advance to the next phase
        if (alpha == 70) {
            // The equality check fires on exactly one tick, the 71st call, when alpha is 70.
            nextPhase();
        }

        alpha++;
        // Angle step per tick; the flame ring turns at half this rate.
        delta += 0.3;
    }

    // --- UNLOAD ---
    @Override
    public void unload() {
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }

}
