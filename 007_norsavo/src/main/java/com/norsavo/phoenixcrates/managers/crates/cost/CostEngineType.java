/*
 * Each constant checks, takes and formats a crate cost in its own unit: nothing, experience
 * levels, or a balance held by an external plugin reached through a hook. The two-argument methods
 * are the abstract core, and the currency-aware overloads by default ignore the currency id and
 * delegate to them. Only EXCELLENTECONOMY overrides those overloads, and its currency-less forms
 * refuse, do nothing or print the raw number. Hook-backed constants fetch their hook from the
 * plugin's hook registry on every call. withdraw never checks the balance itself, so hasEnough is
 * the only guard before it.
 */
package com.norsavo.phoenixcrates.managers.crates.cost;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy.ExcellentEconomyHook;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHook;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHook;

import org.bukkit.entity.Player;

/**
 * Available cost engines. Each engine checks, withdraws and formats a cost,
 * delegating to the matching hook where an external plugin is involved.
 */
public enum CostEngineType implements com.norsavo.phoenixcrates.api.crate.cost.CostEngineType {
    /**
     * A free cost: every check passes, withdraw leaves the player untouched, and format always
     * yields the fixed text "None".
     */
    NONE {
        @Override
        public boolean isInstalled() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return true;
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            return true;
        }

        @Override
        public void withdraw(Player player, double amount) {
        }

        @Override
        public String format(double amount) {
            return "None";
        }
    },

    LEVEL {
        @Override
        public boolean isInstalled() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return true;
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // The amount is truncated toward zero before comparing, so a cost of 2.9 needs only 2
            // levels; withdraw and format truncate the same way.
            return player.getLevel() >= (int) amount;
        }

        @Override
        public void withdraw(Player player, double amount) {
            // Clamped at zero, so a withdraw without a prior hasEnough never leaves a negative
            // level; for example, level 3 minus a cost of 5 becomes 0.
            player.setLevel(Math.max(0, player.getLevel() - (int) amount));
        }

        @Override
        public String format(double amount) {
            return (int) amount + " Levels";
        }
    },

    VAULT {
        @Override
        public boolean isInstalled() {
            return Crates.isVaultInstalled();
        }

        @Override
        public boolean isWholeNumber() {
            // Vault amounts reach the hook as doubles, unchanged, so fractional costs keep their
            // precision here, unlike the integer engines.
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            return getHook().hasMoney(player, amount);
        }

        @Override
        public void withdraw(Player player, double amount) {
            getHook().remMoney(player, amount);
        }

        @Override
        public String format(double amount) {
            return getHook().format(amount);
        }

        // Fetched from the registry on each call rather than stored, so the engine always uses
        // whatever hook is registered at that moment.
        private VaultHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(VaultHook.class);
        }
    },

    PLAYERPOINTS {
        @Override
        public boolean isInstalled() {
            return Crates.isPlayerPointsInstalled();
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return true;
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // Points are integers, so the cost is truncated first; a cost of 10.7 checks for and
            // takes 10 points.
            return getHook().has(player, (int) amount);
        }

        @Override
        public void withdraw(Player player, double amount) {
            getHook().take(player, (int) amount);
        }

        @Override
        public String format(double amount) {
            return getHook().format((int) amount);
        }

        private PlayerPointsHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(PlayerPointsHook.class);
        }
    },

    VOTINGPLUGIN {
        @Override
        public boolean isInstalled() {
            return Crates.isVotingPluginInstalled();
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return true;
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            return getHook().has(player, (int) amount);
        }

        @Override
        public void withdraw(Player player, double amount) {
            getHook().removePoints(player, (int) amount);
        }

        @Override
        public String format(double amount) {
            return getHook().format((int) amount);
        }

        private VotingPluginHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(VotingPluginHook.class);
        }
    },

    EXCELLENTECONOMY {
        @Override
        public boolean isInstalled() {
            return Crates.isExcellentEconomyInstalled();
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return false;
        }

        // Depends on the chosen currency: a currency the hook reports as non-decimal counts as
        // whole-number, while the currency-less overload always says false.
        @Override
        public boolean isWholeNumber(String currencyId) {
            return !getHook().isDecimal(currencyId);
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // Without a currency id no balance can be chosen, so this overload always refuses;
            // purchases with this engine need the three-argument form.
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount, String currencyId) {
            return getHook().has(player, currencyId, amount);
        }

        // A no-op; only the overload taking a currency id removes funds.
        @Override
        public void withdraw(Player player, double amount) {
        }

        @Override
        public void withdraw(Player player, double amount, String currencyId) {
            getHook().withdraw(player, currencyId, amount);
        }

        @Override
        public String format(double amount) {
            // Falls back to the plain double text, so 5 is shown as "5.0" rather than in the
            // currency's own format.
            return String.valueOf(amount);
        }

        @Override
        public String format(double amount, String currencyId) {
            return getHook().format(currencyId, amount);
        }

        private ExcellentEconomyHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(ExcellentEconomyHook.class);
        }
    };

    @Override
    public int getOrdinal() {
        // Exposes the enum ordinal through the API interface; it follows declaration order, so
        // reordering or inserting constants changes the values callers receive.
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    public abstract boolean isInstalled();

    /**
     * Overridden to true only by PLAYERPOINTS, VOTINGPLUGIN and EXCELLENTECONOMY.
     */
    public boolean isPremium() {
        return false;
    }

    public abstract boolean isWholeNumber();

    /**
     * Engines with a single currency inherit this and the following overloads, which drop the
     * currency id and fall through to the two-argument forms.
     */
    public boolean isWholeNumber(String currencyId) {
        return isWholeNumber();
    }

    public abstract boolean hasEnough(Player player, double amount);

    public boolean hasEnough(Player player, double amount, String currencyId) {
        return hasEnough(player, amount);
    }

    public abstract void withdraw(Player player, double amount);

    public void withdraw(Player player, double amount, String currencyId) {
        withdraw(player, amount);
    }

    public abstract String format(double amount);

    public String format(double amount, String currencyId) {
        return format(amount);
    }
}
