// Stand-in for the Cumulus forms API: a list of buttons.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;

import standin.plugins.forms.ConsoleForms;

public interface SimpleForm extends Form {

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends FormBuilder<Builder, SimpleForm, SimpleFormResponse> {

        private String content = "";
        private final List<String> buttons = new ArrayList<>();

        public Builder content(String content) {
            this.content = content == null ? "" : content;
            return this;
        }

        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        public Builder button(String text, FormImage image) {
            // Unlike Cumulus, which keeps a button's image apart from its text, this stub appends
            // the image to the label as "text [TYPE data]".
            buttons.add(image == null ? text : text + " [" + image.type() + " " + image.data() + "]");
            return this;
        }

        @Override
        public SimpleForm build() {
            return ConsoleForms.simple(title, content, buttons, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
