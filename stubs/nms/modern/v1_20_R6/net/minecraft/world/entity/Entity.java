// Stand-in for the Minecraft server internals (compile-only, v1_20_R6): Entity with the members the v1_20_R6 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> p;

    public boolean aX() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int al() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher ap() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bS() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cs() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cz() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void f(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    /**
     * On a Bukkit server this returns the entity's Bukkit API object; here it throws instead.
     */
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void k(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void o(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void o(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void r(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void s(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
