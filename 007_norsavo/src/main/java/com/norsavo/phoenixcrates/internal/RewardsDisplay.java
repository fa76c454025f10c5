/*
 * Builds and removes the floating reward display shown at the end of a crate animation. The
 * display is made of client-side fake armor stands and item entities, each sent to the animation's
 * audience. create always clears the previous display first. It then builds either one item with a
 * translated name line or, for several rewards, one item that cycles through the rewards plus one
 * or two summary text lines. Every entity is registered with the watcher service and recorded in
 * the rewards list, and destroy walks that list to release them and cancels the rotation task.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class RewardsDisplay {
    private final PhaseRunnerImpl phaseAnimation;
    private final Location location;
    
    /**
     * Pairs an invisible armor stand with the item entity riding it; text-only lines are stored
     * with a null item entity, which destroy checks before stopping it.
     */
    @Getter
    @AllArgsConstructor
    public static class RewardComponent {
        private FakeArmorStandEntity holderEntity;
        private FakeItemEntity itemEntity;
    }

    /**
     * Every entity of the current display, in creation order; destroy relies on this list to stop
     * watching them, and the rotation task stops changing the item once it is empty.
     */
    private final List<RewardComponent> rewards = new ArrayList<>();
    /**
     * Set only by the multi-reward layout, so it stays null after a single-reward create.
     */
    private Task rotationTask;

    /**
     * Places the display three blocks above the animation location; the clone keeps add from
     * shifting the animation's own location object.
     */
    @Deprecated
    public RewardsDisplay(PhaseRunnerImpl phaseAnimation) {
        this(phaseAnimation, phaseAnimation.getAnimationLocation().clone().add(0, 3, 0));
    }

    public RewardsDisplay(PhaseRunnerImpl phaseAnimation, Location location) {
        this.phaseAnimation = phaseAnimation;
        this.location = location;
    }

    public void create(List<? extends BaseReward> items) {
        destroy(); // ensure no leftovers
        // An empty list leaves nothing shown, because the old display was already destroyed just
        // before.
        if (items.isEmpty()) return;

        // Exactly one reward gets a translated sentence; two or more get the rotating item and a
        // shortened list of names.
        if (items.size() == 1) {
            createSingleReward(items.get(0));
        } else {
            createMultipleRewardsDisplay(items);
        }
    }

    private void createSingleReward(BaseReward reward) {
        // The holder stand is placed 1.5 below the display location and the item entity is later
        // mounted on it as a passenger.
        double holderOffset = 1.5;
        
        // Create Holder
        FakeArmorStandEntity holderEntity = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, -holderOffset, 0));
        holderEntity.setGravity(false);
        holderEntity.setInvisible(true);
        holderEntity.setAudience(phaseAnimation.getAudience());
        
        // Create Item
        FakeItemEntity itemEntity = Utilities.getNMSFactory().createFakeItem(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, 0, 0));
        itemEntity.setItemStack(reward.getDisplayItem().build());
        itemEntity.setAudience(phaseAnimation.getAudience());
        
        Services.getWatcherService().startWatching(holderEntity, false);
        Services.getWatcherService().startWatching(itemEntity, false);
        
        holderEntity.setPassenger(itemEntity);
        // The holder and its item are recorded together so destroy stops watching both.
        rewards.add(new RewardComponent(holderEntity, itemEntity));
        
        // Create Name
        FakeArmorStandEntity nameEntity = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(), this.applyNameOffset(itemEntity.getLocation()));
        nameEntity.setGravity(false);
        nameEntity.setInvisible(true);
        // This marker stand only carries the custom name; its position is the item location plus
        // the crate's configured name offset.
        nameEntity.setMarker(true);
        nameEntity.setCustomName(getSingleRewardName(reward));
        nameEntity.setCustomNameVisible(true);
        nameEntity.setAudience(phaseAnimation.getAudience());
        
        Services.getWatcherService().startWatching(nameEntity, false);
        // Stored with a null item entity so destroy only stops this stand.
        rewards.add(new RewardComponent(nameEntity, null));
    }

    private Location applyNameOffset(Location base) {
        // Rotation is applied to a copy, so each call starts from the crate type's configured
        // vector.
        Vector offset = phaseAnimation.getCrate().getType().getExtraSettings().getDisplayItemNamePosition().clone();
        double facingYaw = phaseAnimation.getCrate().getFacingDirection().getDirection();

        // Counter-rotate the offset by the negative facing yaw
        RotationUtil.applyYawRot(offset, -facingYaw);

        // base is cloned as well, so the item entity's location object is left as it was.
        return base.clone().add(offset);
    }

    private void createMultipleRewardsDisplay(List<? extends BaseReward> items) {
        double holderOffset = 1.5;
        
        // Create Holder (Anchor)
        FakeArmorStandEntity holderEntity = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, -holderOffset, 0));
        holderEntity.setGravity(false);
        holderEntity.setInvisible(true);
        holderEntity.setAudience(phaseAnimation.getAudience());
        
        // Rotating Item, slightly above the display location
        FakeItemEntity itemEntity = Utilities.getNMSFactory().createFakeItem(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, 0.30000000000000004, 0));
        // The item starts on the first reward, matching the index 0 that startItemRotation begins
        // from.
        itemEntity.setItemStack(items.get(0).getDisplayItem().build());
        itemEntity.setCustomNameVisible(false);
        itemEntity.setAudience(phaseAnimation.getAudience());
        
        Services.getWatcherService().startWatching(holderEntity, false);
        Services.getWatcherService().startWatching(itemEntity, false);
        
        holderEntity.setPassenger(itemEntity);
        rewards.add(new RewardComponent(holderEntity, itemEntity));
        
        // Create Name List
        StringBuilder firstLineText = new StringBuilder();
        // The player-name prefix is added only when simultaneous openings are off; with them on,
        // the line lists rewards alone.
        if (!phaseAnimation.getCrate().getType().isSimultaneousOpeningsEnabled()) {
            firstLineText.append("§e").append(phaseAnimation.getPlayer().getName()).append(" §7got: ");
        }
        
        // At most three rewards are named on the first line, fewer when their visible text passes
        // 45 characters.
        int displayCount = Math.min(3, items.size());
        List<String> rewardNames = new ArrayList<>();
        int totalLength = 0;
        
        for (int i = 0; i < displayCount; i++) {
            BaseReward reward = items.get(i);
            String rewardName = BukkitUtil.extractName(reward.getDisplayItem().build());
            int amount = reward.getDisplayItem().getAmount();
            String formattedReward = "§e" + amount + "x §f" + rewardName;
            
            // Calculate visible length (strip formatting codes: 2 chars per code)
            int rewardLength = formattedReward.replaceAll("§.", "").length();
            
            // The first entry is always kept even if it alone is over 45, so the line is never
            // empty. Example: "64x Diamond Sword" is 17 visible characters, total becomes 19; "1x
            // Golden Apple" adds 15 (34 ≤ 45), total 36; "32x Enchanted Golden Apple" would add 26
            // for 62, so displayCount becomes 2 and the loop stops.
            if (totalLength + rewardLength > 45 && !rewardNames.isEmpty()) {
                displayCount = i;
                break;
            }
            
            rewardNames.add(formattedReward);
            totalLength += rewardLength + 2; // +2 for separator "§7, "
        }
        
        // The prefix is not counted in totalLength, so the 45 limit covers only the joined reward
        // entries.
        firstLineText.append(String.join("§7, ", rewardNames));
        
        FakeArmorStandEntity firstLineEntity = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, -0.10000000000000009, 0));
        firstLineEntity.setGravity(false);
        firstLineEntity.setInvisible(true);
        // Text stands are markers set relative to the display point: this first line at -0.1 and
        // the optional second at about -0.4, while the rotating item sits about 0.3 above.
        firstLineEntity.setMarker(true);
        firstLineEntity.setCustomName(firstLineText.toString());
        firstLineEntity.setCustomNameVisible(true);
        firstLineEntity.setAudience(phaseAnimation.getAudience());
        Services.getWatcherService().startWatching(firstLineEntity, false);
        rewards.add(new RewardComponent(firstLineEntity, null));
        
        // Second line for "and X more..." if needed
        if (items.size() > displayCount) {
            // Counts every reward not named on the first line, including ones cut by the length
            // limit; with five rewards and two named it reads "and 3 more...".
            int remainingCount = items.size() - displayCount;
            String secondLineText = "§7and " + remainingCount + " more...";
            
            FakeArmorStandEntity secondLineEntity = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(), location.clone().add(0, -0.3999999999999999, 0));
            secondLineEntity.setGravity(false);
            secondLineEntity.setInvisible(true);
            secondLineEntity.setMarker(true);
            secondLineEntity.setCustomName(secondLineText);
            secondLineEntity.setCustomNameVisible(true);
            secondLineEntity.setAudience(phaseAnimation.getAudience());
            Services.getWatcherService().startWatching(secondLineEntity, false);
            rewards.add(new RewardComponent(secondLineEntity, null));
        }
        
        // Rotation starts once all entities exist and are recorded, and it cycles through every
        // reward in items, not only those named in the text.
        startItemRotation(itemEntity, items);
    }

    public void tick() {
        // Rotation is handled by the sync task in startItemRotation
    }

    private void startItemRotation(FakeItemEntity itemEntity, List<? extends BaseReward> items) {
        // A one-element array gives the lambda a mutable counter, since captured locals must be
        // effectively final.
        final int[] currentIndex = {0};
        rotationTask = PhoenixCrates.getLegacyInstance().getScheduler().scheduleSync(() -> {
            // Skips updates once destroy has cleared the list.
            if (rewards.isEmpty()) return;
            // Wraps with modulo; with three rewards the shown item goes 1, 2, 0, 1 and so on,
            // first after a delay of 10 and then every 10 as passed to scheduleSync.
            currentIndex[0] = (currentIndex[0] + 1) % items.size();
            itemEntity.setItemStack(items.get(currentIndex[0]).getDisplayItem().build());
        }, 10L, 10L);
    }

    /**
     * Picks the reward-only key when simultaneous openings are on and the player-named key
     * otherwise; both fill in the reward name and amount, and only the first translated line is
     * used.
     */
    private String getSingleRewardName(BaseReward reward) {
        return phaseAnimation.getCrate().getType().isSimultaneousOpeningsEnabled() ? 
                Translations.t("crate.reward-got", "%amount%", reward.getDisplayItem().getAmount(), "%reward%", BukkitUtil.extractName(reward.getDisplayItem().build()))[0] :
                Translations.t("crate.player-got",
                        "%player%", phaseAnimation.getPlayer().getName(),
                        "%reward%", BukkitUtil.extractName(reward.getDisplayItem().build()),
                        "%amount%", reward.getDisplayItem().getAmount(),
                        "%crate%", phaseAnimation.getCrate().getType().getFormattedDisplayName(null))[0];
    }

    public void destroy() {
        // The task is cancelled and the field cleared before entities are released, so a later
        // destroy or create does not cancel it again.
        if (rotationTask != null) {
            rotationTask.cancel();
            rotationTask = null;
        }
        for (RewardComponent component : rewards) {
            if (component.getItemEntity() != null) {
                Services.getWatcherService().stopWatching(component.getItemEntity());
            }
            Services.getWatcherService().stopWatching(component.getHolderEntity());
        }
        // Clearing lets destroy run again harmlessly and makes any rotation run still pending exit
        // through its empty check.
        rewards.clear();
    }
}
