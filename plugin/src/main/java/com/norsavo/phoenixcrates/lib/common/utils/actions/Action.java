/*
 * Holds an action's name and its positional arguments, and gives them back by index, either
 * required or with a fallback. Subclasses supply execute and the syntax text, and serialize writes
 * the "[NAME] a;b" form.
 */
package com.norsavo.phoenixcrates.lib.common.utils.actions;

import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.Arrays;

/**
 * A named action with positional string arguments, written "[NAME] a;b". Subclasses implement
 * execute.
 */
public abstract class Action {

    protected final String name;
    private final String[] arguments;

    public Action(String name, String... arguments) {
        this.name = name;
        // A null array becomes empty, so serialize and both getArgument forms never meet null.
        this.arguments = arguments == null ? new String[0] : arguments;
    }

    public abstract void execute(ActionExecutor executor) throws ActionExecutionException;

    public abstract String getArgumentsSyntax();

    /**
     * Format is "[name] a;b", e.g. name "MESSAGE" with {"hi","there"} gives "[MESSAGE] hi;there".
     */
    public String serialize() {
        // With no arguments this gives "[NAME] " with a trailing space.
        return "[" + name + "] " + String.join(";", arguments);
    }

    /**
     * ActionsFacade catches this exception, shows the player getArgumentsSyntax and goes on with
     * the next action.
     */
    public String getArgument(int index) throws ActionExecutionArgumentException {
        if (index < 0 || index >= arguments.length)
            throw new ActionExecutionArgumentException();
        return arguments[index];
    }

    /**
     * Any index out of range, negative ones included, gives the default.
     */
    public String getArgument(int index, String defaultValue) {
        if (index < 0 || index >= arguments.length)
            return defaultValue;
        return arguments[index];
    }

    public String getName() {
        return name;
    }

    public String[] getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "Action(name=" + name + ", arguments=" + Arrays.deepToString(arguments) + ")";
    }
}
