package com.norsavo.phoenixcrates.sdk.core.commands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.Node;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.parameters.Parameter;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.internal.Filters;
import com.norsavo.phoenixcrates.sdk.utilities.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a node within a command structure in a command framework.
 * <p>
 * The {@code CommandNode} class is a base class that defines the core command structure, including
 * the node's name, description, required permissions, parameters, and executable actions. It provides
 * methods for executing the command, handling parameter tab completion, checking permissions, and
 * generating usage information.
 * </p>
 *
 * <p>
 * This class is abstract and must be subclassed to create specific command nodes. Each node can define
 * its behavior when executed by providing an {@link Executable}.
 * </p>
 */
@Getter
@Setter
public abstract class CommandNode implements Node<NodeInvocationContext> {

    private final String name; // Name of this command node.
    private @Nullable
    String description; // Description of this command node, if any. Shown in the usage syntax.
    private @Nullable
    String permission; // Permission required to execute this command node.
    /**
     * Order matters. Usage syntax lists parameters in this order, and tabComplete picks a
     * parameter by argument position.
     */
    private List<NodeParameter> parameters = new ArrayList<>(); // Parameters for this command node.
    private @Nullable
    Executable<NodeInvocationContext> execution; // Executable logic for this command node, if present.

    /**
     * Creates a new builder for constructing a {@code CommandNode}.
     *
     * @param name the name of the command node
     * @return a new {@code CommandNodeBuilder}
     */
    public static CommandNodeBuilder builder(String name) {
        // The builder installs its onExecute handler as the node's execution.
        return new CommandNodeBuilder(name);
    }

    /**
     * Constructs a new {@code CommandNode} with the specified name.
     *
     * @param name the name of the command node
     */
    public CommandNode(String name) {
        this.name = name;
    }

    /**
     * Counts the number of required parameters (non-optional) for this command node.
     *
     * @return the number of required parameters
     */
    public int countRequiredParameters() {
        // Counts parameters whose isOptional() is false. An empty parameter list gives 0.
        int count = 0;
        for (Parameter parameter : this.parameters) {
            if (!parameter.isOptional()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks if the specified issuer has permission to execute this command node.
     *
     * @param issuer the {@link Actor} representing the command issuer
     * @return {@code true} if the issuer has permission, otherwise {@code false}
     */
    public boolean hasPermission(Actor issuer) {
        // If Objects.isEmpty reports the permission as empty, every issuer is allowed. Otherwise
        // the issuer must hold that exact permission.
        return Objects.isEmpty(permission) || issuer.hasPermission(permission);
    }

    /**
     * Gets the usage syntax for this command node based on the given context.
     *
     * @param context the {@link InvocationContext} containing invocation details
     * @return a {@link Translation} representing the command's usage syntax
     */
    public Translation getUsageSyntax(InvocationContext context) {
        // Parameter syntaxes are joined with single spaces in declaration order, and no parameters
        // gives an empty string. For example, a required "player" and an optional "amount" give
        // "&9<player> &3[amount]". The command part is "/" + label + " " + name, so label "crates"
        // and name "give" give "/crates give".
        String parameters = this.parameters.stream()
                .map(t -> t.getSyntax(context)) // Map to each parameter's syntax
                .collect(Collectors.joining(" ")); // Join parameter syntaxes with spaces

        // Return the usage syntax with the command name, parameters, and description
        return CommandTranslationKeys.SYNTAX.withArguments(
                "%command%", "/" + context.getLabel() + " " + this.name,
                "%arguments%", parameters,
                "%description%", Optional.ofNullable(this.description).orElse("No description specified")
        );
    }

    /**
     * Executes the command node with the given invocation context.
     *
     * @param context the {@link NodeInvocationContext} containing the context for this command's execution
     */
    @Override
    public void execute(NodeInvocationContext context) {
        // A node without an execution accepts the command and does nothing.
        if (execution != null) {
            // Runs the executable logic if present
            execution.execute(context);
        }
    }

    /**
     * Provides a list of tab completion suggestions for the command node.
     * <p>
     * This method allows commands to suggest values for parameters based on the arguments provided
     * in the given {@link NodeInvocationContext}.
     * </p>
     *
     * @param context the {@link NodeInvocationContext} containing information about the invocation
     * @return a list of tab completion suggestions
     */
    @Override
    public List<String> tabComplete(NodeInvocationContext context) {
        // The last argument is the one being typed, and its position selects the parameter. For
        // example, args ["Steve", ""] use parameter index 1. There must be at least one argument
        // and no more arguments than parameters, otherwise get throws IndexOutOfBoundsException.
        List<String> args = context.getArguments();
        NodeParameter parameter = getParameters().get(args.size() - 1);
        TabCompletion<NodeInvocationContext> completion = parameter.getTabCompletion();
        // A parameter without a completion handler gets an empty list rather than null.
        if (completion == null) {
            return new ArrayList<>();
        }

        List<String> result = completion.tabComplete(context); // Get suggestions for the current parameter
        String lastArg = args.get(args.size() - 1); // Get the last argument
        // Suggestions are narrowed against the partially typed last argument.
        return Filters.filter(result, lastArg); // Filter suggestions based on the last argument
    }

    /**
     * Builder class for constructing new {@link CommandNode} instances.
     * <p>
     * The {@code CommandNodeBuilder} provides methods to customize various attributes such as
     * the node's description, permissions, parameters, and execution logic.
     * </p>
     */
    public static class CommandNodeBuilder {
        private Executable<NodeInvocationContext> execution; // Set through execution(); not used by build()
        private String name; // Name of the command node
        private String description; // Description of the command node
        private String permission; // Permission for executing the command node
        private List<NodeParameter> parameters = new ArrayList<>(); // Parameters for the command node
        /**
         * This handler, not the execution field, is what build() installs on the node.
         */
        private Executable<NodeInvocationContext> onExecute; // Executable logic for the command node

        public CommandNodeBuilder(String name) {
            this.name = name;
        }

        /**
         * Sets the description of the command node.
         *
         * @param description the description
         * @return the builder instance
         */
        public CommandNodeBuilder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Sets the permission required to execute the command node.
         *
         * @param permission the permission
         * @return the builder instance
         */
        public CommandNodeBuilder permission(String permission) {
            this.permission = permission;
            return this;
        }

        /**
         * Adds a required parameter to the command node.
         *
         * @param name the name of the parameter
         * @param type the class type of the parameter
         * @return the builder instance
         */
        public CommandNodeBuilder parameter(String name, Class<?> type) {
            this.parameters.add(NodeParameter.builder(name, type).build());
            return this;
        }

        /**
         * Adds a parameter to the command node, optional or not.
         *
         * @param name     the name of the parameter
         * @param type     the class type of the parameter
         * @param optional if the parameter is optional
         * @return the builder instance
         */
        public CommandNodeBuilder parameter(String name, Class<?> type, boolean optional) {
            this.parameters.add(NodeParameter.builder(name, type).optional(optional).build());
            return this;
        }

        /**
         * Adds a parameter with a default value to the command node.
         *
         * @param name         the name of the parameter
         * @param type         the class type of the parameter
         * @param optional     if the parameter is optional
         * @param defaultValue the default value for the parameter
         * @param <T>          the type of the parameter
         * @return the builder instance
         */
        public <T> CommandNodeBuilder parameter(String name, Class<T> type, boolean optional, T defaultValue) {
            this.parameters.add(NodeParameter.builder(name, type).optional(optional).defaultValue(defaultValue).build());
            return this;
        }

        /**
         * Adds a parameter with tab completion to the command node.
         *
         * @param name          the name of the parameter
         * @param type          the class type of the parameter
         * @param tabCompletion the tab completion handler for the parameter
         * @return the builder instance
         */
        public CommandNodeBuilder parameter(String name, Class<?> type, TabCompletion<NodeInvocationContext> tabCompletion) {
            this.parameters.add(NodeParameter.builder(name, type).onTabComplete(tabCompletion).build());
            return this;
        }

        /**
         * Adds a parameter with both tab completion and validation to the command node.
         *
         * @param name           the name of the parameter
         * @param type           the class type of the parameter
         * @param tabCompletion  the tab completion handler for the parameter
         * @param validation     the validation handler for the parameter
         * @param <T>            the type of the parameter
         * @return the builder instance
         */
        public <T> CommandNodeBuilder parameter(String name, Class<T> type, TabCompletion<NodeInvocationContext> tabCompletion, ParameterValidation<ParameterInvocationContext, T> validation) {
            this.parameters.add(NodeParameter.builder(name, type).onTabComplete(tabCompletion).onValidate(validation).build());
            return this;
        }

        /**
         * Sets the list of parameters for the command node.
         *
         * @param parameters the list of parameters
         * @return the builder instance
         */
        public CommandNodeBuilder parameters(List<NodeParameter> parameters) {
            // The list is stored as given, not copied. Later parameter(...) calls add to the
            // caller's list, and build() hands that same list to the node.
            this.parameters = parameters;
            return this;
        }

        /**
         * Adds the given {@link NodeParameter} instances to the command node.
         *
         * @param parameters the parameters to add
         * @return the builder instance
         */
        public CommandNodeBuilder parameters(NodeParameter... parameters) {
            // This recreates the list if null was passed to parameters(List).
            if (this.parameters == null) {
                this.parameters = new ArrayList<>();
            }

            this.parameters.addAll(Arrays.asList(parameters));
            return this;
        }

        /**
         * Adds parameters built from the given {@link NodeParameter.NodeParameterBuilder} instances.
         *
         * @param parameterBuilders the parameter builders
         * @return the builder instance
         */
        public CommandNodeBuilder parameters(NodeParameter.NodeParameterBuilder... parameterBuilders) {
            // Same null guard as the varargs NodeParameter overload.
            if (this.parameters == null) {
                this.parameters = new ArrayList<>();
            }

            // Each builder is built here, so later changes to those builders do not affect the
            // added parameters.
            this.parameters.addAll(Arrays.stream(parameterBuilders)
                    .map(NodeParameter.NodeParameterBuilder::build)
                    .collect(Collectors.toList()));
            return this;
        }

        /**
         * Sets the executable logic for the command node.
         *
         * @param onExecute the executable logic
         * @return the builder instance
         */
        public CommandNodeBuilder onExecute(Executable<NodeInvocationContext> onExecute) {
            this.onExecute = onExecute;
            return this;
        }

        /**
         * Builds and returns a new {@link CommandNode} instance.
         *
         * @return a new {@code CommandNode}
         */
        public CommandNode build() {
            // CommandNode is abstract, so an anonymous subclass is created and the instance
            // initializer copies the builder's state into it. The parameters list is shared by
            // reference, so nodes built twice from one builder share it, and later builder
            // additions appear in them.
            return new CommandNode(name) {
                {
                    setDescription(CommandNodeBuilder.this.description);
                    setPermission(CommandNodeBuilder.this.permission);
                    setParameters(CommandNodeBuilder.this.parameters);
                    // Only onExecute is installed; anything set through execution() is not.
                    setExecution(CommandNodeBuilder.this.onExecute);
                }
            };
        }

        /**
         * Sets the name of the command node.
         *
         * @param name the name
         * @return the builder instance
         */
        public CommandNodeBuilder name(String name) {
            // The name can be changed after construction, and build() uses whatever is set at that
            // moment.
            this.name = name;
            return this;
        }

        /**
         * Sets the execution field of the builder.
         *
         * @param execution the execution logic
         * @return the builder instance
         */
        public CommandNodeBuilder execution(@Nullable Executable<NodeInvocationContext> execution) {
            this.execution = execution;
            return this;
        }

        @Override
        public String toString() {
            return "CommandNode.CommandNodeBuilder(name=" + name + ", description=" + description + ", permission="
                    + permission + ", parameters=" + parameters + ", execution=" + execution + ")";
        }
    }
}
