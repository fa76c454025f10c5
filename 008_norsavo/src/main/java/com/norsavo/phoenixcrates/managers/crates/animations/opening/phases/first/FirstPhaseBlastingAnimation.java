/*
 * Runs a first opening phase as a countdown of firework bursts that step down from 20 blocks above
 * the animation location to the ground. It ends with a ball firework and an explosion sound at the
 * crate centre. On every other tick, detonateFirework builds a fake firework entity, sends it by
 * packets only to the phase audience, and removes it again, while tick lowers the height. Once the
 * height goes negative, nextPhase opens the crate and hands over to the parent runner.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.Random;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.FireworkEffect.Type;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class FirstPhaseBlastingAnimation extends PhaseRunnerImpl {

    public FirstPhaseBlastingAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                       AnimationProperties properties) {
        super(handler, animation, properties);
    }

    /**
     * Built in a field initialiser, which runs right after the super constructor. It takes the
     * configured "color" property, or white, and converts it from java.awt.Color to the Bukkit
     * Color the firework builder needs.
     */
    private final Color color = Color.fromRGB(getColor().getRed(), getColor().getGreen(), getColor().getBlue());
    private int alpha;
    private int delta;


    @Override
    public void load() {
        this.delta = 20;
    }

    @Override
    public void tick() {
        if (alpha % 2 == 0) {
            this.detonateFirework(animationLocation.clone().add(0, delta, 0), Type.BURST);
            // delta is an int, so the compound assignment truncates toward zero: 20 becomes 18,
            // then 16, and so on down to 0, which becomes -1. That gives eleven bursts, at heights
            // 20 down to 0, on alpha 0, 2, ..., 20.
            this.delta -= 1.8;
        }
        // First true on alpha 20, the same tick as the ground-level burst.
        if (this.delta < 0) {
            this.nextPhase();
            this.detonateFirework(centerLocation, Type.BALL);
            this.playSound(centerLocation, "ENTITY_GENERIC_EXPLODE", 1, 1);
        }
        alpha++;
    }

    private void detonateFirework(Location location, Type type) {
        FakeEntity entity = Utilities.getNMSFactory().createFakeEntity(PhoenixCrates.getLegacyInstance(), FakeEntityType.FIREWORK, location);
        entity.setAudience(getAudience());
        Firework fw = (Firework) entity.getBukkitEntity();
        FireworkMeta fwm = fw.getFireworkMeta();
        Random r = new Random();
        // The primary colour is the configured one, while fade, flicker and trail are random, so
        // consecutive bursts differ.
        FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(color).withFade(randomColor()).with(type).trail(r.nextBoolean()).build();
        fwm.setPower(0);
        fwm.addEffect(effect);
        fw.setFireworkMeta(fwm);

        // Three packets go to the same audience in this order: bundle, an entity event carrying
        // status byte 17, then destroy, which removes the fake entity right after its event.
        entity.prepareBundlePacket().sendPacket(getAudience());
        entity.prepareEventPacket((byte) 17).sendPacket(getAudience());
        entity.prepareDestroyPacket().sendPacket(getAudience());
        playSound(location, "ENTITY_FIREWORK_ROCKET_LAUNCH", 1, 1);
    }

    private static Color randomColor() {
        return MathUtil.random(Lists.newArrayList(Color.AQUA, Color.BLUE, Color.FUCHSIA, Color.GREEN, Color.LIME,
                Color.MAROON, Color.NAVY, Color.OLIVE, Color.ORANGE, Color.PURPLE, Color.RED, Color.TEAL, Color.YELLOW
        ));
    }

    private java.awt.Color getColor() {
        return properties.getColorOrDefault("color", java.awt.Color.WHITE);
    }

    @Override
    public void unload() {
    }

    /**
     * The crate is opened before the parent advances the phase.
     */
    @Override
    public void nextPhase() {
        this.openCrate();
        super.nextPhase();
    }
}
