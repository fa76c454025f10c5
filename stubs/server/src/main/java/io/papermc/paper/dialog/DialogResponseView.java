// Stand-in for the Paper API: the values a player entered in a dialog, by input key.
package io.papermc.paper.dialog;

public interface DialogResponseView {
    String getText(String key);

    Boolean getBoolean(String key);

    Float getFloat(String key);
}
