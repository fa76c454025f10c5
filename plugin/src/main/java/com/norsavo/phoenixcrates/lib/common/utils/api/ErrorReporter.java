/*
 * Acts as a java.util.logging Handler on the plug-in's logger: start adds it only when enabled,
 * and stop removes it. publish runs for each record; it filters the record, skips errors already
 * sent by their signature, and posts a JSON report without waiting for the answer.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Crash reports: every error the plug-in logs with a stack trace is sent once (by its first
 * frames) to the vendor API, at most {@value #MAX_REPORTS} per run. Sending never blocks or logs:
 * a report that can't be sent is dropped.
 */
public class ErrorReporter extends Handler {

    private static final int MAX_REPORTS = 20;

    private final Plugin plugin;
    private final String edition;
    private final Set<String> sent = ConcurrentHashMap.newKeySet();

    private ErrorReporter(Plugin plugin, String edition) {
        this.plugin = plugin;
        this.edition = edition;
    }

    /**
     * Null when reports are off.
     */
    public static ErrorReporter start(Plugin plugin, String edition, boolean enabled) {
        if (!enabled) return null;
        ErrorReporter reporter = new ErrorReporter(plugin, edition);
        plugin.getLogger().addHandler(reporter);
        return reporter;
    }

    public void stop() {
        plugin.getLogger().removeHandler(this);
    }

    @Override
    public void publish(LogRecord record) {
        Throwable thrown = record.getThrown();
        // Only records at SEVERE or above that carry a throwable go on.
        if (thrown == null || record.getLevel().intValue() < Level.SEVERE.intValue()) return;
        // The cap counts distinct signatures. add returns false for a signature that was already
        // sent, so repeats of the same error are skipped.
        if (sent.size() >= MAX_REPORTS || !sent.add(signature(thrown))) return;

        StringWriter trace = new StringWriter();
        thrown.printStackTrace(new PrintWriter(trace));
        JsonObject report = new JsonObject();
        report.addProperty("plugin", plugin.getName());
        report.addProperty("version", plugin.getDescription().getVersion());
        report.addProperty("edition", edition);
        report.addProperty("server", Bukkit.getVersion());
        report.addProperty("message", record.getMessage());
        report.addProperty("stacktrace", trace.toString());
        ApiHttp.post(ApiHttp.API_URL + "/errors", report);
    }

    /**
     * Class name plus at most the first five frames, joined by '|'. An NPE at frames a and b gives
     * "java.lang.NullPointerException|a|b", so the log message never changes the signature.
     */
    private static String signature(Throwable thrown) {
        StringBuilder signature = new StringBuilder(thrown.getClass().getName());
        StackTraceElement[] frames = thrown.getStackTrace();
        for (int i = 0; i < Math.min(5, frames.length); i++) signature.append('|').append(frames[i]);
        return signature.toString();
    }

    /**
     * Nothing is buffered, so flush and close have no work to do.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
