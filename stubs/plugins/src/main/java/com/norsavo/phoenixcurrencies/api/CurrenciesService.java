// Stand-in for the currencies sibling plug-in's API: balances per player and currency.
package com.norsavo.phoenixcurrencies.api;

import java.util.UUID;

public interface CurrenciesService {

    boolean exists(String currency);

    boolean isDecimal(String currency);

    double getBalance(UUID player, String currency);

    boolean deposit(UUID player, String currency, double amount);

    /** False, and nothing taken, when the balance does not cover the amount. */
    boolean withdraw(UUID player, String currency, double amount);

    String format(String currency, double amount);
}
