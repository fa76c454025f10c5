/*
 * Wraps the ExcellentEconomy API so callers can list currencies, read and change player balances
 * and format amounts by currency id. load finds the plugin through Bukkit and caches its API,
 * unload clears the cache, and reload runs both in that order. Every currency and balance call
 * goes through getApi, so these calls fail until load has found the plugin.
 */
package com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import su.nightexpress.excellenteconomy.EconomyPlugin;
import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

public class ExcellentEconomyHook extends ServerHook {

    /**
     * Only load sets this and unload clears it; null means the plugin was absent or the hook is
     * unloaded.
     */
    private ExcellentEconomyAPI api;

    protected ExcellentEconomyHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ExcellentEconomy");
        // If the plugin is missing or of another type, api stays null instead of a cast failing.
        this.api = plugin instanceof EconomyPlugin ? ((EconomyPlugin) plugin).getAPI() : null;
    }

    @Override
    public void unload() {
        if (this.api != null) {
            this.api = null;
        }
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    @Override
    public ExcellentEconomyHookProvider getProvider() {
        return (ExcellentEconomyHookProvider) super.getProvider();
    }

    private ExcellentEconomyAPI getApi() {
        // Validate throws IllegalArgumentException with this message when api is null, so callers
        // fail fast before load or after unload.
        Validate.isTrue(this.api != null, "ExcellentEconomy not found or initialized.");
        return this.api;
    }

    public Set<String> getCurrencyIds() {
        // A new set is built on each call, so repeated ids collapse to one and callers may change
        // it without touching the API's collection.
        Set<String> ids = new HashSet<>();
        for (ExcellentCurrency currency : getApi().getCurrencies()) {
            ids.add(currency.getId());
        }
        return ids;
    }

    public boolean hasCurrency(String currencyId) {
        return getApi().hasCurrency(currencyId);
    }

    public ExcellentCurrency getCurrency(String currencyId) {
        return getApi().getCurrency(currencyId);
    }

    public double getBalance(Player player, String currencyId) {
        return getApi().getBalance(player, currencyId);
    }

    public boolean has(Player player, String currencyId, double amount) {
        // The comparison is >=, so an exact match passes: balance 10.0 against amount 10.0 gives
        // true.
        return getBalance(player, currencyId) >= amount;
    }

    public boolean deposit(Player player, String currencyId, double amount) {
        return getApi().deposit(player, currencyId, amount);
    }

    public boolean withdraw(Player player, String currencyId, double amount) {
        return getApi().withdraw(player, currencyId, amount);
    }

    public boolean setBalance(Player player, String currencyId, double amount) {
        return getApi().setBalance(player, currencyId, amount);
    }

    public String format(String currencyId, double amount) {
        ExcellentCurrency currency = getCurrency(currencyId);
        // When no currency comes back, the raw number is printed instead; for example, 2.5 becomes
        // "2.5".
        return currency != null ? currency.format(amount) : String.valueOf(amount);
    }

    public boolean isDecimal(String currencyId) {
        ExcellentCurrency currency = getCurrency(currencyId);
        // With no currency found this answers true, so amounts count as decimal by default.
        return currency == null || currency.isDecimal();
    }
}
