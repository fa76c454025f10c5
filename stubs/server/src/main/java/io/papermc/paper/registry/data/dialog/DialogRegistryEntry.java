// Stand-in for the Paper API: the data of a dialog (base and type) and its builder.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
    DialogBase base();

    DialogType type();

    /** Collects base and type for Dialog.create. */
    class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }

        public DialogBase base() {
            return base;
        }

        public DialogType type() {
            return type;
        }
    }
}
