// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutBlockChange, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutBlockChange implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutBlockChange(net.minecraft.core.BlockPosition position, net.minecraft.world.level.block.state.IBlockData state) {
    }
}
