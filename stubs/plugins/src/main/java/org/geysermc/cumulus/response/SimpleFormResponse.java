// Stand-in for the Cumulus forms API: the answer to a button list.
package org.geysermc.cumulus.response;

public final class SimpleFormResponse {

    private final int clickedButtonId;

    public SimpleFormResponse(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    /** Zero-based, in the order the buttons were added. */
    public int clickedButtonId() {
        return clickedButtonId;
    }
}
