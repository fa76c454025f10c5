/*
 * Runs the reveal phase of a crate opening. On load it bursts smoke, explosion and dark-gray spell
 * particles at the display-item position and plays growl and explosion sounds. It then generates
 * the rewards once, shows them through a RewardsDisplay and hands the same list to the session.
 * Each tick draws a colored redstone particle near the crate, unless the crate is hidden, and a
 * colored spell particle circling above it; it also flaps every ten ticks and asks for the next
 * phase when the counter reaches 70. Unload removes the shown rewards, closes the crate and plays
 * a low egg sound.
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

import static com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect.*;

public class ThirdPhaseDefaultAnimation extends OpeningPhaseAnimation<ColoredOpeningPhaseData> {

    private final RewardsDisplay rewardsDisplay;
    /**
     * Field initializers run after the super constructor returns, so data is read only once the
     * superclass is built; the color is fixed for the life of this phase.
     */
    private final RegularColor particleColor = new RegularColor(data.getColor());

    private int alpha;
    private double delta;

    public ThirdPhaseDefaultAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, ColoredOpeningPhaseData data) {
        super(animation, type, data);

        // animationLocation is cloned because Location.add changes the object it is called on;
        // without the clone the crate's own location would drift to the display position.
        rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    }

    @Override
    public void load() {
        Location baseLocation = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone()));
        SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        EXPLOSION_NORMAL.display(baseLocation, 0, 0, 0, 0, 1, null, getAudience());
        SPELL_MOB_AMBIENT.display(baseLocation, 0, 0, 0, 0.5f, 10, new RegularColor(Color.DARK_GRAY), getAudience());
        EXPLOSION_LARGE.display(baseLocation, getAudience());

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1.f);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 1.f, 1.f);

        // Rewards are generated once here, and that same list is both displayed and given, so what
        // is shown matches what is received.
        List<? extends GenericReward> rewards = animation.generateRewards();
        rewardsDisplay.create(rewards);

        session.giveRewards(rewards);
    }

    @Override
    public void tick() {

        if (!animation.isHiddenCrate()) REDSTONE.display(animationLocation, 0.5f, 0, 0.5f, 0, 1, particleColor, getAudience());
        // The x and z offsets follow sin and cos of delta, which grows 0.3 per tick, circling the
        // crate; the height 3 + sin(delta/2)/2 bobs between 2.5 and 3.5 blocks at half the
        // circling rate.
        SPELL_MOB_AMBIENT.display(animationLocation.clone().add(sin(delta), 3d + sin(delta/2)/2, cos(delta)), 0, 0, 0, 0, 1, particleColor, getAudience());

        // alpha starts at 0, so flaps play at alpha 0, 10, ..., 70, eight in all before the phase
        // ends.
        if (alpha % 10 == 0) PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_ENDER_DRAGON_FLAP, 0.3f, 1.f);

        // Checked before the increment, so the 71st tick (alpha 70) triggers the next phase; alpha
        // and delta still advance after it.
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
