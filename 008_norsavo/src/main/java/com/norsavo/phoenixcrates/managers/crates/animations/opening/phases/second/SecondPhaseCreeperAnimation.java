package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Second phase: a creeper rises from the ground, is hit three times,
 * struck by lightning and explodes, revealing the reward.
 * <p>
 * Uses a {@link FakeEntityType#CREEPER} fake entity; the lightning is sent as a spawn packet.
 */
public class SecondPhaseCreeperAnimation extends PhaseRunnerImpl {

    // ═══ TIMING ═══
    private static final int RISE_TICKS = 25;            // 1.25s – creeper slowly rises from ground
    private static final int FIRST_HIT_TICK = 35;          // 1.75s – first hit
    private static final int SECOND_HIT_TICK = 48;         // 2.4s – second hit
    private static final int THIRD_HIT_TICK = 58;          // 2.9s – final hit (creeper ready to blow)
    private static final int LIGHTNING_TICK = 70;          // 3.5s – lightning strikes the creeper
    /**
     * Same tick as the lightning, because explode() is called from tickLightning.
     */
    private static final int EXPLODE_TICK = 70;            // 3.5s – creeper explodes together with the lightning
    private static final int DISPLAY_TICKS = 65;           // 3.25s – display after the explosion
    private static final int PINATA_ITEMS = 10;            // copies of the won reward's item bursting out of the explosion

    // ═══ PACKET CONSTANTS ═══
    private static final byte ENTITY_HURT_EVENT = 2;

    // ═══ PHASES ═══
    private enum Phase {
        RISING,     // creeper slowly rises from ground
        HURTING,    // 3 hits on the creeper
        LIGHTNING,  // lightning strikes the creeper
        EXPLODING,  // creeper explodes, items pop out
        DISPLAY     // wait before the next phase
    }

    /**
     * Runs RISING → HURTING → LIGHTNING → EXPLODING → DISPLAY, never going back.
     */
    private Phase phase;
    private int tickCounter;

    // ═══ ENTITIES ═══
    private FakeEntity creeperEntity;        // the rising creeper
    /**
     * Kept only so unload can stop watching every spawned item.
     */
    private final List<FakeItemEntity> droppedItems = new ArrayList<>();

    // ═══ STATE TRACKING ═══
    private Location creeperRestLocation;      // creeper's resting position once fully risen
    private double riseStartY;
    /**
     * Ticks left before snapping back to creeperRestLocation; 0 means no snap is pending.
     */
    private int hurtKnockbackRemaining;

    public SecondPhaseCreeperAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // Show the crate
        openCrate();

        // The rise adds exactly 1.5, so the creeper ends level with animationLocation.
        riseStartY = animationLocation.getY() - 1.5; // start below the animation location

        // ── Spawn Creeper ──
        Location spawnLoc = animationLocation.clone();
        spawnLoc.setY(riseStartY);
        creeperEntity = Utilities.getNMSFactory().createFakeEntity(
                PhoenixCrates.getLegacyInstance(), FakeEntityType.CREEPER, spawnLoc);
        creeperEntity.setGravity(false);
        creeperEntity.setSilent(true);
        creeperEntity.setAudience(getAudience());
        Services.getWatcherService().startWatching(creeperEntity, false);

        phase = Phase.RISING;
        tickCounter = 0;
        hurtKnockbackRemaining = 0;

        // Priming hiss as the creeper appears
        playSound(animationLocation, "ENTITY_CREEPER_PRIMED", 0.7f, 0.6f);
    }

    @Override
    public void tick() {
        tickCounter++;
        // Counted down before the phase switch, so a hurt on tick N snaps back on tick N+3.
        if (hurtKnockbackRemaining > 0) {
            hurtKnockbackRemaining--;
            // Guarded because the rest location is only set once rising ends.
            if (hurtKnockbackRemaining == 0 && creeperEntity != null && creeperRestLocation != null) {
                creeperEntity.setPositionAndRotation(creeperRestLocation); // snap back to rest position
            }
        }

        switch (phase) {
            case RISING -> tickRising();
            case HURTING -> tickHurting();
            case LIGHTNING -> tickLightning();
            case EXPLODING -> tickExploding();
            case DISPLAY -> tickDisplay();
        }
    }

    // ═══════════════════════════════════════════════
    // RISING — Creeper lifts smoothly from the ground
    // ═══════════════════════════════════════════════

    private void tickRising() {
        // Smooth ease-out curve for the rise
        if (creeperEntity != null && tickCounter <= RISE_TICKS) {
            // Example: tick 5 gives progress 0.2 and eased 1 - 0.8³ = 0.488, which is a rise of
            // 0.732 blocks.
            double progress = (double) tickCounter / RISE_TICKS;
            double eased = 1.0 - Math.pow(1.0 - progress, 3); // ease-out cubic
            double y = riseStartY + eased * 1.5;
            Location loc = creeperEntity.getLocation().clone();
            loc.setY(y);
            creeperEntity.setPositionAndRotation(loc);
        }

        // Subtle dust trail
        if (tickCounter % 3 == 0) {
            ParticleEffect.SMOKE_NORMAL.display(
                    animationLocation, 0.3f, 0.1f, 0.3f, 0.02f, 3, null, getAudience());
        }

        // The rest location is captured here; performHurt depends on it, so every hit tick must be
        // later than RISE_TICKS.
        if (tickCounter >= RISE_TICKS) {
            // Lock position — creeper fully risen, start hurting
            creeperRestLocation = creeperEntity != null ? creeperEntity.getLocation().clone() : animationLocation.clone();
            phase = Phase.HURTING;
            playSound(animationLocation, "ENTITY_CREEPER_PRIMED", 0.5f, 1.0f);
        }
    }

    // ═══════════════════════════════════════════════
    // HURTING — 3 hits on the creeper
    // ═══════════════════════════════════════════════

    private void tickHurting() {
        // First hit
        if (tickCounter == FIRST_HIT_TICK) {
            performHurt();
        }
        // Second hit
        else if (tickCounter == SECOND_HIT_TICK) {
            performHurt();
        }
        // Third hit — creeper is ready to blow!
        else if (tickCounter == THIRD_HIT_TICK) {
            performHurt();
        }

        // Switches at tick 66; the lightning itself waits in tickLightning until tick 70.
        if (tickCounter >= LIGHTNING_TICK - 4) {
            // Small pre-delay before lightning
            phase = Phase.LIGHTNING;
        }
    }

    /**
     * Performs a single "hurt" animation on the creeper:
     * 1. Send ENTITY_EVENT 2 (hurt animation)
     * 2. Nudge position slightly for physical feedback
     * 3. Play hurt sound + hit impact sound
     * 4. Show smoke and crit particles
     */
    private void performHurt() {
        if (creeperEntity == null) return;

        // 1. Send the hurt animation event.
        //    Combined with a manual position nudge since the creeper has no gravity.
        creeperEntity.prepareEventPacket(ENTITY_HURT_EVENT).sendPacket(getAudience());

        // 2. Subtle visual nudge — small random offset + upward pop
        Location knockedLoc = creeperRestLocation.clone().add(
                MathUtil.random(-0.15, 0.15),  // random horizontal recoil
                0.08,                            // small hop upward
                MathUtil.random(-0.15, 0.15)
        );
        creeperEntity.setPositionAndRotation(knockedLoc);
        // Picked up by the countdown at the top of tick().
        hurtKnockbackRemaining = 3; // snap back after three ticks

        // 3. Sounds
        playSound(animationLocation, "ENTITY_CREEPER_HURT", 1.0f, 1.0f);
        playSound(animationLocation, "ENTITY_PLAYER_ATTACK_STRONG", 0.6f, 0.7f);

        // 4. Particles — damage puff + crits
        Location particleLoc = creeperRestLocation.clone().add(0, 1.0, 0);
        ParticleEffect.SMOKE_NORMAL.display(particleLoc, 0.3f, 0.4f, 0.3f, 0.05f, 8, null, getAudience());
        ParticleEffect.CRIT.display(particleLoc, 0.3f, 0.3f, 0.3f, 0.2f, 10, null, getAudience());

        // True only on the third call, because hits happen on distinct ticks.
        if (tickCounter == THIRD_HIT_TICK) {
            // 3rd hit — extra, deeper hurt sound
            playSound(animationLocation, "ENTITY_CREEPER_HURT", 0.8f, 0.6f);
        }
    }

    // ═══════════════════════════════════════════════
    // LIGHTNING — The creeper is struck by lightning
    // ═══════════════════════════════════════════════

    private void tickLightning() {
        // Fires once, because explode() immediately moves the phase on.
        if (tickCounter >= LIGHTNING_TICK) {
            FakeEntity lightning = Utilities.getNMSFactory()
                    .createFakeEntity(PhoenixCrates.getLegacyInstance(), FakeEntityType.LIGHTNING, animationLocation);
            // Only a spawn packet is sent; the bolt is not watched or kept, so unload does not
            // clean it up.
            lightning.prepareSpawnPacket().sendPacket(getAudience());

            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_IMPACT", 1.0f, 1.0f);
            playSound(animationLocation, "ENTITY_LIGHTNING_BOLT_THUNDER", 0.8f, 0.8f);

            // Transition to exploding
            explode();
        }
    }

    // ═══════════════════════════════════════════════
    // EXPLODING — Creeper explodes! Items pop out!
    // ═══════════════════════════════════════════════

    private void explode() {
        // Set first so tickLightning cannot run again on a later tick.
        phase = Phase.EXPLODING;

        // Hide creeper — it "explodes"
        if (creeperEntity != null) {
            Services.getWatcherService().stopWatching(creeperEntity);
        }
        // Nulled so tick() and unload() leave the stopped entity alone.
        creeperEntity = null;

        Location center = animationLocation.clone().add(0, 0.5, 0);

        // Explosion particles — TNT-style boom + fire + smoke
        ParticleEffect.EXPLOSION_LARGE.display(center, 0.5f, 0.5f, 0.5f, 0, 8, null, getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(center, 0, 0, 0, 0, 1, null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(center, 0.6f, 0.4f, 0.6f, 0.12f, 25, null, getAudience());
        ParticleEffect.FLAME.display(center, 0.5f, 0.3f, 0.5f, 0.08f, 15, null, getAudience());

        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1.0f, 0.8f);
        playSound(animationLocation, "ENTITY_CREEPER_DEATH", 0.7f, 1.0f);
        playSound(animationLocation, "ENTITY_DRAGON_FIREBALL_EXPLODE", 0.4f, 0.6f);

        // ── Spawn Reward Item Pinata ──
        // Generate the session rewards and burst the reward item out as a pinata
        spawnPinataItems();
    }

    /**
     * Generates the session rewards, bursts copies of the first reward's item
     * out of the explosion and gives the rewards.
     */
    private void spawnPinataItems() {
        // Rewards are generated at the explosion; on null or empty, no items spawn and nothing is
        // given.
        List<? extends BaseReward> rewards = handler.generateRewards();
        if (rewards == null || rewards.isEmpty()) return;

        BaseReward wonReward = rewards.get(0);

        ItemStack rewardItem = wonReward.getDisplayItem().build();
        // A missing or AIR display item still gives the rewards, just without the pinata.
        if (rewardItem == null || rewardItem.getType() == Material.AIR) {
            session.giveRewards(rewards);
            return;
        }

        Location base = animationLocation.clone().add(0, 0.5, 0);
        // Each item gets a random horizontal direction at speed 0.05–0.15 and a lift of 0.2–0.4.
        for (int i = 0; i < PINATA_ITEMS; i++) {
            // Tight grouped drop
            double angle = MathUtil.random(0, Math.PI * 2);
            double speed = MathUtil.random(0.05, 0.15);
            Vector vel = new Vector(
                    Math.cos(angle) * speed,
                    MathUtil.random(0.2, 0.4),
                    Math.sin(angle) * speed
            );

            FakeItemEntity item = Utilities.getNMSFactory()
                    .createFakeItem(PhoenixCrates.getLegacyInstance().getOriginal(), base);

            // Plain item of the reward's material
            ItemStack pinataStack = new ItemStack(rewardItem.getType());
            item.setItemStack(pinataStack);
            item.setVelocity(vel);
            item.setAudience(getAudience());
            Services.getWatcherService().startWatching(item, false);
            droppedItems.add(item);
        }
        // Given only after all items are spawned and tracked.
        session.giveRewards(rewards);

        playSound(animationLocation, "ENTITY_ITEM_PICKUP", 0.5f, 1.2f);
    }

    // ═══════════════════════════════════════════════
    // DISPLAY — Wait after the explosion before the next phase
    // ═══════════════════════════════════════════════

    private void tickExploding() {
        // The explosion happens in a single tick; move straight to display
        phase = Phase.DISPLAY;
    }

    private void tickDisplay() {
        // Ends at tick 70 + 65 = 135, about 6.75 s after load.
        if (tickCounter >= LIGHTNING_TICK + 65) {
            nextPhase();
        }
    }

    @Override
    public void unload() {
        // Cleanup creeper entity if not already exploded
        if (creeperEntity != null) {
            // Needed when the phase is unloaded before the explosion.
            Services.getWatcherService().stopWatching(creeperEntity);
        }
        creeperEntity = null;

        // Cleanup dropped items
        for (FakeItemEntity item : droppedItems) {
            Services.getWatcherService().stopWatching(item);
        }
        droppedItems.clear();

        // Hide the crate again
        closeCrate();

        // Closing sound
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1.0f, 0.2f);
    }
}
