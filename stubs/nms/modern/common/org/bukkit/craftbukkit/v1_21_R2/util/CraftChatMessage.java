// Stand-in for CraftBukkit (compile-only, v1_21_R2): CraftChatMessage, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R2.util;

import net.minecraft.network.chat.IChatBaseComponent;

public class CraftChatMessage {
    /**
     * Throws here; CraftBukkit gives null for null or empty text.
     */
    public static IChatBaseComponent fromStringOrNull(String message) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public static IChatBaseComponent fromStringOrNull(String message, boolean keepNewlines) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public static IChatBaseComponent[] fromString(String message) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
