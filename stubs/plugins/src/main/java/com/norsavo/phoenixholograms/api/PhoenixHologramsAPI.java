// Stand-in for the holograms sibling plug-in's API: where its service is published while the plug-in runs.
package com.norsavo.phoenixholograms.api;

import java.util.Optional;

public final class PhoenixHologramsAPI {

    private static volatile HologramsService service;

    private PhoenixHologramsAPI() {
    }

    public static Optional<HologramsService> get() {
        return Optional.ofNullable(service);
    }

    /** Called by the plug-in on enable (its service) and disable (null). */
    public static void register(HologramsService service) {
        PhoenixHologramsAPI.service = service;
    }
}
