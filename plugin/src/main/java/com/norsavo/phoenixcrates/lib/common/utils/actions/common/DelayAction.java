package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;

/**
 * [DELAY] seconds: the actions after it run that many seconds (decimals allowed) later. It does
 * nothing by itself; the facade that runs a list of actions schedules the rest of the list when it
 * reaches one.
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
