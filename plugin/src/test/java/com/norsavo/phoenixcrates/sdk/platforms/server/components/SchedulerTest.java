/*
 * Drives the shared test server's scheduler by hand, one tick per call, to check when delayed and
 * repeating tasks fire, that a cancelled task stops and that execute runs at once. It then runs a
 * serialized action list whose DELAY entry leaves the later actions for a later tick.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;
import standin.server.StandInScheduler;

/**
 * Tasks run on the tick they are due, repeat at their period until cancelled, and a DELAY action
 * holds back the actions after it.
 */
class SchedulerTest {

    private static TestServer.Plugin plugin;
    /**
     * The server's own scheduler; nothing scheduled runs until tick() advances it.
     */
    private static StandInScheduler ticks;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = TestServer.plugin("scheduler", Map.of());
        ticks = TestServer.get().getScheduler();
    }

    private static void tick(int times) {
        for (int i = 0; i < times; i++) ticks.tick();
    }

    @Test
    void delayedAndRepeatingTasksRunOnTheirTicks() {
        List<String> runs = new ArrayList<>();
        // Due three ticks from now; the repeating task below first fires on tick 1 and then every
        // 2 ticks, so also on ticks 3, 5 and 7.
        plugin.getScheduler().runSync(() -> runs.add("later"), 3);
        Task repeating = plugin.getScheduler().scheduleSync(() -> runs.add("repeat"), 1, 2);

        tick(2);
        assertEquals(List.of("repeat"), runs);
        tick(1);
        // Tick 3 is shared, and the expected order puts the task scheduled first ahead of the
        // repeating one.
        assertEquals(List.of("repeat", "later", "repeat"), runs);
        repeating.cancel();
        // Without the cancel, ticks 5 and 7 would each have added another "repeat".
        tick(4);
        assertEquals(3, runs.size(), "a cancelled task no longer runs");

        // The test thread counts as the main thread here, so the runnable is appended before
        // execute returns.
        plugin.getScheduler().execute(() -> runs.add("now"));
        assertEquals("now", runs.get(runs.size() - 1), "on the main thread execute runs at once");
    }

    @Test
    void delayActionHoldsBackTheRest() {
        StandInPlayer player = TestServer.get().join("Delayed");
        ActionsFactory factory = new ActionsFactory();
        factory.registerAction("SAY", arguments -> new Action("SAY", arguments) {
            @Override
            public void execute(ActionExecutor executor) throws com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException {
                // Joins all arguments with '|' and appends the first one's length, so "[say]
                // hello; world" yields "hello|world5": the lowercase name still matches and "
                // world" loses its leading space.
                executor.getPlayer().sendMessage(String.join("|", getArguments()) + getArgument(0).length());
            }

            @Override
            public String getArgumentsSyntax() {
                return "<text>";
            }
        });

        int before = player.getReceived().size();
        ActionsFacade.executeSerializedActions(factory, plugin, List.of("[say] hello; world", "[DELAY] 0.1", "[SAY] bye", "[SAY]", "[SAY] end"), player);
        assertEquals(List.of("message: hello|world5"), player.getReceived().subList(before, player.getReceived().size()),
                "arguments split at ';', the rest waits");
        // Two ticks let the 0.1 delay elapse and release the rest of the list.
        tick(2);
        List<String> later = player.getReceived().subList(before + 1, player.getReceived().size());
        assertEquals("message: bye3", later.get(0));
        assertEquals("message: §7Invalid arguments for action \"SAY\". Expected syntax: <text>", later.get(2),
                "a missing argument is reported");
        assertEquals("message: end3", later.get(later.size() - 1), "and does not stop the list");
        // An unregistered action name is rejected when parsed, not skipped.
        assertThrows(IllegalArgumentException.class, () -> factory.unserialize("[NOPE] x"));
    }
}
