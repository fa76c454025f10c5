// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with a block entity's data.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutTileEntityData implements Packet<Object> {
    private final BlockPosition position;
    private final String data;

    public PacketPlayOutTileEntityData(BlockPosition position, String data) {
        this.position = position;
        this.data = data;
    }

    @Override
    public String toString() {
        return "TileEntityData at " + position + " " + data;
    }
}
