package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Starts each edition's jar on the stand-in server in its own process, as the README does, and runs
 * /crates on the console. Lite runs in full without a licence; Premium asks the licence API, which
 * can't be reached here, and starts in its limited mode. The run class path (stand-in server,
 * stand-in plug-ins, the running version's NMS stand-in and their libraries) is the folder the
 * module stubs/run fills.
 */
class EditionsStartIT {

    @ParameterizedTest
    @CsvSource({
            "PhoenixCratesLite, Plugin loaded successfully!, /crates link",
            "PhoenixCrates, Running in limited mode, /crates checkKeys"
    })
    void editionStartsAndAnswersCrates(String edition, String startedLine, String listedNode) throws Exception {
        String classPath = new File("../stubs/run/target/lib").getAbsolutePath() + File.separator + "*";
        File jar = new File("target", edition + ".jar");
        Path dir = Files.createTempDirectory("edition-" + edition);
        // bStats reads this file; off, it sends nothing to its server.
        Path bStats = Files.createDirectories(dir.resolve("plugins/bStats"));
        Files.writeString(bStats.resolve("config.yml"), "enabled: false\nserverUuid: 00000000-0000-0000-0000-000000000000\n");

        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath, "standin.server.Console", "--dir", dir.toString(), jar.getAbsolutePath())
                .redirectErrorStream(true)
                .redirectOutput(dir.resolve("console.log").toFile())
                .start();
        try (OutputStream console = server.getOutputStream()) {
            console.write("crates\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(server.waitFor(3, TimeUnit.MINUTES), "the server did not stop");
        String log = Files.readString(dir.resolve("console.log"), StandardCharsets.UTF_8);

        assertTrue(log.contains(startedLine), log);
        String answer = log.substring(log.indexOf("> crates"));
        assertTrue(answer.contains("PhoenixCrates - commands") && answer.contains(listedNode), log);
        assertFalse(log.contains("Exception") || log.contains("Error occurred while enabling") || log.contains("Missing translation"), log);
    }
}
