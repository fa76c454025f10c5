// Stand-in for the Bukkit API: anyone who can send commands and receive messages (player or console).
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String... messages);

    /** Sends a MiniMessage-formatted message (turned into legacy colour codes). */
    default void sendRichMessage(String message) {
        sendMessage(net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection()
                .serialize(net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(message)));
    }

    Server getServer();

    String getName();

    boolean hasPermission(String name);

    boolean isPermissionSet(String name);

    boolean isOp();

    void setOp(boolean value);

    Spigot spigot();

    /** Spigot's component messages. */
    class Spigot {
        public void sendMessage(net.md_5.bungee.api.chat.BaseComponent component) {
            throw new UnsupportedOperationException("Not supported by this sender");
        }

        public void sendMessage(net.md_5.bungee.api.chat.BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this sender");
        }
    }
}
