// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutBlockAction, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutBlockAction implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutBlockAction(net.minecraft.core.BlockPosition position, net.minecraft.world.level.block.Block block, int type, int data) {
    }
}
