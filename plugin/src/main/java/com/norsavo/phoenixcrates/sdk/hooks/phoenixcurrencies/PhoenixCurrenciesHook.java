/*
 * Passes balance checks, withdrawals, deposits and formatting to the currencies service by player
 * UUID and currency id. Every call goes through getService. getService throws
 * IllegalArgumentException before load() has stored a service and again after unload(), so callers
 * need the hook loaded.
 */
package com.norsavo.phoenixcrates.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;
import com.norsavo.phoenixcurrencies.api.CurrenciesService;
import com.norsavo.phoenixcurrencies.api.PhoenixCurrenciesAPI;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

/**
 * Currency access through the currencies plugin's service, which load() fetches (failing while the
 * plugin has not published it, so the hook stays disabled) and unload() clears.
 */
public class PhoenixCurrenciesHook extends ServerHook {

    private CurrenciesService service;

    protected PhoenixCurrenciesHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        this.service = PhoenixCurrenciesAPI.get()
                .orElseThrow(() -> new IllegalStateException("PhoenixCurrencies has not published its service."));
    }

    @Override
    public void unload() {
        this.service = null;
    }

    @Override
    public void reload() {
        // Clearing first means a load() that throws leaves the field null instead of holding the
        // old service.
        unload();
        load();
    }

    private CurrenciesService getService() {
        Validate.isTrue(this.service != null, "PhoenixCurrencies not found or initialized.");
        return this.service;
    }

    public boolean isDecimal(String currencyId) {
        // An unknown id counts as decimal, so exists is checked first and isDecimal is only asked
        // for known ids.
        return !getService().exists(currencyId) || getService().isDecimal(currencyId);
    }

    public boolean has(Player player, String currencyId, double amount) {
        // Inclusive: a balance of 10.0 with an amount of 10.0 gives true.
        return getService().getBalance(player.getUniqueId(), currencyId) >= amount;
    }

    public boolean withdraw(Player player, String currencyId, double amount) {
        return getService().withdraw(player.getUniqueId(), currencyId, amount);
    }

    public boolean deposit(Player player, String currencyId, double amount) {
        return getService().deposit(player.getUniqueId(), currencyId, amount);
    }

    public String format(String currencyId, double amount) {
        // For an unknown id the plain number is shown, e.g. 2.5 gives "2.5".
        return getService().exists(currencyId) ? getService().format(currencyId, amount) : String.valueOf(amount);
    }
}
