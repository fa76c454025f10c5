// Stand-in for the Minecraft server internals (compile-only, v1_17_R1): Entity with the members the v1_17_R1 code calls.
package net.minecraft.world.entity;

public class Entity {
    /**
     * Throws here; the CraftBukkit server creates the Bukkit wrapper on the first call and returns
     * that same one afterwards.
     */
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher getDataWatcher() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float getHeadRotation() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int getId() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID getUniqueID() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean isNoGravity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean isVehicle() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setCustomName(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setCustomNameVisible(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setInvisible(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setMot(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setNoGravity(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setOnGround(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setPose(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    /**
     * Throws here; the server's version moves the entity and rebuilds its bounding box to match.
     */
    public void setPosition(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setSilent(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setXRot(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setYRot(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
