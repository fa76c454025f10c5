// Stand-in for the ExcellentEconomy API: one currency of currencies.yml.
package su.nightexpress.excellenteconomy.api.currency;

import standin.plugins.CurrencyBook;

public class ExcellentCurrency {

    private final CurrencyBook book;
    private final String id;

    public ExcellentCurrency(CurrencyBook book, String id) {
        this.book = book;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isDecimal() {
        return book.isDecimal(id);
    }

    public String format(double amount) {
        return book.format(id, amount);
    }
}
