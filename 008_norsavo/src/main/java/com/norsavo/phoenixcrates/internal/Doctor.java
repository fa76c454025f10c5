/*
 * Assembles a diagnostic report as a list of status lines, each tagged with a label, a text and an
 * optional hint. run builds a Doctor, calls the synchronous collectors on the calling thread, then
 * hands the database ping and the addon version check to the async service; the future completes
 * with that same instance. Collectors append through add, which locks the shared lines list, and
 * ordered reads it under the same lock. This lets render and writeFile regroup lines by label no
 * matter which thread added them. The addons snapshot is filled before the async step starts and
 * is only read afterwards.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerAddonRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Builds the doctor report: a one-screen health summary used to diagnose
 * broken setups without scrolling through the console. The database ping and
 * the addon version check are deferred and appended asynchronously.
 *
 */
public final class Doctor {

    /** Per-section status, matching the in-game markers. */
    public enum Status {
        OK, WARN, FAIL;
        /**
         * Lower-case name used to build the locale key; for example, WARN gives
         * "doctor.status.warn".
         */
        private String key() { return name().toLowerCase(Locale.ROOT); }
    }

    /** Ping times above this are flagged as a slow database connection. */
    private static final long SLOW_DATABASE_MILLIS = 250L;

    /**
     * One report entry. label selects both the grouping in ordered and the locale key
     * doctor.labels.<label>, and a null hint means no hint line is rendered.
     */
    @Getter
    private static final class Line {
        private final Status status;
        private final String label;
        private final String text;
        private final String hint;

        private Line(Status status, String label, String text, String hint) {
            this.status = status;
            this.label = label;
            this.text = text;
            this.hint = hint;
        }
    }

    /**
     * Values copied out of the registry by collectAddonsSnapshot. version may be null, in which
     * case collectAddonVersions skips the outdated comparison.
     */
    @Getter
    private static final class AddonInfo {
        private final String name;
        private final String version;
        private final boolean enabled;

        private AddonInfo(String name, String version, boolean enabled) {
            this.name = name;
            this.version = version;
            this.enabled = enabled;
        }
    }

    private final PhoenixCrates plugin;
    /**
     * Shared between the calling thread and the async pass; every access goes through synchronized
     * (lines).
     */
    private final List<Line> lines = new ArrayList<>();
    /**
     * Filled only by collectAddonsSnapshot before supplyAsync is called, and read only inside the
     * async task, so it is not locked.
     */
    private final List<AddonInfo> addons = new ArrayList<>();
    /**
     * Timestamp fixed when run creates the instance and shown in the header. writeFile takes its
     * own, later timestamp for the file name.
     */
    private final String time;

    private Doctor(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /**
     * Collects the synchronous sections immediately, then performs the slower
     * ones (database ping, addon version check) on the async service before
     * the future completes.
     */
    public static CompletableFuture<Doctor> run(PhoenixCrates plugin) {
        final Doctor doctor = new Doctor(plugin);
        // Each call appends its lines at once; the order of these calls does not matter because
        // ordered regroups lines by label.
        doctor.collectLicense();
        doctor.collectVersion();
        doctor.collectRewards();
        doctor.collectWorlds();
        doctor.collectAddonsSnapshot();
        doctor.collectHooks();
        doctor.collectServer();
        doctor.collectPending();

        // The provider is fetched on the calling thread and captured by the task, so the async
        // pass only uses this reference.
        final DatabaseProvider databaseProvider = plugin.getDatabaseProvider();
        // If collectAddonVersions throws, the future completes exceptionally instead of yielding
        // the doctor. Database errors inside collectDatabase's try block are caught there and
        // become a FAIL line.
        return CompletableFuture.supplyAsync(() -> {
            doctor.collectDatabase(databaseProvider);
            doctor.collectAddonVersions();
            return doctor;
        }, Utilities.getAsyncService());
    }

    /**
     * Renders the in-game chat version: header, one line per section in a
     * stable order, and hints after problem lines. Everything is taken from
     * locale keys.
     *
     * @return the rendered message lines
     */
    public List<String> render() {
        List<String> out = new ArrayList<>();
        // Translations.t returns an array of lines; only the first element is used, here and
        // throughout the class.
        out.add(Translations.t("doctor.header", "%time%", time)[0]);
        for (Line line : ordered()) {
            // The status marker and the label text are themselves looked up by key, then
            // substituted into the doctor.line template together with the raw text.
            out.add(Translations.t("doctor.line",
                    "%status%", Translations.t("doctor.status." + line.getStatus().key())[0],
                    "%label%", Translations.t("doctor.labels." + line.getLabel())[0],
                    "%text%", line.getText())[0]);
            if (line.getHint() != null) {
                out.add(Translations.t("doctor.hint", "%hint%", line.getHint())[0]);
            }
        }
        return out;
    }

    /**
     * Writes the same report (without colors) to a timestamped file in the
     * plugin folder.
     *
     * @return the file that was written
     * @throws IOException if the file cannot be written to disk
     */
    public File writeFile() throws IOException {
        // Strip color codes for the plain-text file.
        StringBuilder sb = new StringBuilder();
        // Reuses render, so the file and the chat output come from the same ordered lines; each
        // line gets the platform line separator and the whole text is written as UTF-8.
        for (String line : render()) {
            sb.append(org.bukkit.ChatColor.stripColor(line)).append(System.lineSeparator());
        }
        // A fresh timestamp at second resolution. Two writes within the same second use the same
        // name, and Files.write replaces the earlier file.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        File file = new File(plugin.getDataFolder(), "doctor-" + stamp + ".txt");
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<Line> ordered() {
        // Insertion order is arbitrary because some sections are deferred,
        // so lines are grouped in a fixed label order for a stable report.
        List<Line> sorted = new ArrayList<>();
        // A line whose label is not in this array would be dropped; all nine labels used by the
        // collectors are listed. Within one label, lines keep the order add received them; for
        // example, a FAIL and then a WARN for rewards stay in that order.
        for (String label : new String[]{"license", "version", "server", "database", "rewards", "worlds", "addons", "hooks", "pending"}) {
            // The lock is taken once per label, so an add from the async task cannot change the
            // list in the middle of an iteration.
            synchronized (lines) {
                for (Line line : lines) {
                    if (line.getLabel().equals(label)) sorted.add(line);
                }
            }
        }
        return sorted;
    }

    private void add(Status status, String label, String text, String hint) {
        synchronized (lines) {
            lines.add(new Line(status, label, text, hint));
        }
    }

    private void collectLicense() {
        final BukkitPlatform platform = plugin.getPlatform();
        // Any state not matched by a case falls to default and is shown as a WARN "checking" line.
        switch (platform.getLicenseState()) {
            case NOT_NEEDED:
                add(Status.OK, "license", Translations.t("doctor.text.license-free")[0], null);
                break;
            case VALID:
                add(Status.OK, "license", Translations.t("doctor.text.license-valid")[0], null);
                break;
            // Grace time is converted from milliseconds to whole seconds by truncation; for
            // example, 90_500 ms becomes 90 before formatting.
            case GRACE:
                add(Status.WARN, "license", Translations.t("doctor.text.license-grace",
                        "%time%", TimeUtil.formatSecondsShort((int) (platform.getGraceTimeLeftMillis() / 1_000L))
                )[0], Translations.t("doctor.hints.license-grace")[0]);
                break;
            case SAFE_MODE:
                add(Status.FAIL, "license", Translations.t("doctor.text.license-safe-mode",
                        "%reason%", platform.describeLicenseProblem()
                )[0], Translations.t("doctor.hints.license-safe-mode")[0]);
                break;
            default:
                add(Status.WARN, "license", Translations.t("doctor.text.license-checking")[0], null);
                break;
        }
    }

    private void collectVersion() {
        final String version = plugin.getDescription().getVersion();
        // The edition key comes from the enum name in lower case; for example, PREMIUM reads
        // doctor.editions.premium.
        final String edition = Translations.t("doctor.editions." + plugin.getEdition().name().toLowerCase(Locale.ROOT))[0];
        // When an update is needed, the line shows the current and latest versions as a WARN with
        // a hint. Otherwise it is an OK line without the latest version.
        if (plugin.needUpdate()) {
            add(Status.WARN, "version", Translations.t("doctor.text.version-outdated",
                    "%edition%", edition, "%version%", version,
                            "%latest%", String.valueOf(plugin.getAvailableVersion()))[0],
                    Translations.t("doctor.hints.version-outdated")[0]);
        } else {
            add(Status.OK, "version", Translations.t("doctor.text.version",
                    "%edition%", edition, "%version%", version)[0], null);
        }
    }

    // Summarizes open Rewards health issues as doctor lines.
    private void collectRewards() {
        // In safe mode the rewards are not inspected, and this single WARN line is the whole
        // section.
        if (plugin.isSafeMode()) {
            add(Status.WARN, "rewards", Translations.t("doctor.text.not-checked-safe-mode")[0], null);
            return;
        }

        List<RewardHealth.Problem> problems = RewardHealth.getProblems();
        // The broken and warning counts both come from onePerReward filtered by severity; only
        // broken problems supply crate names.
        List<RewardHealth.Problem> broken = RewardHealth.onePerReward(problems, RewardHealth.Severity.BROKEN);
        // The LinkedHashSet drops repeated crate names and keeps first-seen order; for example,
        // problems in crates a, b, a list as "a, b".
        Set<String> brokenCrates = new LinkedHashSet<>();
        int brokenCount = broken.size();
        int warnings = RewardHealth.onePerReward(problems, RewardHealth.Severity.WARNING).size();
        for (RewardHealth.Problem problem : broken) {
            brokenCrates.add(problem.getCrateName());
        }

        // A FAIL line and a WARN line can both be added to one report. The OK line appears only
        // when both counts are zero.
        if (brokenCount > 0) {
            add(Status.FAIL, "rewards", Translations.t("doctor.text.rewards-broken",
                    "%amount%", brokenCount,
                    "%crates%", String.join(", ", brokenCrates)
            )[0], Translations.t("doctor.hints.rewards")[0]);
        }
        if (warnings > 0) {
            add(Status.WARN, "rewards", Translations.t("doctor.text.rewards-warnings",
                    "%amount%", warnings)[0], Translations.t("doctor.hints.rewards")[0]);
        }
        if (brokenCount == 0 && warnings == 0) {
            add(Status.OK, "rewards", Translations.t("doctor.text.rewards-ok",
                    "%amount%", plugin.getCratesManager().countRegisteredTypes())[0], null);
        }
    }

    // Flags placements in non-existent worlds and placed crates that no longer have a registered type.
    private void collectWorlds() {
        if (plugin.isSafeMode()) {
            add(Status.WARN, "worlds", Translations.t("doctor.text.not-checked-safe-mode")[0], null);
            return;
        }

        // TreeSets keep the world and crate names sorted and unique for the joined output.
        Set<String> missingWorlds = new TreeSet<>();
        Set<String> orphanCrates = new TreeSet<>();
        int totalLocations = 0;
        int locationsInMissingWorlds = 0;

        for (Map.Entry<String, List<CrateLocation>> entry : plugin.getCratesManager().getLocationsConfiguration().getLocations().entrySet()) {
            // A key counts as orphaned when no type is registered under it and the manager does
            // not list it as skipped. Its locations are still counted below.
            if (plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) == null && !plugin.getCratesManager().isSkippedIdentifier(entry.getKey())) {
                orphanCrates.add(entry.getKey());
            }
            for (CrateLocation location : entry.getValue()) {
                totalLocations++;
                // Each location is counted separately. Three placements in one missing world give
                // an amount of 3, while the set lists that world once.
                if (Bukkit.getWorld(location.getWorld()) == null) {
                    locationsInMissingWorlds++;
                    missingWorlds.add(location.getWorld());
                }
            }
        }

        if (locationsInMissingWorlds > 0) {
            add(Status.WARN, "worlds", Translations.t("doctor.text.worlds-missing",
                    "%amount%", locationsInMissingWorlds,
                    "%worlds%", String.join(", ", missingWorlds)
            )[0], Translations.t("doctor.hints.worlds-missing")[0]);
        }
        if (!orphanCrates.isEmpty()) {
            add(Status.WARN, "worlds", Translations.t("doctor.text.worlds-unknown-types",
                    "%crates%", String.join(", ", orphanCrates)
            )[0], Translations.t("doctor.hints.worlds-unknown-types")[0]);
        }
        if (locationsInMissingWorlds == 0 && orphanCrates.isEmpty()) {
            add(Status.OK, "worlds", Translations.t("doctor.text.worlds-ok",
                    "%amount%", totalLocations)[0], null);
        }
    }

    // Snapshot of the loaded addons on the calling thread (registry state is
    // not touched from the async pass); their versions get verified later.
    private void collectAddonsSnapshot() {
        for (ServerAddonRegistry.AddonRegistration registration : plugin.getAddonRegistry().getLoadedAddons().values()) {
            Addon addon = registration.getAddon();
            addons.add(new AddonInfo(addon.getDescription().getName(), addon.getDescription().getVersion(), addon.isEnabled()));
        }
    }

    // Verifies loaded addon versions against the bundled versions
    // (premium edition only) and flags anything disabled.
    private void collectAddonVersions() {
        // Safe mode yields one WARN for the addons section and no per-addon lines.
        if (plugin.isSafeMode()) {
            add(Status.WARN, "addons", Translations.t("doctor.text.addons-safe-mode")[0], null);
            return;
        }

        if (addons.isEmpty()) {
            add(Status.OK, "addons", Translations.t("doctor.text.addons-none")[0], null);
            return;
        }

        // Outside the premium edition the map is empty, so no addon is flagged as outdated there.
        Map<String, String> bundled = plugin.getEdition() == Edition.PREMIUM
                ? BundledAddonsInstaller.bundledVersionsByName(plugin)
                : Collections.<String, String>emptyMap();
        List<String> loaded = new ArrayList<>();

        for (AddonInfo addon : addons) {
            loaded.add(addon.getName() + " " + addon.getVersion());
            if (!addon.isEnabled()) {
                add(Status.WARN, "addons", Translations.t("doctor.text.addon-disabled",
                        "%name%", addon.getName()
                )[0], Translations.t("doctor.hints.addon-disabled")[0]);
            }
            // Bundled versions are keyed by lower-cased name, so an addon named "Foo" is looked up
            // as "foo". A missing entry or a null loaded version skips the comparison.
            String bundledVersion = bundled.get(addon.getName().toLowerCase(Locale.ROOT));
            if (bundledVersion != null && addon.getVersion() != null && BundledAddonsInstaller.isOlder(addon.getVersion(), bundledVersion)) {
                add(Status.WARN, "addons", Translations.t("doctor.text.addon-outdated",
                        "%name%", addon.getName(),
                        "%version%", addon.getVersion(),
                        "%bundled%", bundledVersion
                )[0], Translations.t("doctor.hints.addon-outdated")[0]);
            }
        }
        // The OK summary is always added after any per-addon warnings. It lists each snapshot
        // entry as "name version", for example "Foo 1.2, Bar 0.9".
        add(Status.OK, "addons", Translations.t("doctor.text.addons",
                "%amount%", addons.size(),
                "%addons%", String.join(", ", loaded)
        )[0], null);
    }

    private void collectHooks() {
        // Case-insensitive sets, so provider names that differ only in case collapse to one entry.
        Set<String> loaded = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> broken = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> notInstalled = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // Each provider goes into one set: loaded if one of its registered hooks is enabled,
        // broken if it reports available without an enabled hook, and not installed otherwise.
        for (AbstractHookProvider provider : plugin.getHookRegistry().getProviders()) {
            if (isLoaded(provider)) {
                loaded.add(provider.getName());
            } else if (provider.isAvailable()) {
                broken.add(provider.getName());
            } else {
                notInstalled.add(provider.getName());
            }
        }

        // When several providers share a name, these removals give broken precedence over loaded,
        // and loaded over not installed. For example, an enabled provider and a failed provider
        // both named X appear only under failed.
        loaded.removeAll(broken);
        notInstalled.removeAll(loaded);
        notInstalled.removeAll(broken);

        // The found line is always added, with the "none" text when nothing loaded. Missing hooks
        // are informational and stay OK with no hint.
        add(Status.OK, "hooks", Translations.t("doctor.text.hooks-found",
                "%hooks%", loaded.isEmpty() ? Translations.t("doctor.text.none")[0] : String.join(", ", loaded)
        )[0], null);
        if (!broken.isEmpty()) {
            add(Status.WARN, "hooks", Translations.t("doctor.text.hooks-failed",
                    "%hooks%", String.join(", ", broken)
            )[0], Translations.t("doctor.hints.hooks-failed")[0]);
        }
        if (!notInstalled.isEmpty()) {
            add(Status.OK, "hooks", Translations.t("doctor.text.hooks-missing",
                    "%hooks%", String.join(", ", notInstalled)
            )[0], null);
        }
    }

    private boolean isLoaded(AbstractHookProvider provider) {
        for (ServerHook hook : plugin.getHookRegistry().getRegisteredHooks()) {
            // Matches by identity against the provider instance from the same registry; a
            // registered but disabled hook does not count.
            if (hook.getProvider() == provider && hook.isEnabled()) return true;
        }
        return false;
    }

    private void collectServer() {
        // The Folia state chooses between two locale keys, and the Java version comes from the JVM
        // system property.
        add(Status.OK, "server", Translations.t("doctor.text.server",
                "%software%", Bukkit.getName(),
                "%version%", Bukkit.getBukkitVersion(),
                "%folia%", Translations.t(plugin.getScheduler().isFolia()
                        ? "doctor.text.folia-enabled" : "doctor.text.folia-disabled")[0],
                "%java%", System.getProperty("java.version"),
                "%players%", Bukkit.getOnlinePlayers().size()
        )[0], null);
    }

    private void collectPending() {
        // Nothing is added when there are no pending deliveries, so the pending section is left
        // out of the report entirely.
        int pending = plugin.getPendingKeyDeliveries().count();
        if (pending > 0) {
            add(Status.OK, "pending", Translations.t("doctor.text.pending",
                    "%amount%", pending)[0], null);
        }
    }

    // Verify the backend by checking out a connection and running SELECT 1.
    private void collectDatabase(DatabaseProvider provider) {
        // A missing provider or data source is a FAIL, and no connection is attempted.
        if (provider == null || provider.getDataSource() == null) {
            add(Status.FAIL, "database", Translations.t("doctor.text.database-missing")[0], Translations.t("doctor.hints.database")[0]);
            return;
        }

        // Resolved before the try so the catch block can name the backend; a null type shows as
        // "?".
        final String type = provider.getType() == null ? "?" : provider.getType().name();
        // Timing starts before the connection is borrowed, so the measured time covers getting the
        // connection as well as the query.
        final long startedAt = System.nanoTime();

        try (Connection connection = provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1")) {
            // JDBC takes this timeout in seconds.
            statement.setQueryTimeout(5);
            statement.executeQuery().close();

            // Converts nanoseconds to whole milliseconds. For example, 300_000_000 ns gives 300,
            // which exceeds SLOW_DATABASE_MILLIS and yields a WARN; exactly 250 is still OK.
            final long elapsed = (System.nanoTime() - startedAt) / 1_000_000L;
            if (elapsed > SLOW_DATABASE_MILLIS) {
                add(Status.WARN, "database", Translations.t("doctor.text.database-slow",
                        "%type%", type, "%ms%", elapsed)[0], Translations.t("doctor.hints.database-slow")[0]);
            } else {
                add(Status.OK, "database", Translations.t("doctor.text.database-ok",
                        "%type%", type, "%ms%", elapsed)[0], null);
            }
        } catch (Exception exception) {
            // Any exception from getting the connection, preparing or running the query becomes a
            // FAIL, with the message ConsoleProblems extracts from the exception.
            add(Status.FAIL, "database", Translations.t("doctor.text.database-failed",
                    "%type%", type, "%error%", ConsoleProblems.rootMessage(exception))[0], Translations.t("doctor.hints.database")[0]);
        }
    }
}
