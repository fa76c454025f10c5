/*
 * Runs one crate-opening animation phase. load sets off explosion and smoke effects, opens the
 * crate and spawns a skull-helmeted display just below the crate center. tick then drives a
 * two-step state machine: step 0 raises the head while tilting it, and step 1 spins it at a
 * slowing speed before calling nextPhase. The fields step, alpha, theta and delta persist across
 * ticks and mean different things in each step, so load must run before tick. unload removes the
 * display.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.DustColorTransitionData;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.AnimatedDisplay;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SecondPhaseRotatingHeadAnimation extends PhaseRunnerImpl {

    /**
     * Vertical offset between the stand position and the head. It is subtracted from the center to
     * place the stand and added back to put particles at head height.
     */
    private final static double ARMORSTAND_SIZE = 0.74375;
    private final static int RISE_TICKS = 18;
    /**
     * Tick spacing of the flap sound while the head rises.
     */
    private final static int SPIN_INTERVAL = 4;

    /**
     * Textured skull built from the texture hash returned by getTextureSkull, which falls back to
     * a built-in hash.
     */
    private final ItemStack skullItem = Utilities.getNMSFactory().createTexturedSkullFromUrl("https://textures.minecraft.net/texture/" + getTextureSkull());

    private AnimatedDisplay head;
    private Location standLocation;
    private Location particleLocation;
    private float standYaw;

    /**
     * Current step: 0 raises the head, 1 rotates it. alpha counts ticks within the step.
     */
    private int step;
    private int delta;
    private int alpha;
    /**
     * In step 0, theta is the height gained. In step 1 it becomes a spin speed that decays by 0.01
     * per tick from 1.
     */
    private double theta;

    public SecondPhaseRotatingHeadAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    private String getTextureSkull() {
        return properties.getPropertyOrDefault("textureSkull", "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb");
    }

    private Color getColor() {
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    @Override
    public void load() {
        ParticleEffect.EXPLOSION_LARGE.display(animationLocation, 1.0F, 1.0F, 1.0F, 0.0F, 4,
                null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10,
                null, getAudience());
        ParticleEffect.SMOKE_NORMAL.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10,
                null, getAudience());
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1f, 1f);
        playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_LAUNCH", 1f, 0.75f);
        playSound(animationLocation, "BLOCK_DISPENSER_LAUNCH", 1f, 1f);

        openCrate();

        // The loop bound is inclusive, so 21 smoke puffs spawn at random offsets around the
        // center.
        for (int i = 0; i <= 20; i++)
            ParticleEffect.SMOKE_NORMAL.display(centerLocation.clone().add(
                            MathUtil.random(-0.3, 0.3),
                            MathUtil.random(0, 0.4),
                            MathUtil.random(-0.3, 0.3)
                    ), 0.0F, 0.2F, 0.0F, 0.8F,
                    0, null, getAudience());

        Location temp = centerLocation.clone().subtract(0, ARMORSTAND_SIZE, 0);
        standLocation = r(temp);
        particleLocation = standLocation.clone();
        standYaw = standLocation.getYaw();

        head = AnimatedDisplay.create(standLocation, skullItem, getAudience())
                .helmet(standYaw, 0, 0, 0, true)
                .spawn();
    }

    @Override
    public void tick() {
        List<Player> audience = getAudience();
        // Trails the head with a dust particle that fades from the configured color to a darker
        // shade.
        particleLocation.setY(standLocation.getY() + ARMORSTAND_SIZE - 0.05);
        ParticleEffect.DUST_COLOR_TRANSITION.display(particleLocation, 0.1F, 0F, 0.1F, 0F,
                2, new DustColorTransitionData(getColor(), ColorUtil.darkenColor(getColor(), 0.65f), 1.5f),
                audience);

        switch (step) {
            // Rise head
            case 0: {
                double y = centerLocation.getY() - ARMORSTAND_SIZE + theta;

                // Only on the first rising tick: the whole climb of 1.8 blocks and the tilt are
                // scheduled once, then interpolated by the display over RISE_TICKS.
                if (alpha == 0) {
                    head.moveTo(
                            standLocation.getX(),
                            y + 1.8,
                            standLocation.getZ(),
                            0f, 0f,
                            RISE_TICKS
                    );

                    head
                            .helmet(standYaw, 0d, Math.toRadians(delta + 95), 0d, true)
                            .apply(RISE_TICKS + 1);
                }

                // theta grows by 0.1 per tick from 0, so the switch to step 1 comes after about
                // twenty ticks. delta gains 5 degrees each tick.
                theta += 0.1;
                delta += 5;

                if (alpha % SPIN_INTERVAL == 0) {
                    playSound(animationLocation, "ENTITY_PHANTOM_FLAP", 0.3f, 1.2f + (float) (theta * 0.3));
                }

                // On entering step 1, theta is reset to 1 as the starting spin speed and alpha
                // restarts at 0. The early return skips the setY and alpha++ below.
                if (theta >= 2) {
                    step = 1;
                    theta = 1;
                    alpha = 0;

                    playSound("ENTITY_CHICKEN_EGG", 1f, 1f);
                    playSound(animationLocation, "ENTITY_TURTLE_EGG_CRACK", 0.7f, 1f);
                    // Burst particles at the head's height
                    particleLocation.setY(y + ARMORSTAND_SIZE);
                    for (int i = 0; i < 10; i++) {
                        ParticleEffect.SMOKE_NORMAL.display(
                                particleLocation,
                                (float) MathUtil.random(0.1, 1) * MathUtil.randomSign(),
                                0f,
                                (float) MathUtil.random(0.1, 1) * MathUtil.randomSign(),
                                0.6f,
                                0, null, audience
                        );
                    }

                    return;
                }

                // standLocation follows the climb so the dust trail in tick rises with the head.
                standLocation.setY(y);
                alpha++;

                break;
            }
            // Rotate head
            case 1: {
                // Rotation lasts 33 ticks (alpha 0 to 32) before the final burst and the hand-off
                // to the next phase.
                if (alpha > 32) {
                    particleLocation.setY(standLocation.getY() + ARMORSTAND_SIZE);
                    ParticleEffect.EXPLOSION_LARGE.display(
                            particleLocation,
                            2f, 2f, 2f, 0f,
                            3, null, audience
                    );

                    playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.5f);
                    playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_BLAST", 0.6f, 1f);

                    nextPhase();
                    return;
                }

                // The hat note plays every 5 ticks while the spin is still above 0.3.
                if (alpha % 5 == 0 && theta > 0.3) {
                    playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.25f, 0.8f + (float) theta * 0.5f);
                }
                if (alpha % 8 == 0 && theta <= 0.3) {
                    playSound(animationLocation, "BLOCK_NOTE_BLOCK_BASS", 0.3f, 0.5f + alpha * 0.03f);
                }

                // The pose is updated every fourth tick and interpolated over 4 ticks, so the spin
                // looks continuous.
                if (alpha % 4 == 0) {
                    head
                            .helmet(standYaw, 0d, Math.toRadians(delta), 0d, true)
                            .apply(4);
                }

                // Each tick, delta drops by 18 times the current speed, truncated to int. For
                // example, with delta 100 and theta 1, it becomes 82; with theta 0.99, 82 becomes
                // (int) 64.18 = 64. The steps shrink as theta decays.
                delta = (int) (delta - 18 * theta);
                theta = Math.max(0d, theta - 0.01);

                alpha++;
                break;
            }
        }
    }

    @Override
    public void unload() {
        // The null check covers unload being called before load has spawned the display.
        if (head != null)
            head.remove();
    }
}
