/*
 * Runs a statistical dry run of a random-mode crate. It builds a RollSimulator snapshot of the
 * crate, rolls it the requested number of times off the calling thread, and prints observed win
 * percentages beside the configured chances, plus any guaranteed rewards. A static flag allows
 * only one simulation at a time across all issuers. Checks run in order on the calling thread:
 * count range, rewards mode, a non-empty pool, then the running flag. The report is sent back
 * through the scheduler, on the player's own scheduler when the sender is a player.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.internal.ConsoleProblems;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.generator.RollSimulator;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SimulateCommand extends CrateCommandExecutable {
    /**
     * Shared by every instance. compareAndSet stops two concurrent calls from both starting, and
     * the completion handler clears it whether the run succeeded or failed.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    @Override
    public void onExecute(final NodeInvocationContext context) {
        final Object raw = context.getIssuer().raw();
        // Later messages and the choice of scheduler need a Bukkit CommandSender, so any other
        // actor kind fails here.
        Validate.isTrue(raw instanceof CommandSender, "Actor not command sender");
        final CommandSender sender = (CommandSender) raw;
        final CrateType crate = context.getComputedParameter("crate", CrateType.class);
        final Integer requested = context.getComputedParameter("count", Integer.class);
        // The count defaults to 10,000 when omitted. Accepted values are 1 to 1,000,000 inclusive,
        // so 0 or 1,000,001 get the bad-count message.
        final int openings = requested == null ? 10000 : requested;
        if (openings < 1 || openings > 1000000) {
            Translations.send(sender, Translations.t("simulate.bad-count", "%max%", format(1000000L)));
            return;
        }
        if (crate.getRewardsMode() != RewardsMode.RANDOM) {
            Translations.send(sender, Translations.t("simulate.random-only", "%crate%", crate.getFormattedDisplayName(null)));
            return;
        }
        // The snapshot and its emptiness check come before the flag is claimed, so this early
        // return never leaves the flag set.
        final RollSimulator simulator = RollSimulator.snapshot(crate);
        if (!simulator.hasCandidates()) {
            Translations.send(sender, Translations.t("simulate.no-rewards", "%crate%", crate.getFormattedDisplayName(null)));
            return;
        }
        // Claimed only after every check that can return early; each of those returns would
        // otherwise have to release it.
        if (!RUNNING.compareAndSet(false, true)) {
            Translations.send(sender, Translations.t("simulate.already-running"));
            return;
        }

        final String crateName = crate.getFormattedDisplayName(null);
        Translations.send(sender, Translations.t("simulate.started", "%openings%", format(openings), "%crate%", crateName));
        // The simulation runs on the shared async service, and onExecute returns right after the
        // started message.
        CompletableFuture.supplyAsync(() -> simulator.run(openings), Utilities.getAsyncService()).whenComplete((result, failure) -> {
            // Released before the reply is scheduled, so a new simulation can start while this
            // report is still queued.
            RUNNING.set(false);
            final Runnable reply = () -> {
                if (failure != null) {
                    Translations.send(sender, Translations.t("error-processing", "%message%", ConsoleProblems.rootMessage(failure)));
                    Crates.getLogger().error("The crate simulation failed", failure);
                    return;
                }
                send(sender, crateName, result);
            };
            // A player gets the reply on the scheduler bound to that player; console and other
            // senders use the general execute.
            if (sender instanceof Player) {
                Crates.getScheduler().execute((Player) sender, reply);
            } else {
                Crates.getScheduler().execute(reply);
            }
        });
    }

    private static void send(final CommandSender sender, final String crateName, final RollSimulator.Result result) {
        final List<String> lines = new ArrayList<>();
        // Floored at 1 so a rolled count of zero gives 0% instead of dividing by zero. For
        // example, 250 wins out of 10,000 rolled prints 2.5.
        final double rolled = Math.max(1L, result.getRolled());
        lines.add(Translations.t("simulate.header",
                "%openings%", format(result.getOpenings()), "%crate%", crateName, "%rewards%", format(result.getRolled()))[0]);
        for (final RollSimulator.Outcome outcome : result.getOutcomes()) {
            // Alternative outcomes use their own entry key and print "-" where the configured
            // chance would go.
            lines.add(Translations.t(outcome.isAlternative() ? "simulate.entry-alternative" : "simulate.entry",
                    "%reward%", outcome.getName(),
                    "%wins%", format(outcome.getWins()),
                    "%actual%", percent(outcome.getWins() * 100.0 / rolled),
                    "%configured%", outcome.isAlternative() ? "-" : percent(outcome.getConfiguredChance()))[0]);
        }

        if (!result.getGuaranteedRewards().isEmpty()) {
            lines.add(Translations.t("simulate.guaranteed-header",
                    "%type%", Translations.t("simulate.guaranteed-types." + result.getGuaranteedType().name().toLowerCase(Locale.ROOT))[0],
                    "%wins%", format(result.getGuaranteedWins()))[0]);
            for (final RollSimulator.Candidate reward : result.getGuaranteedRewards()) {
                lines.add(Translations.t(result.getGuaranteedType() == GuaranteedRewardType.SEQUENTIAL
                        ? "simulate.guaranteed-sequential" : "simulate.guaranteed-repetitive",
                        "%reward%", reward.getName(), "%number%", reward.getGuaranteedWin())[0]);
            }
        } else {
            lines.add(Translations.t("simulate.guaranteed-none")[0]);
        }
        lines.add(Translations.t("simulate.note")[0]);
        Translations.send(sender, lines.toArray(new String[0]));
    }

    /**
     * Groups whole numbers with English separators regardless of the server locale, so 1000000
     * becomes "1,000,000".
     */
    private static String format(final long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /**
     * Keeps up to three decimals and drops trailing zeros, so 33.33333 becomes "33.333" and 50.0
     * becomes "50".
     */
    private static String percent(final double value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }
}
