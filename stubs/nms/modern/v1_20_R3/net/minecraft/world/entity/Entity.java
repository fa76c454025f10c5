// Stand-in for the Minecraft server internals (compile-only, v1_20_R3): Entity with the members the v1_20_R3 code calls.
package net.minecraft.world.entity;

/**
 * All methods here throw UnsupportedOperationException, whereas the server's own Entity runs them;
 * on a real server getBukkitEntity returns the Bukkit view of this entity, while this copy throws.
 */
public class Entity {
    public java.util.List<net.minecraft.world.entity.Entity> r;

    public boolean aT() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public int ah() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public net.minecraft.network.syncher.DataWatcher al() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.world.entity.EntityPose p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void b(net.minecraft.network.chat.IChatBaseComponent p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public boolean bO() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void c(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float co() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public java.util.UUID cv() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void d(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void e(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void j(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void n(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void o(double p0, double p1, double p2) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void r(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void s(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
