/*
 * Plays a burst of sounds and particles at the crate, hides it, then lifts a fake armor stand
 * wearing the crate skull while spinning its head. load spawns the stand 1.75 blocks below the
 * center so its head starts at the center, and registers it with the watcher service. tick waits
 * 10 ticks, then each tick sets the head yaw from theta, raises the stand by alpha with a sine
 * bob, and emits colored dust at the head. theta falls from 4π until it reaches -0.25, which plays
 * the finish sounds and calls nextPhase; unload stops watching the stand.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Second phase of the compact opening animation. Lifts and spins
 * the crate skull, bobbing it up and down, then moves on to the
 * next phase.
 */
public class SecondPhaseCompactAnimation extends PhaseRunnerImpl {
    private FakeArmorStandEntity stand;
    /**
     * Ticks since load; nothing moves until it reaches 10.
     */
    private int delta;
    /**
     * Height driver, rising 0.085 per moving tick; it both lifts the stand and feeds the sine bob.
     */
    private double alpha;
    /**
     * Head yaw in radians, starting at two full turns and counting down to -0.25.
     */
    private double theta = 4.0 * Math.PI;

    public SecondPhaseCompactAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        playSound(centerLocation, XSound.ENTITY_ENDERMAN_TELEPORT,1.0f, 1.5f);
        playSound(centerLocation, XSound.ENTITY_SKELETON_DEATH, 1.0f, 2.0f);
        playSound(centerLocation, XSound.BLOCK_WOOD_BREAK, 1.0f, 1.0f);

        ParticleEffect.EXPLOSION_LARGE.display(centerLocation, 0.5f, 0.5f, 0.5f, 0.0f, 2, null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(centerLocation, 0.25f, 0.0f, 0.25f, 0.2f, 7, null, getAudience());
        ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.5f, 0.5f, 0.5f, 0.3f, 20,
                new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()), getAudience());

        // Twenty smoke puffs at random offsets up to 2 blocks on each axis, each drifting back
        // toward the center at half the offset.
        for(int i = 0; i < 20; i++) {
            Vector v = new Vector(
                    MathUtil.random(-2.0, 2.0),
                    MathUtil.random(-2.0, 2.0),
                    MathUtil.random(-2.0, 2.0)
            );

            Location loc = centerLocation.clone().add(v);
            v.multiply(-1);

            ParticleEffect.SMOKE_NORMAL.display(loc, v.multiply(0.5), 0.4f, 0, null, getAudience());
        }

        // Spawn fake armor stand with crate skull as helmet
        Location temp = centerLocation.clone().subtract(0, 1.75, 0);
        stand = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance(), r(temp));
        stand.setHelmet(CrateSkullFetcher.fetchSkull(crate.getType().getBlockType()));
        stand.setInvisible(true);
        stand.setAudience(getAudience());
        stand.setGravity(false);
        Services.getWatcherService().startWatching(stand, false);
        handler.hideCrate();
    }

    @Override
    public void tick() {
        delta++;

        if(delta < 10)
            return;
        if(delta == 10) {
            playSound(centerLocation, XSound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 2.0f);
            playSound(centerLocation, XSound.ENTITY_SLIME_DEATH, 0.5f, 0.1f);
            playSound(centerLocation, XSound.ENTITY_CHICKEN_EGG, 1.0f, 2.0f);
        }

        stand.setHeadPose(BukkitUtil.createEulerAngleFromRad(0, theta, 0));

        // The lift is capped at 2.5 so the stand stops rising after about 30 moving ticks and only
        // the sine bob moves it after that.
        double y = alpha;
        if(y > 2.5)
            y = 2.5;

        y -= 1.75;

        Location loc = centerLocation.clone();
        // On the first moving tick alpha is 0, so the stand stays 1.75 below the center and its
        // head is at the center.
        loc.setY(centerLocation.getY() + y + Math.sin(alpha));
        stand.setPositionAndRotation(r(loc));

        ParticleEffect.REDSTONE.display(getHeadLocation(), 0.5f, 0.5f, 0.5f, 0.1f, 1, new RegularColor(getColor()), getAudience());

        alpha += 0.085;
        // Steps are 0.2 while theta is above 4, 5% of theta between 2 and 4, and 0.1 below 2, so
        // the spin slows toward the end.
        theta -= MathUtil.clamp(theta * 0.05, 0.1, 0.2);

        // Wing flaps every 6 ticks during the fast spin, their pitch rising with alpha.
        if(delta % 6 == 0 && theta > 2.0)
            playSound(centerLocation, XSound.ENTITY_PHANTOM_FLAP, 0.2f, 1.5f + (float) (alpha * 0.1));

        // In the slow part, a hat tick every 10 ticks whose pitch drops as theta nears zero.
        if(delta % 10 == 0 && (theta <= 2.0 && theta > 0.0)) {
            playSound(centerLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.2f, 1.0f + (((float)Math.abs(theta) ) * 0.3f));
        }

        if(theta <= -0.25) {
            playSound(centerLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
            playSound(centerLocation, XSound.ENTITY_FIREWORK_ROCKET_BLAST, 0.5f, 1.2f);

            nextPhase();
        }
    }

    private Color getColor() {
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    /**
     * Adds back the 1.75 offset used at spawn to reach the helmet height.
     */
    private Location getHeadLocation() {
        return stand.getLocation().add(0, 1.75, 0);
    }

    @Override
    public void unload() {
        Services.getWatcherService().stopWatching(stand);
    }
}
