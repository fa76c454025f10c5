/*
 * Lists the virtual keys a named player holds. It sends a header, then one line for each key with
 * a positive amount, or a "none" message when there are no such keys.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class CheckKeysCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        String targetInput = context.getParameterInput("player");
        Player target = context.getComputedParameter("player", Player.class);
        // If the player parameter did not resolve to a Player, the header uses the raw typed name
        // instead.
        String targetName = target != null ? target.getName() : targetInput;

        // All messages are sent inside the callback, so nothing reaches the issuer until
        // processPlayerData hands over the player's data.
        processPlayerData(issuer, targetInput, data -> {
            Translations.send(issuer, Translations.t("check-keys-header", "%player%", targetName));
            Map<String, Integer> virtualKeys = data.getVirtualKeys();
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : virtualKeys.entrySet()) {
                // Keys with zero or negative counts are skipped. For example, {vote=3, rare=0}
                // produces only the vote line.
                if (entry.getValue() <= 0) {
                    continue;
                }
                // t returns an array of lines, and only the first element is kept for each entry.
                lines.add(Translations.t("check-keys-entry",
                        "%key%", entry.getKey(),
                        "%amount%", entry.getValue())[0]);
            }
            if (lines.isEmpty()) {
                Translations.send(issuer, Translations.t("check-keys-none"));
                return;
            }
            Translations.send(issuer, lines.toArray(new String[0]));
        });
    }

}
