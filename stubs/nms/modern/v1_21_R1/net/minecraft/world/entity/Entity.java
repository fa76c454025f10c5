// Stand-in for the Minecraft server internals (compile-only, v1_21_R1): Entity with the members the v1_21_R1 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> p;

    public boolean aY() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.entity.EntityTypes<?> am() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int an() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher ar() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bT() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float ct() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cz() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dE() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dG() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.phys.Vec3D dr() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dt() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dv() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dz() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void f(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    /**
     * On a Bukkit server this returns the entity's Bukkit API object; here it throws instead.
     */
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void k(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void p(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void t(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void u(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
