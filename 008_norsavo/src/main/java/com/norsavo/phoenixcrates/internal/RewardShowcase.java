/*
 * Shows the reward items of an opening as a display entity floating above the crate, together with
 * a text display naming the rewards, for the audience of the running phase. create spawns both,
 * tick then drives a grow-and-settle entrance, the cycling between items, and the spin and bob
 * every few ticks, while destroy removes both. Item list, age and index are shared state reset by
 * destroy, which create calls first, so a showcase can be refilled repeatedly.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.AnimatedDisplay;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Displays the reward item floating above the crate.
 * Items rotate, switch between multiple rewards, and bob up and down.
 * A text display with the reward names is shown above the item.
 *
 * Usage:
 * <pre>
 * RewardShowcase showcase = new RewardShowcase(phase, location)
 *     .scale(1.5)
 *     .spin(90);
 *
 * showcase.create(rewards);
 *
 * // Update rotation and switching each tick
 * showcase.tick();
 *
 * // Cleanup
 * showcase.destroy();
 * </pre>
 */
public class RewardShowcase {
    private static final double ITEM_HEIGHT = 0.5;
    private static final double NAME_HEIGHT = 0.55;
    private static final double BOB_HEIGHT = 0.08;
    /**
     * Rotation and bobbing are sent every 2 ticks, and each move is interpolated over those same 2
     * ticks.
     */
    private static final int UPDATE_INTERVAL = 2;
    /**
     * With several rewards the shown item changes every 10 ticks.
     */
    private static final int CYCLE_TICKS = 10;
    private static final int MAX_LISTED_REWARDS = 3;
    /**
     * Measured in visible characters, after stripping § colour codes.
     */
    private static final int MAX_LINE_LENGTH = 45;

    private final PhaseRunnerImpl phase;
    private final Location location;
    private final List<ItemStack> items = new ArrayList<>();

    private AnimatedDisplay item;
    private FakeTextDisplayEntity name;

    private double scale;
    private double spinDegreesPerTick;

    private int age;
    private int index;
    private float yaw;

    public RewardShowcase(PhaseRunnerImpl phase, Location location) {
        this.phase = phase;
        // Cloned so later changes to the caller's Location do not move the showcase.
        this.location = location.clone();
        this.scale = 1.0;
        this.spinDegreesPerTick = 6.0;
    }

    public RewardShowcase scale(double scale) {
        this.scale = scale;
        return this;
    }

    public RewardShowcase spin(double degreesPerTick) {
        this.spinDegreesPerTick = degreesPerTick;
        return this;
    }

    public void create(List<? extends BaseReward> rewards) {
        // Clearing first means a second create does not leave the previous entities or items
        // behind.
        destroy();

        // With no rewards nothing is spawned, so item stays null and tick does nothing.
        if (rewards.isEmpty()) {
            return;
        }

        for (BaseReward reward : rewards) {
            items.add(reward.getDisplayItem().build());
        }

        // Spawned at scale 0 and grown to 1.25 times the target over 4, which gives the entrance
        // its pop; tick brings it back to the target scale at age 5.
        item = AnimatedDisplay.create(location, items.get(0), phase.getAudience())
                .offset(0, ITEM_HEIGHT, 0)
                .scale(0)
                .brightness(15)
                .spawn();

        item.scale(scale * 1.25).apply(4);

        // The name height grows with scale: at scale 2 it sits 0.5 + 1.1 = 1.6 above the location,
        // before the crate-specific offset is added.
        name = Utilities.getNMSFactory().createFakeTextDisplay(PhoenixCrates.getLegacyInstance().getOriginal(), applyNameOffset(location.clone()
                .add(0, ITEM_HEIGHT + (NAME_HEIGHT * scale), 0)));
        name.setText(rewards.size() == 1
                ? getSingleRewardName(rewards.get(0))
                : getMultipleRewardsName(rewards));
        name.setBillboard(FakeDisplayEntity.Billboard.CENTER);
        name.setShadowed(true);
        name.setAudience(phase.getAudience());
        Services.getWatcherService().startWatching(name, false);
    }

    public void tick() {
        if (item == null) {
            return;
        }

        age++;

        if (age == 5) {
            item.scale(scale).apply(4);
        }

        // Index wraps around: with 3 items it moves to 1 at age 10, to 2 at age 20, and back to 0
        // at age 30.
        if (items.size() > 1 && age % CYCLE_TICKS == 0) {
            index = (index + 1) % items.size();
            item.item(items.get(index));
        }

        if (age % UPDATE_INTERVAL == 0) {
            // Each update adds the per-tick spin times the interval, so the default 6 gives 12
            // degrees per update, kept below 360.
            yaw = (float) ((yaw + spinDegreesPerTick * UPDATE_INTERVAL) % 360);
            // The sine of age * 0.12 repeats about every 52 ticks, moving the item at most 0.08
            // above or below the location.
            double bob = Math.sin(age * 0.12) * BOB_HEIGHT;
            item.moveTo(
                    location.getX(),
                    location.getY() + bob,
                    location.getZ(),
                    yaw, 0f,
                    UPDATE_INTERVAL
            );
        }
    }

    /**
     * Gives the resting item position, without the bobbing.
     */
    public Location getItemLocation() {
        return location.clone().add(0, ITEM_HEIGHT, 0);
    }

    public void destroy() {
        if (item != null) {
            item.remove();
            item = null;
        }

        if (name != null) {
            Services.getWatcherService().stopWatching(name);
            name = null;
        }

        // Age and index are reset so the next create replays the entrance from the first item; yaw
        // is left as it is.
        items.clear();
        age = 0;
        index = 0;
    }

    /**
     * Rotates the configured name offset by the negative of the crate's facing yaw, so the offset
     * follows the crate's orientation.
     */
    private Location applyNameOffset(Location base) {
        final Vector offset = this.phase.getCrate().getType().getExtraSettings().getDisplayItemNamePosition().clone();
        final double facingYaw = this.phase.getCrate().getFacingDirection().getDirection();
        RotationUtil.applyYawRot(offset, -facingYaw);
        return base.add(offset);
    }

    private String getSingleRewardName(BaseReward reward) {
        // With simultaneous openings enabled, the text leaves out the player and the crate and
        // names only the reward and amount.
        return this.phase.getCrate().getType().isSimultaneousOpeningsEnabled()
                ? Translations.t("crate.reward-got",
                "%amount%", reward.getDisplayItem().getAmount(),
                "%reward%", BukkitUtil.extractName(reward.getDisplayItem().build()))[0]
                : Translations.t("crate.player-got",
                "%player%", phase.getPlayer().getName(),
                "%reward%", BukkitUtil.extractName(reward.getDisplayItem().build()),
                "%amount%", reward.getDisplayItem().getAmount(),
                "%crate%", this.phase.getCrate().getType().getFormattedDisplayName(null))[0];
    }

    private String getMultipleRewardsName(List<? extends BaseReward> rewards) {
        StringBuilder text = new StringBuilder();

        if (!this.phase.getCrate().getType().isSimultaneousOpeningsEnabled()) {
            text.append("§e").append(phase.getPlayer().getName()).append(" §7got: ");
        }

        List<String> names = new ArrayList<>();
        int toShow = Math.min(MAX_LISTED_REWARDS, rewards.size());
        int currentLength = 0;

        for (int i = 0; i < toShow; i++) {
            BaseReward reward = rewards.get(i);
            // Each entry reads as "<amount>x <name>".
            String formatted = "§e" + reward.getDisplayItem().getAmount() + "x §f" + BukkitUtil.extractName(reward.getDisplayItem().build());
            int formattedLength = formatted.replaceAll("§.", "").length();

            // The first entry is always added, even if it is longer than the limit. With visible
            // lengths 20, 20 and 10, the running total goes 22, then 44, and the third would reach
            // 54 > 45, so two are shown.
            if (currentLength + formattedLength > MAX_LINE_LENGTH && !names.isEmpty()) {
                toShow = i;
                break;
            }

            names.add(formatted);
            // The extra 2 counts the ", " separator that the join puts between entries.
            currentLength += formattedLength + 2;
        }

        text.append(String.join("§7, ", names));

        // The leftover count covers rewards cut off by the length check as well as those beyond
        // MAX_LISTED_REWARDS: 5 rewards that all fit still end with "and 2 more...".
        if (rewards.size() > toShow) {
            text.append("\n§7and ").append(rewards.size() - toShow).append(" more...");
        }

        return text.toString();
    }
}
