/*
 * Base for a configurable action: it holds a name and raw string arguments, turns them back into
 * text with serialize, and gives subclasses bounds-checked access to the arguments. Subclasses
 * supply execute and a syntax hint.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.sdk.api.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.sdk.api.exceptions.ActionExecutionException;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public abstract class Action {
    protected final String name;
    private final String[] arguments;

    public abstract void execute(ActionExecutor executor) throws ActionExecutionException;

    public String serialize() {
        // For name "msg" and arguments {"a","b"} this yields "[msg] a;b"; with no arguments the
        // result ends in a trailing space.
        return "[" + name + "] " + String.join(";", arguments);
    }

    public abstract String getArgumentsSyntax();

    /**
     * An index outside 0..length-1 throws, and ActionsFacade reports that to the actor together
     * with getArgumentsSyntax.
     */
    public String getArgument(int index) throws ActionExecutionArgumentException {
        if (index < 0 || index >= arguments.length) {
            throw new ActionExecutionArgumentException();
        }

        return arguments[index];
    }

    public String getArgument(int index, String defaultValue) {
        if (index < 0 || index >= arguments.length) {
            return defaultValue;
        }

        return arguments[index];
    }

    public Action(String name, String[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
