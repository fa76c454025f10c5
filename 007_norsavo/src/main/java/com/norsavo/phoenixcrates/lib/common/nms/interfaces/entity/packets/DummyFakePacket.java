/*
 * A packet whose send does nothing for any player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets;

import org.bukkit.entity.Player;

public class DummyFakePacket implements FakePacket {
    @Override
    public void sendPacket(Player player) {

    }
}
