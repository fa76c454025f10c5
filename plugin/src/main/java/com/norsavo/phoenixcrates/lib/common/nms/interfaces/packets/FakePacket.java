package com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets;

/**
 * A packet that can be sent to players. The same type as entity.packets.FakePacket under the
 * package name most of the code imports, so packets and bundles of both packages mix.
 */
public interface FakePacket extends com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets.FakePacket {
}
