// Stand-in for the currencies sibling plug-in's API: where its service is published while the plug-in runs.
package com.norsavo.phoenixcurrencies.api;

import java.util.Optional;

public final class PhoenixCurrenciesAPI {

    private static volatile CurrenciesService service;

    private PhoenixCurrenciesAPI() {
    }

    public static Optional<CurrenciesService> get() {
        return Optional.ofNullable(service);
    }

    /** Called by the plug-in on enable (its service) and disable (null). */
    public static void register(CurrenciesService service) {
        PhoenixCurrenciesAPI.service = service;
    }
}
