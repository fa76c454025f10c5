// Stand-in for the Minecraft server internals (compile-only, v1_20_R4): Entity with the members the v1_20_R4 code calls.
package net.minecraft.world.entity;

/**
 * Declares the entity members other code calls so it compiles; unlike the server class, each
 * method throws UnsupportedOperationException.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> r;

    public boolean aV() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int aj() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher an() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(double p0, double p1, double p2, float p3, float p4) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bP() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float cp() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cw() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    /**
     * On a Bukkit server this returns the entity's Bukkit API object; here it throws instead.
     */
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void j(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void o(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void r(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void s(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
