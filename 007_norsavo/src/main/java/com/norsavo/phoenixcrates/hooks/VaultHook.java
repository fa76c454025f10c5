/*
 * Static wrapper over the Vault Economy service. initialize looks up the provider once from
 * Bukkit's services manager. Every other method checks that provider with Validate.isTrue, which
 * throws IllegalArgumentException if none was registered at that moment. Calls that reach the
 * economy first re-resolve the player by UUID through Bukkit.
 */
package com.norsavo.phoenixcrates.hooks;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook {

    private static Economy ECONOMY;

    public static void initialize() {

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        // Stays null when no Economy provider is registered, and initialize must run again to pick
        // up a provider registered later.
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

        // The comparison is inclusive, so a balance of 50 with an amount of 50 returns true.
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
