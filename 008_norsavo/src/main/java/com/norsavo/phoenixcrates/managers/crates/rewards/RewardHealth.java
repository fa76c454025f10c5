package com.norsavo.phoenixcrates.managers.crates.rewards;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.limbo.item.VanillaItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.inventory.ItemStack;

/**
 * Validation of reward content — items and commands — against what the server
 * actually provides.
 *
 * <p>Problems are kept per crate. Rewards with a {@link Severity#BROKEN} problem
 * are additionally remembered so they can be queried with {@link #isBroken}.
 */
public final class RewardHealth {

    /**
     * Weak keys let an entry disappear once a reward is no longer referenced elsewhere. The
     * synchronized wrapper covers isBroken and getProblem, which run without the class lock.
     */
    private static final Map<CustomReward, Problem> BROKEN = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Maps a lower-case hook namespace to the plugin name shown in messages. An unknown namespace
     * is shown as written in the item.
     */
    private static final Map<String, String> HOOK_PLUGINS = new HashMap<>();
    /**
     * This is always replaced as a whole by an unmodifiable map and never changed in place. Keys
     * are lower-cased crate identifiers, and crates without problems have no key.
     */
    private static volatile Map<String, List<Problem>> problemsByCrate = Collections.emptyMap();

    static {
        HOOK_PLUGINS.put("itemsadder", "ItemsAdder");
        HOOK_PLUGINS.put("nexo", "Nexo");
        HOOK_PLUGINS.put("mythicitem", "MythicMobs");
        HOOK_PLUGINS.put("mmoitem", "MMOItems");
        HOOK_PLUGINS.put("craftengine", "CraftEngine");
        HOOK_PLUGINS.put("hdb", "HeadDatabase");
        HOOK_PLUGINS.put("executableitem", "ExecutableItems");
        HOOK_PLUGINS.put("eco", "eco");
    }

    private RewardHealth() {
    }

    /**
     * A single finding about one reward, in one crate.
     */
    @Getter
    public static final class Problem {
        private final String crateId;
        private final String crateName;
        private final String rewardId;
        private final String rewardName;
        private final Severity severity;
        private final boolean hookRelated;
        private final String reason;
        private final Object[] values;

        private Problem(CrateType type, CustomReward reward, Severity severity, boolean hookRelated, String reason, Object[] values) {
            this.crateId = type.getIdentifier();
            this.crateName = plain(type.getDisplayName(), type.getIdentifier());
            this.rewardId = reward.getIdentifier();
            this.rewardName = rewardName(reward);
            this.severity = severity;
            this.hookRelated = hookRelated;
            this.reason = reason;
            this.values = values;
        }

        /**
         * Describes the finding using the translation for its reason.
         */
        public String describe() {
            // Only the first line of the translation is used.
            return Translations.t("reward-health.reasons." + reason, values)[0];
        }

        private static String rewardName(CustomReward reward) {
            BaseItem display = reward.getDisplayItem();
            if (display != null && display.getCustomName() != null && !display.getCustomName().trim().isEmpty())
                return plain(display.getCustomName(), reward.getIdentifier());
            return reward.getIdentifier();
        }

        private static String plain(String string, String fallback) {
            if (string == null)
                return fallback;
            // '&' codes are translated and stripped, then "&#RRGGBB" tokens are removed. For
            // example, "&#FF0000&lEpic Box" becomes "Epic Box", and a blank result falls back to
            // the identifier.
            String clean = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', string))
                    .replaceAll("&#[0-9a-fA-F]{6}", "")
                    .trim();
            return clean.isEmpty() ? fallback : clean;
        }
    }

    /**
     * How bad a {@link Problem} is.
     */
    public enum Severity {
        /**
         * The reward cannot work as configured; it is recorded as broken.
         */
        BROKEN,
        /**
         * Suspicious but not recorded as broken.
         */
        WARNING
    }

    /**
     * True when this reward was found broken by the last validation.
     */
    public static boolean isBroken(CustomReward reward) {
        return !BROKEN.isEmpty() && BROKEN.containsKey(reward);
    }

    /**
     * The cached broken problem for this reward, or {@code null} when healthy or
     * unchecked.
     */
    public static Problem getProblem(CustomReward reward) {
        return BROKEN.isEmpty() ? null : BROKEN.get(reward);
    }

    /**
     * Every problem found across all crates from the last validation, broken and
     * warning alike, in crate order.
     */
    public static List<Problem> getProblems() {
        List<Problem> all = new ArrayList<>();
        // The order is crate insertion order, then problem order within each crate, which follows
        // reward registration order.
        for (List<Problem> crate : problemsByCrate.values())
            all.addAll(crate);
        return all;
    }

    /**
     * One broken problem per reward across all crates.
     */
    public static List<Problem> getBroken() {
        return onePerReward(getProblems(), Severity.BROKEN);
    }

    /**
     * One problem per reward at the given severity: the first occurrence per
     * {@code crate|reward} wins, preserving the order of the input.
     */
    public static List<Problem> onePerReward(List<Problem> problems, Severity severity) {
        Map<String, Problem> byReward = new LinkedHashMap<>();
        for (Problem problem : problems) {
            // The key joins the identifiers as given, for example "vote|diamond".
            if (problem.getSeverity() == severity)
                byReward.putIfAbsent(problem.getCrateId() + "|" + problem.getRewardId(), problem);
        }
        return new ArrayList<>(byReward.values());
    }

    /**
     * True when any known problem is caused by a missing or misbehaving hook.
     */
    public static boolean hasHookProblems() {
        for (Problem problem : getProblems())
            if (problem.isHookRelated())
                return true;
        return false;
    }

    /**
     * True when the crate has at least one enabled reward and every enabled
     * reward is broken.
     *
     * @return true when there is no playable reward left
     */
    public static boolean isEveryRewardBroken(CrateType type) {
        boolean any = false;
        for (CustomReward reward : type.getRegisteredRewards()) {
            if (!reward.isEnabled())
                continue;
            any = true;
            if (!isBroken(reward))
                return false;
        }
        return any; // false when the crate has no enabled rewards at all
    }

    /**
     * Re-inspects every supplied crate and replaces the cached results.
     *
     * <p>Referenced stored items and hooks are expected to be registered before
     * this runs, or every reward referencing them is reported.
     *
     * @return every problem found, broken and warning alike
     */
    public static synchronized List<Problem> validateAll(Collection<CrateType> crates) {
        Map<String, List<Problem>> next = new LinkedHashMap<>();
        // The broken pool is rebuilt from scratch. Crates not in the collection lose both their
        // broken flags and their cached problems.
        BROKEN.clear();
        for (CrateType type : crates) {
            List<Problem> problems = check(type);
            if (!problems.isEmpty())
                next.put(type.getIdentifier().toLowerCase(Locale.ROOT), problems);
            // The reward cache is invalidated only after this crate's broken flags have been
            // updated.
            type.invalidateRewardsCache();
        }
        // Results are published once, after every crate is checked, so readers never see a partial
        // map.
        problemsByCrate = Collections.unmodifiableMap(next);
        return getProblems();
    }

    /**
     * Re-inspects a single crate and replaces only that crate's results.
     *
     * <p>Broken results for the crate's rewards are dropped before re-checking so a
     * now-fixed reward leaves the broken pool immediately; the other crates' cached
     * problems are untouched.
     *
     * @return this crate's problems, broken and warning alike
     */
    public static synchronized List<Problem> validate(CrateType type) {
        // Flags are removed for all registered rewards, including disabled ones. Those are skipped
        // by check, so they stay unflagged.
        for (CustomReward reward : type.getRegisteredRewards())
            BROKEN.remove(reward);

        List<Problem> problems = check(type);

        // The map is copied and then replaced rather than mutated, keeping concurrent readers on a
        // consistent map.
        Map<String, List<Problem>> next = new LinkedHashMap<>(problemsByCrate);
        String key = type.getIdentifier().toLowerCase(Locale.ROOT);
        next.remove(key);
        // drop results still stored under the crate's previous identifier
        if (type.getOldIdentifier() != null)
            next.remove(type.getOldIdentifier().toLowerCase(Locale.ROOT));
        if (!problems.isEmpty())
            next.put(key, problems);
        problemsByCrate = Collections.unmodifiableMap(next);

        type.invalidateRewardsCache();
        return problems;
    }

    /**
     * Drops a crate's cached problems and broken flags.
     */
    public static synchronized void forget(CrateType type) {
        for (CustomReward reward : type.getRegisteredRewards())
            BROKEN.remove(reward);

        Map<String, List<Problem>> next = new LinkedHashMap<>(problemsByCrate);
        next.remove(type.getIdentifier().toLowerCase(Locale.ROOT));
        problemsByCrate = Collections.unmodifiableMap(next);
    }

    /**
     * Besides returning problems, this adds the reward's broken entry to BROKEN.
     */
    private static List<Problem> check(CrateType crate) {
        List<Problem> problems = new ArrayList<>();
        // The command map is read once per crate. It is null when unreadable, which disables
        // unknown-command checks.
        Map<String, Command> commands = knownCommands();
        for (CustomReward reward : crate.getRegisteredRewards()) {
            if (!reward.isEnabled())
                continue;
            List<Problem> rewardProblems = new ArrayList<>();
            // Problems are collected per reward so the first broken one can be picked out
            // afterwards.
            Reporter report = (severity, hookRelated, reason, values) ->
                    rewardProblems.add(new Problem(crate, reward, severity, hookRelated, reason, values));
            checkReward(reward, commands, report);
            for (Problem problem : rewardProblems)
                if (problem.getSeverity() == Severity.BROKEN) {
                    BROKEN.put(reward, problem);
                    break; // only the first broken problem is remembered
                }
            problems.addAll(rewardProblems);
        }
        return problems;
    }

    @FunctionalInterface
    private interface Reporter {
        void report(Severity severity, boolean hookRelated, String reason, Object... values);
    }

    private static void checkReward(CustomReward reward, Map<String, Command> commands, Reporter report) {
        if (reward.getDisplayItem() == null)
            report.report(Severity.BROKEN, false, "no-display-item");
        else
            checkItem(reward.getDisplayItem(), Severity.BROKEN, "display-item", report);

        // Null lists count as empty.
        List<Item> items = reward.getWinItems() == null ? Collections.emptyList() : reward.getWinItems();
        List<String> winCommands = reward.getWinCommands() == null ? Collections.emptyList() : reward.getWinCommands();
        List<String> openCommands = reward.getWinActions() == null ? Collections.emptyList() : reward.getWinActions();

        int index = 0;
        for (Item item : items) {
            // The index is 1-based for %number%, so the first win item is reported as 1.
            index++;
            if (item == null) {
                report.report(Severity.BROKEN, false, "empty-item", "%number%", index);
                continue;
            }
            checkItem(item, Severity.BROKEN, "win-item", report, "%number%", index);
        }

        // Only non-blank win commands count here, while any win action counts regardless of its
        // content.
        boolean hasWareCommand = checkCommands(winCommands, commands, report);

        // a reward with no items, no non-blank commands and no actions gives nothing
        if (items.isEmpty() && !hasWareCommand && openCommands.isEmpty())
            report.report(Severity.BROKEN, false, "gives-nothing");

        // problems with an enabled alternative are only warnings
        CustomAlternativeReward alternative = reward.getAlternative();
        // A disabled alternative is not checked at all.
        if (alternative != null && alternative.isEnabled()) {
            if (alternative.getItem() == null)
                report.report(Severity.WARNING, false, "alternative-no-item");
            else
                checkItem(alternative.getItem(), Severity.WARNING, "alternative-item", report);
            if (alternative.getWinCommands() != null)
                checkCommands(alternative.getWinCommands(), commands, report);
        }
    }

    /**
     * Reports blank commands and, when the server's command map is readable, any
     * command whose root is not registered. Returns whether at least one non-blank
     * command is present.
     */
    private static boolean checkCommands(List<String> winCommands, Map<String, Command> commands, Reporter report) {
        boolean hasWareCommand = false;
        for (String command : winCommands) {
            // A lone "*" counts as a blank command.
            if (command == null || command.trim().isEmpty() || command.trim().equals("*")) {
                report.report(Severity.WARNING, false, "empty-command");
                continue;
            }
            hasWareCommand = true;
            String value = command.trim();
            // strip a leading '*' and '/' before looking up the root command
            if (value.startsWith("*"))
                value = value.substring(1).trim();
            if (value.startsWith("/"))
                value = value.substring(1);

            // The root command is the first word, lower-cased. For example, "* /Eco give %player%
            // 10" gives "eco".
            String name = value.split(" ", 2)[0].toLowerCase(Locale.ROOT);
            // placeholders can't be resolved here, so they are not checked
            if (commands == null || name.isEmpty() || name.contains("%") || name.contains("{") || commands.containsKey(name))
                continue;

            report.report(Severity.WARNING, false, "unknown-command", "%command%", name);
        }
        return hasWareCommand;
    }

    /**
     * Reports an item that fails to resolve: a missing or failing hook, an unknown
     * hook id, an unknown or non-item vanilla material, a missing stored item, or
     * one that fails to build.
     *
     * @param context args appended to every message, followed by the
     *                {@code %where%} label ({@code display-item}, {@code win-item},
     *                {@code alternative-item})
     */
    private static void checkItem(Item item, Severity severity, String where, Reporter report, Object... context) {
        // Values are the context, followed by "%where%" and its translated label. For win item 2
        // this is ["%number%", 2, "%where%", label]; the label is translated with the context so
        // it can use the number.
        Object[] values = join(context, "%where%", Translations.t("reward-health.where." + where, context)[0]);

        if (item instanceof HookItem) {
            HookItem hookItem = (HookItem) item;
            // The lower-cased namespace is used for both lookups, while messages fall back to the
            // namespace in its original case.
            String namespace = hookItem.getNamespace().toLowerCase(Locale.ROOT);
            String plugin = HOOK_PLUGINS.getOrDefault(namespace, hookItem.getNamespace());

            NamespacedItemHook hook = Crates.getPlugin().getHookRegistry().getNamespacedHook(namespace);
            if (hook == null) {
                report.report(severity, true, "hook-missing", join(values, "%plugin%", plugin));
                return;
            }

            // hook items are resolved by id through the hook instead of being built
            ItemStack resolved;
            try {
                resolved = hook.getItemFromId(hookItem.getId());
            } catch (RuntimeException | LinkageError error) {
                report.report(severity, true, "hook-error", join(values, "%plugin%", plugin, "%error%", String.valueOf(error.getMessage())));
                return;
            }
            if (resolved == null) {
                report.report(severity, true, "hook-unknown-id", join(values, "%plugin%", plugin, "%id%", hookItem.getId()));
            }
            // Hook items never reach the material, storage or build checks.
            return;
        }

        if (item instanceof VanillaItem) {
            VanillaItem vanilla = (VanillaItem) item;
            // A material name the server could not resolve is reported before the resolved
            // material is looked at.
            if (vanilla.getUnresolvedMaterial() != null) {
                report.report(severity, false, "unknown-material", join(values, "%material%", vanilla.getUnresolvedMaterial()));
                return;
            }
            Material material = vanilla.getMaterial();
            // Both a null material and a material that exists but is not an item are reported.
            if (material == null || !material.isItem()) {
                report.report(severity, false, "unsupported-material", join(values, "%material%", material == null ? "?" : material.name()));
                return;
            }
        }

        // Only reference items are checked against storage, and a missing one is not built.
        if (item instanceof CustomItem && ((CustomItem) item).isReference()
                && Crates.getItemStorage().getItemByReference(((CustomItem) item).getReference()) == null) {
            report.report(severity, false, "stored-item-missing", values);
            return;
        }

        try {
            ItemStack stack = item.build();
            if (stack == null)
                report.report(severity, false, "build-failed", join(values, "%error%", "null"));
        } catch (RuntimeException | LinkageError error) {
            // a failing build is reported instead of propagated
            report.report(severity, false, "build-failed", join(values, "%error%", String.valueOf(error.getMessage())));
        }
    }

    private static Map<String, Command> knownCommands() {
        try {
            return Crates.getPlugin().getCommandManager().getBukkitKnownCommands();
        } catch (RuntimeException error) {
            // without the command map, unknown-command checks are skipped
            return null;
        }
    }

    /**
     * The result is a new array holding first then second, so join([a, b], c, d) gives [a, b, c,
     * d].
     */
    private static Object[] join(Object[] first, Object... second) {
        Object[] joined = new Object[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

}
