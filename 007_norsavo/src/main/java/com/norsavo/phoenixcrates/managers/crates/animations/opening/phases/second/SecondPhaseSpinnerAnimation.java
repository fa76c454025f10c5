/*
 * Runs a crate opening phase as a single large floating item that flips through the available
 * rewards, slowing step by step until it lands on the winning reward. load picks the winner,
 * builds an item stack per reward and spawns the display entity. tick then gates steps by
 * moveInterval, which updateInterval stretches as totalSteps nears STOP_STEPS. After the last step
 * it holds the winner with particles for RESULT_HOLD_TICKS before moving on, and unload removes
 * the entity.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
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

public class SecondPhaseSpinnerAnimation extends PhaseRunnerImpl {

    private static final float ITEM_SCALE = 2.0f;
    /**
     * The step that reaches 52 shows the winner instead of the next item.
     */
    private static final int STOP_STEPS = 52;
    private static final int RESULT_HOLD_TICKS = 50;

    private ItemDisplay display;
    private List<? extends BaseReward> availableRewards;
    private List<ItemStack> rewardItems;
    private BaseReward winningReward;
    private int currentIndex;
    /**
     * Ticks since the last step; a step runs once this reaches moveInterval.
     */
    private int tickGate;
    private int moveInterval;
    private int totalSteps;
    private boolean stopped;
    private int settleTicks;

    public SecondPhaseSpinnerAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        this.availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // Same winner rule as elsewhere: first generated reward, else a random available one.
        this.winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (this.winningReward == null) {
            this.winningReward = MathUtil.random(availableRewards);
        }

        // Stacks are built once so each step only swaps in an existing stack.
        this.rewardItems = availableRewards.stream()
                .map(r -> r.getDisplayItem().build())
                .collect(Collectors.toList());

        this.currentIndex = 0;
        this.moveInterval = 1;

        // Spawned showing the first reward, with the centre billboard facing viewers, scaled by
        // ITEM_SCALE and non-persistent so it is not saved with the world.
        this.display = displayLocation.getWorld().spawn(displayLocation, ItemDisplay.class, (Consumer<ItemDisplay>) entity -> {
            entity.setItemStack(rewardItems.get(0));
            entity.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.GROUND);
            entity.setBillboard(Display.Billboard.CENTER);
            Transformation t = new Transformation(
                    new Vector3f(0, 0.0f, 0),
                    new Quaternionf(),
                    new Vector3f(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE),
                    new Quaternionf()
            );
            entity.setTransformation(t);
            entity.setPersistent(false);
        });

        openCrate();
        playSound(animationLocation, XSound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.7f, 1.5f);
        ParticleEffect.EXPLOSION_LARGE.display(displayLocation, 0.3f, 0.3f, 0.3f, 0.0f, 2, null, getAudience());
    }

    @Override
    public void tick() {
        // Hold stage: a gold particle orbits at radius 0.8 every 4 ticks while bobbing,
        // happy-villager particles appear every 8, and the phase ends after 50 ticks.
        if (stopped) {
            settleTicks++;

            if (settleTicks % 4 == 0) {
                double angle = settleTicks * 0.3;
                double radius = 0.8;
                ParticleEffect.SPELL_MOB_AMBIENT.display(
                        displayLocation.clone().add(
                                MathUtil.sin(angle) * radius,
                                0.3 + MathUtil.sin(settleTicks * 0.15) * 0.3,
                                MathUtil.cos(angle) * radius
                        ),
                        0, 0, 0, 0.5f, 1,
                        new RegularColor(new Color(255, 215, 0)),
                        getAudience()
                );
            }
            if (settleTicks % 8 == 0) {
                ParticleEffect.VILLAGER_HAPPY.display(displayLocation, 0.5f, 0.4f, 0.5f, 0, 2, null, getAudience());
            }

            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }

        tickGate++;
        // With moveInterval 1 every tick steps; with 22 the item waits 22 ticks.
        if (tickGate < moveInterval) return;
        tickGate = 0;

        totalSteps++;

        // The final step shows the winner's item whatever index was showing, then enters the hold
        // stage.
        if (totalSteps >= STOP_STEPS) {
            display.setItemStack(winningReward.getDisplayItem().build());
            stopped = true;

            ParticleEffect.EXPLOSION_LARGE.display(displayLocation, 0.5f, 0.5f, 0.5f, 0, 4, null, getAudience());
            ParticleEffect.SPELL_MOB_AMBIENT.display(displayLocation, 0.6f, 0.6f, 0.6f, 0.5f, 20,
                    new RegularColor(new Color(80, 255, 80)), getAudience());
            ParticleEffect.FIREWORKS_SPARK.display(displayLocation, 0.4f, 0.4f, 0.4f, 0.08f, 12, null, getAudience());

            playSound(animationLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.3f);
            playSound(animationLocation, XSound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.5f, 0.75f);
            return;
        }

        // Wraps around the list, so a single reward just redisplays itself.
        currentIndex = (currentIndex + 1) % rewardItems.size();
        display.setItemStack(rewardItems.get(currentIndex));

        // The interval set here is the wait before the next step.
        updateInterval();
        playTickSound();

        double progress = totalSteps / (double) STOP_STEPS;
        
        // Crit particles circle only while fast (intervals 1 and 2, through step 33), with the
        // radius growing from 0.6 toward 1.0.
        if (moveInterval <= 2) {
            double angle = totalSteps * 0.5;
            double radius = 0.6 + progress * 0.4;
            ParticleEffect.CRIT.display(
                    displayLocation.clone().add(
                            MathUtil.sin(angle) * radius,
                            MathUtil.cos(angle) * 0.3,
                            MathUtil.cos(angle) * radius
                    ), 0, 0, 0, 0, 1, null, getAudience());
        }

        // Rainbow sparks begin past 70% (step 37) on even steps; the hue moves 12 degrees per
        // step, so step 40 gives 480 mod 360 = 120 degrees.
        if (progress > 0.7 && totalSteps % 2 == 0) {
            float hue = ((totalSteps * 12) % 360) / 360f;
            Color sparkColor = Color.getHSBColor(hue, 0.8f, 1.0f);
            ParticleEffect.REDSTONE.display(
                    displayLocation.clone().add(
                            MathUtil.random(-0.5, 0.5),
                            MathUtil.random(-0.2, 0.5),
                            MathUtil.random(-0.5, 0.5)
                    ), 0, 0, 0, 0, 1,
                    new RegularColor(sparkColor), getAudience()
            );
        }
    }

    /**
     * The interval set after step n is the wait before step n+1: one tick after steps 1–25, two
     * after 26–33, three after 34–38, five after 39–42, eight after 43–45, twelve after 46–48,
     * sixteen after 49–50, and 22 after step 51.
     */
    private void updateInterval() {
        double progress = totalSteps / (double) STOP_STEPS;
        if (progress < 0.50) moveInterval = 1;
        else if (progress < 0.65) moveInterval = 2;
        else if (progress < 0.75) moveInterval = 3;
        else if (progress < 0.82) moveInterval = 5;
        else if (progress < 0.88) moveInterval = 8;
        else if (progress < 0.93) moveInterval = 12;
        else if (progress < 0.97) moveInterval = 16;
        else moveInterval = 22;
    }

    /**
     * Sound follows speed: clicks at interval 1; hi-hats at 2 to 5, pitched 0.9, 0.98 and 1.14 for
     * 2, 3 and 5; and bass notes when slower, pitched 0.5 plus 0.8 times progress, about 1.16 at
     * step 43.
     */
    private void playTickSound() {
        if (moveInterval <= 1) {
            playSound(animationLocation, XSound.UI_BUTTON_CLICK, 0.1f, 1.3f);
        } else if (moveInterval <= 5) {
            float pitch = 0.9f + (moveInterval - 2) * 0.08f;
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.3f, Math.min(pitch, 2.0f));
        } else {
            float pitch = 0.5f + (float) (totalSteps / (double) STOP_STEPS) * 0.8f;
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_BASS, 0.4f, Math.min(pitch, 2.0f));
        }
    }

    @Override
    public void unload() {
        // display is null if load returned early, and the entity may already be dead.
        if (display != null && !display.isDead()) display.remove();
        display = null;
    }
}
