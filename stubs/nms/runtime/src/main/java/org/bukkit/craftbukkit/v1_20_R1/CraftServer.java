// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): the server. Found by the stand-in console through\n// META-INF/services; it reports Minecraft 1.20.1 and makes CraftPlayer and CraftWorld objects.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.UUID;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;

import standin.server.StandInPlayer;
import standin.server.StandInServer;
import standin.server.StandInWorld;

public class CraftServer extends StandInServer {

    @Override
    public String getMinecraftVersion() {
        return "1.20.1";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.1-R0.1-SNAPSHOT";
    }

    @Override
    public String getVersion() {
        return "git-StandIn (MC: 1.20.1)";
    }

    @Override
    protected StandInPlayer createPlayer(String name, UUID id) {
        return new CraftPlayer(this, name, id);
    }

    @Override
    protected StandInWorld createWorld(String name) {
        return new CraftWorld(this, name);
    }
}
