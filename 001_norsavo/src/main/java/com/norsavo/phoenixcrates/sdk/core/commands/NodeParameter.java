package com.norsavo.phoenixcrates.sdk.core.commands;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.parameters.Parameter;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

import lombok.Getter;
import lombok.ToString;

/**
 * Represents a parameter used by a command node in a command framework.
 * <p>
 * A {@code NodeParameter} defines the properties and behavior of a parameter for a command,
 * such as its name, type, syntax, tab completion suggestions, and validation logic.
 * Parameters can be required or optional, and they can have default values.
 * </p>
 *
 * <p>
 * This class also includes a builder pattern for constructing {@code NodeParameter} instances.
 * </p>
 *
 * @param <T> the type of the parameter
 */
@ToString
@Getter
public class NodeParameter<T> implements Parameter {

    private final String name; // The name of the parameter
    private final Class<T> type; // The class type of the parameter
    @Deprecated
    private boolean optional; // Whether the parameter is optional
    private T defaultValue; // The default value of the parameter, if any

    private TabCompletion<NodeInvocationContext> tabCompletion; // Tab completion suggestions for this parameter
    private ParameterValidation<ParameterInvocationContext, T> validation; // Validation logic for this parameter

    /**
     * Creates a new builder for constructing a {@code NodeParameter}.
     *
     * @param name the name of the parameter
     * @param type the class type of the parameter
     * @param <T>  the type of the parameter
     * @return a new {@code NodeParameterBuilder}
     */
    public static <T> NodeParameterBuilder<T> builder(String name, Class<T> type) {
        return new NodeParameterBuilder<>(name, type);
    }

    /**
     * Constructs a new {@code NodeParameter} with the specified name and type.
     *
     * @param name the name of the parameter
     * @param type the class type of the parameter
     */
    public NodeParameter(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the usage syntax for this parameter based on the given context.
     *
     * @param invocation the {@link InvocationContext} containing invocation details
     * @return a string representing the parameter's usage syntax
     */
    public String getSyntax(InvocationContext invocation) {
        // "&" codes set the colour of each part. An optional "amount" renders as "&3[amount]", and
        // a required "player" renders as "&9<player>".
        if (optional) {
            // If the parameter is optional, display it in square brackets
            return "&3[" + getDisplayName(invocation) + "]";
        } else {
            // If the parameter is required, display it in angle brackets
            return "&9<" + getDisplayName(invocation) + ">";
        }
    }

    /**
     * Gets the display name of the parameter, translated if possible.
     *
     * @param invocation the {@link InvocationContext} for translation
     * @return the translated display name of the parameter
     */
    private String getDisplayName(InvocationContext invocation) {
        // The lookup key is "command.parameter." plus the lowercased name, so "Player" is looked
        // up as "command.parameter.player". Only the first translated line is used, and a missing
        // translation (null) falls back to the raw name.
        String[] translated = invocation.getPlugin().getTranslationsProvider().translateOrNull(Translatable.key("command.parameter." + name.toLowerCase()));
        return translated != null ? translated[0] : name;
    }

    /**
     * Builder class for constructing new {@link NodeParameter} instances.
     *
     * @param <T> the type of the parameter
     */
    public static class NodeParameterBuilder<T> {

        private final String name; // The name of the parameter
        private Class<T> type; // The class type of the parameter
        /**
         * Defaults to false, so a parameter is required unless optional() or optional(true) is
         * called.
         */
        private boolean optional; // Whether the parameter is optional
        private T defaultValue; // The default value of the parameter
        private TabCompletion<NodeInvocationContext> tabCompletion; // Tab completion suggestions for this parameter
        private ParameterValidation<ParameterInvocationContext, T> validation; // Validation logic for this parameter

        /**
         * Constructs a new {@code NodeParameterBuilder} with the specified name and type.
         *
         * @param name the name of the parameter
         * @param type the class type of the parameter
         */
        public NodeParameterBuilder(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Marks the parameter as optional.
         *
         * @return the builder instance
         */
        public NodeParameterBuilder<T> optional() {
            // Equivalent to optional(true).
            this.optional = true;
            return this;
        }

        /**
         * Sets whether the parameter is optional.
         *
         * @param optional {@code true} if the parameter is optional, {@code false} otherwise
         * @return the builder instance
         */
        public NodeParameterBuilder<T> optional(boolean optional) {
            this.optional = optional;
            return this;
        }

        /**
         * Sets the default value for the parameter.
         *
         * @param defaultValue the default value
         * @return the builder instance
         */
        public NodeParameterBuilder<T> defaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /**
         * Sets the tab completion suggestions for this parameter.
         *
         * @param tabCompletion the tab completion handler
         * @return the builder instance
         */
        public NodeParameterBuilder<T> onTabComplete(TabCompletion<NodeInvocationContext> tabCompletion) {
            this.tabCompletion = tabCompletion;
            return this;
        }

        /**
         * Sets the validation logic for this parameter.
         *
         * @param validation the validation handler
         * @return the builder instance
         */
        public NodeParameterBuilder<T> onValidate(ParameterValidation<ParameterInvocationContext, T> validation) {
            this.validation = validation;
            return this;
        }

        /**
         * Builds and returns a new {@link NodeParameter} instance.
         *
         * @return a new {@code NodeParameter}
         */
        public NodeParameter<T> build() {
            // The fields are assigned directly because NodeParameter has no setters for them. Each
            // call creates a new instance, and the handlers and default value are shared by
            // reference with the builder.
            NodeParameter<T> nodeParameter = new NodeParameter<>(name, type);
            nodeParameter.optional = optional;
            nodeParameter.defaultValue = defaultValue;
            nodeParameter.tabCompletion = tabCompletion;
            nodeParameter.validation = validation;
            return nodeParameter;
        }
    }
}
