// Stand-in for the Minecraft server internals (compile-only, v1_21_R7): Entity with the members the v1_21_R7 code calls.
package net.minecraft.world.entity;

/**
 * Declares the Entity members that one server build's code calls, so that code compiles. Every
 * method here only throws UnsupportedOperationException, unlike the server's own Entity, whose
 * methods do real work. Nothing here assigns the list field, so it stays null.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> aR;

    public void a_(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.entity.EntityTypes<?> ap() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int ar() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher au() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bf() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cE() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cK() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean cd() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.world.phys.Vec3D dA() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dC() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dE() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public double dI() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dP() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float dR() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void f(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void g(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void l(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void p(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void v(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void w(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
