// Stand-in for the Minecraft server type Entity of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

import java.util.List;
import java.util.UUID;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;

public class Entity {
    public native UUID getUniqueID();
    public native int getId();
    public native void setPosition(double x, double y, double z);
    public float yaw;
    public float pitch;
    public native void setInvisible(boolean flag);
    public native void setCustomNameVisible(boolean flag);
    public native void setCustomName(IChatBaseComponent name);
    public List<Entity> passengers;
    public native void setMot(double x, double y, double z);
    public boolean onGround;
    public native CraftEntity getBukkitEntity();
    public native DataWatcher getDataWatcher();
    public native float getHeadRotation();
    public native boolean isNoGravity();
    public native void setNoGravity(boolean flag);
    public native void setSilent(boolean flag);
    public native boolean isVehicle();
}
