package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Links this server to an account of the vendor site. The server is known by a random id kept in
 * the data folder. Whether it is linked is only what the vendor API answered during this run: it is
 * asked at start and every hour, and every few seconds for {@link #POLL_WINDOW_MILLIS} after a code
 * was handed out. Listeners hear every change.
 */
public class ServerLinkManager {

    /** How long a handed-out code is watched for an account claiming it. */
    public static final long POLL_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private static final long POLL_SECONDS = 5;
    private static final long RECHECK_MINUTES = 60;
    private static final String ID_FILE = ".server-id";

    private final Logger logger;
    private final File idFile;
    private final String productId;
    private Consumer<ServerLinkManager> changeListener = manager -> {};
    private ServerLinkClient client;
    private volatile boolean linked;
    private ScheduledFuture<?> recheckTask;
    private ScheduledFuture<?> pollTask;
    private volatile long pollUntil;

    public ServerLinkManager(String productId, File dataFolder, Logger logger) {
        this.productId = productId;
        this.logger = logger;
        this.idFile = new File(dataFolder, ID_FILE);
    }

    public ServerLinkManager onChange(Consumer<ServerLinkManager> listener) {
        this.changeListener = listener;
        return this;
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * The client for this server's id; the id is created on first use.
     */
    public synchronized ServerLinkClient getClient() {
        if (client == null) client = new ServerLinkClient(productId, serverId());
        return client;
    }

    private String serverId() {
        try {
            if (idFile.isFile()) {
                String id = new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8).trim();
                if (!id.isEmpty()) return id;
            }
            String id = UUID.randomUUID().toString();
            idFile.getParentFile().mkdirs();
            Files.write(idFile.toPath(), id.getBytes(StandardCharsets.UTF_8));
            return id;
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not keep the server id in " + idFile, ex);
            return UUID.randomUUID().toString();
        }
    }

    public synchronized void start() {
        stop();
        recheckTask = Utilities.getSchedulerService().scheduleAtFixedRate(this::refresh, 0, RECHECK_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (recheckTask != null) recheckTask.cancel(false);
        if (pollTask != null) pollTask.cancel(false);
        recheckTask = null;
        pollTask = null;
    }

    /**
     * Asks for a code and then watches for an account claiming it.
     */
    public CompletableFuture<ServerLinkClient.LinkCode> requestCode(String motd) {
        return getClient().requestCode(motd).thenApply(code -> {
            startPolling();
            return code;
        });
    }

    private synchronized void startPolling() {
        pollUntil = System.currentTimeMillis() + POLL_WINDOW_MILLIS;
        if (pollTask != null) return;
        pollTask = Utilities.getSchedulerService().scheduleAtFixedRate(() -> {
            if (linked || System.currentTimeMillis() > pollUntil) {
                stopPolling();
                return;
            }
            refresh();
        }, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void stopPolling() {
        if (pollTask != null) pollTask.cancel(false);
        pollTask = null;
    }

    private void refresh() {
        getClient().fetchLinked().whenComplete((answer, error) -> {
            if (error != null) {
                logger.log(Level.FINE, "Could not check the server link", error);
                return;
            }
            if (answer != linked) {
                linked = answer;
                changeListener.accept(this);
            }
        });
    }
}
