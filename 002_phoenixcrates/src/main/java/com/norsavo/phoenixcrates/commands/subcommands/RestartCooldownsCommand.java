/*
 * Starts the timed cooldown of a crate's rewards from a command, either for one named reward or,
 * when the argument is "*", for every registered reward with a positive cooldown. Starting a
 * cooldown re-enables the reward and sets its expiry to now plus the cooldown seconds. After any
 * change the crate's reward cache is invalidated and the crate is saved through the crates
 * manager, then the issuer gets a translated message. Rewards with a zero or negative cooldown are
 * skipped in the bulk case and rejected in the single case.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class RestartCooldownsCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String rewardIdentifier = context.getComputedParameter("reward", String.class);

        // The counter lets the bulk branch report how many cooldowns started and stop before
        // touching the cache or saving when none did.
        if (rewardIdentifier.equals("*")) {
            int amount = 0;
            for (CustomReward reward : crate.getRegisteredRewards()) {
                if (reward.getTimeLimitedCooldown() <= 0) {
                    continue;
                }
                startCooldown(reward);
                ++amount;
            }
            // No reward qualified, so nothing changed and the crate is not saved.
            if (amount == 0) {
                Translations.send(issuer, Translations.t("reward-cooldown-none-configured"));
                return;
            }
            crate.invalidateRewardsCache();
            saveCrate(crate);
            Translations.send(issuer, Translations.t("reward-cooldown-started-all", "%amount%", String.valueOf(amount), "%crate%", crate.getIdentifier()));
            return;
        }

        CustomReward reward = crate.getRewardByIdentifier(rewardIdentifier);
        if (reward == null) {
            Translations.send(issuer, Translations.t("crate-reward-dont-exist", "%identifier%", rewardIdentifier));
            return;
        }
        if (reward.getTimeLimitedCooldown() <= 0) {
            Translations.send(issuer, Translations.t("reward-cooldown-not-configured"));
            return;
        }

        startCooldown(reward);
        crate.invalidateRewardsCache();
        saveCrate(crate);
        Translations.send(issuer, Translations.t("reward-cooldown-started", "%reward%", reward.getIdentifier(), "%crate%", crate.getIdentifier()));
    }

    /**
     * The cooldown is taken as seconds and scaled to milliseconds. For example, a cooldown of 60
     * started at time T gives an expiry of T + 60000. The long literal keeps the product in long
     * arithmetic.
     */
    private void startCooldown(CustomReward reward) {
        reward.setEnabled(true);
        reward.setTimeLimitedExpiry(System.currentTimeMillis() + (reward.getTimeLimitedCooldown() * 1000L));
    }

    /**
     * Any exception from saving is printed and swallowed, so callers continue and still send their
     * success message.
     */
    private void saveCrate(CrateType crate) {
        try {
            Crates.getCratesManager().saveCrateType(crate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
