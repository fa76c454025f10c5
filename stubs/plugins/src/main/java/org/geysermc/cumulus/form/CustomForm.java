// Stand-in for the Cumulus forms API: a form of labels and text fields.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

import standin.plugins.forms.ConsoleForms;

public interface CustomForm extends Form {

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {

        /** Labels as text; inputs as {text, placeholder, default}. */
        private final List<String[]> components = new ArrayList<>();

        public Builder label(String text) {
            components.add(new String[] {text});
            return this;
        }

        public Builder input(String text, String placeholder, String defaultText) {
            components.add(new String[] {text, placeholder, defaultText});
            return this;
        }

        @Override
        public CustomForm build() {
            return ConsoleForms.custom(title, components, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
