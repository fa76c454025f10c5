/*
 * Replies to the command's issuer with the translated "safe-mode.locked" message and changes no
 * state.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class SafeModeLockedCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(final NodeInvocationContext context) {
        Translations.send(
                context.getIssuer(),
                Translations.t("safe-mode.locked")
        );
    }
}
