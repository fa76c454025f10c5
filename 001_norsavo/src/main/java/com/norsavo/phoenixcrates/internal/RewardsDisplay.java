/*
 * Shows won rewards as floating items above a crate opening. Each reward becomes an invisible,
 * gravity-free armor stand carrying a named item entity; both are fake entities shown only to the
 * animation's audience and registered with the watcher service. create lays rewards out in a
 * vertical column and replaces any previous set, and destroy stops watching every entity created
 * so far.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class RewardsDisplay {

    private final OpeningPhaseAnimation phaseAnimation;
    private final Location location;
    private final List<RewardComponent> rewards = new ArrayList<>();

    @Deprecated
    public RewardsDisplay(OpeningPhaseAnimation phaseAnimation) {
        // Defaults to three blocks above the animation location; the clone leaves that location
        // object unchanged.
        this(phaseAnimation, phaseAnimation.getAnimationLocation().clone().add(0, 3, 0));
    }

    public RewardsDisplay(OpeningPhaseAnimation phaseAnimation, Location location) {
        this.phaseAnimation = phaseAnimation;
        this.location = location;
    }

    public void create(List<? extends GenericReward> items) {
        // Removes the previous rewards first, so calling create again replaces them rather than
        // stacking them.
        destroy();

        double step = 1;
        double negativeOffset = (items.size() / 2.0) * step;
        // The starting offset is 1 - n/2, floored at 0.5; for any non-empty list the floor wins,
        // so four rewards get offsets 0.5, 1.5, 2.5 and 3.5.
        double offset = Math.max(0.5, 1 - negativeOffset);

        for (GenericReward reward : items) {
            createReward(reward, offset);
            offset += step;
        }
    }

    private void createReward(GenericReward reward, double offset) {
        // The stand is placed 2.5 below the offset and the item 1.5 above the stand, so offset 0.5
        // puts the stand 2 below the display location and the item 0.5 below it.
        double baseOffset = 2.5;
        FakeArmorStandEntity holderEntity = Utilities.getNMSFactory().createFakeArmorStand(phaseAnimation.getPlugin().getOriginal(), location.clone().add(0, (offset - baseOffset), 0));
        holderEntity.setGravity(false);
        holderEntity.setInvisible(true);
        holderEntity.setAudience(phaseAnimation.getAudience());

        FakeItemEntity itemEntity = Utilities.getNMSFactory().createFakeItem(phaseAnimation.getPlugin().getOriginal(), location.clone().add(0, offset - baseOffset + 1.5, 0));
        itemEntity.setItemStack(reward.getDisplayItem());
        // With simultaneous openings the name omits the player and the crate; otherwise it names
        // the opener, the reward, its amount and the crate display name.
        itemEntity.setCustomName(phaseAnimation.getCrate().getType().isSimultaneousOpeningsEnabled()
                ? Translations.t("crate.reward-got",
                        "%amount%", reward.getDisplayItem().getAmount(),
                        "%reward%", BukkitUtil.extractName(reward.getDisplayItem()))[0]
                : Translations.t("crate.player-got",
                        "%player%", phaseAnimation.getPlayer().getName(),
                        "%reward%", BukkitUtil.extractName(reward.getDisplayItem()),
                        "%amount%", reward.getDisplayItem().getAmount(),
                        "%crate%", phaseAnimation.getCrate().getType().getFormattedDisplayName(null)
                )[0]
        );
        itemEntity.setCustomNameVisible(true);
        itemEntity.setAudience(phaseAnimation.getAudience());

        Services.getWatcherService().startWatching(holderEntity, false);
        Services.getWatcherService().startWatching(itemEntity, false);

        holderEntity.setPassenger(itemEntity);
        // Kept so that destroy can later stop watching both entities.
        rewards.add(new RewardComponent(holderEntity, itemEntity));
    }

    public void destroy() {
        for (RewardComponent component : rewards) {
            // Both entities of every component are unregistered before the list is cleared.
            Services.getWatcherService().stopWatching(component.itemEntity);
            Services.getWatcherService().stopWatching(component.holderEntity);
        }
        rewards.clear();
    }

    public static class RewardComponent {
        private FakeArmorStandEntity holderEntity;
        private FakeItemEntity itemEntity;

        public FakeArmorStandEntity getHolderEntity() {
            return holderEntity;
        }

        public FakeItemEntity getItemEntity() {
            return itemEntity;
        }

        public RewardComponent(FakeArmorStandEntity holderEntity, FakeItemEntity itemEntity) {
            this.holderEntity = holderEntity;
            this.itemEntity = itemEntity;
        }
    }
}
