/*
 * Wraps a Vault Economy provider found once through Bukkit's services manager. Every method except
 * initialize() checks that a provider was found, throwing IllegalArgumentException otherwise, and
 * the player is looked up again by UUID before being passed on.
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

    public static void initialize() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        // With no registered Economy service the field stays null and all later calls fail their
        // check.
        ECONOMY = rsp != null ? rsp.getProvider() : null;
    }

    public static void addMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");

        ECONOMY.depositPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    public static void remMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");

        ECONOMY.withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    public static boolean hasMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");

        // Equal counts as enough: a balance of 10.0 and an amount of 10.0 gives true.
        return getBalance(player) >= amount;
    }

    public static double getBalance(OfflinePlayer player) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");

        return ECONOMY.getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
    }

    public static String format(double value) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");

        return ECONOMY.format(value);
    }
}
