/*
 * Runs one crate-opening phase as a slot-machine reel: a single floating item display cycles
 * through the player's available reward items, slows down in stages, then shows the winning reward
 * and holds it before moving to the next phase. load() picks the winner and spawns the display,
 * tick() drives both the spin and the hold, and unload() removes the entity. The spin is paced by
 * counting ticks in tickGate against moveInterval, which updateInterval() recomputes from
 * totalSteps after every step, so the reel always slows on the same 52-step schedule whatever the
 * number of rewards.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Slot machine style spinner.
 * Rewards fly past fast at first, decelerate, lock on the winning reward,
 * hold it for ~2.5 seconds with a winning celebration, then move on.
 */
public class SecondPhaseSpinnerAnimation extends PhaseRunnerImpl {

    private static final float ITEM_SCALE = 2.0F;

    /**
     * Number of reel steps before the reel stops; the 52nd step shows the winning item instead of
     * the next reel item, so the reel advances 51 times.
     */
    private static final int STOP_STEPS           = 52;
    private static final int RESULT_HOLD_TICKS    = 50; // ~2.5s celebration

    /**
     * Null until load() spawns it, and again after unload().
     */
    private ItemDisplay                  display;
    private List<? extends BaseReward>   availableRewards;
    private List<ItemStack>              rewardItems;
    private BaseReward                   winningReward;

    /**
     * Position in rewardItems of the item now shown, wrapped modulo the list size.
     */
    private int     currentIndex;
    /**
     * Ticks counted since the last step; a step happens when it reaches moveInterval.
     */
    private int     tickGate;
    /**
     * Ticks between steps, from 1 at full speed up to 22 just before the stop.
     */
    private int     moveInterval;
    private int     totalSteps;
    /**
     * Once true, tick() only plays the celebration and counts settleTicks.
     */
    private boolean stopped;
    private int     settleTicks;

    public SecondPhaseSpinnerAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // If there is nothing to show, the phase is skipped and no display is spawned, so unload()
        // must cope with a null display.
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // The first generated reward is the winner; if none is generated, a random available
        // reward is used so the reel always has something to land on.
        winningReward  = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null)
            winningReward = MathUtil.random(availableRewards);

        // Items are built once here so each step only swaps the stack on the display.
        rewardItems  = availableRewards.stream().map(r -> r.getDisplayItem().build()).collect(Collectors.toList());
        currentIndex = 0;
        moveInterval = 1;

        display = (ItemDisplay) displayLocation.getWorld().spawn(displayLocation, ItemDisplay.class, (Consumer<ItemDisplay>) entity -> {
            entity.setItemStack(rewardItems.get(0));
            entity.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.GROUND);
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE),
                    new Quaternionf()));
            // Non-persistent so the display is not saved with the world if the phase never reaches
            // unload().
            entity.setPersistent(false);
        });

        openCrate();
        playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_LAUNCH", 0.7f, 1.5f);
        ParticleEffect.EXPLOSION_LARGE.display(displayLocation, 0.3f, 0.3f, 0.3f, 0.0f, 2, null, getAudience());
    }

    @Override
    public void tick() {
        // Hold stage: runs every tick, and after RESULT_HOLD_TICKS ticks (50) the phase ends.
        if (stopped) {
            settleTicks++;

            // Celebratory shimmer once settled
            if (settleTicks % 4 == 0) {
                // Gold sparkle circling the item at radius 0.8, one point every 4 ticks, bobbing
                // up and down by 0.3.
                double a = settleTicks * 0.3;
                double r = 0.8;
                ParticleEffect.SPELL_MOB_AMBIENT.display(displayLocation.clone().add(
                        MathUtil.sin(a) * r,
                        0.3 + MathUtil.sin(settleTicks * 0.15) * 0.3,
                        MathUtil.cos(a) * r
                ), 0.0f, 0.0f, 0.0f, 0.5f, 1, new RegularColor(new java.awt.Color(255, 215, 0)), getAudience());
            }
            if (settleTicks % 8 == 0)
                ParticleEffect.VILLAGER_HAPPY.display(displayLocation, 0.5f, 0.4f, 0.5f, 0.0f, 2, null, getAudience());

            if (settleTicks >= RESULT_HOLD_TICKS)
                nextPhase();
            return;
        }

        // With moveInterval 1 the gate opens every tick; with 5 (step 40, p≈0.77) only every fifth
        // tick advances the reel.
        tickGate++;
        if (tickGate < moveInterval)
            return;
        tickGate = 0;
        totalSteps++;

        // The final step shows the winner directly, so it lands even if the reel would not have
        // reached that reward's index.
        if (totalSteps >= STOP_STEPS) {
            display.setItemStack(winningReward.getDisplayItem().build());
            stopped = true;

            ParticleEffect.EXPLOSION_LARGE.display(displayLocation, 0.5f, 0.5f, 0.5f, 0.0f, 4, null, getAudience());
            ParticleEffect.SPELL_MOB_AMBIENT.display(displayLocation, 0.6f, 0.6f, 0.6f, 0.5f, 20,
                    new RegularColor(new java.awt.Color(80, 255, 80)), getAudience());
            ParticleEffect.FIREWORKS_SPARK.display(displayLocation, 0.4f, 0.4f, 0.4f, 0.08f, 12, null, getAudience());
            playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.6f, 1.3f);
            playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_LAUNCH", 0.5f, 0.75f);
            return;
        }

        // Wraps back to the first item after the last.
        currentIndex = (currentIndex + 1) % rewardItems.size();
        display.setItemStack(rewardItems.get(currentIndex));
        // Must run after totalSteps is incremented, because the new interval sets the wait before
        // the next step and the tick sound below reads it.
        updateInterval();
        playTickSound();

        // Streak particles behind the display while moving fast
        double progress = (double) totalSteps / STOP_STEPS;
        // Streak particles appear only while the interval is 1 or 2, which is steps 1 to 33,
        // circling on a radius that grows from 0.6 toward 1.0.
        if (moveInterval <= 2) {
            double a = totalSteps * 0.5;
            double r = 0.6 + progress * 0.4;
            ParticleEffect.CRIT.display(displayLocation.clone().add(
                    MathUtil.sin(a) * r,
                    MathUtil.cos(a) * 0.3,
                    MathUtil.cos(a) * r
            ), 0.0f, 0.0f, 0.0f, 0.0f, 1, null, getAudience());
        }

        // Colour sparks near the end of the spin
        if (progress > 0.7 && totalSteps % 2 == 0) {
            // Hue steps 12 degrees per reel step, e.g. step 40 gives 480 mod 360 = 120 degrees, h
            // = 1/3; sparks start once progress passes 0.7 (step 37) and show on even steps.
            float h = ((totalSteps * 12) % 360) / 360f;
            java.awt.Color sparkColor = java.awt.Color.getHSBColor(h, 0.8f, 1.0f);
            ParticleEffect.REDSTONE.display(displayLocation.clone().add(
                    MathUtil.random(-0.5, 0.5),
                    MathUtil.random(-0.2, 0.5),
                    MathUtil.random(-0.5, 0.5)
            ), 0.0f, 0.0f, 0.0f, 0.0f, 1, new RegularColor(sparkColor), getAudience());
        }
    }

    /**
     * Maps the share of steps done to a wait; with STOP_STEPS 52 that is interval 1 for steps up
     * to 25, 2 for 26–33, 3 for 34–38, 5 for 39–42, 8 for 43–45, 12 for 46–48, 16 for 49–50 and 22
     * for step 51.
     */
    private void updateInterval() {
        double p = (double) totalSteps / STOP_STEPS;
        if      (p < 0.50) moveInterval = 1;
        else if (p < 0.65) moveInterval = 2;
        else if (p < 0.75) moveInterval = 3;
        else if (p < 0.82) moveInterval = 5;
        else if (p < 0.88) moveInterval = 8;
        else if (p < 0.93) moveInterval = 12;
        else if (p < 0.97) moveInterval = 16;
        else               moveInterval = 22;
    }

    /**
     * Sound follows the speed: a quiet click at full speed, a hi-hat whose pitch rises with the
     * interval (3 gives 0.98, 5 gives 1.14), then a bass note whose pitch rises with progress
     * (step 51 gives about 1.28).
     */
    private void playTickSound() {
        if (moveInterval <= 1) {
            playSound(animationLocation, "UI_BUTTON_CLICK", 0.1f, 1.3f);
        } else if (moveInterval <= 5) {
            float pitch = 0.9f + (moveInterval - 2) * 0.08f;
            playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.3f, Math.min(pitch, 2.0f));
        } else {
            float pitch = 0.5f + (float)(totalSteps / (double) STOP_STEPS) * 0.8f;
            playSound(animationLocation, "BLOCK_NOTE_BLOCK_BASS", 0.4f, Math.min(pitch, 2.0f));
        }
    }

    @Override
    public void unload() {
        // Guarded because load() may have returned before spawning, or the entity may already be
        // gone.
        if (display != null && !display.isDead())
            display.remove();
        display = null;
    }
}
