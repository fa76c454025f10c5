/*
 * Listens on a player's network pipeline for entity-use packets and turns each into an
 * AsyncPlayerInteractFakeEntityEvent with the target id, action and hand, fired through the
 * plug-in. Every packet, handled or not, then goes on to the next handler unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_11_R1.PacketPlayInUseEntity;

import org.bukkit.entity.Player;

public class InboundPacketHandler extends ChannelInboundHandlerAdapter {
    private final ServerPlugin plugin;
    private final Player player;

    public InboundPacketHandler(ServerPlugin plugin, Player player) {
        this.player = player;
        this.plugin = plugin;
    }

    /**
     * Netty calls this on the channel's event loop thread, not on the server's main thread.
     */
    @Override
    public void channelRead(ChannelHandlerContext context, Object object) throws Exception {
        try {
            if (plugin.isEnabled()) {
                if (object instanceof PacketPlayInUseEntity) {
                    final PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;
                    int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object); // target entity id is read reflectively

                    // Action and hand cross by constant name, so a name missing from the event
                    // enums throws here and is caught below. A null hand is taken as MAIN_HAND.
                    AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId,
                            AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.a().name()),
                            AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.b() == null ? "MAIN_HAND" : packet.b().name()));
                    event.callEvent(plugin);
                }
            }
        } catch (Throwable t) {
            // Failures are only printed, so the forwarding call below always runs and the packet
            // is never dropped.
            t.printStackTrace();
        }
        super.channelRead(context,object);
    }
}
