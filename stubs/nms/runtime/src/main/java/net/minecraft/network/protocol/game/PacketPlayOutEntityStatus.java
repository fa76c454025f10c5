// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity event (an animation).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    private final int id;
    private final byte status;

    public PacketPlayOutEntityStatus(Entity entity, byte status) {
        this.id = entity.af();
        this.status = status;
    }

    @Override
    public String toString() {
        return "EntityStatus #" + id + " event " + status;
    }
}
