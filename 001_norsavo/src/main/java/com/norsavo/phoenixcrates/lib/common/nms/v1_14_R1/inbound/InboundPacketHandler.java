/*
 * Watches each packet that reaches this Netty channel handler. When the plugin is enabled and the
 * packet is a use-entity packet, it reads the target entity id by reflection and fires an
 * AsyncPlayerInteractFakeEntityEvent for the player given at construction. Any throwable is
 * printed rather than rethrown, and every packet is then passed down the pipeline unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_14_R1.PacketPlayInUseEntity;

import org.bukkit.entity.Player;

public class InboundPacketHandler extends ChannelInboundHandlerAdapter {

    private final ServerPlugin plugin;
    private final Player player;

    public InboundPacketHandler(ServerPlugin plugin, Player player)
    {
        this.player = player;
        this.plugin = plugin;
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object object) throws Exception
    {
        try
        {
            if(plugin.isEnabled() && object instanceof PacketPlayInUseEntity)
            {
                final PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;
                // The packet keeps the target entity id in its field "a"
                final int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                // The interaction type and hand are mapped by enum constant name, and a null hand
                // counts as MAIN_HAND. If a name has no match, valueOf throws
                // IllegalArgumentException, which the catch below takes.
                AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.b().name()), AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(packet.c() == null ? "MAIN_HAND" : packet.c().name()));
                event.callEvent(plugin);
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        // This sits after the try/catch, so the packet reaches the next handler even when building
        // or firing the event fails.
        super.channelRead(context, object);
    }
}
