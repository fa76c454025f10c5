// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): turns legacy text into chat components.
package org.bukkit.craftbukkit.v1_20_R1.util;

import net.minecraft.network.chat.ChatComponentText;
import net.minecraft.network.chat.IChatBaseComponent;

public final class CraftChatMessage {

    private CraftChatMessage() {
    }

    /**
     * The component of a text, or null for a null or empty text.
     */
    public static IChatBaseComponent fromStringOrNull(String message) {
        return fromStringOrNull(message, false);
    }

    public static IChatBaseComponent fromStringOrNull(String message, boolean keepNewlines) {
        return message == null || message.isEmpty() ? null : new ChatComponentText(message);
    }

    /**
     * The components of a text (one).
     */
    public static IChatBaseComponent[] fromString(String message) {
        return new IChatBaseComponent[] {new ChatComponentText(message == null ? "" : message)};
    }
}
