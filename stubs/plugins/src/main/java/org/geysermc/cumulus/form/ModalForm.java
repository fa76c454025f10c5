// Stand-in for the Cumulus forms API: a dialog with two buttons.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.ModalFormResponse;

import standin.plugins.forms.ConsoleForms;

public interface ModalForm extends Form {

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends FormBuilder<Builder, ModalForm, ModalFormResponse> {

        private String content = "";
        private String button1 = "";
        private String button2 = "";

        public Builder content(String content) {
            this.content = content == null ? "" : content;
            return this;
        }

        public Builder button1(String text) {
            this.button1 = text;
            return this;
        }

        public Builder button2(String text) {
            this.button2 = text;
            return this;
        }

        @Override
        public ModalForm build() {
            // Unlike Cumulus, where build only creates the form data, this stub passes the fields
            // to ConsoleForms, through which the console answers in place of a Bedrock client.
            return ConsoleForms.modal(title, content, button1, button2, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
