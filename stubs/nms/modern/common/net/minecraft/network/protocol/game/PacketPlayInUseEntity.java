// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayInUseEntity, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayInUseEntity implements net.minecraft.network.protocol.Packet<Object> {
    private int a;

    public void a(c handler) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public interface c {

        void a();

        void a(net.minecraft.world.EnumHand hand);

        void a(net.minecraft.world.EnumHand hand, net.minecraft.world.phys.Vec3D position);
    }
}
