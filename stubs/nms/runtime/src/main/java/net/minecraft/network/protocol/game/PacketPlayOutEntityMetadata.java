// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's metadata values.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    private final int id;
    private final List<DataWatcher.b<?>> values;

    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.b<?>> values) {
        this.id = id;
        this.values = List.copyOf(values);
    }

    public List<DataWatcher.b<?>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "EntityMetadata #" + id + " " + values;
    }
}
