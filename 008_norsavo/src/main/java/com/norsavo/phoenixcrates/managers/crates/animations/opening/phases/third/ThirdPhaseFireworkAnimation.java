/*
 * Runs a reward-reveal phase that launches client-side fireworks. load plays the shared burst and
 * sounds, then generates the rewards, keeps them, shows them through a RewardsDisplay and gives
 * them to the session. Every 20 ticks, tick spawns a fake firework entity near centerLocation with
 * a random shape, colors, flicker and trail, and sends its packets to the audience. A scheduled
 * task later sends that entity a detonation event and a destroy packet. Once the counter alpha
 * passes 60 the phase calls nextPhase, and unload clears the display and closes the crate.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class ThirdPhaseFireworkAnimation extends PhaseRunnerImpl {

    private List<? extends BaseReward> rewards;
    /**
     * Field initializer, so it runs after the super constructor and can read animationLocation and
     * crate.
     */
    private final RewardsDisplay rewardsDisplay = new RewardsDisplay(this, animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
    private Location baseLocation;

    private int alpha;
    private double delta;
    private double theta;

    public ThirdPhaseFireworkAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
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
        rewards = handler.generateRewards();
        rewardsDisplay.create(rewards);
        session.giveRewards(rewards);
    }

    // --- TICK ---
    @Override
    public void tick() {
        // Fireworks spawn at alpha 0, 20, 40 and 60, four in all before the phase ends.
        if(alpha % 20 == 0)
            spawnFirework(centerLocation.clone().add(MathUtil.random(-0.15, 0.15), 0.5, MathUtil.random(-0.15, 0.15)));

        // The check is strictly greater, so nextPhase is first called at alpha 61, the 62nd tick.
        if(alpha > 60)
            nextPhase();

        alpha++;
    }

    // --- UNLOAD ---
    @Override
    public void unload() {
        rewardsDisplay.destroy();
        closeCrate();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }

    public void spawnFirework(Location loc){
        // Packets for this entity, from spawn to destroy, are sent to the same getAudience set
        // here.
        FakeEntity entity = Utilities.getNMSFactory().createFakeEntity(PhoenixCrates.getLegacyInstance(), FakeEntityType.FIREWORK, loc);
        entity.setAudience(getAudience());
        // The meta is edited and then written back with setFireworkMeta.
        Firework fw = (Firework) entity.getBukkitEntity();
        FireworkMeta fwm = fw.getFireworkMeta();

        // A fresh Random for each firework supplies the flicker and trail flags.
        Random r = new Random();

        // rt picks one of four shapes; BALL is preset, so it stays in place if rt falls outside 1
        // to 4.
        int rt = MathUtil.random(1, 4);
        FireworkEffect.Type type = FireworkEffect.Type.BALL;

        if (rt == 1) type = FireworkEffect.Type.BALL;
        if (rt == 2) type = FireworkEffect.Type.BALL_LARGE;
        if (rt == 3) type = FireworkEffect.Type.CREEPER;
        if (rt == 4) type = FireworkEffect.Type.STAR;

        // Flicker and trail are each a coin flip, and the main and fade colors are drawn
        // separately from randomColor, so they may match.
        FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(randomColor()).withFade(randomColor()).with(type).trail(r.nextBoolean()).build();

        fwm.addEffect(effect);
        fwm.setPower(1);
        fw.setFireworkMeta(fwm);

        entity.prepareBundlePacket().sendPacket(getAudience());

        playSound(loc, "ENTITY_FIREWORK_ROCKET_LAUNCH", 1f, 1f);
        // Detonate the firework (entity event 17) and remove it after a short delay
        Crates.getScheduler().runSync(animationLocation,() -> {
            // Runs 20 plus MathUtil.random(5, 15) ticks after launch, and sends the detonation
            // event before the destroy packet.
            entity.prepareEventPacket((byte) 17).sendPacket(getAudience());

            entity.prepareDestroyPacket().sendPacket(getAudience());
        }, 20 + MathUtil.random(5,15));
    }

    private static org.bukkit.Color randomColor(){
        // Draws from thirteen fixed Bukkit colors; the list is rebuilt on every call.
        return (org.bukkit.Color) MathUtil.random(Lists.newArrayList(org.bukkit.Color.AQUA, org.bukkit.Color.BLUE, org.bukkit.Color.FUCHSIA, org.bukkit.Color.GREEN, org.bukkit.Color.LIME, org.bukkit.Color.MAROON, org.bukkit.Color.NAVY, org.bukkit.Color.OLIVE, org.bukkit.Color.ORANGE, org.bukkit.Color.PURPLE, org.bukkit.Color.RED, org.bukkit.Color.TEAL, org.bukkit.Color.YELLOW));
    }
}
