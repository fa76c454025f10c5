/*
 * Sits in one player's Netty inbound pipeline and turns each use-entity packet from that player
 * into an AsyncPlayerInteractFakeEntityEvent carrying the target entity id, interaction kind and
 * hand. Every packet, matched or not, is then passed on to the next handler, so the server still
 * processes it normally.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_16_R3.PacketPlayInUseEntity;

import org.bukkit.entity.Player;

public class InboundPacketHandler extends ChannelInboundHandlerAdapter {
    private final ServerPlugin plugin;
    private final Player player;
    public final String handlerSerial;

    public InboundPacketHandler(ServerPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.handlerSerial = player.isOnline() ? "%%__USER_TOKEN_L__%%" : null;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object object) throws Exception {
        try {
            // Does nothing while the plugin is disabled, and ignores every other packet type.
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;
                // The target entity id is read reflectively from the packet's field a.
                int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                // Interaction and hand map by constant name, so the event enums need constants
                // with the same names; a null hand becomes MAIN_HAND. A name with no match makes
                // valueOf throw, and the catch below handles that.
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(this.player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.b().name()), AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.c() == null ? "MAIN_HAND" : packet.c().name()));
                event.callEvent(plugin);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        // Outside the try, so every packet is forwarded whatever happened above.
        super.channelRead(ctx, object);
    }
}
