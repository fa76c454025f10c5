/*
 * Sends a "MESSAGE" action's arguments to the executing player as a single message.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

public class MessageAction extends Action {

    public MessageAction(String... arguments) {
        super("MESSAGE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // The arguments are joined with semicolons into one string, and placeholders are filled
        // for the same player before Translations sends it.
        Translations.send(executor.getPlayer(), Placeholders.setPlaceholders(String.join(";", getArguments()), executor.getPlayer()));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message...>";
    }
}
