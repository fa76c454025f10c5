/*
 * Builds reports of reward problems from RewardHealth data in three forms: a console block, a
 * reply to a command, and a message shown to a player on join. Console and command output first
 * narrow the problem list through RewardHealth.onePerReward for each severity, then print a
 * counted header followed by one translated entry per problem. The join message uses
 * RewardHealth.getBroken directly, groups the problems by crate id and, except for Bedrock
 * players, makes each crate line clickable to open the editor.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Reports broken rewards and reward warnings: as a console block, as a command reply, and as a
 * message on join. All wording goes through the translation files.
 */
public final class RewardHealthReport {

    /** Crates listed in the join message before it collapses to "and N more". */
    private static final int JOIN_CRATE_LIMIT = 5;
    /** Warnings kept in the console block before a single line stands in for them. */
    private static final int CONSOLE_WARNING_LIMIT = 10;

    private RewardHealthReport() {}

    /** The console block: broken rewards in full, warnings only if there are few. */
    public static void console(final List<RewardHealth.Problem> problems) {
        // Both lists come from filter, so the amounts in the headers count what onePerReward
        // returns, not the raw size of problems.
        final List<RewardHealth.Problem> broken = filter(problems, RewardHealth.Severity.BROKEN);
        final List<RewardHealth.Problem> warnings = filter(problems, RewardHealth.Severity.WARNING);
        final CommandSender console = Bukkit.getConsoleSender();
        if (!broken.isEmpty()) {
            console.sendMessage(Translations.t("reward-health.console-header", "%amount%", broken.size())[0]);
            for (final RewardHealth.Problem problem : broken)
                console.sendMessage(entry("reward-health.console-entry", problem));
        }
        if (!warnings.isEmpty()) {
            console.sendMessage(Translations.t("reward-health.console-warnings", "%amount%", warnings.size())[0]);
            // When there are more warnings than the limit, the single hidden-warnings line
            // replaces the entries entirely. For example, 12 warnings print the header with 12 and
            // then only that line.
            if (warnings.size() > CONSOLE_WARNING_LIMIT) {
                console.sendMessage(Translations.t("reward-health.console-warnings-hidden")[0]);
                return;
            }
            for (final RewardHealth.Problem problem : warnings)
                console.sendMessage(entry("reward-health.console-entry", problem));
        }
    }

    /** The command reply: everything, on demand. */
    public static void command(final CommandSender sender, final List<RewardHealth.Problem> problems) {
        final List<RewardHealth.Problem> broken = filter(problems, RewardHealth.Severity.BROKEN);
        final List<RewardHealth.Problem> warnings = filter(problems, RewardHealth.Severity.WARNING);

        // The empty test uses the unfiltered list, so the header goes out whenever any problem is
        // passed, even if both filtered lists turn out empty.
        if (problems.isEmpty()) {
            Translations.send(sender, Translations.t("reward-health.command-none"));
            return;
        }
        Translations.send(sender, Translations.t("reward-health.command-header"));

        if (!broken.isEmpty()) {
            Translations.send(sender, Translations.t("reward-health.command-broken", "%amount%", broken.size()));
            send(sender, broken);
        }
        if (!warnings.isEmpty()) {
            Translations.send(sender, Translations.t("reward-health.command-warning", "%amount%", warnings.size()));
            send(sender, warnings);
        }
    }

    /** The join message: the affected crates, each with a click that opens the editor. */
    public static void join(final Player player) {
        // Unlike console and command, this list is not passed through filter, so the header amount
        // counts every broken problem returned.
        final List<RewardHealth.Problem> broken = RewardHealth.getBroken();
        if (!player.isOnline() || broken.isEmpty())
            return;

        // One line per crate.
        final Map<String, List<RewardHealth.Problem>> byCrate = new LinkedHashMap<>();
        for (final RewardHealth.Problem problem : broken)
            byCrate.computeIfAbsent(problem.getCrateId(), id -> new ArrayList<>()).add(problem);

        Translations.send(player, Translations.t("reward-health.join-header",
                "%amount%", broken.size(), "%crates%", byCrate.size()));

        final boolean bedrock = Bedrock.isBedrock(player);
        int shown = 0;
        for (final Map.Entry<String, List<RewardHealth.Problem>> crate : byCrate.entrySet()) {
            // The post-increment lets exactly JOIN_CRATE_LIMIT crates through. With 7 crates, the
            // first 5 are printed, and the sixth pass sends "2 more" and stops.
            if (shown++ >= JOIN_CRATE_LIMIT) {
                Translations.send(player, Translations.t("reward-health.join-more", "%amount%", byCrate.size() - JOIN_CRATE_LIMIT));
                break;
            }
            final List<String> names = new ArrayList<>();
            for (final RewardHealth.Problem problem : crate.getValue())
                names.add(problem.getRewardName());
            final String line = Translations.t("reward-health.join-entry",
                    "%crate%", crate.getValue().get(0).getCrateName(), "%rewards%", String.join(", ", names))[0];
            // Bedrock players get the line as plain text, without the click and hover events.
            if (bedrock) {
                player.sendMessage(line);
                continue;
            }
            final TextComponent component = new TextComponent(TextComponent.fromLegacyText(line));
            component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, editCommand(crate.getKey())));
            component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    TextComponent.fromLegacyText(Translations.t("reward-health.join-click")[0])));
            player.spigot().sendMessage(component);
        }
        Translations.send(player, Translations.t("reward-health.join-hint"));
    }

    private static void send(final CommandSender sender, final List<RewardHealth.Problem> problems) {
        for (final RewardHealth.Problem problem : problems)
            sender.sendMessage(entry("reward-health.command-entry", problem));
    }

    private static String entry(final String key, final RewardHealth.Problem problem) {
        return Translations.t(key, "%crate%", problem.getCrateName(),
                "%reward%", problem.getRewardName(), "%reason%", problem.describe())[0];
    }

    /**
     * The premium edition opens the affected crate directly by id; any other edition gets the
     * general editor command.
     */
    private static String editCommand(final String crateId) {
        return Crates.getPlugin().getEdition() == Edition.PREMIUM
                ? "/phoenixcrates editCrate " + crateId
                : "/phoenixcrates editor";
    }

    private static List<RewardHealth.Problem> filter(final List<RewardHealth.Problem> problems,
                                                     final RewardHealth.Severity severity) {
        return RewardHealth.onePerReward(problems, severity);
    }
}
