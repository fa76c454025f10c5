// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): a player; its handle is the NMS EntityPlayer, whose\n// connection records the packets the plug-in sends.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

public class CraftPlayer extends StandInPlayer {
    private static final int KEPT_PARTICLES = 1000;

    private final List<String> particles = new ArrayList<>();
    private EntityPlayer handle;

    public CraftPlayer(StandInServer server, String name, UUID id) {
        super(server, name, id);
    }

    public synchronized EntityPlayer getHandle() {
        if (handle == null) handle = new EntityPlayer(((CraftWorld) getWorld()).getHandle(), this);
        return handle;
    }

    /**
     * The player clicks an entity by its id (what a client sends): "attack", "interact" or
     * "interact_at", with the main hand.
     */
    public void interactEntity(int entityId, String action) {
        PacketPlayInUseEntity packet = switch (action) {
            case "attack" -> PacketPlayInUseEntity.attack(entityId);
            case "interact_at" -> PacketPlayInUseEntity.interactAt(entityId, EnumHand.MAIN_HAND, new Vec3D(0, 0, 0));
            default -> PacketPlayInUseEntity.interact(entityId, EnumHand.MAIN_HAND);
        };
        getHandle().c.a().receive(packet);
    }

    /**
     * Shows particles to this player. They are recorded (the latest ones, see getParticles) but not
     * printed: idle effects send them every tick.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        synchronized (particles) {
            if (particles.size() == KEPT_PARTICLES) particles.remove(0);
            particles.add(String.format(Locale.ROOT, "%s x%d at %.2f, %.2f, %.2f offset %.2f, %.2f, %.2f extra %.2f%s", particle, count,
                    location.getX(), location.getY(), location.getZ(), offsetX, offsetY, offsetZ, extra, data == null ? "" : " " + data));
        }
    }

    /**
     * The particles shown to this player, oldest first (the latest 1000).
     */
    public List<String> getParticles() {
        synchronized (particles) {
            return new ArrayList<>(particles);
        }
    }
}
