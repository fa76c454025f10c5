/*
 * Watches one player's incoming packets and turns each use-entity packet into an async fake-entity
 * interaction event. The entity id is read by reflection from the packet's field "a". The packet's
 * visitor then reports either an attack or an interaction with a hand. Events fire on the network
 * thread only while the plugin is enabled, and any error is printed rather than thrown. Every
 * packet, handled or not, is then passed on unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.world.EnumHand;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class InboundPacketHandler extends ChannelInboundHandlerAdapter {
    public static final String HANDLER_NAME = "phoenix_common_listener";
    private final JavaPlugin plugin;
    private final Player player;

    public InboundPacketHandler(JavaPlugin plugin, Player player) {
        this.player = player;
        this.plugin = plugin;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            if (plugin.isEnabled()) {
                if (msg instanceof PacketPlayInUseEntity) {
                    // Read once before dispatch, so each visitor callback below reports the same
                    // id.
                    final int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", msg);
                    ((PacketPlayInUseEntity) msg).a(new PacketPlayInUseEntity.c() {
                        @Override
                        public void a() {
                            // An attack carries no hand in the packet, so MAIN_HAND is filled in.
                            AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.ATTACK, AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND);
                            event.callEvent(plugin);
                        }
                        @Override
                        public void a(EnumHand hand) {
                            // FakeHand.valueOf needs a constant with the same name as the EnumHand
                            // value, otherwise it throws IllegalArgumentException, which the catch
                            // below prints.
                            AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.INTERACT, AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(hand.name()));
                            event.callEvent(plugin);
                        }
                        @Override
                        public void a(EnumHand hand, Vec3D hitLocation) {
                            // The hit location is dropped, so an interaction at a point is
                            // reported the same as a plain interaction.
                            AsyncPlayerInteractFakeEntityEvent event = new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.INTERACT, AsyncPlayerInteractFakeEntityEvent.FakeHand.valueOf(hand.name()));
                            event.callEvent(plugin);
                        }
                    });
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Placed after the try so the packet always reaches the server, even when event handling
        // fails or the plugin is disabled.
        super.channelRead(ctx, msg);
    }

}
