/*
 * Watches a player's inbound Netty pipeline for entity-use packets and turns each one into an
 * AsyncPlayerInteractFakeEntityEvent carrying the player, target entity id, interaction type and
 * hand. Every message, matched or not, is then passed down the pipeline, so the server still
 * handles the packet as usual.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_15_R1.PacketPlayInUseEntity;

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
            // Nothing is dispatched while the plugin reports itself disabled.
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;
                // The target entity id is kept in the packet's field "a"
                int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                // The packet's action and hand enums are matched to the event's own enums by name,
                // and a null hand is read as MAIN_HAND; a name with no match makes valueOf throw,
                // which the catch below absorbs.
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.b().name()), AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.c() == null ? "MAIN_HAND" : packet.c().name()));
                event.callEvent(plugin);
            }
        } catch (Throwable t) {
            // A failure while building or firing the event is only printed, so it cannot stop the
            // packet from being forwarded.
            t.printStackTrace();
        }
        super.channelRead(context, object);
    }
}
