/*
 * Runs Lite twice on one data folder and Premium once, all in setUp, then checks slices of the
 * captured output and the files left behind. The first Lite run covers the dashboard, the server
 * link, the update notice, add-on loading, the Premium teaser and language switching. Between the
 * two Lite runs, the example crate is edited so that its first win item names a material from a
 * plug-in that is not installed. The second run's reward health and doctor commands must report
 * that broken reward. The Premium run only asks for the add-on list.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.addons.claim.CrateClaimAddon;
import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Support jobs on the console. Lite, started after "0.9.0" with the paid claim add-on in its
 * addons folder and the dashboard pointed at a closed port of this machine; the vendor services
 * can't be reached here. Premium without a licence, in its limited mode.
 */
class OpsIT {

    private static ConsoleRun lite;
    private static ConsoleRun premium;
    private static ConsoleRun.Output first;
    private static ConsoleRun.Output second;
    private static ConsoleRun.Output limited;

    @BeforeAll
    static void run() throws Exception {
        lite = new ConsoleRun("PhoenixCratesLite");
        Files.createDirectories(lite.data().resolve("addons"));
        Files.createDirectories(lite.data().resolve("backups"));
        Files.writeString(lite.data().resolve("config.yml"), "web-dashboard:\n  api-url: http://127.0.0.1:9/dashboard\n");
        // The stored last version is older than the running one, so this start counts as an update
        // from 0.9.0, which produces both update notices.
        Files.writeString(lite.data().resolve("backups/.last-version"), "0.9.0");
        String main = CrateClaimAddon.class.getName();
        // The add-on jar is built on the spot: an addon.yml whose main entry names
        // CrateClaimAddon, plus that class's bytecode copied from the test classpath. The loader
        // therefore finds a real class, and what the test checks is that it is refused as a paid
        // add-on.
        try (OutputStream file = Files.newOutputStream(lite.data().resolve("addons/crate-claim.jar"));
             JarOutputStream jar = new JarOutputStream(file);
             InputStream code = OpsIT.class.getResourceAsStream("/" + main.replace('.', '/') + ".class")) {
            jar.putNextEntry(new JarEntry("addon.yml"));
            jar.write(("name: CrateClaim\nversion: 1.0\nmain: " + main + "\n").getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry(main.replace('.', '/') + ".class"));
            code.transferTo(jar);
        }
        // Steve is opped and rejoins so that the join-time update notice goes to an operator. The
        // waits differ by a millisecond, so each @wait step has its own text and an after() lookup
        // on one cannot match another.
        first = lite.run("@join Steve", "@op Steve", "@quit Steve", "@join Steve", "@wait 1500", "crates dashboard link", "@wait 1501",
                "crates dashboard", "crates link", "@wait 1502", "crates addons", "crates editKey", "crates setLanguage es_es",
                "crates setLanguage en_us");

        Path crate = lite.data().resolve("crates/example1.yml");
        // Group 1 keeps the "win-items: '0': material: " prefix and only DIRT is swapped, so only
        // the first match changes. If the pattern matches nothing, the file stays the same and the
        // broken-reward checks fail.
        Files.writeString(crate, Files.readString(crate).replaceFirst("(win-items:\\s+'0':\\s+material: )DIRT", "$1nexo:ruby"));
        second = lite.run("crates brokenRewards", "crates doctor file", "@wait 1000");

        premium = new ConsoleRun("PhoenixCrates");
        limited = premium.run("crates addons");
    }

    @Test
    void webDashboardReportsItsServerOffline() {
        assertTrue(first.text().contains("[to console] Could not get a link code: ConnectException"), first.text());
        assertTrue(first.after("crates dashboard").contains("Last error: ConnectException"), first.text());
    }

    @Test
    void serverLinkAsksForACode() {
        assertTrue(first.after("crates link").contains("Asking for a link code..."), first.text());
        assertTrue(first.text().contains("[PhoenixCrates] Could not get a link code: ConnectException"), first.text());
    }

    @Test
    void doctorWritesItsReport() throws Exception {
        assertTrue(second.after("crates doctor file").contains("[OK] Database: SQLITE"), second.text());
        try (Stream<Path> files = Files.list(lite.data())) {
            // The report's name is chosen by the plug-in, so the first file starting with doctor-
            // is taken, and orElseThrow fails the test when there is none.
            Path report = files.filter(path -> path.getFileName().toString().startsWith("doctor-")).findFirst().orElseThrow();
            assertTrue(Files.readString(report).contains("[FAIL] Rewards: 1 broken reward(s) in Example #1"));
        }
    }

    @Test
    void rewardHealthListsBrokenRewards() {
        assertTrue(second.after("crates brokenRewards").contains("- Example #1 / Dirt: win item 1 needs Nexo, which is not installed"), second.text());
    }

    @Test
    void updateNoticesAfterAnUpdate() {
        assertTrue(first.text().contains("[PhoenixCrates] Updated from 0.9.0 to 1.0.0. See /phoenixcrates changelog."), first.text());
        assertTrue(first.after("@wait 1500").contains("[to Steve] [PhoenixCrates] Updated from 0.9.0 to 1.0.0. Click to see what changed."), first.text());
    }

    @Test
    void errorReportsOnlyOnPremiumByDefault() throws Exception {
        // Each edition writes its own config.yml on first start, so the two files show the
        // different defaults for error reports.
        assertTrue(Files.readString(lite.data().resolve("config.yml")).contains("error-reports: false"));
        assertTrue(Files.readString(premium.data().resolve("config.yml")).contains("error-reports: true"));
    }

    @Test
    void paidAddonRefusedWithoutLicence() {
        assertTrue(first.text().contains("The crate-claim.jar add-on didn't load because it is a paid add-on"), first.text());
        assertTrue(first.after("crates addons").contains("Add-ons is a Premium feature."), first.text());
        // Premium without a licence answers with its lock message rather than the Lite teaser.
        assertTrue(limited.after("crates addons").contains("This command is locked until the licence is valid."), limited.text());
    }

    @Test
    void premiumTeaserOnLite() {
        assertTrue(first.after("crates editKey").contains("Edit commands is a Premium feature. Get Premium at"), first.text());
    }

    @Test
    void translationsSwitchLanguage() throws Exception {
        assertTrue(first.after("crates setLanguage es_es").contains("The language es_es is not available."), first.text());
        assertTrue(first.after("crates setLanguage en_us").contains("The language is now English (United States)."), first.text());
        assertTrue(Files.readString(lite.data().resolve("config.yml")).contains("language: EN_US"));
    }

    @Test
    void loggerExtensionRunsInLimitedMode() {
        assertTrue(limited.text().contains("Enabling extension LoggerExtension"), limited.text());
        assertTrue(Files.isRegularFile(premium.data().resolve("logs/latest.log")) && Files.isRegularFile(premium.data().resolve("logger.yml")));
    }
}
