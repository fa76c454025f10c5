/*
 * Runs the reward-reveal phase of a crate opening. load bursts smoke and explosion particles at
 * the display-item position and plays a growl and an explosion. It then draws one reward list from
 * the handler, shows it through a RewardsDisplay and hands the same list to the session. Each tick
 * draws particles whose positions come from delta and whose timing comes from the tick counter
 * alpha, and calls nextPhase once alpha reaches DISPLAY_TICKS. unload removes the reward display,
 * closes the crate and plays a closing sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;

public class ThirdPhaseDefaultAnimation extends PhaseRunnerImpl {

    /**
     * Phase length in ticks. Because alpha starts at 0 and is incremented after the check,
     * nextPhase is first called on the 71st tick, when alpha is 70.
     */
    private static final int DISPLAY_TICKS = 70;
    private final RewardsDisplay rewardsDisplay;
    private final RegularColor color;
    /**
     * The configured "color" property, or white when it is absent. As a field initializer it runs
     * after the super constructor and before the constructor body, so the body can wrap it into
     * color.
     */
    private final java.awt.Color rawColor = properties.getColorOrDefault("color", java.awt.Color.WHITE);

    /**
     * Tick counter that is 0 on the first tick; it drives the periodic effects and the end of the
     * phase.
     */
    private int alpha;
    /**
     * Rotation angle in radians, advanced by 0.25 each tick.
     */
    private double delta;

    public ThirdPhaseDefaultAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        color = new RegularColor(rawColor);
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    @Override
    public void load() {
        Location baseLocation = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        ParticleEffect.SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(baseLocation, 0, 0, 0, 0, 1, null, getAudience());
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation, 0, 0, 0, 0.5f, 10, new RegularColor(java.awt.Color.DARK_GRAY), getAudience());
        ParticleEffect.EXPLOSION_LARGE.display(baseLocation, getAudience());

        playSound(animationLocation, "ENTITY_ENDER_DRAGON_GROWL", 0.3f, 1f);
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1f, 1f);

        // Rewards are generated once here, and the same list goes to the display and to the
        // session, so what is shown matches what is given.
        List<? extends BaseReward> rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        // The two ground points are drawn only when the crate is not hidden.
        if (!handler.isHiddenCrate()) {
            double groundAngle1 = delta * 1.5;
            // The second point sits half a turn from the first, so the pair stays opposite on the
            // 0.7 ring; at delta 1.0 the angles are 1.5 and about 4.64 radians.
            double groundAngle2 = groundAngle1 + Math.PI;
            double groundRadius = 0.7;

            ParticleEffect.REDSTONE.display(
                    animationLocation.clone().add(
                            sin(groundAngle1) * groundRadius,
                            0.05,
                            cos(groundAngle1) * groundRadius),
                    0, 0, 0, 0, 1, color, getAudience());
            ParticleEffect.REDSTONE.display(
                    animationLocation.clone().add(
                            sin(groundAngle2) * groundRadius,
                            0.05,
                            cos(groundAngle2) * groundRadius),
                    0, 0, 0, 0, 1, color, getAudience());
        }

        // Orbits at radius 0.8 at delta's rate, with its height bobbing between 2.1 and 2.9 at
        // half that rate.
        ParticleEffect.SPELL_MOB_AMBIENT.display(
                animationLocation.clone().add(
                        sin(delta) * 0.8,
                        2.5 + sin(delta * 0.5) * 0.4,
                        cos(delta) * 0.8),
                0, 0, 0, 0.5f, 1, color, getAudience());

        // Turns the other way at 0.7 times the rate on a radius of 1.0, bobbing between 1.5 and
        // 2.1, in a lighter shade of the configured color.
        ParticleEffect.SPELL_MOB_AMBIENT.display(
                animationLocation.clone().add(
                        sin(-delta * 0.7) * 1.0,
                        1.8 + sin(delta * 0.3) * 0.3,
                        cos(-delta * 0.7) * 1.0),
                0, 0, 0, 0.5f, 1, new RegularColor(brighten(rawColor, 0.4f)), getAudience());

        // On ticks where alpha is a multiple of 4, including the first, an end rod particle
        // appears at a random point in a 1 by 1.2 by 1 box.
        if (alpha % 4 == 0) {
            ParticleEffect.END_ROD.display(
                    animationLocation.clone().add(
                            MathUtil.random(-0.5, 0.5),
                            MathUtil.random(0.3, 1.5),
                            MathUtil.random(-0.5, 0.5)),
                    0, 0.03f, 0, 0.01f, 1, null, getAudience());
        }

        if (alpha % 8 == 0) {
            ParticleEffect.VILLAGER_HAPPY.display(
                    animationLocation.clone().add(
                            MathUtil.random(-0.6, 0.6),
                            MathUtil.random(2.0, 3.0),
                            MathUtil.random(-0.6, 0.6)),
                    0, 0, 0, 0, 1, null, getAudience());
        }

        // Flaps play at alpha 0, 10, and so on up to 70, eight times before the phase ends.
        if (alpha % 10 == 0)
            playSound(animationLocation, "ENTITY_ENDER_DRAGON_FLAP", 0.3f, 1f);

        if (alpha >= DISPLAY_TICKS)
            nextPhase();

        // Incrementing after the checks is what makes the first tick see alpha as 0.
        alpha++;
        delta += 0.25;
    }

    /**
     * Moves each channel toward 255 by the given fraction: red 100 with amount 0.4 becomes 100 +
     * 155 * 0.4 = 162. White stays white, and Math.min caps the result for amounts above 1.
     */
    private java.awt.Color brighten(java.awt.Color base, float amount) {
        return new java.awt.Color(
                Math.min(255, (int)(base.getRed() + (255 - base.getRed()) * amount)),
                Math.min(255, (int)(base.getGreen() + (255 - base.getGreen()) * amount)),
                Math.min(255, (int)(base.getBlue() + (255 - base.getBlue()) * amount)));
    }

    @Override
    public void unload() {
        // Removes the reward display that was built in the constructor and filled in load.
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }
}
