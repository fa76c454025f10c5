package com.norsavo.phoenixcrates.limbo.hooks;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Utility class for interacting with Vault's economy system.
 *
 * Deprecated.
 */
@Deprecated
public class VaultHook {

    /**
     * Looked up lazily on first use. A failed lookup leaves it null, so the next call tries again.
     */
    private static Economy ECONOMY;

    /**
     * Retrieves the Vault economy instance.
     *
     * @return the economy implementation from Vault.
     * @throws IllegalArgumentException if Vault is not loaded or not initialized.
     */
    private static Economy getEconomy() {
        if (ECONOMY == null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServer()
                    .getServicesManager()
                    .getRegistration(Economy.class);
            ECONOMY = (rsp != null) ? rsp.getProvider() : null;
        }

        // Validate.isTrue throws IllegalArgumentException. Every public method fails this way when
        // no economy provider is registered.
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");
        return ECONOMY;
    }

    /**
     * Adds the specified amount of money to the player's balance.
     *
     * @param player the {@link OfflinePlayer} to credit.
     * @param money  the amount to deposit.
     */
    public static void addMoney(OfflinePlayer player, double money) {
        // Each call re-resolves the player by UUID. The amount is passed on unchanged.
        getEconomy().depositPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), money);
    }

    /**
     * Removes the specified amount of money from the player's balance.
     *
     * @param player the {@link OfflinePlayer} to debit.
     * @param money  the amount to withdraw.
     */
    public static void remMoney(OfflinePlayer player, double money) {
        getEconomy().withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), money);
    }

    /**
     * Checks if the player has at least the specified amount of money.
     *
     * @param player the {@link OfflinePlayer} to check.
     * @param money  the amount to verify.
     * @return {@code true} if the player's balance is sufficient, {@code false} otherwise.
     */
    public static boolean hasMoney(OfflinePlayer player, double money) {
        // A balance equal to the amount counts as enough.
        return getBalance(player) >= money;
    }

    /**
     * Gets the balance of the specified player.
     *
     * @param player the {@link OfflinePlayer} whose balance to retrieve.
     * @return the player's balance.
     */
    public static double getBalance(OfflinePlayer player) {
        return getEconomy().getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
    }

    /**
     * Formats a numeric value into a string representation based on the economy's currency rules.
     *
     * @param value the amount to format.
     * @return a formatted string in the server's currency format.
     */
    public static String format(double value) {
        return getEconomy().format(value);
    }
}
