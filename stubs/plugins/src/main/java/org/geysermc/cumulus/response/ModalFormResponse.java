// Stand-in for the Cumulus forms API: the answer to a two-button dialog.
package org.geysermc.cumulus.response;

public final class ModalFormResponse {

    private final boolean clickedFirst;

    public ModalFormResponse(boolean clickedFirst) {
        this.clickedFirst = clickedFirst;
    }

    public boolean clickedFirst() {
        return clickedFirst;
    }
}
