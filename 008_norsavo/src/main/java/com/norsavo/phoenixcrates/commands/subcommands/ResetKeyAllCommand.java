/*
 * Starts a bulk task over player data that sets one key's virtual count to zero. The task is named
 * by the first element of the translated "bulk-task.names.reset-keys" entry.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerDataBulkTask;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class ResetKeyAllCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Key key = context.getComputedParameter("key", Key.class);
        String id = key.getIdentifier();
        PlayerDataBulkTask.start(context.getIssuer(), Translations.t("bulk-task.names.reset-keys", "%key%", id)[0],
                playerData -> {
                    // The callback reports whether an entry changed. Counts of zero or less are
                    // left alone and return false, while 4 keys become 0 and return true.
                    if (playerData.getVirtualKeys(id) <= 0) return false;
                    playerData.setVirtualKeys(id, 0);
                    return true;
                });
    }

}
