/*
 * Wraps a PacketPlayOutEntityMetadata holding data taken from one fake entity's data watcher,
 * chosen by a flag.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl fakeEntity, boolean all) {
        // When all is true, the values come from c() of the data watcher; otherwise they come from
        // b(). The choice is fixed when the wrapper is built.
        this.packet = new PacketPlayOutEntityMetadata(fakeEntity.getId(),
                all ? fakeEntity.getDataWatcher().c() : fakeEntity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
