// Stand-in for the Paper API: title, body and inputs of a dialog.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import net.kyori.adventure.text.Component;

import java.util.ArrayList;
import java.util.List;

public interface DialogBase {
    Component title();

    List<DialogBody> body();

    List<DialogInput> inputs();

    static Builder builder(Component title) {
        return new Builder(title);
    }

    final class Builder {
        private final Component title;
        private final List<DialogBody> body = new ArrayList<>();
        private final List<DialogInput> inputs = new ArrayList<>();

        Builder(Component title) {
            this.title = title;
        }

        public Builder body(List<? extends DialogBody> body) {
            this.body.clear();
            this.body.addAll(body);
            return this;
        }

        public Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs.clear();
            this.inputs.addAll(inputs);
            return this;
        }

        public DialogBase build() {
            List<DialogBody> b = List.copyOf(body);
            List<DialogInput> i = List.copyOf(inputs);
            return new DialogBase() {
                @Override
                public Component title() {
                    return title;
                }

                @Override
                public List<DialogBody> body() {
                    return b;
                }

                @Override
                public List<DialogInput> inputs() {
                    return i;
                }
            };
        }
    }
}
