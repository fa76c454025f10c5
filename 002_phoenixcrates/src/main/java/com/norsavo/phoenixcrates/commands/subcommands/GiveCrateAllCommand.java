/*
 * Gives an amount of a crate to a set of players and reports it to the issuer as given to
 * everyone. The information registry is asked first for the recipient array, under the IP-limit
 * key, scoped to this action, the crate and the online players. When that lookup returns null,
 * every online player is a recipient.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.registries.ScopedValue;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GiveCrateAllCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);
        String silentFlag = context.getComputedParameter("-s", String.class);
        // Quiet delivery is on only when the "-s" parameter value equals "-s", ignoring case. The
        // flag is passed to giveCrate for each player.
        boolean quietDelivery = silentFlag.equalsIgnoreCase("-s");

        Player[] targets = InformationRegistry.getValue(
                ScopedValue.of(Addons.ACTION_GIVE_CRATE_ALL, crate, Bukkit.getOnlinePlayers()),
                Addons.IP_LIMIT,
                Player[].class
        );
        if (targets == null) {
            targets = Bukkit.getOnlinePlayers().toArray(new Player[0]);
        }
        // giveCrate is called once per target with the same amount. For example, 5 targets and an
        // amount of 2 make five calls, each with 2.
        for (Player player : targets) {
            CrateFacade.giveCrate(crate, player, amount, quietDelivery);
        }

        // The first line of the label is lowercased so it reads as part of the sentence, e.g.
        // "Everyone" becomes "everyone".
        String playersDisplay = Translations.t("labels.everyone")[0].toLowerCase();
        Translations.send(issuer, Translatable.key("crate-given",
                "%amount%", amount,
                "%player%", playersDisplay));
    }

}
