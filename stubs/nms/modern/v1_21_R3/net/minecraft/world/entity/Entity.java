// Stand-in for the Minecraft server internals (compile-only, v1_21_R3): Entity with the members the v1_21_R3 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> q;

    public net.minecraft.world.entity.EntityTypes<?> aq() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int ar() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher au() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bc() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cA() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cG() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean ca() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dB() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dD() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dH() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dM() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dO() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.phys.Vec3D dz() { throw new UnsupportedOperationException("compile-only stand-in"); }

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

    public void v(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void w(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
