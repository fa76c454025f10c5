package com.norsavo.phoenixcrates.api.sdk.plugin.commands;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The arguments of a command that resolvers take from the front, one token a pop. Every popped
 * token is also kept in the pop audit until it is cleared, so the raw input of one parameter can
 * be rebuilt.
 */
public class ArgumentStack {

    private final LinkedList<String> arguments;
    private final List<String> popAudit = new ArrayList<>();

    public ArgumentStack(List<String> arguments) {
        this.arguments = new LinkedList<>(arguments);
    }

    public boolean hasNext() {
        return !arguments.isEmpty();
    }

    /**
     * Takes the next token. With none left it throws NullPointerException, which the command
     * swallows while tab completing.
     */
    public String pop() {
        if (arguments.isEmpty()) throw new NullPointerException("No more arguments");
        String argument = arguments.removeFirst();
        popAudit.add(argument);
        return argument;
    }

    public List<String> getPopAudit() {
        return new ArrayList<>(popAudit);
    }

    public void clearPopAudit() {
        popAudit.clear();
    }
}
