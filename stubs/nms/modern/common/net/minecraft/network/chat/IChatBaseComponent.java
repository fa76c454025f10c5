// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): IChatBaseComponent, only the members the plug-in calls.
package net.minecraft.network.chat;

public interface IChatBaseComponent {
}
