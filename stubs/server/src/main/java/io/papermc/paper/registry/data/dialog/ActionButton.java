// Stand-in for the Paper API: a dialog button with its label and action.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public interface ActionButton {
    Component label();

    DialogAction action();

    static Builder builder(Component label) {
        return new Builder(label);
    }

    final class Builder {
        private final Component label;
        private DialogAction action;

        Builder(Component label) {
            this.label = label;
        }

        public Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        public ActionButton build() {
            DialogAction a = action;
            return new ActionButton() {
                @Override
                public Component label() {
                    return label;
                }

                @Override
                public DialogAction action() {
                    return a;
                }
            };
        }
    }
}
