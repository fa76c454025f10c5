// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a vector.
package net.minecraft.world.phys;

public class Vec3D {
    public final double c;
    public final double d;
    public final double e;

    public Vec3D(double x, double y, double z) {
        this.c = x;
        this.d = y;
        this.e = z;
    }

    @Override
    public String toString() {
        return c + ", " + d + ", " + e;
    }
}
