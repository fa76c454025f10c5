/*
 * Plays a 65-tick lightning effect and then opens the crate. tick increments the single counter
 * alpha first, so the first tick sees 1, and every effect keys off that counter. Sparks appear
 * every third tick, and a shrinking particle ring appears on multiples of 4 before tick 50. Fake
 * lightning strikes land at ticks 15, 30 and 50, and their random spread narrows from ±1.5 to ±1.0
 * to none. Crit particles follow every second tick after the last strike. Lightning exists only as
 * spawn packets sent to the audience, and load registers nothing, so unload has nothing to
 * release.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import org.bukkit.Location;

public class FirstPhaseLightningAnimation extends PhaseRunnerImpl {

    /**
     * Ticks compared against alpha; the ring measures its progress against STRIKE_3_TICK, so
     * changing that value changes both when the ring stops and how fast it shrinks.
     */
    private static final int STRIKE_1_TICK = 15;
    private static final int STRIKE_2_TICK = 30;
    private static final int STRIKE_3_TICK = 50;
    private static final int FINAL_TICK = 65;

    private int alpha;

    public FirstPhaseLightningAnimation(OpeningAnimationHandlerImpl animationHandler, AnimationPhaseImpl animation, AnimationProperties gifProperties) {
        super(animationHandler, animation, gifProperties);
    }

    @Override
    public void load() {
        playSound(animationLocation, "ENTITY_CREEPER_PRIMED", 0.5f, 0.3f);
        ParticleEffect.SMOKE_NORMAL.display(centerLocation, 0.5f, 0.3f, 0.5f, 0.03f, 8, null, getAudience());
    }

    @Override
    public void tick() {
        alpha++;

        if (alpha % 3 == 0) {
            // Each spark lands at a random point 0.5 to 1.8 blocks out horizontally and 0.2 to 2.5
            // blocks up from animationLocation.
            double angle = MathUtil.random(0, 2 * Math.PI);
            double radius = MathUtil.random(0.5, 1.8);
            ParticleEffect.END_ROD.display(
                    animationLocation.clone().add(sin(angle) * radius, MathUtil.random(0.2, 2.5), cos(angle) * radius),
                    0f, 0f, 0f, 0.02f, 1, null, getAudience());
        }

        // Shrinking ring until the final strike
        if (alpha < STRIKE_3_TICK && alpha % 4 == 0) {
            // The radius shrinks linearly from 2.0 toward 0.8: alpha 4 gives 2.0 - 0.08 * 1.2 =
            // 1.904, and alpha 48 gives 2.0 - 0.96 * 1.2 = 0.848.
            double progress = (double) alpha / STRIKE_3_TICK;
            double ringRadius = 2.0 - (progress * 1.2);
            double inc = Math.PI / 6;
            // Points are placed every PI/6 around the circle, 0.1 above animationLocation.
            for (double t = 0; t <= 2 * Math.PI; t += inc) {
                ParticleEffect.CRIT_MAGIC.display(
                        animationLocation.clone().add(sin(t) * ringRadius, 0.1, cos(t) * ringRadius),
                        0f, 0.02f, 0f, 0.01f, 1, null, getAudience());
            }
        }

        if (alpha == STRIKE_1_TICK) {
            // The first strike can land up to 1.5 blocks away on x and z.
            spawnLightning(animationLocation.clone().add(MathUtil.random(-1.5, 1.5), 0, MathUtil.random(-1.5, 1.5)));
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_IMPACT", 0.5f, 1.2f);
            ParticleEffect.SMOKE_LARGE.display(centerLocation, 0.6f, 0.2f, 0.6f, 0.05f, 8, null, getAudience());
        }

        if (alpha == STRIKE_2_TICK) {
            spawnLightning(animationLocation.clone().add(MathUtil.random(-1.0, 1.0), 0, MathUtil.random(-1.0, 1.0)));
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_IMPACT", 0.7f, 1.0f);
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_THUNDER", 0.4f, 1.5f);
            for (int i = 0; i < 6; i++) {
                double angle = MathUtil.random(0, 2 * Math.PI);
                ParticleEffect.END_ROD.display(
                        centerLocation.clone().add(sin(angle) * 0.5, MathUtil.random(0.5, 2.0), cos(angle) * 0.5),
                        0f, 0.1f, 0f, 0.05f, 1, null, getAudience());
            }
        }

        if (alpha == STRIKE_3_TICK) {
            // The final strike hits animationLocation exactly, with louder and lower-pitched
            // sounds than the first two strikes.
            spawnLightning(animationLocation);
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_IMPACT", 1.0f, 0.8f);
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_THUNDER", 0.8f, 0.8f);
            ParticleEffect.EXPLOSION_LARGE.display(centerLocation, 0.3f, 0.5f, 0.3f, 0f, 3, null, getAudience());
            for (int i = 0; i < 15; i++) {
                ParticleEffect.END_ROD.display(
                        centerLocation.clone().add(MathUtil.random(-0.5, 0.5), MathUtil.random(0.0, 3.0), MathUtil.random(-0.5, 0.5)),
                        (float) MathUtil.random(-0.1, 0.1), 0.15f, (float) MathUtil.random(-0.1, 0.1), 0.05f, 1, null, getAudience());
            }
        }

        if (alpha > STRIKE_3_TICK && alpha % 2 == 0) {
            ParticleEffect.CRIT_MAGIC.display(centerLocation, 0.4f, 0.4f, 0.4f, 0.05f, 3, null, getAudience());
        }

        // Uses >= rather than == so the phase ends on tick 65 or on any later tick.
        if (alpha >= FINAL_TICK) {
            nextPhase();
        }
    }

    private void spawnLightning(Location location) {
        // Only a spawn packet is built and sent to the audience, and the fake entity is neither
        // kept nor registered with a watcher.
        FakeEntity fakeEntity = Utilities.getNMSFactory().createFakeEntity(
                PhoenixCrates.getLegacyInstance(), FakeEntityType.LIGHTNING, location);

        fakeEntity.prepareSpawnPacket().sendPacket(getAudience());
    }

    @Override
    public void unload() {
    }

    @Override
    public void nextPhase() {
        openCrate();
        super.nextPhase();
    }
}
