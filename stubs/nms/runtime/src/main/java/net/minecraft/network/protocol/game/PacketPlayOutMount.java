// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's passengers.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutMount implements Packet<Object> {
    private final String text;

    public PacketPlayOutMount(Entity entity) {
        List<Integer> passengers = new ArrayList<>();
        for (Entity passenger : entity.r) passengers.add(passenger.af());
        this.text = "Mount #" + entity.af() + " passengers " + passengers;
    }

    @Override
    public String toString() {
        return text;
    }
}
