// Stand-in for the Minecraft server internals (compile-only, v1_21_R11): Entity with the members the v1_21_R11 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> aS;

    public int aA() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher aD() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void a_(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.entity.EntityTypes<?> ay() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean br() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cS() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cY() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean cr() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.phys.Vec3D dN() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dP() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dR() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dV() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float ec() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float ee() { throw new UnsupportedOperationException("compile-only stand-in"); }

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
