/*
 * Base for named actions carrying string arguments; subclasses implement execute against an
 * ActionExecutor and describe their argument syntax, while this class serializes arguments and
 * checks their bounds.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ActionExecutionException;

import java.util.Arrays;

public abstract class Action {

    protected final String name;
    private final String[] arguments;

    public abstract void execute(ActionExecutor executor) throws ActionExecutionException;

    public String serialize() {
        // For name "message" and arguments hi and there this yields "[message] hi;there"; with no
        // arguments it ends in "] ".
        return "[" + name + "] " + String.join(";", arguments);
    }

    public abstract String getArgumentsSyntax();

    public String getArgument(int index) throws ActionExecutionArgumentException {
        // Indexes below zero or at or past the argument count throw here, while the overload below
        // returns its default instead.
        if(index <0 || index >= arguments.length)
            throw new ActionExecutionArgumentException();

        return arguments[index];
    }

    public String getArgument(int index, String defaultValue) {
        if(index <0 || index >= arguments.length)
            return defaultValue;

        return arguments[index];
    }

    @Override
    public String toString() {
        return "Action(name=" + this.getName() + ", arguments=" + Arrays.deepToString(this.getArguments()) + ")";
    }

    public String getName() {
        return this.name;
    }

    public String[] getArguments() {
        return this.arguments;
    }

    public Action(String name, String[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
