/*
 * Defines the built-in ways a crate opening can be paid for: nothing, experience levels, or a
 * balance held by an economy plugin or read through a placeholder. Each constant reports whether
 * its backend is present, whether amounts are whole, whether a player can pay, and how to take,
 * give and display an amount. Constants backed by a plugin fetch their hook from the plugin's hook
 * registry on every call. The currency-id overloads of isWholeNumber, hasEnough, withdraw and
 * format call the plain versions unless a constant overrides them; only EXCELLENTECONOMY and
 * PHOENIXCURRENCIES do.
 */
package com.norsavo.phoenixcrates.managers.crates.cost;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.configurations.PlaceholderCurrencySettings;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy.ExcellentEconomyHook;
import com.norsavo.phoenixcrates.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHook;
import com.norsavo.phoenixcrates.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHook;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHook;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Default cost engine implementations supported by Phoenix Crates.
 */
public enum CostEngineType implements com.norsavo.phoenixcrates.api.crate.cost.CostEngineType {
    /**
     * Crates will be free and not withdraw or check any amount.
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
            // Every check passes and withdraw does nothing, so a crate using NONE opens without
            // any balance.
            return true;
        }

        @Override
        public void withdraw(Player player, double amount) {
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId) {
            return true;
        }

        @Override
        public String format(double amount) {
            return "None";
        }
    },
    /**
     * Charge the XP level of a player.
     */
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
            // The double cost is truncated toward zero, so a cost of 2.9 requires and takes 2
            // levels.
            return player.getLevel() >= (int) amount;
        }

        @Override
        public void withdraw(Player player, double amount) {
            // The result is clamped at zero, so a cost above the current level cannot leave a
            // negative level.
            player.setLevel(Math.max(0, player.getLevel() - (int) amount));
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId) {
            player.setLevel(player.getLevel() + (int) amount);
            return true;
        }

        @Override
        public String format(double amount) {
            return ((int) amount) + " Levels";
        }
    },

    /**
     * Charge the vault money of a player.
     */
    VAULT {
        @Override
        public boolean isInstalled() {
            return Crates.isVaultInstalled();
        }

        @Override
        public boolean isWholeNumber() {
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
        public boolean deposit(Player player, double amount, String currencyId) {
            getHook().addMoney(player, amount);
            return true;
        }

        @Override
        public String format(double amount) {
            return getHook().format(amount);
        }

        private VaultHook getHook() {
            // The hook is looked up on each call, so whatever the registry holds at that moment is
            // used.
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(VaultHook.class);
        }
    },
    /**
     * Charge the points of a player from PlayerPoints.
     */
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
            // Points are whole numbers, so every method here casts the amount to int before it
            // reaches the hook.
            return getHook().has(player, (int) amount);
        }

        @Override
        public void withdraw(Player player, double amount) {
            getHook().take(player, (int) amount);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId) {
            return getHook().give(player, (int) amount);
        }

        @Override
        public String format(double amount) {
            return getHook().format((int) amount);
        }

        private PlayerPointsHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(PlayerPointsHook.class);
        }
    },
    /**
     * Charge the points of a player from VotingPlugin.
     */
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
        public boolean deposit(Player player, double amount, String currencyId) {
            getHook().addPoints(player, (int) amount);
            return true;
        }

        @Override
        public String format(double amount) {
            return getHook().format((int) amount);
        }

        private VotingPluginHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(VotingPluginHook.class);
        }
    },
    /**
     * Charge the currency of a player from ExcellentEconomy.
     */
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

        @Override
        public boolean isWholeNumber(String currencyId) {
            // Whether amounts are whole is decided per currency, by inverting the hook's decimal
            // flag for that id.
            return !getHook().isDecimal(currencyId);
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // The id-less hasEnough and withdraw never reach the hook: this check always fails and
            // withdraw does nothing. Callers must use the currency-id overloads below.
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount, String currencyId) {
            return getHook().has(player, currencyId, amount);
        }

        @Override
        public void withdraw(Player player, double amount) {}

        @Override
        public void withdraw(Player player, double amount, String currencyId) {
            getHook().withdraw(player, currencyId, amount);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId) {
            return getHook().deposit(player, currencyId, amount);
        }

        @Override
        public String format(double amount) {
            // Without a currency id, the amount is shown as a raw double, for example 5.0, with no
            // currency name.
            return String.valueOf(amount);
        }

        @Override
        public String format(double amount, String currencyId) {
            return getHook().format(currencyId, amount);
        }

        private ExcellentEconomyHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(ExcellentEconomyHook.class);
        }
    },
    /**
     * Check a PlaceholderAPI balance and run a configured withdraw command.
     */
    PLACEHOLDER {
        @Override
        public boolean isInstalled() {
            // Installation is judged by whether the placeholder hook is enabled in the registry,
            // not by a Crates flag like the other constants use.
            return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(PlaceholderHookProvider.class);
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            // The whole-number mode, balance placeholder, withdraw command and display name are
            // all read fresh from the configuration's placeholder currency settings on each call.
            return getSettings().isWholeNumber();
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            String balance = getSettings().getBalance();
            // With no balance placeholder configured, no player can pay.
            if (balance == null || balance.trim().isEmpty()) {
                return false;
            }
            // The balance text is resolved for the player and then parsed. The 1e-9 slack lets a
            // balance that floating-point error leaves just under the cost still pass. An
            // unparsable balance parses to -1, which fails even a zero cost.
            return parseAmount(Placeholders.setPlaceholders(balance, player)) >= amount - 1e-9;
        }

        @Override
        public void withdraw(Player player, double amount) {
            String command = getSettings().getWithdrawCommand();
            // With no withdraw command configured, nothing is taken, even when hasEnough has
            // passed.
            if (command == null || command.trim().isEmpty()) {
                return;
            }
            // %amount_int% is the cost rounded up, so 2.1 becomes 3. %amount% is the same in
            // whole-number mode; otherwise it is the exact decimal, so 2.1 stays 2.1.
            String parsed = command
                    .replace("%player%", player.getName())
                    .replace("%amount_int%", String.valueOf((long) Math.ceil(amount)))
                    .replace("%amount%", plainAmount(amount, isWholeNumber()));
            // Any leading slash is removed before the command line goes to dispatchCommand. The
            // command runs as the console sender and is handed to the plugin scheduler rather than
            // called inline.
            Crates.getScheduler().execute(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    parsed.startsWith("/") ? parsed.substring(1) : parsed));
        }

        @Override
        public String format(double amount) {
            String displayName = getSettings().getDisplayName();
            // In whole-number mode the amount is rounded up, like %amount_int%. Otherwise it shows
            // up to two decimals with English grouping, so 1234.567 gives 1,234.57. A blank
            // display name leaves just the number.
            String number = isWholeNumber()
                    ? String.valueOf((long) Math.ceil(amount))
                    : new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
            return displayName == null || displayName.trim().isEmpty() ? number : number + " " + displayName;
        }

        private PlaceholderCurrencySettings getSettings() {
            return Crates.getConfiguration().getPlaceholderCurrency();
        }
    },
    /**
     * Charge arbitrary currencies of a player from PhoenixCurrencies.
     */
    PHOENIXCURRENCIES {
        @Override
        public boolean isInstalled() {
            return Crates.isPhoenixCurrenciesInstalled();
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return false;
        }

        @Override
        public boolean isWholeNumber(String currencyId) {
            return !getHook().isDecimal(currencyId);
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // As with EXCELLENTECONOMY, only the currency-id overloads reach the hook: the id-less
            // check fails and the id-less withdraw does nothing.
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount, String currencyId) {
            return getHook().has(player, currencyId, amount);
        }

        @Override
        public void withdraw(Player player, double amount) {}

        @Override
        public void withdraw(Player player, double amount, String currencyId) {
            getHook().withdraw(player, currencyId, amount);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId) {
            return getHook().deposit(player, currencyId, amount);
        }

        @Override
        public String format(double amount) {
            return String.valueOf(amount);
        }

        @Override
        public String format(double amount, String currencyId) {
            return getHook().format(currencyId, amount);
        }

        private PhoenixCurrenciesHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(PhoenixCurrenciesHook.class);
        }
    };

    /**
     * Turns placeholder output such as 12,000 coins or 1.5K into a number, and returns -1 when the
     * input is null or nothing parseable remains.
     */
    private static double parseAmount(String raw) {
        if (raw == null) {
            return -1;
        }
        String text = ChatColor.stripColor(raw).trim().toLowerCase(Locale.ENGLISH);
        // Grouping commas, spaces and underscores are removed first, so the suffix check sees the
        // real last symbol.
        text = text.replace(",", "").replace(" ", "").replace("_", "");
        double multiplier = 1;
        if (!text.isEmpty()) {
            // Only the final character can be a suffix. 1.5k gives 1.5 × 1,000 = 1500, but 2m
            // coins ends in s, keeps a multiplier of 1 and parses as 2.
            switch (text.charAt(text.length() - 1)) {
                case 'k':
                    multiplier = 1_000;
                    break;
                case 'm':
                    multiplier = 1_000_000;
                    break;
                case 'b':
                    multiplier = 1_000_000_000D;
                    break;
                case 't':
                    multiplier = 1_000_000_000_000D;
                    break;
                default:
                    multiplier = 1;
                    break;
            }
            if (multiplier != 1) {
                text = text.substring(0, text.length() - 1);
            }
        }
        // Every remaining letter or symbol is dropped, so leftover text such as a currency name
        // vanishes. An empty or malformed result such as 1.2.3 makes BigDecimal throw, and the
        // method returns -1.
        text = text.replaceAll("[^0-9.\\-]", "");
        try {
            return new BigDecimal(text).doubleValue() * multiplier;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Rounds up in whole-number mode. Otherwise it strips trailing zeros and avoids exponent
     * notation, so 2.50 gives 2.5 and 1.0E7 gives 10000000.
     */
    private static String plainAmount(double amount, boolean wholeNumber) {
        return wholeNumber ? String.valueOf((long) Math.ceil(amount)) : BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    @Override
    public int getOrdinal() {
        // The value follows declaration order, so inserting or reordering constants changes it for
        // existing types.
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    public abstract boolean isInstalled();

    /**
     * Every constant except NONE, LEVEL and VAULT overrides this to return true.
     */
    public boolean isPremium() {
        return false;
    }

    public abstract boolean isWholeNumber();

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

    /**
     * Constants without their own deposit report failure; here that is only PLACEHOLDER.
     */
    public boolean deposit(Player player, double amount, String currencyId) {
        return false;
    }

    public abstract String format(double amount);

    public String format(double amount, String currencyId) {
        return format(amount);
    }
}
