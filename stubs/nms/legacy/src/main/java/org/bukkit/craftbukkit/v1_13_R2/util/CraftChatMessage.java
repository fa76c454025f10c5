// Stand-in for the CraftBukkit type CraftChatMessage of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_13_R2.util;

import net.minecraft.server.v1_13_R2.IChatBaseComponent;

public class CraftChatMessage {
    public static native IChatBaseComponent[] fromString(String message);
    public static native IChatBaseComponent fromStringOrNull(String message);
}
