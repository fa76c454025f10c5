/*
 * Captures who is opening a crate and how, in two forms: a random opening of a given quantity that
 * may require the key in the main hand, and a selective opening of one chosen reward. Instances
 * come from the random and selective factories, and the private constructor limits subclasses to
 * the two nested here. Only the player's UUID is stored, so getPlayer looks the player up on each
 * call and throws once they are offline. Each form reports how many keys it needs, never fewer
 * than one, and a key-to-amount map can be attached afterwards.
 */
package com.norsavo.phoenixcrates.api.session;

import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.Reward;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class OpeningContext {

    protected final UUID playerId;
    /**
     * No constructor sets this, so it stays null until setKeysAmount is called.
     */
    protected Map<? extends Key, Integer> keysAmount;

    private OpeningContext(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        this.playerId = player.getUniqueId();
    }

    public Player getPlayer() {
        Player resolvedPlayer = Bukkit.getPlayer(this.playerId);
        if (resolvedPlayer == null) {
            throw new IllegalStateException("Player " + this.playerId + " is not available for this opening context");
        }
        return resolvedPlayer;
    }

    public abstract int getRequiredKeys();

    public static OpeningContext random(Player player, boolean requireKeyInMainHand, int openingQuantity) {
        return new RandomOpeningContext(player, requireKeyInMainHand, openingQuantity);
    }

    /**
     * Accepts any Reward subtype; the type parameter only narrows what callers may pass.
     */
    public static <T extends Reward> OpeningContext selective(Player player, T selectedReward) {
        return new SelectiveOpeningContext(player, selectedReward);
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public Map<? extends Key, Integer> getKeysAmount() {
        return keysAmount;
    }

    public void setKeysAmount(Map<? extends Key, Integer> keysAmount) {
        this.keysAmount = keysAmount;
    }

    public static class RandomOpeningContext extends OpeningContext {

        private final boolean requireKeyInMainHand;
        private final int openingQuantity;

        public RandomOpeningContext(Player player, boolean requireKeyInMainHand, int openingQuantity) {
            super(player);
            this.requireKeyInMainHand = requireKeyInMainHand;
            this.openingQuantity = openingQuantity;
        }

        @Override
        public int getRequiredKeys() {
            // A quantity of zero or below still costs one key: 0 gives 1, -2 gives 1 and 3 gives
            // 3.
            return Math.max(1, this.openingQuantity);
        }

        public boolean isRequireKeyInMainHand() {
            return requireKeyInMainHand;
        }

        public int getOpeningQuantity() {
            return openingQuantity;
        }

    }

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
            // Same floor as the random form: a reward reporting 0 required keys still costs 1.
            return Math.max(1, this.selectedReward.getRequiredKeys());
        }

        public Reward getSelectedReward() {
            return selectedReward;
        }

    }

}
