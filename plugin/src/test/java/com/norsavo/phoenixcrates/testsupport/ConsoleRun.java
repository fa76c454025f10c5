package com.norsavo.phoenixcrates.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs an edition's packaged jar on the stand-in server in its own process, as the README starts it,
 * feeds it console lines and keeps what it printed. The data folder survives between runs of one
 * instance, so a second run sees what the first one saved.
 */
public final class ConsoleRun {

    public final Path dir;
    private final String edition;
    private final List<String> plugins = new ArrayList<>();

    public ConsoleRun(String edition, String... standInPlugins) throws IOException {
        this.edition = edition;
        this.plugins.addAll(List.of(standInPlugins));
        this.dir = Files.createTempDirectory("console-" + edition);
        // bStats reads this file; off, it sends nothing to its server.
        Path bStats = Files.createDirectories(dir.resolve("plugins/bStats"));
        Files.writeString(bStats.resolve("config.yml"), "enabled: false\nserverUuid: 00000000-0000-0000-0000-000000000000\n");
    }

    /** The plug-in's data folder. */
    public Path data() {
        return dir.resolve("plugins").resolve(edition);
    }

    /** Starts the server, sends the lines then "stop", and returns everything it printed. */
    public Output run(String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File("../stubs/run/target/lib").getAbsolutePath() + File.separator + "*",
                "standin.server.Console", "--dir", dir.toString()));
        for (String plugin : plugins) {
            command.add("--plugin");
            command.add(plugin);
        }
        command.add(new File("target", edition + ".jar").getAbsolutePath());
        Path log = Files.createTempFile(dir, "console", ".log");
        Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try (OutputStream console = server.getOutputStream()) {
            console.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        if (!server.waitFor(3, TimeUnit.MINUTES)) {
            server.destroyForcibly();
            throw new IllegalStateException("the server did not stop: " + Files.readString(log));
        }
        return new Output(Files.readString(log, StandardCharsets.UTF_8));
    }

    /** What one run printed; the console echoes each input line as "> line". */
    public record Output(String text) {

        /** What the server printed after the input line (the first one equal to it) up to the next one. */
        public String after(String line) {
            int start = text.indexOf("\n> " + line + "\n");
            if (start < 0) {
                throw new AssertionError("no input line '" + line + "' in:\n" + text);
            }
            start += line.length() + 4;
            int end = text.indexOf("\n> ", start - 1);
            return end < 0 ? text.substring(start) : text.substring(start, end + 1);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
