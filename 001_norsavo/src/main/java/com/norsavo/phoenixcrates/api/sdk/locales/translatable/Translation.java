/*
 * Declares what any translatable text offers: an emptiness check, chained transformations and a
 * plain string form.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.translatable;

import java.util.function.Function;

public interface Translation {

    boolean isEmpty();

    Translation postProcessor(Function<String, String> parser);

    Translation arguments(Object... arguments);

    Translation colorless();

    Translation lowercase();

    String asString();
}
