// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with the crack stage of a block being broken.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutBlockBreakAnimation implements Packet<Object> {
    private final int id;
    private final BlockPosition position;
    private final int stage;

    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition position, int stage) {
        this.id = id;
        this.position = position;
        this.stage = stage;
    }

    @Override
    public String toString() {
        return "BlockBreakAnimation #" + id + " at " + position + " stage " + stage;
    }
}
