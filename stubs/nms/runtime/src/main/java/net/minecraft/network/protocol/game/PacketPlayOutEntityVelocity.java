// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's velocity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

import org.bukkit.util.Vector;

public class PacketPlayOutEntityVelocity implements Packet<Object> {
    private final String text;

    public PacketPlayOutEntityVelocity(Entity entity) {
        Vector velocity = entity.getBukkitEntity().getVelocity();
        this.text = "EntityVelocity #" + entity.af() + " " + Entity.format(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    @Override
    public String toString() {
        return text;
    }
}
