/*
 * Given to parameter resolvers and validators while PluginCommand parses a node's arguments. Its
 * maps are the same instances being filled, so while parameter N is resolved they hold only the
 * parameters before N. Its argument list is a copy taken before parsing, so it keeps every token
 * after the node name. Apart from the label, none of its references can be reassigned.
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

public class ParameterInvocationContext implements InvocationContext {
    private final PluginCommandManager manager;
    private final PluginCommand command;
    private String label;
    private final Actor issuer;
    private final CommandNode node;
    private final List<String> arguments;
    private final Map<String, String> parametersInput;
    private final Map<String, Object> computedParameters;

    public ParameterInvocationContext(PluginCommandManager manager, PluginCommand command, String label, Actor issuer, CommandNode node, List<String> arguments, Map<String, String> parametersInput, Map<String, Object> computedParameters) {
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

    @Nullable public String getParameterInput(String parameter) {
        // Raw text consumed by an earlier parameter, looked up by its lower-cased name.
        if (!parametersInput.containsKey(parameter))
            throw new IllegalArgumentException("Parameter not found: " + parameter);

        return parametersInput.get(parameter);
    }

    public Map<String, String> getParametersInput() {
        // Read-only views of the live maps, so they grow as parsing proceeds.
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
        // Holds all tokens after the node name, including those the stack has already consumed.
        return this.arguments;
    }
}
