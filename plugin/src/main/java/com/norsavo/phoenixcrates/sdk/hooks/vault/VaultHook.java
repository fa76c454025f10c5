/*
 * Passes deposits, withdrawals, balance checks and formatting to one Vault Economy. load() takes
 * the provider registered at that moment, so an economy registered later is only picked up by
 * reload(). Every other call goes through getEconomy, which throws IllegalArgumentException while
 * the field is null, before load or after unload.
 */
package com.norsavo.phoenixcrates.sdk.hooks.vault;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money through the economy registered with Vault. load() fails when no economy is registered, so
 * the hook then stays disabled.
 */
public class VaultHook extends ServerHook {

    private Economy economy;

    protected VaultHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        Validate.isTrue(rsp != null, "Vault has no economy registered.");
        this.economy = rsp.getProvider();
    }

    @Override
    public void unload() {
        this.economy = null;
    }

    @Override
    public void reload() {
        // Clearing first means a failed lookup leaves no old economy behind.
        unload();
        load();
    }

    private Economy getEconomy() {
        Validate.isTrue(this.economy != null, "Vault not found or initialized.");
        return this.economy;
    }

    public void addMoney(OfflinePlayer player, double amount) {
        getEconomy().depositPlayer(player, amount);
    }

    public void remMoney(OfflinePlayer player, double amount) {
        getEconomy().withdrawPlayer(player, amount);
    }

    public boolean hasMoney(OfflinePlayer player, double amount) {
        // Inclusive: a balance equal to the amount gives true.
        return getEconomy().getBalance(player) >= amount;
    }

    public String format(double amount) {
        return getEconomy().format(amount);
    }
}
