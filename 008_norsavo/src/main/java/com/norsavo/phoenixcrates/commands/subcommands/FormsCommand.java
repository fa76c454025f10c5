/*
 * Toggles the issuing player between Bedrock forms and chest menus. Three guards run in order: the
 * issuer is an in-game player, opt-out is allowed, and the player is detected as Bedrock. Each
 * failing guard sends its own message and stops.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class FormsCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor actor = context.getIssuer();
        if (!actor.isPlayer()) {
            Translations.send(actor, Translations.t("only-ingame-players"));
            return;
        }
        Player player = (Player) actor.raw();
        if (!Bedrock.isOptOutAllowed()) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-allowed"));
            return;
        }
        if (!Bedrock.isBedrock(player)) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-bedrock"));
            return;
        }
        // The new state is the inverse of the current one, so each run flips it. Opted out means
        // chest menus, and the message names the mode now in use.
        boolean optOut = !Bedrock.isOptedOut(player);
        Bedrock.setOptedOut(player, optOut);
        Translations.send(player, Translations.t(optOut ? "bedrock.opt-out.to-chest" : "bedrock.opt-out.to-forms"));
    }

}
