package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Asks the vendor API for the product's releases, now and every few hours, and tells its listeners
 * when a newer one is out. It also knows the version that ran before this one (the ".last-version"
 * file the backups keep in the data folder, read before it is rewritten), so a just-updated server
 * can show what changed.
 */
public class UpdateNotifier {

    private static final long CHECK_PERIOD_HOURS = 6;
    private static final String VERSION_FILE = ".last-version";

    private final String productId;
    private final Logger logger;
    @Getter private final String currentVersionTag;
    @Getter private final ProductVersion currentVersion;
    /** The version that ran before this one; null on a first install or a same-version restart. */
    @Getter private final String previousVersion;
    /** The newest released tag, null until a check succeeded. */
    @Getter private volatile String latest;
    private volatile String latestUrl;

    private final Set<UUID> updatedNoticeClaims = ConcurrentHashMap.newKeySet();
    private final List<Consumer<UpdateNotifier>> updateListeners = new CopyOnWriteArrayList<>();
    private ScheduledFuture<?> task;

    public UpdateNotifier(String productId, String currentVersion, File dataFolder, Logger logger) {
        this.productId = productId;
        this.logger = logger;
        this.currentVersionTag = currentVersion;
        this.currentVersion = new ProductVersion(currentVersion);
        this.previousVersion = readPreviousVersion(new File(new File(dataFolder, "backups"), VERSION_FILE), this.currentVersion);
    }

    private static String readPreviousVersion(File file, ProductVersion current) {
        if (!file.isFile()) return null;
        try {
            String previous = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return previous.isEmpty() || new ProductVersion(previous).equals(current) ? null : previous;
        } catch (IOException ex) {
            return null;
        }
    }

    public void onUpdateFound(Consumer<UpdateNotifier> listener) {
        updateListeners.add(listener);
    }

    /**
     * Checks now and then every {@value #CHECK_PERIOD_HOURS} hours, until {@link #stop()}.
     */
    public synchronized void start() {
        stop();
        task = Utilities.getSchedulerService().scheduleAtFixedRate(this::check, 0, CHECK_PERIOD_HOURS, TimeUnit.HOURS);
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    private void check() {
        versions().whenComplete((versions, error) -> {
            if (error != null) {
                logger.log(Level.FINE, "Could not check for a new version of " + productId, error);
                return;
            }
            if (versions.isEmpty()) return;
            ReleasedVersion newest = versions.get(0);
            boolean announce = newest.getTag() != null && !newest.getTag().equals(latest)
                    && newest.getVersion().isNewerThan(currentVersion);
            latest = newest.getTag();
            if (announce) updateListeners.forEach(listener -> listener.accept(this));
        });
    }

    /**
     * The released builds, newest first.
     */
    public CompletableFuture<List<ReleasedVersion>> versions() {
        return ApiHttp.get(ApiHttp.API_URL + "/products/" + productId + "/versions").thenApply(body -> {
            List<ReleasedVersion> versions = new ArrayList<>();
            for (JsonElement element : body.getAsJsonArray()) {
                versions.add(ReleasedVersion.of(element.getAsJsonObject()));
            }
            if (!versions.isEmpty() && body.getAsJsonArray().get(0).getAsJsonObject().has("url")) {
                latestUrl = body.getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
            }
            return versions;
        });
    }

    public boolean needUpdate() {
        String tag = latest;
        return tag != null && new ProductVersion(tag).isNewerThan(currentVersion);
    }

    public boolean isJustUpdated() {
        return previousVersion != null;
    }

    public boolean isRunning(ReleasedVersion version) {
        return version.getVersion() != null && version.getVersion().equals(currentVersion);
    }

    /**
     * True once per player after an update, so the "updated" notice is shown to each only once.
     */
    public boolean claimUpdatedNotice(UUID playerId) {
        return isJustUpdated() && updatedNoticeClaims.add(playerId);
    }

    /**
     * Where the new build is downloaded: the page the release list names, else the product page.
     */
    public String updateUrl() {
        String url = latestUrl;
        return url != null ? url : "https://plugin-vendor.example/products/" + productId;
    }
}
