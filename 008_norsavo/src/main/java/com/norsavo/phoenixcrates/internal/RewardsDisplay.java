/*
 * Shows a crate's rewards above the crate as a floating item display with a text hologram under
 * it, seen only by the animation's audience. create clears any previous display, then either shows
 * one reward and its translated name, or shows the first item with a comma-joined summary that is
 * cut to a length budget. A repeating scheduled task bobs and spins the item and, for several
 * rewards, cycles which item it shows. destroy cancels that task and removes the hologram and the
 * item, and create calls it first so the fields never hold two displays.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.RichTextConverter;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class RewardsDisplay {

    private static final int SPIN_INTERVAL = 10;
    private static final double ITEM_HEIGHT = 0.4750000000000001;
    private static final double ITEM_LIFT = 0.225;
    private static final double BOB = 0.1;

    private final PhaseRunnerImpl phaseAnimation;
    private final Location location;
    private FakeItemDisplayEntity itemDisplay;
    private Location itemLocation;
    private int age;
    private Task rotationTask;
    private Hologram hologram;

    /**
     * Places the display three blocks above the animation location, cloned so that location itself
     * is not moved.
     */
    @Deprecated
    public RewardsDisplay(PhaseRunnerImpl phaseAnimation) {
        this(phaseAnimation, phaseAnimation.getAnimationLocation().clone().add(0, 3, 0));
    }

    public RewardsDisplay(PhaseRunnerImpl phaseAnimation, Location location) {
        this.phaseAnimation = phaseAnimation;
        this.location = location;
    }

    /**
     * A null item becomes a grey "Empty" label; otherwise the item's display name is flattened to
     * plain text and prefixed with a grey colour code.
     */
    public static String rewardName(ItemStack item) {
        if (item == null) {
            return "§7Empty";
        }

        return "§7" + RItemStack.of(item).displayName().toPlainText();
    }

    /**
     * An empty list leaves nothing shown, because destroy has already run.
     */
    public void create(List<? extends BaseReward> items) {
        destroy();
        if (items.isEmpty()) return;
        if (items.size() == 1) {
            createSingleReward(items.get(0));
        } else {
            createMultipleRewardsDisplay(items);
        }
    }

    private void createSingleReward(BaseReward reward) {
        spawnItem(reward.getDisplayItem().build());
        showLines(applyNameOffset(this.location), getSingleRewardName(reward));
        startItemRotation(null);
    }

    private void spawnItem(ItemStack item) {
        this.age = 0;
        // The item rests 0.475 + 0.225 = 0.7 blocks above the display location; the rotation task
        // later bobs it 0.1 above and below this height.
        this.itemLocation = this.location.clone().add(0, ITEM_HEIGHT + ITEM_LIFT, 0);
        this.itemLocation.setYaw(0);
        this.itemLocation.setPitch(0);
        this.itemDisplay = Utilities.getNMSFactory().createFakeItemDisplay(PhoenixCrates.getLegacyInstance().getOriginal(), this.itemLocation);
        this.itemDisplay.setItemStack(item);
        this.itemDisplay.setItemDisplayTransform(FakeItemDisplayEntity.ItemDisplayTransform.GROUND);
        // Matches the rotation task's period, so each position and yaw update is spread over the
        // gap until the next one.
        this.itemDisplay.setTeleportDuration(SPIN_INTERVAL);
        this.itemDisplay.setAudience(this.phaseAnimation.getAudience());
        Services.getWatcherService().startWatching(this.itemDisplay, false);
    }

    private Location applyNameOffset(Location base) {
        Vector offset = this.phaseAnimation.getCrate().getType().getExtraSettings().getDisplayItemNamePosition().clone();
        double facingYaw = this.phaseAnimation.getCrate().getFacingDirection().getDirection();
        // The configured name offset is turned against the crate's facing, so it follows the
        // crate's orientation.
        RotationUtil.applyYawRot(offset, -facingYaw);

        return base.clone().add(offset);
    }

    private void createMultipleRewardsDisplay(List<? extends BaseReward> items) {
        double f = 1.5;

        spawnItem(items.get(0).getDisplayItem().build());

        StringBuilder firstLineText = new StringBuilder();
        // When several players can open at once, the player's name is left out of the summary.
        if (!this.phaseAnimation.getCrate().getType().isSimultaneousOpeningsEnabled()) {
            firstLineText.append("§e").append(this.phaseAnimation.getPlayer().getName()).append(" §7got: ");
        }

        int displayCount = Math.min(3, items.size());
        List<String> rewardNames = new ArrayList<>();
        int totalLength = 0;

        for (int i = 0; i < displayCount; i++) {
            BaseReward reward = items.get(i);
            String rewardName = rewardName(reward.getDisplayItem().build());
            int amount = reward.getDisplayItem().getAmount();
            String formattedReward = "§e" + amount + "x §f" + rewardName;
            // The length counts only visible characters, because two-character colour codes are
            // stripped after conversion.
            int rewardLength = RichTextConverter.toLegacyText(formattedReward).replaceAll("§.", "").length();

            // The first reward is always kept even if it alone exceeds 45 characters. Each kept
            // reward adds 2 to the total for the ", " separator. For lengths 20, 20 and 10, the
            // totals run 22, then 44, and 44 + 10 = 54 > 45, so two names show and the hologram
            // adds "and 1 more...". The player-name prefix is not counted.
            if (totalLength + rewardLength > 45 && !rewardNames.isEmpty()) {
                displayCount = i;
                break;
            }

            rewardNames.add(formattedReward);
            totalLength += rewardLength + 2;
        }

        firstLineText.append(String.join("§7, ", rewardNames));

        // The two-line hologram starts lower than the one-line one, so both layouts sit under the
        // item.
        if (items.size() > displayCount) {
            showLines(
                    this.location.clone().add(0, -0.3999999999999999, 0),
                    firstLineText.toString(),
                    "§7and " + (items.size() - displayCount) + " more..."
            );
        } else {
            showLines(this.location.clone().add(0, -0.10000000000000009, 0), firstLineText.toString());
        }

        startItemRotation(items);
    }

    private void showLines(Location bottom, String... lines) {
        // A new hologram is made per call and stored in the field that destroy despawns.
        Hologram hologram = new Hologram(PhoenixCrates.getLegacyInstance());
        this.phaseAnimation.getCrate().getType().getHologramProperties().applyStyle(hologram);

        hologram.setDespawnRange(Crates.getConfiguration().getCratesRenderRadius());
        hologram.setLines(lines);
        hologram.spawn(bottom, false);
        for (Player viewer : this.phaseAnimation.getAudience()) {
            hologram.show(viewer);
        }

        this.hologram = hologram;
    }

    public void tick() {
    }

    private void startItemRotation(List<? extends BaseReward> items) {
        // The index and the built-item cache are arrays so the lambda can change them between
        // runs.
        int[] currentIndex = {0};
        ItemStack[] builtItems = items == null ? null : new ItemStack[items.size()];
        this.rotationTask = PhoenixCrates.getLegacyInstance().getScheduler().scheduleSync(() -> {
            FakeItemDisplayEntity itemDisplay = this.itemDisplay;
            if (itemDisplay == null) {
                return;
            }

            // A null list means a single reward, so the item is never swapped. Otherwise the index
            // moves before showing, so the first run shows item 1, since spawnItem already shows
            // item 0. Each item is built the first time it is shown and reused after that.
            if (items != null) {
                currentIndex[0] = (currentIndex[0] + 1) % items.size();
                ItemStack built = builtItems[currentIndex[0]];
                if (built == null) {
                    built = items.get(currentIndex[0]).getDisplayItem().build();
                    builtItems[currentIndex[0]] = built;
                }
                itemDisplay.setItemStack(built);
            }

            this.age += SPIN_INTERVAL;
            // age grows by 10 per run, so the sine argument grows by 1 radian per run and the yaw
            // by 0.5 radian, about 28.6 degrees.
            this.itemLocation.setY(this.location.getY() + ITEM_HEIGHT + ITEM_LIFT + BOB * Math.sin(this.age / 10.0));
            this.itemLocation.setYaw((float) -(Math.toDegrees(this.age / 20.0) % 360));

            itemDisplay.setPositionAndRotation(this.itemLocation);
            itemDisplay.setPositionChanged(true);
        }, 10L, 10L);
    }

    private String getSingleRewardName(BaseReward reward) {
        // Only the first string from the translation result is used as the hologram line.
        return this.phaseAnimation.getCrate().getType().isSimultaneousOpeningsEnabled() ?
                Translations.t("crate.reward-got", "%amount%", reward.getDisplayItem().getAmount(), "%reward%", rewardName(reward.getDisplayItem().build()))[0] :
                Translations.t("crate.player-got", "%player%", this.phaseAnimation.getPlayer().getName(),
                        "%reward%", rewardName(reward.getDisplayItem().build()),
                        "%amount%", reward.getDisplayItem().getAmount(),
                        "%crate%", this.phaseAnimation.getCrate().getType().getFormattedDisplayName(null))[0];
    }

    public void destroy() {
        // The task is cancelled before the item is cleared. The task's own null check on
        // itemDisplay covers a run that still happens after this.
        if (this.rotationTask != null) {
            this.rotationTask.cancel();
            this.rotationTask = null;
        }
        if (this.hologram != null) {
            this.hologram.despawn();
            this.hologram = null;
        }
        if (this.itemDisplay != null) {
            Services.getWatcherService().stopWatching(this.itemDisplay);
            this.itemDisplay = null;
        }
    }
}
