/*
 * Models one named subcommand, with an optional description and permission, an ordered list of
 * parameters and an optional action, plus a builder that puts these together into a concrete node.
 * Parameters are positional: tabComplete pairs the argument being typed with the parameter at the
 * same index, and getUsageSyntax renders the parameters in list order. A permission check passes
 * on the exact node or on any dotted parent of it. The builder keeps settings in its own fields
 * and copies them into an anonymous subclass when build is called, because the class itself is
 * abstract.
 */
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

@Getter
@Setter
public abstract class CommandNode implements Node<NodeInvocationContext> {
    /**
     * Set only by the constructor; the builder's name(...) affects only the node produced by a
     * later build.
     */
    private final String name;
    private @Nullable String description;
    private @Nullable String permission;
    /**
     * List position is argument position, so the order here decides which argument each parameter
     * describes and completes.
     */
    private List<NodeParameter> parameters = new ArrayList<>();
    /**
     * When null, execute returns without doing anything.
     */
    private @Nullable Executable<NodeInvocationContext> execution;

    public static CommandNodeBuilder builder(String name) {
        return new CommandNodeBuilder(name);
    }

    public CommandNode(String name) {
        this.name = name;
    }

    /**
     * Counts the entries whose isOptional is false; for example, [target, amount(optional)] gives
     * 1.
     */
    public int countRequiredParameters() {
        int count = 0;

        for (Parameter parameter : parameters) {
            if (!parameter.isOptional()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Grants access when no permission is set, when the exact node is held, or when any parent
     * node is held. For example, "crates.admin.give" then checks "crates.admin" and then "crates".
     */
    public boolean hasPermission(Actor sender) {
        if (Objects.isEmpty(getPermission()))
            return true;

        if (sender.hasPermission(getPermission()))
            return true;

        String current = getPermission();

        // Walk up the dotted permission nodes, granting access if any parent node is held
        for (int checks = 0; checks < 32; checks++) {
            final int idx = current.lastIndexOf('.');
            // With no dot left, or only a leading dot, the walk stops, so an empty parent string
            // is never checked; the loop is also capped at 32 steps.
            if (idx <= 0) {
                break;
            }

            current = current.substring(0, idx);
            if (sender.hasPermission(current)) {
                return true;
            }
        }

        return false;
    }

    public Translation getUsageSyntax(InvocationContext context) {
        // Each parameter's syntax is joined with single spaces in list order, and an empty list
        // gives an empty string.
        String parameters = this.parameters.stream().map(t -> t.getSyntax(context)).collect(Collectors.joining(" "));

        // With label "crates" and name "give", the command placeholder becomes "/crates give".
        return CommandTranslationKeys.SYNTAX.withArguments(
            "%command%", "/" + context.getLabel() + " " + name,
            "%arguments%", parameters,
            "%description%", Optional.ofNullable(description).orElse("No description specified")
        );
    }

    @Override
    public void execute(NodeInvocationContext context) {
        if (execution != null) {
            execution.execute(context);
        }
    }

    @Override
    public List<String> tabComplete(NodeInvocationContext context) {
        List<String> args = context.getArguments();
        // With no arguments there is nothing being typed, so no suggestions are returned.
        if (args.isEmpty()) {
            return new ArrayList<>();
        }

        // The last argument is the one being typed; for args ["bob", "5"], index 1 selects the
        // second parameter.
        int index = args.size() - 1;

        // Typing beyond the declared parameters gives no suggestions instead of an out-of-range
        // lookup.
        if (index < 0 || index >= getParameters().size()) {
            return new ArrayList<>();
        }

        NodeParameter parameter = getParameters().get(index);
        TabCompletion<NodeInvocationContext> completion = parameter.getTabCompletion();
        if (completion == null) {
            return new ArrayList<>();
        }

        List<String> result = completion.tabComplete(context);

        // The completion results are passed to Filters.filter together with the partial text of
        // the last argument.
        String lastArg = args.get(index);
        return Filters.filter(result, lastArg);
    }

    public static class CommandNodeBuilder {
        private Executable<NodeInvocationContext> execution;
        private String name;
        private String description;
        private String permission;
        private List<NodeParameter> parameters = new ArrayList<>();
        /**
         * This is the value that build stores as the node's execution.
         */
        private Executable<NodeInvocationContext> onExecute;

        public CommandNodeBuilder(String name) {
            this.name = name;
        }

        public CommandNodeBuilder description(String description) {
            this.description = description;
            return this;
        }

        public CommandNodeBuilder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public CommandNodeBuilder parameter(String name, Class<?> type) {
            parameters.add(NodeParameter.builder(name, type).build());
            return this;
        }

        public CommandNodeBuilder parameter(String name, Class<?> type, boolean optional) {
            parameters.add(NodeParameter.builder(name, type).optional(optional).build());
            return this;
        }

        public <T> CommandNodeBuilder parameter(String name, Class<T> type, boolean optional, T defaultValue) {
            parameters.add(NodeParameter.builder(name, type).optional(optional).defaultValue(defaultValue).build());
            return this;
        }

        public CommandNodeBuilder parameter(String name, Class<?> type, TabCompletion<NodeInvocationContext> tabCompletion) {
            parameters.add(NodeParameter.builder(name, type).onTabComplete(tabCompletion).build());
            return this;
        }

        public <T> CommandNodeBuilder parameter(String name, Class<T> type, TabCompletion<NodeInvocationContext> tabCompletion, ParameterValidation<ParameterInvocationContext, T> validation) {
            parameters.add(NodeParameter.builder(name, type).onTabComplete(tabCompletion).onValidate(validation).build());
            return this;
        }

        /**
         * Replaces the whole list, and may set it to null, which the varargs overloads below guard
         * against.
         */
        public CommandNodeBuilder parameters(List<NodeParameter> parameters) {
            this.parameters = parameters;
            return this;
        }

        public CommandNodeBuilder parameters(NodeParameter... params) {
            if (parameters == null) {
                parameters = new ArrayList<>();
            }

            parameters.addAll(Arrays.asList(params));
            return this;
        }

        public CommandNodeBuilder parameters(NodeParameter.NodeParameterBuilder... params) {
            if (parameters == null) {
                parameters = new ArrayList<>();
            }

            // Each parameter builder is built at the moment this is called, so later changes to
            // those builders are not picked up.
            parameters.addAll(Arrays.stream(params).map(NodeParameter.NodeParameterBuilder::build).collect(Collectors.toList()));
            return this;
        }

        public CommandNodeBuilder onExecute(Executable<NodeInvocationContext> onExecute) {
            this.onExecute = onExecute;
            return this;
        }

        public CommandNode build() {
            // The instance initializer runs after the super constructor has set the name, then
            // copies the builder's current values, so later changes to the builder's description,
            // permission or action do not reach this node.
            return new CommandNode(this.name) {
                {
                    setDescription(CommandNodeBuilder.this.description);
                    setPermission(CommandNodeBuilder.this.permission);
                    setParameters(CommandNodeBuilder.this.parameters);
                    setExecution(CommandNodeBuilder.this.onExecute);
                }
            };
        }

        public CommandNodeBuilder name(String name) {
            this.name = name;
            return this;
        }

        public CommandNodeBuilder execution(@Nullable Executable<NodeInvocationContext> execution) {
            this.execution = execution;
            return this;
        }

        @Override
        public String toString() {
            return "CommandNode.CommandNodeBuilder(name=" + this.name + ", description=" + this.description + ", permission=" + this.permission + ", parameters=" + this.parameters + ", execution=" + this.execution + ")";
        }
    }
}
