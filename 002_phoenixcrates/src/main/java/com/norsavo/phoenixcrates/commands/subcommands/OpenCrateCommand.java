/*
 * Lets a player open a crate type by command instead of at a placed crate. It checks that the
 * issuer is a player, that the type allows the open command and that a placed crate of that type
 * exists. It then fires a cancellable pre-open event and goes through the money confirmation step.
 * Selective-mode types then show the reward menu; all other modes open the crate with a random
 * context. Opening and preview exceptions are reported to the issuer as messages.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class OpenCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        if (!issuer.isPlayer()) {
            // Non-player issuers are rejected here because the raw handle is cast to Player below.
            throw new CommandContextException(Translatable.literal(Translations.t("only-ingame-players")[0]));
        }

        Player player = (Player) issuer.raw();
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);

        // A disabled type, and a type with no placed crate, get a message and return normally
        // instead of throwing.
        if (!crateType.isAllowOpenCommand()) {
            Translations.send(issuer, Translations.t("crate-open-command-disabled",
                    "%crate%", crateType.getIdentifier()));
            return;
        }

        Crate crate = Crates.getCratesManager().getAnyCrateByType(crateType);
        if (crate == null) {
            Translations.send(issuer, Translations.t("crate-no-placed-instances",
                    "%crate%", crateType.getIdentifier()));
            return;
        }

        try {
            CratePreOpenEvent preOpenEvent = new CratePreOpenEvent(crate, player);
            // A listener can cancel the event; a cancelled open returns with no message to the
            // issuer.
            Bukkit.getPluginManager().callEvent(preOpenEvent);
            if (preOpenEvent.isCancelled()) {
                return;
            }

            if (crateType.getRewardsMode() == RewardsMode.SELECTIVE) {
                // The lambda runs as the continuation of the money confirmation. For selective
                // crates it opens the reward menu with true as the last argument.
                CrateFacade.openCrateWithMoneyConfirmation(crate, player, () ->
                        CrateFacade.openRewardMenu(crate, player, true));
                return;
            }

            CrateFacade.openCrateWithMoneyConfirmation(crate, player, () -> {
                crate.openCrate(OpeningContext.random(player, false, 1));

                // For types without a virtual open phase, the last session in the player's
                // opening-session list is unloaded with true, right after openCrate returns.
                if (!crateType.hasVirtualOpenPhase()) {
                    List<CrateOpeningSession> sessions = Crate.OPENING_SESSIONS.get(player.getUniqueId());
                    if (!sessions.isEmpty()) {
                        crate.unloadSession(sessions.get(sessions.size() - 1), true);
                    }
                }
            });
        } catch (CrateOpeningException | CratePreviewException exception) {
            // Only these two exception types are caught and turned into a message; any other
            // exception propagates out of onExecute.
            Translations.send(issuer, exception.getMessage());
        }
    }

}
