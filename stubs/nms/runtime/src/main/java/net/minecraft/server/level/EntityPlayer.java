// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a player; its connection is field c.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;

public class EntityPlayer extends EntityLiving {

    /**
     * The connection.
     */
    public final PlayerConnection c;

    public EntityPlayer(WorldServer world, CraftPlayer player) {
        super(world, player);
        this.c = new PlayerConnection(player);
    }
}
