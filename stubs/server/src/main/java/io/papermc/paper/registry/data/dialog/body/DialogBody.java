// Stand-in for the Paper API: a piece of a dialog's body; here, a plain message.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
    static PlainMessage plainMessage(Component contents) {
        return new PlainMessage(contents);
    }

    /** A text paragraph. */
    final class PlainMessage implements DialogBody {
        private final Component contents;

        PlainMessage(Component contents) {
            this.contents = contents;
        }

        public Component contents() {
            return contents;
        }
    }
}
