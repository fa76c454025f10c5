// Stand-in for the CraftBukkit type CraftChatMessage of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_8_R3.util;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;

public class CraftChatMessage {
    public static native IChatBaseComponent[] fromString(String message);
}
