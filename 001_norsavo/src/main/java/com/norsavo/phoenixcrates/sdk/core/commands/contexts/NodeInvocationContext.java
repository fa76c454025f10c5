/*
 * Hands a chosen node the outcome of parameter parsing: the arguments after the node name, plus
 * two maps from lower-cased parameter name to raw input text and to resolved value. Lookups by
 * name throw for names that were never parsed, which separates a mistyped name from a parameter
 * that parsed to null. containsParameterInput is the check that does not throw.
 */
package com.norsavo.phoenixcrates.sdk.core.commands.contexts;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommand;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommandManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class NodeInvocationContext implements InvocationContext {
    private PluginCommandManager manager;
    private PluginCommand command;
    private String label;
    private Actor issuer;
    private CommandNode node;
    private List<String> arguments;
    private Map<String, String> parametersInput;
    private Map<String, Object> computedParameters;

    public NodeInvocationContext(PluginCommandManager manager, PluginCommand command, String label, Actor issuer, CommandNode node, List<String> arguments, Map<String, String> parametersInput, Map<String, Object> computedParameters) {
        this.manager = manager;
        this.command = command;
        this.label = label;
        this.node = node;
        this.issuer = issuer;
        this.arguments = arguments;
        this.parametersInput = parametersInput;
        this.computedParameters = computedParameters;
    }

    @Nullable
    public <T> T getComputedParameter(String parameter, Class<T> clazz) {
        if (!computedParameters.containsKey(parameter))
            throw new IllegalArgumentException("Parameter not found: " + parameter);

        Object value = computedParameters.get(parameter);
        if (value == null) return null;

        if (!clazz.isInstance(value))
            throw new ClassCastException("Parameter " + parameter + " is not of type " + clazz.getName());

        return clazz.cast(value);
    }

    /**
     * Returns the space-joined tokens the parameter consumed, and throws IllegalArgumentException
     * for a name not in the map.
     */
    @Nullable public String getParameterInput(String parameter) {
        if (!parametersInput.containsKey(parameter))
            throw new IllegalArgumentException("Parameter not found: " + parameter);

        return parametersInput.get(parameter);
    }

    /**
     * False for unknown names and for empty input, such as the empty string String.join yields
     * when a parameter popped no tokens.
     */
    public boolean containsParameterInput(String parameter) {
        String input = parametersInput.get(parameter);
        return input != null && !input.isEmpty();
    }

    public Map<String, String> getParametersInput() {
        // A read-only view of the map rather than a copy, so it still reflects later changes made
        // through the underlying map.
        return Collections.unmodifiableMap(this.parametersInput);
    }

    public Map<String, Object> getComputedParameters() {
        return Collections.unmodifiableMap(this.computedParameters);
    }

    @Override
    public PluginCommandManager getManager() {
        return this.manager;
    }

    @Override
    public PluginCommand getCommand() {
        return this.command;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public Actor getIssuer() {
        return this.issuer;
    }

    public CommandNode getNode() {
        return this.node;
    }

    public List<String> getArguments() {
        // The same list the ArgumentStack read from during parsing.
        return this.arguments;
    }

    public void setManager(PluginCommandManager manager) {
        this.manager = manager;
    }

    public void setCommand(PluginCommand command) {
        this.command = command;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIssuer(Actor issuer) {
        this.issuer = issuer;
    }

    public void setNode(CommandNode node) {
        this.node = node;
    }

    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    public void setParametersInput(Map<String, String> parametersInput) {
        this.parametersInput = parametersInput;
    }

    public void setComputedParameters(Map<String, Object> computedParameters) {
        this.computedParameters = computedParameters;
    }
}
