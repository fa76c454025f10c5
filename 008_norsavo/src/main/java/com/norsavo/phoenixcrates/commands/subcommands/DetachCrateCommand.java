/*
 * Removes the crate attached to the block the issuing player is looking at, reversing
 * AttachCrateCommand. It applies the same player and target-block checks and fails with a
 * translated message when the block has no crate. Otherwise it destroys the crate through the
 * crates manager and confirms with the crate type's identifier.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class DetachCrateCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor actor = context.getIssuer();
        if (!actor.isPlayer()) {
            throw new CommandContextException(Translatable.key("only-ingame-players"));
        }

        Player sender = (Player) actor.raw();
        Block targetBlock = sender.getTargetBlockExact(5);

        if (targetBlock == null || targetBlock.getType().isAir()) {
            throw new CommandContextException(Translatable.key("must-look-at-block"));
        }

        Crate existing = Crates.getCratesManager().getCrateByBlock(targetBlock);
        if (existing == null) {
            throw new CommandContextException(Translatable.key("no-crate-at-target"));
        }

        // The identifier is read before destroyCrate, so the confirmation does not depend on the
        // crate after it has been removed.
        String crateIdentifier = existing.getType().getIdentifier();
        Crates.getCratesManager().destroyCrate(existing);

        Translations.send(actor, Translatable.key("crate-detached", "%crate%", crateIdentifier));
    }
}
