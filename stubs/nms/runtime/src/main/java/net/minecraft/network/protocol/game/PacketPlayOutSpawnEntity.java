// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet that shows an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

import org.bukkit.Location;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    private final String text;

    public PacketPlayOutSpawnEntity(Entity entity) {
        Location at = entity.getBukkitEntity().getLocation();
        this.text = "SpawnEntity #" + entity.af() + " " + entity.typeName() + " " + entity.ct() + " at "
                + Entity.format(at.getX(), at.getY(), at.getZ()) + " yaw " + at.getYaw() + " pitch " + at.getPitch();
    }

    @Override
    public String toString() {
        return text;
    }
}
