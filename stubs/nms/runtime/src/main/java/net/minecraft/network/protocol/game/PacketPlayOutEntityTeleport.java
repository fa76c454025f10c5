// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's position.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

import org.bukkit.Location;

public class PacketPlayOutEntityTeleport implements Packet<Object> {
    private final String text;

    public PacketPlayOutEntityTeleport(Entity entity) {
        Location at = entity.getBukkitEntity().getLocation();
        this.text = "EntityTeleport #" + entity.af() + " to " + Entity.format(at.getX(), at.getY(), at.getZ())
                + " yaw " + at.getYaw() + " pitch " + at.getPitch() + (entity.isOnGround() ? " on ground" : "");
    }

    @Override
    public String toString() {
        return text;
    }
}
