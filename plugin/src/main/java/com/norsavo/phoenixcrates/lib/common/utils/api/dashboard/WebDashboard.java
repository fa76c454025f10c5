/*
 * Queues dashboard events and counters under the instance lock and sends them to the dashboard API
 * once a minute from a main-thread task. Each sync copies the queue, adds a snapshot and the
 * add-on list, registers the server first if it has no token yet, then POSTs to "/sync". After a
 * successful sync the events that were sent are removed, and after a failed one the queue is kept
 * for the next run. Every request goes through post, which records the time of the last success or
 * the reason for the last failure.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api.dashboard;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The web dashboard client, talking to the dashboard API at the configured URL. The server
 * registers with its product, edition and license; events and counters are queued and sent with a
 * content snapshot every minute. While the API can't be reached they stay queued (the oldest events
 * are dropped past {@value #MAX_EVENTS}) and {@link #getLastError()} says why.
 */
public class WebDashboard {

    /**
     * event() trims from the front, so the 501st queued event pushes out the oldest one.
     */
    private static final int MAX_EVENTS = 500;
    /**
     * Used as both the delay and the period, so the first sync comes one minute after start at 20
     * ticks per second.
     */
    private static final long SYNC_TICKS = 20L * 60;
    private static final Gson GSON = new Gson();
    /**
     * Shared by all instances, with a 10 second connect timeout; post also sets a 10 second
     * timeout on each request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final ServerScheduler scheduler;
    private final String url;
    private final JsonObject identity = new JsonObject();
    /**
     * Guarded by this object's lock, because event() may be called while sync is copying or
     * trimming the queue.
     */
    private final Deque<JsonObject> events = new ArrayDeque<>();
    /**
     * Counter name → key → count, both levels kept in insertion order.
     */
    private final Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
    private Supplier<JsonObject> snapshots = JsonObject::new;
    private Supplier<Collection<String>> addons = java.util.Collections::emptyList;
    private Task task;
    /**
     * Null until register gets a token; it is volatile because it is set on the HTTP callback
     * thread and read on the main thread.
     */
    private volatile String token;
    /**
     * Set while a sync request is in flight so the next tick's sync skips instead of sending the
     * same queue twice.
     */
    private volatile boolean syncing;

    @Getter private volatile String lastError;
    @Getter private volatile long lastSuccess;

    private WebDashboard(Plugin plugin, ServerScheduler scheduler, String product, String edition, String license, String url) {
        this.scheduler = scheduler;
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        identity.addProperty("product", product);
        identity.addProperty("edition", edition);
        identity.addProperty("license", license);
        identity.addProperty("plugin_version", plugin.getDescription().getVersion());
    }

    /**
     * Starts syncing, or gives null when the dashboard is off or has no URL.
     */
    public static WebDashboard start(Plugin plugin, ServerScheduler scheduler, String product, String edition,
                                     String license, String url, boolean enabled) {
        // Callers get null rather than an idle instance, so they must check for it before use.
        if (!enabled || url == null || url.trim().isEmpty()) return null;
        WebDashboard dashboard = new WebDashboard(plugin, scheduler, product, edition, license, url.trim());
        // Both values are SYNC_TICKS, so nothing is sent until the first minute has passed.
        dashboard.task = scheduler.scheduleSync(dashboard::sync, SYNC_TICKS, SYNC_TICKS);
        return dashboard;
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public WebDashboard snapshots(Supplier<JsonObject> snapshots) {
        this.snapshots = snapshots;
        return this;
    }

    public WebDashboard addons(Supplier<Collection<String>> addons) {
        this.addons = addons;
        return this;
    }

    public boolean isRegistered() {
        return token != null;
    }

    public synchronized void event(String type, Map<String, Object> data) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("time", System.currentTimeMillis());
        event.add("data", GSON.toJsonTree(data));
        events.addLast(event);
        while (events.size() > MAX_EVENTS) events.removeFirst();
    }

    public synchronized void count(String counter, String key) {
        // merge adds 1 or starts at 1: two count("opens", "gold") calls give {"opens": {"gold":
        // 2}}.
        counts.computeIfAbsent(counter, name -> new LinkedHashMap<>()).merge(key, 1, Integer::sum);
    }

    /**
     * The number of queued events and counters not sent yet.
     */
    public void pending(Consumer<Integer> answer) {
        int pending;
        synchronized (this) {
            // Counters add their number of keys, not their totals: {"opens": {"gold": 5}} counts
            // as 1.
            pending = events.size() + counts.values().stream().mapToInt(Map::size).sum();
        }
        answer.accept(pending);
    }

    /**
     * Asks for a pairing link and code; the answer (null on failure) comes on the main thread.
     */
    public void link(Consumer<JsonObject> answer) {
        // authenticated() is called only after register completes, so the body carries the token
        // just issued; any failure or a body that is not a JSON object answers null.
        register().thenCompose(registered -> post("/link", authenticated()))
                .whenComplete((body, error) -> scheduler.runSync(() ->
                        answer.accept(error == null && body != null && body.isJsonObject() ? body.getAsJsonObject() : null)));
    }

    // Runs on the main thread: the snapshot reads the plug-in's state.
    private void sync() {
        // A sync still waiting for its answer makes this run a no-op.
        if (syncing) return;
        JsonObject body;
        int sentEvents;
        Map<String, Map<String, Integer>> sentCounts;
        // The queue is copied under the lock, so events added from other threads during
        // serialization wait instead of changing it.
        synchronized (this) {
            body = authenticated();
            JsonArray queued = new JsonArray();
            events.forEach(queued::add);
            sentEvents = events.size();
            sentCounts = new LinkedHashMap<>(counts);
            body.add("events", queued);
            body.add("counts", GSON.toJsonTree(sentCounts));
        }
        // The snapshot and add-on suppliers are called outside the lock, on the main thread.
        body.add("snapshot", snapshots.get());
        body.add("addons", GSON.toJsonTree(addons.get()));
        syncing = true;
        register().thenCompose(registered -> {
            // The body was built before register ran, so its token may have been null; it is set
            // again here once a token exists.
            body.addProperty("token", token);
            return post("/sync", body);
        }).whenComplete((answer, error) -> {
            syncing = false;
            // On failure nothing is removed, so the same events go out again on the next run.
            if (error != null) return;
            synchronized (this) {
                // The sent events were at the front and later ones were added at the back, so
                // removing sentEvents from the front keeps newer ones; the isEmpty check stops
                // early if the queue got shorter.
                for (int i = 0; i < sentEvents && !events.isEmpty(); i++) events.removeFirst();
                sentCounts.forEach((counter, keys) -> {
                    Map<String, Integer> now = counts.get(counter);
                    if (now == null) return;
                    keys.forEach((key, amount) -> now.computeIfPresent(key, (k, value) -> value - amount > 0 ? value - amount : null));
                    if (now.isEmpty()) counts.remove(counter);
                });
            }
        });
    }

    private CompletableFuture<String> register() {
        // Once a token is held, no further "/servers" request is made.
        if (token != null) return CompletableFuture.completedFuture(token);
        // A deep copy, so the shared identity object never gets server fields.
        JsonObject body = identity.deepCopy();
        body.addProperty("server_name", Bukkit.getServer().getName());
        body.addProperty("server_version", Bukkit.getVersion());
        return post("/servers", body).thenApply(answer -> {
            String issued = text(answer.getAsJsonObject(), "token", null);
            // A missing token fails the chain, so sync sees an error and keeps its queue.
            if (issued == null) throw new CompletionException(new IllegalStateException("The dashboard gave no token"));
            token = issued;
            return issued;
        });
    }

    /**
     * Reads the token under the lock; before registration the "token" entry holds no value.
     */
    private synchronized JsonObject authenticated() {
        JsonObject body = identity.deepCopy();
        body.addProperty("token", token);
        return body;
    }

    private CompletableFuture<JsonElement> post(String path, JsonObject body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + path))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // Any status outside 200–299 fails the future, so a 404 becomes the error text "HTTP
            // 404".
            if (response.statusCode() / 100 != 2) {
                throw new CompletionException(new IllegalStateException("HTTP " + response.statusCode()));
            }
            // A body that is not valid JSON also fails the future at this point.
            return JsonParser.parseString(response.body());
        }).whenComplete((answer, error) -> {
            if (error == null) {
                lastSuccess = System.currentTimeMillis();
                lastError = null;
            } else {
                // Unwraps the CompletionException to report the real cause; a cause with no
                // message is reported by its simple class name.
                Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
                lastError = cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
            }
        });
    }

    /**
     * The string at key, or def when the object or the key is missing.
     */
    public static String text(JsonObject object, String key, String def) {
        // A key set to JSON null is treated like a missing key and gives def.
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : def;
    }

    /**
     * Lines that open the URL when clicked (players); the console gets them as text.
     */
    public static void sendClickable(CommandSender sender, String[] lines, String url) {
        for (String line : lines) {
            // Senders that are not players, such as the console, get each line as plain text with
            // no link.
            if (!(sender instanceof Player)) {
                sender.sendMessage(line);
                continue;
            }
            // Legacy colour codes become separate components, so the click event is put on each
            // part to make the whole line clickable.
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (BaseComponent part : parts) part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            ((Player) sender).spigot().sendMessage(parts);
        }
    }
}
