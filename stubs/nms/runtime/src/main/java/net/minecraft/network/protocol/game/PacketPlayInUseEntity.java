// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet a player sends when clicking an entity\n// (attack, interact, interact at a point). a(c) calls the handler method of its action.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.EnumHand;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayInUseEntity implements Packet<Object> {
    private final int a;
    private final EnumHand hand;
    private final Vec3D position;
    private final boolean attack;

    private PacketPlayInUseEntity(int entityId, boolean attack, EnumHand hand, Vec3D position) {
        this.a = entityId;
        this.attack = attack;
        this.hand = hand;
        this.position = position;
    }

    public static PacketPlayInUseEntity attack(int entityId) {
        return new PacketPlayInUseEntity(entityId, true, null, null);
    }

    public static PacketPlayInUseEntity interact(int entityId, EnumHand hand) {
        return new PacketPlayInUseEntity(entityId, false, hand, null);
    }

    public static PacketPlayInUseEntity interactAt(int entityId, EnumHand hand, Vec3D position) {
        return new PacketPlayInUseEntity(entityId, false, hand, position);
    }

    /**
     * Hands the click to the handler method of its action.
     */
    public void a(c handler) {
        if (attack) handler.a();
        else if (position == null) handler.a(hand);
        else handler.a(hand, position);
    }

    /**
     * What to do for each action.
     */
    public interface c {

        void a();

        void a(EnumHand hand);

        void a(EnumHand hand, Vec3D position);
    }
}
