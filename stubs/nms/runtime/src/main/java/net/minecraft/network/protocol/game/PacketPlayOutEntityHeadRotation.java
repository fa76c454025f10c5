// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's head yaw (in 1/256 turns).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityHeadRotation implements Packet<Object> {
    private final int id;
    private final byte yaw;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) {
        this.id = entity.af();
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        return "EntityHeadRotation #" + id + " " + yaw;
    }
}
