/*
 * Sits in one player's Netty pipeline. While the plugin is enabled, it turns each incoming
 * PacketPlayInUseEntity into an AsyncPlayerInteractFakeEntityEvent carrying the target entity id,
 * the action and the hand. Every inbound object is then passed on unchanged, so the server still
 * handles the packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_16_R2.PacketPlayInUseEntity;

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
        // Any Throwable, including one thrown by a listener, is printed and swallowed, so the
        // forwarding call at the end always runs.
        try {
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;

                // Reads the entity id from the packet's private field a by reflection; the cast
                // unboxes the value, so the field must hold an Integer.
                int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                // Action and hand are mapped to the event's enums by constant name; a packet with
                // no hand defaults to MAIN_HAND.
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(
                        player,
                        entityId,
                        AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.b().name()),
                        AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.c() == null ? "MAIN_HAND" : packet.c().name())
                );

                event.callEvent(plugin);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.channelRead(context, object);
    }
}
