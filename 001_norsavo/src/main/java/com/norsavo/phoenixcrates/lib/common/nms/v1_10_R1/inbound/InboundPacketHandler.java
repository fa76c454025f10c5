/*
 * A Netty inbound handler tied to one player. It watches incoming entity-use packets, turns each
 * into an AsyncPlayerInteractFakeEntityEvent fired through the plugin, and passes every message on
 * down the pipeline unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_10_R1.PacketPlayInUseEntity;

import org.bukkit.entity.Player;

public class InboundPacketHandler extends ChannelInboundHandlerAdapter {

    private final ServerPlugin plugin;
    private final Player player;

    public InboundPacketHandler(ServerPlugin plugin, Player player) {
        this.player = player;
        this.plugin = plugin;
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object object) throws Exception {
        try {
            // Events are only built while the plugin is enabled, but the packet is forwarded
            // either way.
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;
                // The entity id is read by reflection from the packet's field named "a" and cast
                // to int.
                int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(
                        player,
                        entityId,
                        AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.a().name()),
                        AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.b() == null ? "MAIN_HAND" : packet.b().name())
                );
                event.callEvent(plugin);
            }
        } catch (Throwable t) {
            // Any failure while reading the packet or firing the event is only printed, so it can
            // never stop the forwarding below.
            t.printStackTrace();
        }
        // This runs after every path through the try, so the server's own handlers still receive
        // the packet.
        super.channelRead(context, object);
    }
}
