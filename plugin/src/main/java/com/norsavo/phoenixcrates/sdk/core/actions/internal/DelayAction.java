package com.norsavo.phoenixcrates.sdk.core.actions.internal;

import com.norsavo.phoenixcrates.sdk.core.actions.Action;
import com.norsavo.phoenixcrates.sdk.core.actions.ActionExecutor;

/**
 * [DELAY] seconds: ActionsFacade runs the actions after it that many seconds (decimals allowed)
 * later. Executing it does nothing.
 */
public class DelayAction extends Action {

    public DelayAction(String[] arguments) {
        super("DELAY", arguments);
    }

    /**
     * The delay in seconds; a missing or unreadable value, or a negative one, counts as no delay.
     */
    public double getDelaySeconds() {
        try {
            return Math.max(0, Double.parseDouble(getArgument(0, "0").trim()));
        } catch (NumberFormatException invalid) {
            return 0;
        }
    }

    @Override
    public void execute(ActionExecutor executor) {
    }

    @Override
    public String getArgumentsSyntax() {
        return "<seconds>";
    }
}
