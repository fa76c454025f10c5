/*
 * Gives static access to the economy provider registered with Bukkit's services manager, looked up
 * on first use and cached in a static field. Balance checks, deposits, withdrawals and currency
 * formatting all go through that provider, and each player is re-resolved from their UUID before
 * the call.
 */
package com.norsavo.phoenixcrates.limbo.hooks;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

@Deprecated
public class VaultHook {
    private static Economy ECONOMY;

    /**
     * A failed lookup leaves the cache null, so later calls look again; until a provider exists,
     * Validate throws IllegalArgumentException instead of returning null.
     */
    private static Economy getEconomy() {
        if (ECONOMY == null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
            ECONOMY = (rsp != null) ? rsp.getProvider() : null;
        }
        Validate.isTrue(ECONOMY != null , "Vault not found or initialized.");
        return ECONOMY;
    }

    public static void addMoney(OfflinePlayer player, double amount) {
        getEconomy().depositPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    public static void remMoney(OfflinePlayer player, double amount) {
        getEconomy().withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    /**
     * The comparison is inclusive, so a balance exactly equal to the amount counts as enough.
     */
    public static boolean hasMoney(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public static double getBalance(OfflinePlayer player) {
        return getEconomy().getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
    }

    public static String format(double value) {
        return getEconomy().format(value);
    }
}
