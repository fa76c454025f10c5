/*
 * Invocation context for a command node whose parameters have been parsed. It holds two maps keyed
 * by parameter name, one with the raw input strings and one with computed objects. Lookups tell an
 * absent name, which throws IllegalArgumentException, apart from a name mapped to null, which
 * returns null. The map getters return read-only views. The other fields use Lombok getters, and
 * label has no setter.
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

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

@Getter
public class ParameterInvocationContext implements InvocationContext {

    private final PluginCommandManager manager;
    private final PluginCommand command;
    private String label;
    private final Actor issuer;
    private final CommandNode node;
    /**
     * The Lombok getter returns this list as passed in, not a copy or read-only view.
     */
    private final List<String> arguments;
    private final Map<String, String> parametersInput;
    private final Map<String, Object> computedParameters;

    public ParameterInvocationContext(
            PluginCommandManager manager,
                                      PluginCommand command,
                                      String label,
                                      Actor issuer,
                                      CommandNode node,
                                      List<String> arguments,
                                      Map<String, String> parametersInput,
                                      Map<String, Object> computedParameters
    ) {
        this.manager = manager;
        this.command  = command;
        this.label = label;
        this.node = node;
        this.issuer = issuer;
        this.arguments = arguments;
        this.parametersInput = parametersInput;
        this.computedParameters = computedParameters;
    }

    /**
     * With computedParameters {"amount": 5}, asking for "amount" as Integer.class returns 5, as
     * String.class throws ClassCastException, and asking for "missing" throws
     * IllegalArgumentException. A stored null returns null for any class. Primitive classes such
     * as int.class never match a boxed value.
     */
    public <T> @Nullable T getComputedParameter(String parameter, Class<T> clazz) {
        if (!this.computedParameters.containsKey(parameter)) {
            throw new IllegalArgumentException("Parameter not found: " + parameter);
        }

        Object value = this.computedParameters.get(parameter);

        if (value == null) {
            return null;
        }

        if (!clazz.isInstance(value)) {
            throw new ClassCastException("Parameter " + parameter + " is not of type " + clazz.getName());
        }
        return clazz.cast(value);
    }

    public @Nullable String getParameterInput(String parameter) {
        // The containsKey check means a null result only comes from a name that is present with a
        // null value.
        if (!parametersInput.containsKey(parameter)) {
            throw new IllegalArgumentException("Parameter not found: " + parameter);
        }

        return parametersInput.get(parameter);
    }

    /**
     * Lombok does not generate a getter when this method exists. The view still shows later
     * changes made through the original map.
     */
    public Map<String, String> getParametersInput() {
        return Collections.unmodifiableMap(parametersInput);
    }

    public Map<String, Object> getComputedParameters() {
        return Collections.unmodifiableMap(computedParameters);
    }
}
