/*
 * Sets the server-wide win count recorded for one reward of one crate to an exact non-negative
 * amount, then confirms to the issuer. Crate and reward arrive already resolved by the command
 * context. The value is written through the global reward stats tracker, keyed by both
 * identifiers.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class SetGlobalWinLimitCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final CrateType crate = context.getComputedParameter("crate", CrateType.class);
        final CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        final int amount = context.getComputedParameter("amount", Integer.class);

        // Zero is allowed. Negative values abort the command with a translated error before the
        // tracker is touched.
        if (amount < 0) {
            throw new CommandContextException(Translatable.key("amount-cannot-be-negative"));
        }

        Crates.getGlobalRewardStatsTracker().setWinAmount(crate.getIdentifier(), reward.getIdentifier(), amount);
        Translations.send(issuer, Translations.t("global-win-limit-set", "%reward%", reward.getIdentifier(), "%crate%", crate.getIdentifier(), "%amount%", amount));
    }
}
