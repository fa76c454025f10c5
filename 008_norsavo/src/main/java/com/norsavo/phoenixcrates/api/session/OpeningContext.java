/*
 * Describes one crate opening for a player: a random roll, one chosen reward, or several chosen
 * rewards, each built by a static factory method. It stores only the player's UUID and resolves
 * the online player on demand. Each variant computes how many keys the opening needs, counting at
 * least one key per opening or per reward. The keys-to-take map is set separately and can be
 * replaced at any time.
 */
package com.norsavo.phoenixcrates.api.session;

import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.Reward;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Represents the context of an opening action, specifying the parameters required for processing the opening action.
 */
public abstract class OpeningContext {

    @Getter
    protected final UUID playerId;

    /**
     * The keys to take from the player, each mapped to the amount to take.
     */
    @Getter @Setter
    protected Map<? extends Key, Integer> keysAmount;

    /**
     * Private, so only the nested variants can extend this class. Rejecting null here means every
     * context holds a non-null player id.
     */
    private OpeningContext(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }

        // Only the UUID is kept. getPlayer looks the player up again on every call.
        this.playerId = player.getUniqueId();
    }

    public Player getPlayer() {
        // Bukkit returns null for an offline player. That case becomes an exception here, so
        // callers never receive null.
        Player player = Bukkit.getPlayer(this.playerId);
        if (player == null) {
            throw new IllegalStateException("Player " + this.playerId + " is not available for this opening context");
        }

        return player;
    }

    public abstract int getRequiredKeys();

    public static OpeningContext random(Player player,
                                        boolean requireKeyInMainHand,
                                        int openingQuantity) {
        return new RandomOpeningContext(player, requireKeyInMainHand, openingQuantity);
    }

    public static <T extends Reward> OpeningContext selective(Player player, T selectedReward) {
        return new SelectiveOpeningContext(player, selectedReward);
    }

    public static <T extends Reward> OpeningContext massSelective(Player player, List<T> selectedRewards) {
        return new MassSelectiveOpeningContext(player, selectedRewards);
    }

    @Getter
    public static class RandomOpeningContext extends OpeningContext {
        private final boolean requireKeyInMainHand;
        private final int openingQuantity;

        public RandomOpeningContext(Player player,
                                    boolean requireKeyInMainHand,
                                    int openingQuantity) {
            super(player);
            this.requireKeyInMainHand = requireKeyInMainHand;
            this.openingQuantity = openingQuantity;
        }

        @Override
        public int getRequiredKeys() {
            // A quantity of zero or less still costs one key. For example, 5 gives 5 and 0 gives
            // 1.
            return Math.max(1, this.openingQuantity);
        }
    }

    @Getter
    public static class SelectiveOpeningContext extends OpeningContext {
        private final Reward selectedReward;

        public SelectiveOpeningContext(Player player, Reward selectedReward) {
            super(player);
            if (selectedReward == null) {
                throw new IllegalArgumentException("Selected reward cannot be null");
            }
            this.selectedReward = selectedReward;
        }

        @Override
        public int getRequiredKeys() {
            // A reward that reports zero or negative required keys still costs one.
            return Math.max(1, this.selectedReward.getRequiredKeys());
        }
    }

    @Getter
    public static class MassSelectiveOpeningContext extends OpeningContext {
        private final List<? extends Reward> selectedRewards;

        public MassSelectiveOpeningContext(Player player, List<? extends Reward> selectedRewards) {
            super(player);
            if (selectedRewards == null || selectedRewards.isEmpty()) {
                throw new IllegalArgumentException("Selected rewards cannot be null or empty");
            }
            // The unmodifiable wrapper is a view, so later changes to the caller's list still show
            // through it.
            this.selectedRewards = Collections.unmodifiableList(selectedRewards);
        }

        @Override
        public int getRequiredKeys() {
            int requiredKeys = 0;
            for (Reward reward : this.selectedRewards) {
                // Each reward is floored at one on its own before summing. For example, rewards
                // needing 0, 2 and 3 keys give 1 + 2 + 3 = 6.
                requiredKeys += Math.max(1, reward.getRequiredKeys());
            }
            return requiredKeys;
        }
    }
}
