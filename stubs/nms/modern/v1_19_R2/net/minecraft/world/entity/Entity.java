// Stand-in for the Minecraft server internals (compile-only, v1_19_R2): Entity with the members the v1_19_R2 code calls.
package net.minecraft.world.entity;

/**
 * Every method body throws UnsupportedOperationException here, unlike the server's Entity, where
 * the calls take effect; on a real server getBukkitEntity returns the Bukkit entity for this one,
 * here it throws.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> au;

    public boolean aN() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int ae() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher ai() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bK() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float ch() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cp() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void j(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void o(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void p(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
