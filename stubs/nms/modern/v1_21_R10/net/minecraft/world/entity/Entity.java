// Stand-in for the Minecraft server internals (compile-only, v1_21_R10): Entity with the members the v1_21_R10 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> aS;

    public net.minecraft.network.syncher.DataWatcher aC() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void a_(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.entity.EntityTypes<?> ax() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int az() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bn() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cN() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cT() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean cm() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.phys.Vec3D dI() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dK() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dM() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dQ() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dX() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dZ() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void f(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void g(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    /**
     * On a Bukkit server this returns the entity's Bukkit API object; here it throws instead.
     */
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void l(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void m(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void p(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void v(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void w(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
