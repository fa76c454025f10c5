/*
 * Attaches a new crate of the chosen type to the block the issuing player is looking at. The
 * command stops with a translated CommandContextException, which the base class rethrows
 * unchanged, if the issuer is not a player, if no solid block is in reach, or if the block already
 * holds a crate. Otherwise it builds the crate facing the way the player is turned, registers it
 * with the crates manager and confirms by crate identifier.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class AttachCrateCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor actor = context.getIssuer();
        // This guard must come first, because the cast to Player below is only valid for in-game
        // issuers.
        if (!actor.isPlayer()) {
            throw new CommandContextException(Translatable.key("only-ingame-players"));
        }

        Player sender = (Player) actor.raw();
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);
        // Bukkit returns null when no block lies within 5 blocks, so both null and air count as
        // "not looking at a block".
        Block targetBlock = sender.getTargetBlockExact(5);

        if (targetBlock == null || targetBlock.getType().isAir()) {
            throw new CommandContextException(Translatable.key("must-look-at-block"));
        }

        // A block can hold only one crate, so an existing crate at this block makes the command
        // fail before anything is created.
        if (Crates.getCratesManager().getCrateByBlock(targetBlock) != null) {
            throw new CommandContextException(Translatable.key("crate.already-placed"));
        }

        float yaw = sender.getLocation().getYaw();
        // The player's yaw becomes a block face and then the plugin's own direction type, so the
        // crate faces the way the player was turned.
        BlockFace blockFace = FaceUtil.yawToFace(yaw, false);
        FacingDirection facingDirection = FacingDirection.fromBukkit(blockFace);

        Crate crate = new Crate(Crates.getCratesManager(),
                crateType,
                targetBlock.getLocation(),
                facingDirection);
        Crates.getCratesManager().createCrate(crate, false);

        Translations.send(actor, Translatable.key("crate-attached", "%crate%", crateType.getIdentifier()));
    }
}
