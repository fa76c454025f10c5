// Stand-in for the Cumulus forms API: the answers to a form of fields, read in field order (labels carry none).
package org.geysermc.cumulus.response;

import java.util.List;

public final class CustomFormResponse {

    private final List<String> inputs;
    private int next;

    public CustomFormResponse(List<String> inputs) {
        this.inputs = inputs;
    }

    /** The next input's text, or null once every input has been read. */
    public String asInput() {
        return next < inputs.size() ? inputs.get(next++) : null;
    }
}
