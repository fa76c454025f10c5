/*
 * Drives one migration from another crate plugin from start to end. run claims a static flag so
 * only one migration runs at a time. start checks the source folder and the applied marker, reads
 * the plan on an async task and hands prepare to MigrationApplier.sync. prepare builds the id
 * mapping and then either simulates and migrates data in dry-run mode, or, when confirmed, makes a
 * folder backup and a zip backup, applies the plan, migrates data and writes a marker. Both paths
 * end in finish, which writes a report file and a chat summary; failures go through fail, which
 * clears the flag.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Backups;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationNote;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Runs one migration: reads the plan off the main thread, builds the id mapping,
 * then either simulates it or backs up and applies it, migrates the player data
 * and writes a report. Only one migration runs at a time.
 */
public final class MigrationService {

    /** Key cap of the Lite edition. */
    private static final int LITE_LIMIT = 5;

    /** Notes shown in chat; the full list always lives in the report file. */
    private static final int CHAT_NOTES = 8;

    /**
     * Shared by every instance; set by run and cleared on each exit path (the early returns in
     * start, fail, and finish), so a path that left it set would block every later migration.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    private final PhoenixCrates plugin;
    private final Actor issuer;
    private final Migrator migrator;
    private final boolean confirm;
    /**
     * Fixed once per run with the pattern yyyyMMdd-HHmmss, so the backup folder name, the report
     * file name and the marker content all share one stamp.
     */
    private final String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());

    private MigrationService(PhoenixCrates plugin, Actor issuer, Migrator migrator, boolean confirm) {
        this.plugin = plugin;
        this.issuer = issuer;
        this.migrator = migrator;
        this.confirm = confirm;
    }

    public static void run(PhoenixCrates plugin, Actor issuer, Migrator migrator, boolean confirm) {
        // compareAndSet makes the check and the claim a single step, so two concurrent commands
        // cannot both start.
        if (!RUNNING.compareAndSet(false, true)) {
            Translations.send(issuer, Translations.t("migration.already-running"));
            return;
        }

        new MigrationService(plugin, issuer, migrator, confirm).start();
    }

    private void start() {
        File source = migrator.getSourceFolder(plugin.getDataFolder().getParentFile());
        if (!migrator.isSourcePresent(source)) {
            send("migration.source-missing", "%plugin%", migrator.getPluginName(), "%path%", source.getPath());
            // Early returns must release the flag themselves, since neither finish nor fail is
            // reached here.
            RUNNING.set(false);
            return;
        }

        File marker = markerFile();
        // The marker blocks only a confirmed run; a dry run may still be repeated after the data
        // was applied.
        if (confirm && marker.isFile()) {
            send("migration.already-applied", "%plugin%", migrator.getPluginName(), "%file%", marker.getPath());
            RUNNING.set(false);
            return;
        }

        send("migration.reading", "%plugin%", migrator.getPluginName());
        Crates.getScheduler().runAsync(() -> {
            MigrationPlan plan;
            try {
                // A failing read ends the run through fail before any mapping is built.
                plan = migrator.read(source);
            } catch (Exception ex) {
                fail("migration.read-failed", ex);
                return;
            }

            // An exception thrown by prepare surfaces in the returned future and is reported here
            // instead of being lost.
            MigrationApplier.sync(() -> prepare(plan)).exceptionally(ex -> {
                fail("migration.apply-failed", ex);
                return null;
            });
        });
    }

    private void prepare(MigrationPlan plan) {
        MigrationApplier applier = new MigrationApplier(plugin, plan, buildMapping(plan));

        // Dry run: simulate, then migrateData(false) on an async task; no backup is made and no
        // marker is written.
        if (!confirm) {
            applier.simulate()
                .thenRun(() -> Crates.getScheduler().runAsync(() -> {
                    try {
                        applier.migrateData(false);
                        finish(plan, false);
                    } catch (Exception ex) {
                        fail("migration.apply-failed", ex);
                    }
                }))
                .exceptionally(ex -> {
                    fail("migration.apply-failed", ex);
                    return null;
                });
            return;
        }

        // Back up before anything is written; without the folder backup nothing is applied.
        Crates.getScheduler().runAsync(() -> {
            try {
                // The folder backup also takes all player data fetched from the database
                // repository; if it fails, the run stops here before apply is called.
                File backup = MigrationBackup.create(
                    plugin.getDataFolder(),
                    "migration-" + migrator.getId() + "-" + timestamp,
                    plugin.getPlayersManager().getDatabaseRepository().fetchAllNow()
                );

                send("migration.backup-done", "%path%", backup.getPath());
            } catch (Exception ex) {
                fail("migration.backup-failed", ex);
                return;
            }

            try {
                // The zip backup is best effort: a failure is only logged, because the folder
                // backup above has already succeeded.
                Backups.create(plugin, "before-migration-" + migrator.getId(), plugin.getDatabaseProvider());
            } catch (Exception ex) {
                Crates.getLogger().warn("Could not save the zip backup before the migration: " + ex.getMessage()
                    + ". The folder backup above was saved, so the migration goes ahead.");
            }

            send("migration.applying", "%plugin%", migrator.getPluginName());
            applier.apply()
                .thenRun(() -> Crates.getScheduler().runAsync(() -> {
                    try {
                        // The marker is written only after data migration returns without error,
                        // so a failed run leaves no marker and can be confirmed again.
                        applier.migrateData(true);
                        writeMarker();
                        finish(plan, true);
                    } catch (Exception ex) {
                        fail("migration.apply-failed", ex);
                    }
                }))
                .exceptionally(ex -> {
                    fail("migration.apply-failed", ex);
                    return null;
                });
        });
    }

    private MigrationMapping buildMapping(MigrationPlan plan) {
        // Reward ids from every registered crate type are collected because MigrationMapping keeps
        // reward targets unique across all crates.
        Set<String> rewardIds = new HashSet<>();
        for (CrateType type : plugin.getCratesManager().getRegisteredTypes()) {
            for (CustomReward reward : type.getRegisteredRewards()) {
                rewardIds.add(reward.getIdentifier());
            }
        }

        // On Lite, the caps are what is left under the edition limits, floored at zero. With the
        // key limit of 5 and 3 keys registered, 2 more keys are imported; with 7 registered, none
        // are. Other editions pass Integer.MAX_VALUE, so nothing is capped.
        boolean lite = plugin.getEdition() == Edition.LITE;
        int cratesNow = plugin.getCratesManager().countRegisteredTypes();
        int keysNow = plugin.getKeysManager().countRegisteredKeys();

        return MigrationMapping.build(
            plan,
            plugin.getCratesManager().getCratesIdentifier(),
            plugin.getKeysManager().getKeysIdentifier(),
            rewardIds,
            lite ? Math.max(0, CratesManager.liteCrateLimit() - cratesNow) : Integer.MAX_VALUE,
            lite ? Math.max(0, LITE_LIMIT - keysNow) : Integer.MAX_VALUE
        );
    }

    private void finish(MigrationPlan plan, boolean applied) {
        try {
            MigrationReport report = plan.getReport();
            File reportFile = writeReport(plan, applied);
            // Translations.t returns lines, and only the first line of the mode text is used.
            String mode = Translations.t(applied ? "migration.summary.mode-applied" : "migration.summary.mode-dry-run")[0];

            send("migration.summary.header", "%plugin%", migrator.getPluginName(), "%mode%", mode);
            send("migration.summary.keys",
                "%count%", report.get(MigrationReport.KEYS),
                "%renamed%", report.get(MigrationReport.KEYS_RENAMED),
                "%skipped%", report.get(MigrationReport.KEYS_SKIPPED));
            send("migration.summary.crates",
                "%count%", report.get(MigrationReport.CRATES),
                "%renamed%", report.get(MigrationReport.CRATES_RENAMED),
                "%skipped%", report.get(MigrationReport.CRATES_SKIPPED));
            // The limit line is sent only when something was skipped and the issuer wraps a
            // CommandSender.
            if ((report.get(MigrationReport.KEYS_SKIPPED) > 0 || report.get(MigrationReport.CRATES_SKIPPED) > 0)
                && issuer.raw() instanceof CommandSender) {
                PremiumTeaser.sendLimitLine((CommandSender) issuer.raw(), "migration-limit");
            }
            send("migration.summary.rewards",
                "%count%", report.get(MigrationReport.REWARDS),
                "%renamed%", report.get(MigrationReport.REWARDS_RENAMED));
            send("migration.summary.placements", "%count%", report.get(MigrationReport.PLACEMENTS));
            send("migration.summary.players",
                "%count%", report.get(MigrationReport.PLAYERS),
                "%keys%", report.get(MigrationReport.VIRTUAL_KEYS));

            List<MigrationNote> notes = report.getNotes();
            send("migration.summary.notes", "%count%", notes.size());
            // Only the first CHAT_NOTES notes go to chat: with 11 notes, 8 lines are shown and
            // notes-more reports the other 3 along with the report path.
            for (int i = 0; i < Math.min(CHAT_NOTES, notes.size()); i++) {
                send("migration.summary.note-line", "%note%", render(notes.get(i)));
            }

            if (notes.size() > CHAT_NOTES) {
                send("migration.summary.notes-more", "%count%", notes.size() - CHAT_NOTES, "%path%", reportFile.getPath());
            }

            send("migration.summary.report", "%path%", reportFile.getPath());
            if (applied) {
                send("migration.summary.finished", "%plugin%", migrator.getPluginName());
            } else {
                send("migration.summary.confirm-hint", "%source%", migrator.getId());
            }
        } catch (Exception ex) {
            // A failure while writing the report or sending the summary is logged and reported,
            // and the finally block still releases the flag.
            Crates.getLogger().error("Could not write the migration report", ex);
            send("migration.report-failed", "%message%", String.valueOf(ex.getMessage()));
        } finally {
            RUNNING.set(false);
        }
    }

    private File writeReport(MigrationPlan plan, boolean applied) throws IOException {
        File folder = new File(plugin.getDataFolder(), "migrations");
        // The name joins the migrator id, the run timestamp and an applied or dry-run suffix, so
        // each run keeps its own report.
        File file = new File(folder, migrator.getId() + "-" + timestamp + (applied ? "-applied" : "-dry-run") + ".txt");
        MigrationReport report = plan.getReport();

        List<String> lines = new ArrayList<>();
        lines.add(plain(Translations.t("migration.report.title",
            "%plugin%", migrator.getPluginName(),
            "%mode%", Translations.t(applied ? "migration.summary.mode-applied" : "migration.summary.mode-dry-run")[0])[0]));
        lines.add(plain(Translations.t("migration.report.counters",
            "%keys%", report.get(MigrationReport.KEYS),
            "%crates%", report.get(MigrationReport.CRATES),
            "%rewards%", report.get(MigrationReport.REWARDS),
            "%placements%", report.get(MigrationReport.PLACEMENTS),
            "%players%", report.get(MigrationReport.PLAYERS))[0]));
        lines.add(plain(Translations.t("migration.report.player-counters",
            "%keys%", report.get(MigrationReport.VIRTUAL_KEYS),
            "%openings%", report.get(MigrationReport.OPENINGS),
            "%cooldowns%", report.get(MigrationReport.COOLDOWNS),
            "%wins%", report.get(MigrationReport.REWARD_WINS),
            "%global%", report.get(MigrationReport.GLOBAL_WINS))[0]));
        lines.add("");
        lines.add(plain(Translations.t("migration.report.notes-header")[0]));
        // Unlike the chat summary, the file lists every note, each as a plain line prefixed with a
        // dash.
        for (MigrationNote note : report.getNotes()) {
            lines.add("- " + render(note));
        }

        // The folder is created first because Files.write does not create parent directories.
        Files.createDirectories(folder.toPath());
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        return file;
    }

    private void writeMarker() throws IOException {
        File marker = markerFile();
        Files.createDirectories(marker.getParentFile().toPath());
        Files.write(marker.toPath(), Collections.singletonList(timestamp), StandardCharsets.UTF_8);
    }

    private File markerFile() {
        // There is one marker per migrator id, so applying one source does not block another.
        return new File(new File(plugin.getDataFolder(), "migrations"), migrator.getId() + ".applied");
    }

    /** Renders a note as plain text, with colour codes stripped. */
    private static String render(MigrationNote note) {
        return plain(Translations.t(note.getTranslationPath(), note.getPlaceholders())[0]);
    }

    private static String plain(String text) {
        return ChatColor.stripColor(text);
    }

    private void fail(String key, Throwable ex) {
        // Futures wrap exceptions in CompletionException; unwrapping puts the real cause in the
        // log and the message.
        Throwable cause = ex.getCause() != null && ex instanceof CompletionException
            ? ex.getCause()
            : ex;

        Crates.getLogger().error("Migration from " + migrator.getPluginName() + " failed", cause);
        // String.valueOf turns a null message into the text null instead of failing the send.
        send(key, "%plugin%", migrator.getPluginName(), "%message%", String.valueOf(cause.getMessage()));
        // Releasing the flag here covers every failure path, including those on async tasks.
        RUNNING.set(false);
    }

    private void send(String key, Object... placeholders) {
        Translations.send(issuer, Translations.t(key, placeholders));
    }
}
