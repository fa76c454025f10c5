// Stand-in for the Cumulus forms API: what every form builder offers (title, result handlers, build).
package org.geysermc.cumulus.form.util;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;

public abstract class FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R> {

    protected String title = "";
    protected Consumer<R> validResultHandler = response -> { };
    protected Runnable closedOrInvalidResultHandler = () -> { };

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B title(String title) {
        this.title = title == null ? "" : title;
        return self();
    }

    public B validResultHandler(Consumer<R> handler) {
        this.validResultHandler = handler;
        return self();
    }

    public B closedOrInvalidResultHandler(Runnable handler) {
        this.closedOrInvalidResultHandler = handler;
        return self();
    }

    public abstract F build();
}
