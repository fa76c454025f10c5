/*
 * Netty inbound handler, bound to one player, that turns each incoming use-entity packet into an
 * async fake-entity interaction event while the plugin is enabled, then always passes the message
 * on.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_13_R2.PacketPlayInUseEntity;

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
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;

                // The field "a" is read by reflection and cast to int as the entity id; any
                // failure lands in the catch below and no event fires.
                int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                // Constant names from b() and c() are looked up by name in FakeInteract and
                // FakeHand, so the names must match; a null c() counts as MAIN_HAND.
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(
                        player,
                        entityId,
                        AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.b().name()),
                        AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.c() == null ? "MAIN_HAND" : packet.c().name()));
                event.callEvent(plugin);
            }
        } catch (Throwable t) { t.printStackTrace(); }
        // Outside the try, so the packet reaches the next handler even if the event failed.
        super.channelRead(context, object);
    }
}
