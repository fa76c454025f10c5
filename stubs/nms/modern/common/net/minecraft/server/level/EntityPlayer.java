// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EntityPlayer, only the members the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;

public class EntityPlayer extends EntityLiving {
    public PlayerConnection b;

    public PlayerConnection c;
}
