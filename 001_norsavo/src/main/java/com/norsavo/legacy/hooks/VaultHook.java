/*
 * Wraps the Vault Economy service found in the Bukkit services manager behind static money
 * helpers. initialize looks the provider up once and stores it, or stores null when none is
 * registered. Every helper fails through Validate until a provider is stored, so initialize must
 * run after the economy plugin has registered its service.
 */
package com.norsavo.legacy.hooks;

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
        ECONOMY = rsp != null ? rsp.getProvider() : null;
    }

    public static void addMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");
        // Each call resolves the player again by UUID, so the economy is handed the OfflinePlayer
        // that the server returns for that id.
        ECONOMY.depositPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    public static void remMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");
        ECONOMY.withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), amount);
    }

    public static boolean hasMoney(OfflinePlayer player, double amount) {
        Validate.isTrue(ECONOMY != null, "Vault not found or initialized.");
        // The comparison is inclusive: a balance of 10.0 passes for an amount of 10.0.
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
