/*
 * Gives a key to online players, optionally narrowed by a permission and a world, and reports to
 * the issuer once every delivery has settled. Online players are filtered into candidates, an
 * InformationRegistry lookup may replace that list, and each target gets KeyFacade.giveKey with a
 * shared finish callback. Two atomic counters track finished and failed deliveries, so only the
 * callback that brings the count to the total sends the summary.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.commands.CommandOptions;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.registries.ScopedValue;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class GiveKeyAllCommand extends CrateCommandExecutable {

    /**
     * Option flags parsed from the arguments after key and amount; each one's value is read
     * through options.value.
     */
    public static final String PERMISSION_FILTER = "--perm";
    public static final String WORLD_FILTER = "--world";

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        // Options follow the `<key> <amount>` arguments.
        CommandOptions options = options(context, 2, PERMISSION_FILTER, WORLD_FILTER);
        boolean silent = isSilent(context, options);
        String permission = options.value(PERMISSION_FILTER);
        String worldName = options.value(WORLD_FILTER);

        // Stays null when no --world is given, which turns the world check below off; a named
        // world that Bukkit cannot find aborts the command with unknown-world instead of matching
        // nobody.
        World world = null;
        if (worldName != null) {
            world = Bukkit.getWorld(worldName);
            if (world == null) {
                throw new CommandContextException(Translatable.key("unknown-world", "%world%", worldName));
            }
        }

        List<Player> candidates = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            // A player is kept only if they pass each filter that was supplied; a null filter lets
            // everyone through.
            if (permission != null && !online.hasPermission(permission)) continue;
            if (world != null && !world.equals(online.getWorld())) continue;
            candidates.add(online);
        }

        // The none message is sent only when a filter emptied the list; with no filters and no one
        // online the code carries on and returns quietly at the total check.
        if (candidates.isEmpty() && (permission != null || world != null)) {
            Translations.send(issuer, Translatable.key("key-given-all-none"));
            return;
        }

        // An addon may narrow the recipients; null means every candidate receives the key.
        Player[] targets = InformationRegistry.getValue(
                ScopedValue.of(Addons.ACTION_GIVE_KEY_ALL, key, candidates), Addons.IP_LIMIT, Player[].class);
        if (targets == null) {
            targets = candidates.toArray(new Player[0]);
        }

        // total is fixed before any delivery starts, so every callback compares against the same
        // number.
        int total = targets.length;
        if (total == 0) return;

        // completed counts failures as well as successes, because the failure handler also runs
        // finish; with 3 targets and 1 failure, the call that makes completed reach 3 reports
        // delivered 2, failed 1, total 3.
        AtomicInteger completed = new AtomicInteger();
        AtomicInteger failures = new AtomicInteger();
        for (Player player : targets) {
            Runnable finish = () -> {
                if (completed.incrementAndGet() != total) return;
                int failed = failures.get();
                if (failed == 0) {
                    // On full success the ordinary key-given message is reused, with the first
                    // line of labels.everyone, lowercased, standing in as the player.
                    String playersDisplay = Translations.t("labels.everyone")[0].toLowerCase();
                    Translations.send(issuer, Translatable.key("key-given",
                            "%amount%", amount, "%player%", playersDisplay));
                } else {
                    Translations.send(issuer, Translatable.key("key-given-all-partial",
                            "%amount%", amount, "%delivered%", total - failed, "%failed%", failed, "%total%", total));
                }
            };
            // finish is the success callback; the failure callback logs the error and counts it
            // before calling finish, so a failed delivery still moves completed toward total.
            KeyFacade.giveKey(key, player, amount, silent, finish, failure -> {
                Crates.getLogger().error("Failed to give key " + key.getIdentifier() + " to " + player.getName(), failure);
                failures.incrementAndGet();
                finish.run();
            });
        }
    }
}
