/*
 * Lets an in-game player trigger a test opening of the nearest placed crate of a chosen type.
 * start picks the closest placement in the player's own world by squared distance. It refuses when
 * there is none, or when the closest is farther than MAX_DISTANCE. Otherwise it calls testOpen
 * inside the crate's region task and turns an opening failure into a message to the player.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TestOpenCommand extends CrateCommandExecutable {

    /**
     * Compared against squared distances, so the effective check is distanceSquared against 256.
     */
    public static final double MAX_DISTANCE = 16;

    @Override
    public void onExecute(NodeInvocationContext context) {
        // Checked before the cast below, which needs a Player.
        if (!context.getIssuer().isPlayer())
            throw new CommandContextException(Translatable.key("only-ingame-players"));

        final Player player = (Player) context.getIssuer().raw();
        final CrateType type = context.getComputedParameter("crate", CrateType.class);
        start(player, type);
    }

    public static void start(final Player player, final CrateType type) {
        final Location location = player.getLocation();
        Crate nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (final Crate crate : Crates.getCratesManager().getCratesByType(type)) {
            // Placements in other worlds, or with no world, are skipped, since Bukkit's
            // distanceSquared throws when the two locations' worlds differ.
            if (crate.getWorld() == null || !crate.getWorld().equals(location.getWorld()))
                continue;

            // Squared distance keeps the same ordering as plain distance without taking a square
            // root.
            final double distance = crate.getLocation().distanceSquared(location);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = crate;
            }
        }

        if (nearest == null) {
            Translations.send(player, Translations.t("test-open.no-placed-crate", "%crate%", type.getFormattedDisplayName(player)));
            return;
        }

        // For example, a crate 20 blocks away gives 400, which exceeds 256 and is refused; one 15
        // away gives 225 and is used.
        if (nearestDistance > MAX_DISTANCE * MAX_DISTANCE) {
            Translations.send(player, Translations.t("test-open.too-far", "%crate%", type.getFormattedDisplayName(player), "%distance%", (int) MAX_DISTANCE));
            return;
        }

        // Copied to a final local because nearest is reassigned in the loop and so cannot be
        // captured by the lambda.
        final Crate target = nearest;
        // testOpen runs inside the task handed to runOnCrateRegion, and an opening failure becomes
        // a chat message to the player instead of propagating.
        target.runOnCrateRegion(() -> {
            try {
                target.testOpen(player);
            } catch (CrateOpeningException exception) {
                Translations.send(player, exception.getMessage());
            }
        });
    }
}
