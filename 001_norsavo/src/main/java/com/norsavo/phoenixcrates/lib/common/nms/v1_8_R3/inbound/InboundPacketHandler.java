/*
 * Netty inbound handler for one player's connection: while the plugin is enabled, each use-entity
 * packet is turned into an AsyncPlayerInteractFakeEntityEvent fired through the plugin, and every
 * message is then passed on down the pipeline.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity;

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
            if (plugin.isEnabled()) {
                if (object instanceof PacketPlayInUseEntity) {
                    PacketPlayInUseEntity packet = (PacketPlayInUseEntity) object;

                    // Reads the target entity id from the packet's field named "a" by reflection.
                    int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                    // The packet action is matched by name onto FakeInteract, and the hand is
                    // always MAIN_HAND.
                    AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.valueOf(packet.a().name()), AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND);
                    event.callEvent(plugin);
                }
            }
        } catch (Throwable t) {
            // Errors are printed, not rethrown, so the packet is still forwarded.
            t.printStackTrace();
        }
        // Runs outside the try, so every message reaches the next handler whatever the plugin
        // state.
        super.channelRead(context, object);
    }
}
