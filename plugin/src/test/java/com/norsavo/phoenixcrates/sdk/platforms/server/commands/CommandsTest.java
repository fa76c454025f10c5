/*
 * Builds a crates command with two nodes on a test plugin whose command language file is loaded in
 * English. It drives the command directly through execute and tabComplete with two joined players:
 * Steve, who is op, and Alex, who is not. Each node's onExecute appends a line to the shared ran
 * list, so the tests can see which calls reached execution; failures are read from the last
 * message the sender received.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * A command's arguments are resolved into typed parameters, checked and handed to its node; what
 * goes wrong is told to the sender.
 */
class CommandsTest {

    /**
     * The expected messages show %num%, %message%, %syntax% and %command% filled in; for example,
     * must-be-a-number inside error-prefix gives "Error: abc is not a number".
     */
    private static final String LANG = String.join("\n",
            "en:",
            "  command:",
            "    info: 'Commands: %commands%'",
            "    usage: 'Usage: %syntax%'",
            "    syntax: '%command% %arguments%'",
            "    permission-denied: 'No permission'",
            "    unknown-command: 'Unknown command, try %command%'",
            "    must-be-a-number: '%num% is not a number'",
            "    error-prefix: 'Error: %message%'",
            "    player-offline: 'Player is offline'",
            "");

    private static ServerCommandManager manager;
    private static ServerCommand command;
    /**
     * Static and shared by every test, so each test that reads it clears it first.
     */
    private static final List<String> ran = new ArrayList<>();
    private static StandInPlayer steve;
    private static StandInPlayer alex;

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.Plugin plugin = TestServer.plugin("commands", Map.of("lang/commands.lang.en.yml", LANG));
        // Switches the provider to English, so messages come from the en section above.
        plugin.getTranslationsProvider().changeTranslation(Locale.ENGLISH);
        manager = plugin.getCommandManager();
        steve = TestServer.get().join("Steve");
        alex = TestServer.get().join("Alex");
        // Only Steve is made op; Alex is refused crates.give.
        steve.setOp(true);

        command = new ServerCommand("crates");
        // give takes a Player whose validator throws PLAYER_OFFLINE when the name resolves to no
        // player, and an Integer amount that may be left out; the run without it records 1.
        command.registerNode(CommandNode.builder("give")
                .permission("crates.give")
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS, (context, player) -> {
                    if (player == null) throw new ParameterValidationException(CommandTranslationKeys.PLAYER_OFFLINE);
                })
                .parameter("amount", Integer.class, true, 1)
                .onExecute(context -> ran.add("give " + context.getComputedParameter("player", Player.class).getName()
                        + " " + context.getComputedParameter("amount", Integer.class))));
        // * resolves to all online players, so the recorded line holds the online count.
        command.registerNode(CommandNode.builder("giveall")
                .parameter("players", Players.class)
                .onExecute((NodeInvocationContext context) -> ran.add("giveall " + context.getComputedParameter("players", Players.class).size())));
        command.setEnabled(true);
    }

    /**
     * Returns the newest entry; each entry carries a kind prefix such as "message: ".
     */
    private static String lastMessage(StandInPlayer player) {
        List<String> received = player.getReceived();
        return received.get(received.size() - 1);
    }

    @Test
    void resolvesParametersAndDefaults() {
        ran.clear();
        command.execute(manager, steve, "crates", new String[]{"give", "Steve", "5"});
        // GIVE still matches the give node, and the missing amount becomes 1.
        command.execute(manager, steve, "crates", new String[]{"GIVE", "Alex"});
        command.execute(manager, steve, "crates", new String[]{"giveall", "*"});
        assertEquals(List.of("give Steve 5", "give Alex 1", "giveall " + TestServer.get().getOnlinePlayers().size()), ran);
    }

    @Test
    void tellsTheSenderWhatWentWrong() {
        ran.clear();
        // abc fails the Integer conversion and is reported through must-be-a-number inside
        // error-prefix.
        command.execute(manager, steve, "crates", new String[]{"give", "Steve", "abc"});
        assertEquals("message: Error: abc is not a number", lastMessage(steve));
        command.execute(manager, steve, "crates", new String[]{"give", "Nobody"});
        assertEquals("message: Error: Player is offline", lastMessage(steve));
        // With no player argument, the usage line is sent instead of an error.
        command.execute(manager, steve, "crates", new String[]{"give"});
        assertTrue(lastMessage(steve).startsWith("message: Usage: /crates give "), lastMessage(steve));
        // An unknown node name gives unknown-command, with %command% filled as /crates.
        command.execute(manager, steve, "crates", new String[]{"nope"});
        assertEquals("message: Unknown command, try /crates", lastMessage(steve));
        command.execute(manager, alex, "crates", new String[]{"give", "Alex"});
        assertEquals("message: No permission", lastMessage(alex));
        // None of the failing calls reached a node, so ran stays empty.
        assertTrue(ran.isEmpty());
    }

    @Test
    void completesNodeNamesAndParameters() {
        // Steve may use give, so it is the first suggestion for "give".
        assertEquals(List.of("give"), command.tabComplete(manager, steve, "crates", new String[]{"give"}).subList(0, 1));
        assertEquals(List.of(), command.tabComplete(manager, alex, "crates", new String[]{"giv"}).stream().filter("give"::equals).toList(),
                "nodes the sender may not use are not offered");
        // "st" completes to Steve from the online players, so matching ignores case, and Alex is
        // not offered.
        assertEquals(List.of("Steve"), command.tabComplete(manager, steve, "crates", new String[]{"give", "st"}));
    }
}
