/*
 * Plays a crate-opening phase around a client-side armor stand. load fires explosion particles and
 * sounds, opens the crate, and spawns an invisible small marker stand wearing a textured skull
 * just below the centre. tick then raises the head while spinning it, bursts smoke at the top,
 * lets the spin run down, and ends with an explosion and nextPhase. step selects the stage, while
 * theta, delta and alpha carry state between ticks; unload stops the watcher service tracking the
 * stand.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.DustColorTransitionData;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class SecondPhaseRotatingHeadAnimation extends PhaseRunnerImpl {

    /**
     * Subtracted from the centre when spawning and added back for effects, so particles appear at
     * the head rather than at the stand's feet.
     */
    private static final double ARMORSTAND_SIZE = 0.74375;

    private final ItemStack skullItem;
    private FakeArmorStandEntity stand;
    private int step;
    private int delta;
    private int alpha;
    private double theta;

    public SecondPhaseRotatingHeadAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);

        // The skull is built once per runner from the textureSkull property, before load puts it
        // on the stand.
        this.skullItem = Utilities.getNMSFactory().createTexturedSkullFromUrl("https://textures.minecraft.net/texture/" + getTextureSkull());
    }

    private String getTextureSkull() {
        return properties.getPropertyOrDefault("textureSkull", "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb");
    }

    private Color getColor() {
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    @Override
    public void load() {
        ParticleEffect.EXPLOSION_LARGE.display(animationLocation, 1.0f, 1.0f, 1.0f, 0, 4, null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(animationLocation, 0.5f, 0.5f, 0.5f, 0.2f, 10, null, getAudience());
        ParticleEffect.SMOKE_NORMAL.display(animationLocation, 0.5f, 0.5f, 0.5f, 0.2f, 10, null, getAudience());

        playSound(animationLocation, XSound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
        playSound(animationLocation, XSound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 0.75f);
        playSound(animationLocation, XSound.BLOCK_DISPENSER_LAUNCH, 1.0f, 1.0f);

        openCrate();

        for (int i = 0; i <= 20; i++) {
            ParticleEffect.SMOKE_NORMAL.display(centerLocation.clone().add(
                    MathUtil.random(-0.3, 0.3),
                    MathUtil.random(0.0, 0.4),
                    MathUtil.random(-0.3, 0.3)
            ), 0, 0.2f, 0, 0.8f, 0, null, getAudience());
        }

        Location temp = centerLocation.clone().subtract(0.0, ARMORSTAND_SIZE, 0.0);
        // The stand shares the phase audience, and the watcher service tracks it until unload.
        stand = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance(), r(temp));
        stand.setHelmet(skullItem);
        stand.setInvisible(true);
        stand.setGravity(false);
        stand.setSmall(true);
        stand.setMarker(true);
        stand.setAudience(getAudience());
        Services.getWatcherService().startWatching(stand, false);
    }

    @Override
    public void tick() {
        // Every tick emits a dust trail just under the head, fading from the "color" property to
        // that colour darkened by 0.65.
        ParticleEffect.DUST_COLOR_TRANSITION.display(stand.getLocation().clone().add(0.0, ARMORSTAND_SIZE - 0.05, 0.0), 0.1f, 0.0f, 0.1f, 0.0f, 2,
                new DustColorTransitionData(getColor(), ColorUtil.darkenColor(getColor(), 0.65f), 1.5f), getAudience());
        switch (step) {
            case 0:
                Location temp = stand.getLocation().clone();
                // theta is the rise above the start height; it grows 0.1 per tick, so the head
                // climbs about 2 blocks in roughly 20 ticks.
                temp.setY(centerLocation.getY() - ARMORSTAND_SIZE + theta);

                // EulerAngle takes radians; delta is an int that grows by 5 each tick.
                stand.setHeadPose(new EulerAngle(0.0, delta, 0.0));

                theta += 0.1;
                delta += 5;

                if (alpha % 4 == 0) {
                    playSound(animationLocation, XSound.ENTITY_PHANTOM_FLAP, 0.3f, 1.2f + (float) (theta * 0.3));
                }

                // At the top, theta is reused as the spin speed starting at 1.0, and alpha
                // restarts as the step 1 counter. Returning here skips the move, so the stand
                // keeps its previous height.
                if (theta >= 2.0) {
                    step++;
                    theta = 1.0;
                    alpha = 0;

                    playSound(XSound.ENTITY_CHICKEN_EGG, 1.0f, 1.0f);
                    playSound(animationLocation, XSound.ENTITY_TURTLE_EGG_CRACK, 0.7f, 1.0f);

                    for (int i = 0; i < 10; i++) {
                        ParticleEffect.SMOKE_NORMAL.display(
                                temp.clone().add(0.0, ARMORSTAND_SIZE, 0.0),
                                ((float) MathUtil.random(0.1, 1.0)) * MathUtil.randomSign(),
                                0.0f,
                                ((float) MathUtil.random(0.1, 1.0)) * MathUtil.randomSign(),
                                0.6f,
                                0,
                                null,
                                getAudience()
                        );
                    }

                    return;
                }

                stand.setPositionAndRotation(temp);

                alpha++;
                break;
            case 1:
                // alpha runs from 0 to 32 in this step, so the slow-down lasts 33 ticks and the
                // final burst comes on the next tick.
                if (alpha > 32) {
                    ParticleEffect.EXPLOSION_LARGE.display(stand.getLocation().clone().add(0.0, ARMORSTAND_SIZE, 0.0), 2.0f, 2.0f, 2.0f, 0.0f, 3, null, getAudience());
                    playSound(animationLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
                    playSound(animationLocation, XSound.ENTITY_FIREWORK_ROCKET_BLAST, 0.6f, 1.0f);
                    nextPhase();
                    return;
                }

                if (alpha % 5 == 0 && theta > 0.3) {
                    playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.25f, 0.8f + (float) theta * 0.5f);
                }
                if (alpha % 8 == 0 && theta <= 0.3) {
                    playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_BASS, 0.3f, 0.5f + alpha * 0.03f);
                }

                stand.setHeadPose(new EulerAngle(0, delta, 0));
                // The compound assignment truncates to int. For example, delta 100 with theta 1.0
                // gives 82, and the next tick with theta 0.99 gives (int) (82 - 17.82) = 64.
                delta -= 18 * theta;
                // The speed falls 0.01 per tick and never goes below 0.
                theta = Math.max(0, theta - 0.01);

                alpha++;
                break;
        }
    }

    @Override
    public void unload() {
        // Releases the stand that load registered with the watcher service.
        Services.getWatcherService().stopWatching(stand);
    }
}
