// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with a block action (a chest lid opening, ...).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

public class PacketPlayOutBlockAction implements Packet<Object> {
    private final BlockPosition position;
    private final Block block;
    private final int action;
    private final int data;

    public PacketPlayOutBlockAction(BlockPosition position, Block block, int action, int data) {
        this.position = position;
        this.block = block;
        this.action = action;
        this.data = data;
    }

    @Override
    public String toString() {
        return "BlockAction " + block + " at " + position + " action " + action + " data " + data;
    }
}
