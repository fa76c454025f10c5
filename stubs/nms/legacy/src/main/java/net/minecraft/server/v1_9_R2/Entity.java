// Stand-in for the Minecraft server type Entity of version v1_9_R2, compile-only: the members the plug-in's
// v1_9_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_9_R2;

import java.util.List;
import java.util.UUID;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;

public class Entity {
    public native UUID getUniqueID();
    public native int getId();
    public native void setPosition(double x, double y, double z);
    public float yaw;
    public float pitch;
    public native void setInvisible(boolean flag);
    public native void setCustomNameVisible(boolean flag);
    public native void setCustomName(String name);
    public List<Entity> passengers;
    public double motX;
    public double motY;
    public double motZ;
    public native CraftEntity getBukkitEntity();
    public native DataWatcher getDataWatcher();
    public native float getHeadRotation();
    public native boolean isVehicle();
}
