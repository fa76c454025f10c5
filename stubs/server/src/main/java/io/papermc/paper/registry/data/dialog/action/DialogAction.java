// Stand-in for the Paper API: what a dialog button does; here, a callback.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {
    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CustomClickAction(callback, options);
    }

    /** Runs the callback on click, as often as the options allow. */
    final class CustomClickAction implements DialogAction {
        private final DialogActionCallback callback;
        private final ClickCallback.Options options;

        CustomClickAction(DialogActionCallback callback, ClickCallback.Options options) {
            this.callback = callback;
            this.options = options;
        }

        public DialogActionCallback callback() {
            return callback;
        }

        public ClickCallback.Options options() {
            return options;
        }
    }
}
