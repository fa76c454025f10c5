// Stand-in for the currencies sibling plug-in (name "PhoenixCurrencies"): currencies from currencies.yml, balances in
// balances.yml, the service published through PhoenixCurrenciesAPI, and the console command
// `currency <player> <currency> [set|give|take <amount>]`. The project names no API of this plug-in; this small one,
// shaped like the holograms sibling's (a static get() answering an Optional service), is what the hook calls.
package com.norsavo.phoenixcurrencies;

import com.norsavo.phoenixcurrencies.api.CurrenciesService;
import com.norsavo.phoenixcurrencies.api.PhoenixCurrenciesAPI;

import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.CurrencyBook;
import standin.plugins.Ledger;

public class PhoenixCurrenciesPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Ledger ledger = new Ledger(this);
        ledger.registerCommand(this, "currency", null);
        CurrencyBook book = new CurrencyBook(this);
        PhoenixCurrenciesAPI.register(new CurrenciesService() {
            @Override
            public boolean exists(String currency) {
                return book.has(currency);
            }

            @Override
            public boolean isDecimal(String currency) {
                return book.has(currency) && book.isDecimal(currency);
            }

            @Override
            public double getBalance(UUID player, String currency) {
                return book.has(currency) ? ledger.get(currency, player) : 0D;
            }

            @Override
            public boolean deposit(UUID player, String currency, double amount) {
                if (!book.has(currency) || amount < 0) return false;
                ledger.give(currency, player, amount);
                return true;
            }

            @Override
            public boolean withdraw(UUID player, String currency, double amount) {
                return book.has(currency) && ledger.take(currency, player, amount);
            }

            @Override
            public String format(String currency, double amount) {
                return book.has(currency) ? book.format(currency, amount) : String.valueOf(amount);
            }
        });
    }

    @Override
    public void onDisable() {
        PhoenixCurrenciesAPI.register(null);
    }
}
