// Stand-in for the Minecraft server type WorldServer of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

import org.bukkit.event.entity.CreatureSpawnEvent;

public class WorldServer {
    public native void addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason);
    public native TileEntity getTileEntity(BlockPosition position);
}
