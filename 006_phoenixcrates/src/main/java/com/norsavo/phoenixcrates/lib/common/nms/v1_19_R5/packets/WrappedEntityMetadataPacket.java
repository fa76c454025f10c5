/*
 * Wraps an entity-metadata packet for one fake entity, built once and exposed through the Lombok
 * getter.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

@Getter
public class WrappedEntityMetadataPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        // packAll selects which data-watcher method supplies the values: c() when true, b() when
        // false; either result is sent under the entity's id.
        packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }
}
