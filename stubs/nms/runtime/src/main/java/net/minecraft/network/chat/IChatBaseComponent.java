// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a chat component.
package net.minecraft.network.chat;

public interface IChatBaseComponent {

    /**
     * The text, with its legacy colour codes.
     */
    String getString();
}
