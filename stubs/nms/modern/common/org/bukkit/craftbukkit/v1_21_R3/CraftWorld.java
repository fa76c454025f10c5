// Stand-in for CraftBukkit (compile-only, v1_21_R3): CraftWorld, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R3;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import org.bukkit.Location;

public class CraftWorld {
    public WorldServer getHandle() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> type) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
