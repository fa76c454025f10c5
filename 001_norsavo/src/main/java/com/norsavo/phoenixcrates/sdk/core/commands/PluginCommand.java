/*
 * Routes a command's arguments to named sub-nodes. The first argument picks a node from a
 * case-insensitive map, and the remaining arguments are parsed into typed parameter values before
 * the node runs or offers completions. execute and tabComplete share the same lookup, and both
 * build a NodeInvocationContext through prepareNodeInvocationContext. The two paths differ only in
 * whether parse errors and validation are enforced. Both pass enabled to Validate.isTrue, and
 * enabled starts false, so setEnabled(true) has to be called before the command is used.
 */
package com.norsavo.phoenixcrates.sdk.core.commands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.ArgumentStack;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.Command;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ObjectResolver;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.CommandInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.internal.Filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginCommand implements Command, Executable<CommandInvocationContext>, TabCompletion<CommandInvocationContext> {
    private boolean enabled;
    private final String name;
    private String description = "No description provided";
    private List<String> aliases;
    // Node name, Node
    private Map<String, CommandNode> registeredNodes = new HashMap<>();

    public PluginCommand(String name) {
        this(name, new ArrayList<>());
    }

    public PluginCommand(String name, String... aliases) {
        this(name, Arrays.asList(aliases));
    }

    /**
     * Copies the given aliases into a new ArrayList, so the varargs form, whose Arrays.asList view
     * is fixed-size, still yields a list that can grow.
     */
    public PluginCommand(String name, List<String> aliases) {
        this.name = name;
        this.aliases = new ArrayList<>(aliases);
    }

    @Override
    public List<CommandNode> getNodes() {
        // Returns a read-only snapshot, so nodes registered afterwards do not appear in it;
        // getRegisteredNodes exposes the live map instead.
        return Collections.unmodifiableList(new ArrayList<>(registeredNodes.values()));
    }

    public void registerNode(CommandNode.CommandNodeBuilder builder) {
        CommandNode node = builder.build();
        // Keys are lower-cased here and lookups lower-case the first argument, so a node
        // registered as "Give" is found by "give" or "GIVE"; a second node with the same name in
        // any case replaces the first.
        registeredNodes.put(node.getName().toLowerCase(), node);
    }

    public void registerNode(CommandNode node) {
        // Unlike the builder overload, this accepts a node with a null name and stores it under
        // the null key, which HashMap permits.
        registeredNodes.put(node.getName() == null ? null : node.getName().toLowerCase(), node);
    }

    @Override
    public void execute(CommandInvocationContext context) {
        Validate.isTrue(enabled, "Command is not enabled");
        List<String> args = context.getArgs();
        String label = context.getLabel();
        Actor issuer = context.getIssuer();
        // With no arguments the command answers with the usage syntax of every node, carried in
        // the thrown CommandContextException rather than returned.
        if (args.isEmpty()) {
            throw new CommandContextException(CommandTranslationKeys.INFO, "%commands%", getInfoNodes(context));
        } else {
            CommandNode node = registeredNodes.get(args.get(0).toLowerCase());
            if (node == null) throw new CommandContextException(CommandTranslationKeys.UNKNOWN_COMMAND, "%command%", "/" + context.getLabel());
            if (!node.hasPermission(issuer)) throw new CommandContextException(CommandTranslationKeys.PERMISSION_DENIED);
            // Counts the arguments after the node name against the required parameters; for args
            // [give, Steve] and a node needing two, 1 < 2, so the usage syntax is thrown instead
            // of parsing.
            if (args.size() - 1 < node.countRequiredParameters()) {
                throw new CommandContextException(CommandTranslationKeys.USAGE, "%syntax%", node.getUsageSyntax(context));
            }

            // false enforces parse errors and validation, so bad input surfaces as an exception
            // before node.execute runs.
            NodeInvocationContext nodeContext = prepareNodeInvocationContext(context, node, false);
            node.execute(nodeContext);
        }
    }

    /**
     * Order follows HashMap iteration, so the listed usages come in no guaranteed order.
     */
    private List<Translation> getInfoNodes(InvocationContext context) {
        List<Translation> info = new ArrayList<>();
        for (CommandNode node : registeredNodes.values()) {
            info.add(node.getUsageSyntax(context));
        }

        return info;
    }

    @Override
    public List<String> tabComplete(CommandInvocationContext context) {
        Validate.isTrue(enabled, "Command is not enabled");
        List<String> args = context.getArgs();
        // A single argument is the node name still being typed, so only names the issuer has
        // permission for are offered, filtered by what has been typed so far.
        if (args.size() == 1) {
            List<String> tabs = new ArrayList<>();
            for (CommandNode node : registeredNodes.values()) {
                if (!node.hasPermission(context.getIssuer())) continue;
                tabs.add(node.getName());
            }
            return Filters.filter(tabs, args.get(0));
        } else {
            CommandNode node = registeredNodes.get(args.get(0).toLowerCase());
            if (node == null) return new ArrayList<>();
            // Stops completing once more arguments follow the node name than the node has
            // parameters; with two parameters, [give, a, b, c] gives 3 > 2 and an empty list.
            if (args.size() - 1 > node.getParameters().size()) return new ArrayList<>();

            // true tolerates parse failures on partly typed input and skips validation, so a
            // half-typed value does not abort completion.
            NodeInvocationContext nodeContext = prepareNodeInvocationContext(context, node, true);
            return node.tabComplete(nodeContext);
        }
    }

    /**
     * Resolves each node parameter, in declared order, from the arguments after the node name. It
     * fills two maps keyed by the lower-cased parameter name: the raw text each parameter consumed
     * and its resolved value. The same two map instances go into the ParameterInvocationContext
     * handed to resolvers and validators and into the returned context, so a resolver or validator
     * can read parameters resolved before it.
     */
    private <T> NodeInvocationContext prepareNodeInvocationContext(CommandInvocationContext commandContext, CommandNode node, boolean skipValidation) throws ParameterParsingException {
        PluginCommandManager manager = commandContext.getManager();
        // Drops the node name, so index 0 holds the first parameter's token.
        List<String> arguments = new ArrayList<>(commandContext.getArgs().subList(1, commandContext.getArgs().size()));
        Map<String, String> parametersInput = new HashMap<>();
        Map<String, Object> computedParameters = new HashMap<>();
        // Gets its own copy of the remaining arguments, separate from the list the ArgumentStack
        // reads.
        ParameterInvocationContext parameterContext = new ParameterInvocationContext(
                manager,
                this,
                commandContext.getLabel(),
                commandContext.getIssuer(),
                node,
                new ArrayList<>(arguments),
                parametersInput,
                computedParameters
        );
        ArgumentStack argumentStack = new ArgumentStack(arguments);
        int index = 0;

        for (NodeParameter<T> parameter : node.getParameters()) {
            // A parameter type with no registered resolver aborts with IllegalStateException in
            // both execute and completion modes.
            ObjectResolver<ParameterInvocationContext, T> resolver = manager.getResolvers().getClassResolver(parameter.getType());
            T mappedResult = null;
            if (resolver != null) {
                // Parameter parsing
                if (argumentStack.hasNext()) {
                    // Parses only while tokens remain; in completion mode a
                    // ParameterParsingException or NullPointerException leaves the value null
                    // instead of propagating.
                    try {
                        mappedResult = resolver.resolve(parameterContext, argumentStack);
                    } catch (ParameterParsingException | NullPointerException ex) {
                        if (!skipValidation) throw ex;
                    }
                }

                // Should use the default value
                if (mappedResult == null && parameter.getDefaultValue() != null) {
                    // A null result, whether from no remaining tokens, a swallowed failure or the
                    // resolver itself, falls back to the default when one is set.
                    mappedResult = parameter.getDefaultValue();
                }

                // Joins the tokens this resolver popped, e.g. Steve and Smith become "Steve
                // Smith"; clearing the audit afterwards keeps them out of the next parameter's
                // input.
                String parameterInput = String.join(" ", argumentStack.getPopAudit());
                argumentStack.clearPopAudit();
                parametersInput.put(parameter.getName().toLowerCase(), parameterInput);
                computedParameters.put(parameter.getName().toLowerCase(), mappedResult);

                // Parameter validation
                if (!skipValidation && parameter.getValidation() != null) {
                    // Validation sees the final value, which can still be null when there was no
                    // input and no default.
                    parameter.getValidation().validate(parameterContext, mappedResult);
                }
            } else {
                throw new IllegalStateException("Resolver not found for class " + parameter.getType().getSimpleName() + ". Did you registered?");
            }
        }

        return new NodeInvocationContext(
                commandContext.getManager(),
                this,
                commandContext.getLabel(),
                commandContext.getIssuer(),
                node,
                arguments,
                parametersInput,
                computedParameters
        );
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public List<String> getAliases() {
        return this.aliases;
    }

    public Map<String, CommandNode> getRegisteredNodes() {
        return this.registeredNodes;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void setRegisteredNodes(Map<String, CommandNode> registeredNodes) {
        this.registeredNodes = registeredNodes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
