/*
 * Runs one scripted session of the Lite edition through ConsoleRun before any test, then lets each
 * test read the console output that follows one script line. A local HTTP server answers the
 * plug-in's address and country lookups and records its web dashboard calls. Every test reads the
 * same Output, so a line's place in the script decides what state the players and crates are in
 * when it runs. The tests only query lines that appear once in the script.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The player-facing listeners of the Lite edition on the stand-in server, with the Vault, ModelEngine
 * and MythicMobs stand-ins: placing, breaking and clicking crates, key protection, joins and quits.
 * The language look-up and the web dashboard talk to a server of this test.
 */
class CrateListenersIT {

    /**
     * Filled from the HTTP server's handler threads and read by the test thread, hence a
     * copy-on-write list; each entry is the request path, a space, then the request body.
     */
    private static final List<String> DASHBOARD = new CopyOnWriteArrayList<>();
    private static HttpServer web;
    private static ConsoleRun run;
    private static ConsoleRun.Output out;

    /**
     * Appended to alpha, beta and gamma so that each has one broadcast gold reward; the dashboard
     * test later looks for this identifier in the synced counts.
     */
    private static final String REWARD = """
            rewards:
              '0':
                identifier: gold
                display-item: {material: GOLD_INGOT}
                win-items: {'0': {material: GOLD_INGOT}}
                broadcast: true
            """;

    @BeforeAll
    static void runScript() throws Exception {
        // Port 0 asks the system for any free port, which is read back below to build the base URL
        // the plug-in is pointed at.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/ip", exchange -> answer(exchange, "203.0.113.7"));
        // The country answer "DE" is what the language hint turns into the "Deutsch" offer that
        // its test expects.
        web.createContext("/country/", exchange -> answer(exchange, "{\"country\":\"DE\"}"));
        // Every dashboard call is recorded before it is answered, so the posts stay visible to the
        // tests even if the plug-in ignores the token it gets back.
        web.createContext("/dash/", exchange -> {
            DASHBOARD.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "{\"token\":\"t1\"}");
        });
        web.start();
        String local = "http://127.0.0.1:" + web.getAddress().getPort();

        run = new ConsoleRun("PhoenixCratesLite", "Vault", "ModelEngine", "MythicMobs");
        // These properties point the plug-in's IP and country lookups at the local server, under
        // the paths the handlers above listen on.
        Files.writeString(run.dir.resolve("system.properties"),
                "phoenixcrates.ip-lookup-url=" + local + "/ip\nphoenixcrates.country-lookup-url=" + local + "/country/\n");
        Path data = Files.createDirectories(run.data());
        write(data, "config.yml", "join-reminder: true\nweb-dashboard:\n  enabled: true\n  api-url: " + local + "/dash\n");
        // A last version of 0.9.0 makes this start count as an update, which the test expects to
        // see as "Updated from 0.9.0 to 1.0.0".
        write(data, "backups/.last-version", "0.9.0\n");
        write(data, "translations/translations.de.yml", "de: {}\n");
        // pkey is a physical key, which shows up as TRIPWIRE_HOOK in the inventory checks; vkey is
        // virtual and is counted by checkKeys.
        write(data, "keys/pkey.yml", "identifier: pkey\nvirtual: false\n");
        write(data, "keys/vkey.yml", "identifier: vkey\nvirtual: true\n");
        // alpha needs one of the two keys; its open, close and denied actions send the messages
        // and titles by which the tests see an opening start, end or get refused.
        write(data, "crates/alpha.yml", "identifier: alpha\nlinked-keys-ids: [pkey, vkey]\nevent-actions:\n"
                + "  open: ['[MESSAGE] opened %crate_id%']\n  close: ['[TITLE] closed;%crate_id%']\n  denied: ['[MESSAGE] denied %crate_id%']\n" + REWARD);
        // beta needs no key but costs 10 through Vault, which drives the refused check, the
        // confirmation menu and the payment message.
        write(data, "crates/beta.yml", "identifier: beta\nkey-required: false\nopen-cost: {engine: VAULT, amount: 10.0}\n" + REWARD);
        // gamma uses the MODEL_ENGINE engine with the crate_model blueprint written below, so
        // clicks reach it through the "meg interact" lines rather than the block.
        write(data, "crates/gamma.yml", "identifier: gamma\nkey-required: false\nengine: MODEL_ENGINE;{crate_model;open;none;none;0.0;0.0;0.0;idle;none;1.0}\n"
                + "event-actions:\n  open: ['[MESSAGE] opened %crate_id%']\n" + REWARD);
        // delta's only reward has no items and no commands, and it is the single broken reward
        // that the join report counts.
        write(data, "crates/delta.yml", "identifier: delta\nkey-required: false\nrewards:\n  '0':\n    identifier: nothing\n"
                + "    display-item: {material: STONE}\n    win-items: {}\n    win-commands: []\n");
        // alpha stands at 0,64,3 in world and at 5,64,5 in nether, and gamma at 3,64,-3; the
        // nether crate only becomes reachable after the script's "@world load nether".
        write(data, "locations.yml", "locations:\n  alpha:\n  - world;0;64;3;SOUTH\n  - nether;5;64;5;SOUTH\n  gamma:\n  - world;3;64;-3;SOUTH\n");
        // The blueprint defines the idle and open animations and a hitbox element, the animation
        // names that gamma's engine line refers to.
        write(data.resolveSibling("ModelEngine"), "blueprints/crate_model.bbmodel", "{\"animations\":[{\"name\":\"idle\",\"length\":1,\"loop\":\"loop\"},"
                + "{\"name\":\"open\",\"length\":1}],\"elements\":[{\"name\":\"hitbox\",\"from\":[0,0,0],\"to\":[16,16,16]}]}");
        // A MythicMobs drop table whose one drop is a pkey, used by the "mm drop keytable Bob"
        // line.
        write(data.resolveSibling("MythicMobs"), "droptables.yml", "keytable:\n  Drops:\n  - 'pcrates:key pkey 1'\n");

        // Steve is made op and then rejoins, so the join-time admin messages read after the 3500
        // ms wait go to an op. Bob gets 50 money before paying beta's 10. Dan's 2304 pkeys are 36
        // stacks of 64, enough to fill his main inventory before his opening. The final 1200 ticks
        // and wait give periodic work, such as the dashboard posts, time to run.
        out = run.run(
                "@join Steve", "@op Steve", "@quit Steve", "@join Steve", "@join Alex", "@join Bob",
                "@wait 3500",
                "@cmd Steve crates giveCrate beta Steve", "@place Steve 2 64 3",
                "@sneak Alex true", "@break Alex 2 64 3", "@sneak Alex false",
                "@right Alex 2 64 3",
                "money Bob give 50", "@right Bob 2 64 3", "@wait 1500", "@menu Bob", "@click Bob 11",
                "@right Steve 0 64 3", "@state Steve",
                "@left Alex 0 64 3", "@left Steve 0 64 3",
                "crates giveKey pkey Alex 1", "@right Alex 0 64 3", "@inv Alex",
                "@world load nether",
                "crates giveKey vkey Bob 2", "@right Bob 0 64 3", "crates checkKeys Bob", "@tick 2", "@tp Bob 4 64 5 nether",
                "@join Carl", "crates giveKey vkey Carl 1", "@right Carl 0 64 3", "@tick 3", "@quit Carl",
                "crates giveKey vkey Carl 3", "@join Carl", "@wait 500", "crates checkKeys Carl",
                "@tp Alex 4 64 5 nether", "@tick 40", "@right Alex 5 64 5", "@world unload nether",
                "meg interact Steve interact_on",
                "@join Dan", "@wait 1200", "meg interact Dan attack", "@wait 1500", "@menu Dan", "crates giveKey pkey Dan 2304", "@right Dan 0 64 3",
                "@prepare Dan anvil", "@prepare Dan craft", "@prepare Dan grindstone", "@prepare Dan furnace",
                "mm drop keytable Bob", "@inv Bob",
                "@sneak Steve true", "@break Steve 2 64 3",
                "@cmd Steve crates editor", "@cmd Steve pcrates editor", "@wait 3000", "@click Steve 12", "@wait 2000", "@close Steve",
                "@cmd Steve phoenixcrates editor", "@wait 2000", "@menu Steve",
                "@tick 1200", "@wait 1500");
    }

    /**
     * Creates the missing parent folders first, so nested paths such as keys/ or blueprints/ can
     * be written into a fresh run directory.
     */
    private static void write(Path base, String file, String text) throws Exception {
        Path path = base.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Sends a 200 with the exact byte length of the body and then closes the exchange, which ends
     * the response for the client.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterAll
    static void stopWeb() {
        // Stops at once, because the whole script already finished during setup.
        web.stop(0);
    }

    @Test
    void placeCrateItemCreatesTheCrate() {
        assertTrue(out.after("@place Steve 2 64 3").contains("[to Steve] Crate placed."), out.toString());
    }

    @Test
    void onlySneakingAdminBreaksCrate() {
        // Alex sneaks but is not an op, so his break is ignored; Steve is an op who sneaks, and
        // his break removes beta's placed crate.
        assertFalse(out.after("@break Alex 2 64 3").contains("Crate removed"), out.toString());
        assertTrue(out.after("@break Steve 2 64 3").contains("[to Steve] Crate removed."), out.toString());
    }

    @Test
    void clickOpensWithKeysAndConsumesThem() {
        assertTrue(out.after("@right Alex 0 64 3").contains("[to Alex] opened alpha"), out.toString());
        // Alex got exactly one pkey and opened alpha once, so no key item may be left.
        assertFalse(out.after("@inv Alex").contains("TRIPWIRE_HOOK"), "the physical key is taken");
        assertTrue(out.after("@right Bob 0 64 3").contains("[to Bob] opened alpha"), out.toString());
        // Bob got two virtual keys, and one opening leaves 1.
        assertTrue(out.after("crates checkKeys Bob").contains("vkey: 1"), "one virtual key of two is taken");
    }

    @Test
    void fullInventoryRefusesTheOpening() {
        String answer = out.after("@right Dan 0 64 3");
        // The refusal must come instead of the opening, so neither the open action's message nor
        // any reward reaches Dan.
        assertTrue(answer.contains("[to Dan] Inventory full") && !answer.contains("opened"), out.toString());
    }

    @Test
    void costIsCheckedThenConfirmedAndPaid() {
        // Alex has no money, so the cost of 10 is refused; Bob, with 50, gets the "Are you sure?"
        // menu and pays when he clicks slot 11.
        assertTrue(out.after("@right Alex 2 64 3").contains("[to Alex] You need $10.00 to open this crate."), out.toString());
        assertTrue(out.after("@menu Bob").contains("Menu \"Are you sure?\""), out.toString());
        assertTrue(out.after("@click Bob 11").contains("[to Bob] $10.00 was taken."), out.toString());
    }

    @Test
    void refusedOpeningKnocksBackAndRunsDeniedActions() {
        String answer = out.after("@right Steve 0 64 3");
        // Steve holds no key for alpha, so the denied action runs, and the state line must show a
        // non-zero velocity from the knockback.
        assertTrue(answer.contains("You need the key") && answer.contains("[to Steve] denied alpha"), out.toString());
        assertFalse(out.after("@state Steve").contains("velocity 0.0,0.0,0.0"), out.toString());
    }

    @Test
    void keysCannotBeRenamedCraftedGroundOrBurned() {
        assertTrue(out.after("@prepare Dan anvil").contains("anvil result: none"), out.toString());
        assertTrue(out.after("@prepare Dan craft").contains("craft result: none"), out.toString());
        assertTrue(out.after("@prepare Dan grindstone").contains("grindstone result: none"), out.toString());
        assertTrue(out.after("@prepare Dan furnace").contains("burn cancelled, smelt cancelled"), out.toString());
    }

    @Test
    void modelCrateOpensAndPreviewsOnClick() {
        // gamma needs no key, so Steve's model interaction opens it, while Dan's attack on the
        // model opens the rewards preview menu instead.
        assertTrue(out.after("meg interact Steve interact_on").contains("[to Steve] opened gamma"), out.toString());
        assertTrue(out.after("@menu Dan").contains(" Rewards\" (CHEST"), out.toString());
    }

    @Test
    void previewShowsTheRemovalHintToAdminsOnly() {
        // A left click shows the preview; only the op Steve also gets the action-bar hint about
        // removing the crate.
        assertTrue(out.after("@left Steve 0 64 3").contains("[actionbar to Steve] (Shift + Left-click"), out.toString());
        assertFalse(out.after("@left Alex 0 64 3").contains("actionbar"), out.toString());
    }

    @Test
    void openEventActionsRun() {
        assertTrue(out.after("@right Carl 0 64 3").contains("[to Carl] opened alpha"), out.toString());
    }

    @Test
    void worldLoadAndUnloadLoadAndUnloadItsCrates() {
        // Once nether is loaded, alpha's second location answers Alex's click (his only key is
        // spent); unloading nether then destroys that crate's entity for Alex, who stands there.
        assertTrue(out.after("@right Alex 5 64 5").contains("[to Alex] You need the key"), out.toString());
        assertTrue(out.after("@world unload nether").contains("[packet to Alex] EntityDestroy"), out.toString());
    }

    @Test
    void worldChangeAndQuitEndTheOpening() {
        // Bob's and Carl's alpha openings are still running when Bob changes world and Carl quits,
        // and either way alpha's close title is sent.
        assertTrue(out.after("@tp Bob 4 64 5 nether").contains("[title to Bob] closed | alpha"), out.toString());
        assertTrue(out.after("@quit Carl").contains("[title to Carl] closed | alpha"), out.toString());
    }

    @Test
    void joinFetchesThePlayerData() {
        // Carl's first key was used on alpha and 3 more came while he was offline; seeing 3 after
        // he rejoins shows his data is fetched on join.
        assertTrue(out.after("crates checkKeys Carl").contains("vkey: 3"), out.toString());
    }

    @Test
    void liteReminderReachesAdminsOnly() {
        // Read after the single 3500 ms wait, by which time Steve is an op and all three first
        // players have joined.
        assertTrue(out.after("@wait 3500").contains("[to Steve] Phoenix Crates Free:"), out.toString());
        assertFalse(out.after("@wait 3500").contains("[to Alex]"), "not to players");
    }

    @Test
    void updateNoticeFollowsAnUpdate() {
        assertTrue(out.after("@wait 3500").contains("[to Steve] [PhoenixCrates] Updated from 0.9.0 to 1.0.0"), out.toString());
    }

    @Test
    void languageHintOffersTheLookedUpLanguage() {
        String joined = out.after("@wait 3500");
        assertTrue(joined.contains("[to Steve] No default language defined") && joined.contains("Deutsch"), out.toString());
    }

    @Test
    void brokenRewardsAreReportedOnJoin() {
        // delta's empty reward is the one broken reward being reported.
        assertTrue(out.after("@wait 3500").contains("[to Steve] [PhoenixCrates] 1 broken reward(s)"), out.toString());
    }

    @Test
    void mythicDropTableGivesKeys() {
        assertTrue(out.after("mm drop keytable Bob").contains("dropped 1 x TRIPWIRE_HOOK to Bob"), out.toString());
        assertTrue(out.after("@inv Bob").contains("TRIPWIRE_HOOK"), out.toString());
    }

    @Test
    void editorReopensTheLastClosedPage() {
        // Steve closed the editor on the page that his click on slot 12 opened, and a third
        // command alias must reopen that Keys page.
        assertTrue(out.after("@menu Steve").contains("Menu \"Keys\""), out.toString());
    }

    @Test
    void dashboardReceivesTheRewardCounts() {
        // gold is the reward won in the alpha and gamma openings, so its win count has to be among
        // the synced entries.
        assertTrue(DASHBOARD.stream().anyMatch(post -> post.startsWith("/dash/sync") && post.contains("reward.won") && post.contains("/gold")),
                DASHBOARD + "\n" + out);
        assertNotEquals(0, DASHBOARD.stream().filter(post -> post.contains("reward.rare")).count(), DASHBOARD.toString());
    }
}
