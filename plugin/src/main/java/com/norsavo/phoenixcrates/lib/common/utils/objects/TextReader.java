package com.norsavo.phoenixcrates.lib.common.utils.objects;

import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationsProvider;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Takes a player's next chat line as input instead of sending it: the line is handed to the
 * waiting callback on the server thread. A player waits for one input at a time; asking again
 * replaces the earlier callback.
 */
public final class TextReader {

    private static final Map<UUID, Consumer<String>> WAITING = new ConcurrentHashMap<>();
    private static ServerPlugin plugin;

    private static final Listener LISTENER = new Listener() {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            Consumer<String> callback = WAITING.remove(event.getPlayer().getUniqueId());
            if (callback == null) return;
            event.setCancelled(true);
            String message = event.getMessage();
            plugin.getScheduler().runSync(() -> callback.accept(message));
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            WAITING.remove(event.getPlayer().getUniqueId());
        }
    };

    private TextReader() {
    }

    public static void register(ServerPlugin serverPlugin) {
        if (plugin != null) plugin.getEventBus().unregisterListener(LISTENER);
        plugin = serverPlugin;
        WAITING.clear();
        plugin.getEventBus().registerListener(LISTENER);
    }

    public static void askForInput(Player player, Consumer<String> callback) {
        WAITING.put(player.getUniqueId(), callback);
    }

    /**
     * Sends the "write in chat" editor message first, then waits for the line.
     */
    public static void askForInput(TranslationsProvider provider, Player player, Consumer<String> callback) {
        String[] lines = provider.translateOrNull(Translatable.key("editor.messages.write-in-chat"));
        if (lines != null) player.sendMessage(lines);
        askForInput(player, callback);
    }

    public static boolean isWaiting(Player player) {
        return WAITING.containsKey(player.getUniqueId());
    }
}
