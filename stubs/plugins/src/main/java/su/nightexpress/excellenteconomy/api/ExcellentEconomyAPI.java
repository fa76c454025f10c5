// Stand-in for the ExcellentEconomy API: balances per currency; every call on an unknown currency fails.
package su.nightexpress.excellenteconomy.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

import standin.plugins.CurrencyBook;
import standin.plugins.Ledger;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

public class ExcellentEconomyAPI {

    private final CurrencyBook book;
    private final Ledger ledger;

    public ExcellentEconomyAPI(CurrencyBook book, Ledger ledger) {
        this.book = book;
        this.ledger = ledger;
    }

    public Collection<ExcellentCurrency> getCurrencies() {
        List<ExcellentCurrency> currencies = new ArrayList<>();
        for (String id : book.ids()) currencies.add(new ExcellentCurrency(book, id));
        return currencies;
    }

    public boolean hasCurrency(String id) {
        return book.has(id);
    }

    public ExcellentCurrency getCurrency(String id) {
        return book.has(id) ? new ExcellentCurrency(book, id) : null;
    }

    public double getBalance(Player player, String currency) {
        return book.has(currency) ? ledger.get(currency, player.getUniqueId()) : 0D;
    }

    public boolean deposit(Player player, String currency, double amount) {
        if (!book.has(currency) || amount < 0) return false;
        ledger.give(currency, player.getUniqueId(), amount);
        return true;
    }

    public boolean withdraw(Player player, String currency, double amount) {
        return book.has(currency) && ledger.take(currency, player.getUniqueId(), amount);
    }

    public boolean setBalance(Player player, String currency, double amount) {
        if (!book.has(currency) || amount < 0) return false;
        ledger.set(currency, player.getUniqueId(), amount);
        return true;
    }
}
