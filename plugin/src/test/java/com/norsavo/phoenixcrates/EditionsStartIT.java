package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Starts each edition's jar on the stand-in server, as the README does, and runs /crates on the
 * console. Lite runs in full without a licence; Premium asks the licence API, which can't be reached
 * here, and starts in its limited mode.
 */
class EditionsStartIT {

    @ParameterizedTest
    @CsvSource({
            "PhoenixCratesLite, Plugin loaded successfully!, /crates link",
            "PhoenixCrates, Running in limited mode, /crates checkKeys"
    })
    void editionStartsAndAnswersCrates(String edition, String startedLine, String listedNode) throws Exception {
        ConsoleRun.Output out = new ConsoleRun(edition).run("crates");
        String log = out.text();

        assertTrue(log.contains(startedLine), log);
        String answer = out.after("crates");
        assertTrue(answer.contains("PhoenixCrates - commands") && answer.contains(listedNode), log);
        assertFalse(log.contains("Exception") || log.contains("Error occurred while enabling") || log.contains("Missing translation"), log);
    }
}
