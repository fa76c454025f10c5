/*
 * Shows a rotating preview of a crate's available rewards as a client-side item riding an
 * invisible marker armor stand above the crate. load() rebuilds both fake entities. tick() works
 * from the crate's delta counter: at multiples of 20 it refreshes who sees the entities, and at
 * multiples of 40 it moves on to the next reward. Players ignored by the crate's idle animation
 * are left out of the audience. The last audience sent is cached together with the holder it went
 * to, so an unchanged set is not resent. unload() empties the audiences and drops both entities.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
public class PreviewItem {

    private final Crate crate;
    private FakeArmorStandEntity holderEntity;
    private FakeItemEntity itemEntity;
    /**
     * Wrapped modulo the reward count both when advanced and when read, so a list that shrank
     * between ticks cannot index out of bounds.
     */
    private int previewRewardCurrentIndex;
    private boolean loaded;
    /**
     * Holder that appliedAudience was last sent to; setting it to null forces the next
     * updateAudience to resend.
     */
    private FakeArmorStandEntity appliedHolder;
    private final List<Player> appliedAudience = new ArrayList<>();

    public PreviewItem(Crate crate) {
        this.crate = crate;
    }

    public void load() {
        // Unloading first means a repeated load hides and discards the previous entities instead
        // of leaving them shown.
        unload();
        loaded = true;
        createComponents();
    }

    private void createComponents() {
        Location location = getPreviewRewardLocation();
        holderEntity = Utilities.getNMSFactory().createFakeArmorStand(crate.getPlugin().getOriginal(), location);
        holderEntity.setGravity(false);
        holderEntity.setInvisible(true);
        holderEntity.setMarker(true);

        itemEntity = Utilities.getNMSFactory().createFakeItem(crate.getPlugin().getOriginal(), location);
        itemEntity.setPickupDelay(Short.MAX_VALUE);
        // The item rides the stand, so it takes the stand's position rather than falling or
        // drifting.
        holderEntity.setPassenger(itemEntity);

        // With no rewards the entities exist but are never watched or given an audience, so
        // nothing is shown.
        if (!crate.getType().getAvailableRewards().isEmpty()) {
            holderEntity.setBeingWatched(true);
            itemEntity.setBeingWatched(true);
            updatePreviewRewardItem();
            updateAudience();
        }
    }

    public void unload() {
        loaded = false;
        appliedHolder = null;
        if (itemEntity != null) {
            itemEntity.setAudience(new ArrayList<>());
            itemEntity.setBeingWatched(false);
            itemEntity = null;
        }
        if (holderEntity != null) {
            holderEntity.setAudience(new ArrayList<>());
            holderEntity.setBeingWatched(false);
            holderEntity = null;
        }
    }

    public void tick() {
        if (!loaded) {
            return;
        }
        // When delta is 40, both branches run, with the audience refreshed before the reward
        // advances.
        if (crate.delta % 20 == 0) {
            updateAudience();
        }
        if (crate.delta % 40 == 0) {
            // Example: with 3 rewards and index 2, (2 + 1) % 3 gives 0, wrapping back to the first
            // reward.
            previewRewardCurrentIndex = crate.getType().getAvailableRewards().isEmpty()
                    ? 0
                    : (previewRewardCurrentIndex + 1) % crate.getType().getAvailableRewards().size();
            updatePreviewRewardItem();
        }
    }

    private void updateAudience() {
        List<Player> ignored = crate.getIdleAnimation().getIgnoredPlayers();
        List<Player> nearby = crate.getNearbyPlayers();
        List<Player> audience = new ArrayList<>(nearby.size());
        for (Player player : nearby) {
            // The isEmpty check skips the contains scan when nobody is ignored.
            if (!ignored.isEmpty() && ignored.contains(player)) {
                continue;
            }
            audience.add(player);
        }

        // Skip resending when the same entities already have the same audience
        if (holderEntity != null && itemEntity != null && appliedHolder == holderEntity
                && appliedAudience.size() == audience.size() && appliedAudience.containsAll(audience)) {
            return;
        }

        if (holderEntity != null) {
            holderEntity.setAudience(audience);
        }
        if (itemEntity != null) {
            itemEntity.setAudience(audience);
            // The passenger link is resent to the whole audience so newly added viewers see the
            // item mounted on the stand.
            holderEntity.setPassenger(itemEntity);
            holderEntity.prepareSetPassengersPacket().sendPacket(audience);
        }
        // The cache is compared by size plus containsAll, so order does not matter.
        appliedHolder = holderEntity;
        appliedAudience.clear();
        appliedAudience.addAll(audience);
    }

    private void updatePreviewRewardItem() {
        if (itemEntity == null) {
            return;
        }

        // Clearing both audiences and nulling appliedHolder makes the next updateAudience resend,
        // which restores visibility once a valid reward is displayed again.
        if (crate.getType().getAvailableRewards().isEmpty()) {
            itemEntity.setCustomNameVisible(false);
            itemEntity.setAudience(new ArrayList<>());
            holderEntity.setAudience(new ArrayList<>());
            appliedHolder = null;
            return;
        }

        CustomReward reward = crate.getType().getAvailableRewards().get(previewRewardCurrentIndex % crate.getType().getAvailableRewards().size());
        if (!reward.isDisplayValid()) {
            itemEntity.setCustomNameVisible(false);
            itemEntity.setAudience(new ArrayList<>());
            holderEntity.setAudience(new ArrayList<>());
            appliedHolder = null;
            return;
        }

        // Falls back to CustomReward.INVALID_REWARD when no built display item is produced.
        ItemStack displayItem = Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD);
        itemEntity.setItemStack(displayItem);
        String displayName = ItemBuilder.of(displayItem).getDisplayName();
        // Colours are stripped first, so a name made only of colour codes counts as empty and
        // hides the label.
        if (ChatColor.stripColor(displayName).isEmpty()) {
            itemEntity.setCustomNameVisible(false);
        } else {
            // Only the first line of the translated "crate.reward-got" text is used as the
            // floating label.
            itemEntity.setCustomName(Placeholders.setPlaceholders(Translations.t("crate.reward-got",
                    "%amount%", displayItem.getAmount(),
                    "%reward%", BukkitUtil.translateColorCodes(displayName))[0]));
            itemEntity.setCustomNameVisible(true);
        }
        // Metadata goes only to the item's current audience; the changed flag is then cleared so
        // it is not sent again.
        itemEntity.prepareMetadataPacket().sendPacket(itemEntity.getAudience());
        itemEntity.setMetadataChanged(false);
    }

    /**
     * Centred on the block by +0.5 on x and z; for example, display height 1.0 with hologram
     * offset 0.5 puts the item 1.6 above the crate location.
     */
    public Location getPreviewRewardLocation() {
        return crate.getLocation().clone().add(
                0.5,
                crate.getDisplayComponent().getDisplayHeight() + 0.1 + crate.getType().getHologramOffset(),
                0.5
        );
    }
}
