/*
 * Runs a smoke-spiral reveal phase. Load stores the display-item position in baseLocation, bursts
 * smoke, explosion and spell particles there, plays growl and explosion sounds, then generates the
 * rewards once, shows them through a RewardsDisplay and gives the same list to the session. Each
 * tick sends smoke jets out around the crate and circles a colored spell particle around
 * baseLocation, so load must run before the first tick. A flap sounds every ten ticks and the next
 * phase is requested at alpha 70; unload removes the display, closes the crate and plays a low egg
 * sound.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

import static com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect.*;

public class ThirdPhaseSmokeSpiralAnimation extends OpeningPhaseAnimation<ColoredOpeningPhaseData> {

    private final RewardsDisplay rewardsDisplay;
    /**
     * Built after the super constructor has set data, so the configured color is read once and
     * reused on every tick.
     */
    private final RegularColor particleColor = new RegularColor(data.getColor());
    /**
     * Assigned only in load and read on every tick; it stays null until load has run, so tick
     * would fail if called first.
     */
    private Location baseLocation;

    private int alpha;
    private double delta;
    private double theta;

    public ThirdPhaseSmokeSpiralAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, ColoredOpeningPhaseData data) {
        super(animation, type, data);

        // Cloning the crate location keeps Location.add from moving it to the display position.
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    @Override
    public void load() {
        baseLocation = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        EXPLOSION_NORMAL.display(baseLocation, 0, 0, 0, 0, 1, null, getAudience());
        SPELL_MOB_AMBIENT.display(baseLocation, 0, 0, 0, 0.5f, 10, new RegularColor(Color.DARK_GRAY), getAudience());
        EXPLOSION_LARGE.display(baseLocation, getAudience());

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1.f);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 1.f, 1.f);

        List<? extends GenericReward> rewards = animation.generateRewards();
        rewardsDisplay.create(rewards);

        session.giveRewards(rewards);
    }

    @Override
    public void tick() {

        // four smoke jets rotating around the crate, each pushed outward along its own direction
        for (double t = 0; t <= 2 * Math.PI; t = t + 0.5 * Math.PI) {
            // Dividing delta by 2 turns the jets 0.15 per tick, half the speed of the spell
            // particle below.
            Vector relative = new Vector(sin(delta / 2 + t), 0, cos(delta / 2 + t));
            SMOKE_NORMAL.display(animationLocation.clone().add(relative), relative, 0.1f, 0, null, getAudience());
        }

        // Circles the display-item position rather than the crate location, rising and falling up
        // to half a block around it at half the circling rate.
        SPELL_MOB_AMBIENT.display(baseLocation.clone().add(sin(delta), sin(delta/2)/2, cos(delta)), 0, 0, 0, 0, 1, particleColor, getAudience());

        if(alpha % 10 == 0) PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_FLAP, 0.3f, 1.f);

        // Fires on the 71st tick, after flaps at alpha 0, 10, ..., 70.
        if(alpha == 70) nextPhase();

        alpha++;
        delta += 0.3d;
    }

    @Override
    public void unload() {
        rewardsDisplay.destroy();
        animation.closeCrate();

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_CHICKEN_EGG, 1.f, 0.2f);
    }
}
