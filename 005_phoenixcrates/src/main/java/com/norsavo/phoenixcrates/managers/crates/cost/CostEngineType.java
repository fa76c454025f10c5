/*
 * Lists the currency backends a crate cost can be charged in, each constant supplying its own
 * balance check, withdrawal, deposit and display format. The base class keeps currency-id
 * overloads that fall back to the plain versions, so single-currency backends override only the
 * plain methods, while EXCELLENTECONOMY and PHOENIXCURRENCIES override the currency-id ones.
 * Hook-backed constants look their hook up in the legacy instance's hook registry on every call.
 * PLACEHOLDER instead reads a balance template and a console withdraw command from configuration,
 * using the static parseAmount and plainAmount helpers. getOrdinal and getName expose the enum
 * identity through the API interface.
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

public enum CostEngineType implements com.norsavo.phoenixcrates.api.crate.cost.CostEngineType {

    /**
     * Free cost: every check passes, nothing is taken, and the amount always displays as "None".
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
        public void withdraw(Player player, double cost) {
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
     * Charges experience levels, truncating each amount to an int, so 5.9 checks and charges 5
     * levels.
     */
    LEVEL {
        @Override
        public boolean isInstalled()
        {
            return true;
        }

        @Override
        public boolean isWholeNumber()
        {
            return true;
        }

        @Override
        public boolean hasEnough(Player player, double amount)
        {
            return player.getLevel() >= (int) amount;
        }

        @Override
        public void withdraw(Player player, double cost)
        {
            // Clamped at zero, so taking 10 levels from a player at 3 leaves 0 rather than -7.
            player.setLevel(Math.max(0, player.getLevel() - (int) cost));
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
            player.setLevel(player.getLevel() + (int) amount);
            return true;
        }

        @Override
        public String format(double amount)
        {
            return (int) amount + " Levels";
        }
    },

    /**
     * Money amounts go to the Vault hook unchanged, fractions included, and formatting is
     * delegated to that hook.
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
        public boolean hasEnough(Player player, double amount)
        {
            return getHook().hasMoney(player, amount);
        }

        @Override
        public void withdraw(Player player, double cost)
        {
            getHook().remMoney(player, cost);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
            getHook().addMoney(player, amount);
            return true;
        }

        @Override
        public String format(double amount) {
            return getHook().format(amount);
        }

        private VaultHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(VaultHook.class);
        }
    },

    /**
     * Points are whole numbers, so every amount is cast to int before reaching the hook, and 2.7
     * becomes 2.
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
            return getHook().has(player, (int) amount);
        }

        @Override
        public void withdraw(Player player, double cost) {
            getHook().take(player, (int)cost);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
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
     * Handled like PLAYERPOINTS: amounts are truncated to int for the voting hook's point calls.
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
        public void withdraw(Player player, double cost) {
            getHook().removePoints(player, (int) cost);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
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
     * Currency-aware backend: the real work happens in the currency-id overloads. The plain
     * overloads answer false, do nothing, or print the raw number.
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

        // A currency counts as whole-number exactly when the hook does not report it as decimal.
        @Override
        public boolean isWholeNumber(String currencyId) {
            return !getHook().isDecimal(currencyId);
        }

        @Override
        public boolean hasEnough(Player player, double cost) {
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount, String currencyId) {
            return getHook().has(player, currencyId, amount);
        }

        @Override
        public void withdraw(Player player, double cost) {

        }

        @Override
        public void withdraw(Player player, double cost, String currencyId)
        {
            getHook().withdraw(player, currencyId, cost);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
            return getHook().deposit(player, currencyId, amount);
        }

        @Override
        public String format(double cost) {
            return String.valueOf(cost);
        }

        @Override
        public String format(double cost, String currencyId) {
            return getHook().format(currencyId, cost);
        }

        private ExcellentEconomyHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(ExcellentEconomyHook.class);
        }
    },

    /**
     * Cost backed by configured placeholder text: the balance is read by resolving a template, and
     * payment runs a console command.
     */
    PLACEHOLDER {
        @Override
        public boolean isInstalled() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(PlaceholderHookProvider.class);
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public boolean isWholeNumber() {
            return getSettings().isWholeNumber();
        }

        @Override
        public boolean hasEnough(Player player, double amount) {
            // A missing or blank balance template means the balance cannot be read, so the check
            // fails.
            String balanceTemplate = getSettings().getBalance();
            if (balanceTemplate == null || balanceTemplate.trim().isEmpty()) {
                return false;
            }

            // parseAmount returns -1 for unreadable text, which fails any positive cost.
            double balance = parseAmount(Placeholders.setPlaceholders(balanceTemplate, player));
            // The 1e-9 tolerance absorbs floating-point error: a cost of 100 passes against a
            // parsed balance of 99.9999999995.
            return balance >= amount - 0.000000001D;
        }

        @Override
        public void withdraw(Player player, double cost) {
            String withdrawCommand = getSettings().getWithdrawCommand();
            // With no withdraw command configured, nothing is charged.
            if (withdrawCommand == null || withdrawCommand.trim().isEmpty()) {
                return;
            }

            // Token substitution example: a cost of 12.5 fills %amount_int% with 13 (always
            // rounded up) and %amount% with "13" for whole-number settings or "12.5" otherwise.
            String command = withdrawCommand
                    .replace("%player%", player.getName())
                    .replace("%amount_int%", String.valueOf((long) Math.ceil(cost)))
                    .replace("%amount%", plainAmount(cost, isWholeNumber()));

            // The command goes through the plugin scheduler as the console sender, and one leading
            // slash is removed first.
            Crates.getScheduler().execute(() -> Bukkit.dispatchCommand(
                    Bukkit.getConsoleSender(),
                    command.startsWith("/") ? command.substring(1) : command
            ));
        }

        @Override
        public String format(double amount) {
            String displayName = getSettings().getDisplayName();
            // Whole-number display rounds up, so 2.1 shows "3". Otherwise the English-locale
            // pattern gives two decimals at most with grouping, so 1234.567 shows "1,234.57".
            String value = isWholeNumber()
                    ? String.valueOf((long) Math.ceil(amount))
                    : new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);

            return displayName == null || displayName.trim().isEmpty()
                    ? value
                    : value + " " + displayName;
        }

        // Settings are fetched from the configuration on each call rather than cached in the
        // constant.
        private PlaceholderCurrencySettings getSettings() {
            return Crates.getConfiguration().getPlaceholderCurrency();
        }
    },

    /**
     * Same currency-id pattern as EXCELLENTECONOMY, but through the PhoenixCurrencies hook, and it
     * keeps the non-premium default.
     */
    PHOENIXCURRENCIES {
        @Override
        public boolean isInstalled() {
            return Crates.isPhoenixCurrenciesInstalled();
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
        public boolean hasEnough(Player player, double cost) {
            return false;
        }

        @Override
        public boolean hasEnough(Player player, double amount, String currencyId) {
            return getHook().has(player, currencyId, amount);
        }

        @Override
        public void withdraw(Player player, double cost) {

        }

        @Override
        public void withdraw(Player player, double cost, String currencyId)
        {
            getHook().withdraw(player, currencyId, cost);
        }

        @Override
        public boolean deposit(Player player, double amount, String currencyId)
        {
            return getHook().deposit(player, currencyId, amount);
        }

        @Override
        public String format(double cost) {
            return String.valueOf(cost);
        }

        @Override
        public String format(double cost, String currencyId) {
            return getHook().format(currencyId, cost);
        }

        private PhoenixCurrenciesHook getHook() {
            return PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(PhoenixCurrenciesHook.class);
        }
    };

    /**
     * Turns a placeholder balance into a number: color codes are stripped, the text is lowercased,
     * and commas, spaces and underscores are removed. A trailing k, m, b or t then scales the
     * value. For example, "§a1,234.5k" becomes "1234.5k" and then 1234.5 × 1000 = 1234500.
     */
    private static double parseAmount(String input) {
        if (input == null) {
            return -1D;
        }

        String normalized = ChatColor.stripColor(input)
                .trim()
                .toLowerCase(Locale.ENGLISH)
                .replace(",", "")
                .replace(" ", "")
                .replace("_", "");

        double multiplier = 1D;
        if (!normalized.isEmpty()) {
            switch (normalized.charAt(normalized.length() - 1)) {
                case 'k':
                    multiplier = 1_000D;
                    break;
                case 'm':
                    multiplier = 1_000_000D;
                    break;
                case 'b':
                    multiplier = 1_000_000_000D;
                    break;
                case 't':
                    multiplier = 1_000_000_000_000D;
                    break;
            }

            // The suffix letter is cut only when it was recognised; any other trailing character
            // is left for the filter below.
            if (multiplier != 1D) {
                normalized = normalized.substring(0, normalized.length() - 1);
            }
        }

        // Anything that is not a digit, a dot or a minus sign is dropped, so "$12.5" parses as
        // 12.5.
        normalized = normalized.replaceAll("[^0-9.\\-]", "");

        // Parsing goes through BigDecimal, and text it cannot parse, such as "1.2.3", yields -1.
        try {
            return new BigDecimal(normalized).doubleValue() * multiplier;
        } catch (NumberFormatException ignored) {
            return -1D;
        }
    }

    /**
     * Whole numbers round up to a long. Otherwise trailing zeros are stripped and plain notation
     * is used, so 12.50 gives "12.5" and 1.0E7 gives "10000000".
     */
    private static String plainAmount(double amount, boolean wholeNumber) {
        return wholeNumber
                ? String.valueOf((long) Math.ceil(amount))
                : BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    @Override
    public int getOrdinal() {
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * Check if the cost engine type is enabled.
     *
     * @return true if enabled
     */
    public abstract boolean isInstalled();

    /**
     * Check if this cost engine type is premium
     *
     * @return Is it premium?
     */
    public boolean isPremium() {
        // PLAYERPOINTS, VOTINGPLUGIN, EXCELLENTECONOMY and PLACEHOLDER override this to true.
        return false;
    }

    /**
     * Check if the cost has to be a whole number
     *
     * @return true if whole number
     */
    public abstract boolean isWholeNumber();

    /**
     * Check if the cost has to be a whole number according to their currency id
     *
     * @param currencyId The currency Id
     * @return true if whole number
     */
    public boolean isWholeNumber(String currencyId) {
        // The currency id is ignored unless a constant overrides this overload.
        return isWholeNumber();
    }

    /**
     * Checks if player has enough money.
     *
     * @param player    The Player who buys the products
     * @param cost      Cost of the product.
     * @return If player has enough money.
     */
    public abstract boolean hasEnough(Player player, double cost);

    /**
     * Checks if player has enough money according to their currency id.
     *
     * @param player The Player who buys the products
     * @param cost The cost of the product
     * @param currencyId The currency id
     * @return if the player has enough money
     */
    public boolean hasEnough(Player player, double cost, String currencyId) {
        // Falls back to the plain check without the currency id; multi-currency constants override
        // it.
        return hasEnough(player, cost);
    }

    /**
     * Withdraws money from player.
     *
     * @param player Withdraw the player.
     * @param cost   Cost of crate.
     */
    public abstract void withdraw(Player player, double cost);

    /**
     * Withdraws money from player according to their currency id
     *
     * @param player The player who pays the crate
     * @param cost The cost of the crate
     * @param currencyId The currency id
     */
    public void withdraw(Player player, double cost, String currencyId) {
        // Drops the currency id and charges through the plain withdraw.
        withdraw(player, cost);
    }

    public boolean deposit(Player player, double amount, String currencyId)
    {
        // PLACEHOLDER is the only constant here that keeps this default, so depositing into it
        // reports failure.
        return false;
    }

    /**
     * Formats the money to some string.
     *
     * @param cost Cost of crate.
     * @return Formatted text.
     */
    public abstract String format(double cost);

    /**
     * Formats the money to some string according to their currency id.
     *
     * @param cost The cost of the product
     * @param currencyId The currency id
     * @return A formatted string
     */
    public String format(double cost, String currencyId) {
        // Formats without the currency, as the plain overload does.
        return format(cost);
    }
}
