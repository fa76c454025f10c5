// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a packet; toString() describes it as the stand-in player records it.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
