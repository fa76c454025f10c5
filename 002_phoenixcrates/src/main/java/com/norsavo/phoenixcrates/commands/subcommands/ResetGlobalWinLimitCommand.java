/*
 * Resets the server-wide win count of one reward in a crate type through the global reward stats
 * tracker, then reports whether anything was reset.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class ResetGlobalWinLimitCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        // This resolves only after "crate", because the CustomReward resolver reads the computed
        // crate parameter.
        CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        // The tracker is keyed by crate identifier plus reward identifier. A false result leads to
        // the "not tracked" message instead of the reset confirmation.
        boolean reset = Crates.getGlobalRewardStatsTracker().resetWinAmount(
                crate.getIdentifier(),
                reward.getIdentifier()
        );
        if (!reset) {
            Translations.send(issuer, Translations.t("global-win-limit-not-tracked"));
            return;
        }

        Translations.send(issuer, Translations.t("global-win-limit-reset",
                "%reward%", reward.getIdentifier(),
                "%crate%", crate.getIdentifier()));
    }

}
