package com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets;

/**
 * A packet that sends nothing, under the package name most of the code imports.
 */
public class DummyFakePacket extends com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets.DummyFakePacket
        implements FakePacket {
}
