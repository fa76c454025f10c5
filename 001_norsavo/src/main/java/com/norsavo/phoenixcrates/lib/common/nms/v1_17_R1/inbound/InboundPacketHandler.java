/*
 * Sits in a player's Netty pipeline and turns each incoming entity-use packet into an
 * AsyncPlayerInteractFakeEntityEvent. That event carries the player, the target entity id, the
 * kind of interaction and a hand. The entity id is read reflectively before the packet is handed
 * an anonymous callback whose three overloads raise ATTACK, INTERACT and INTERACT_AT events.
 * Events are fired from the network thread, and every packet is passed on to the next handler
 * afterwards whether or not an event was raised.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.inbound;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.AsyncPlayerInteractFakeEntityEvent;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.world.EnumHand;
import net.minecraft.world.phys.Vec3D;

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
            // The enabled check runs on every read, so no events are raised once the plugin is
            // disabled, while packets still flow through.
            if (plugin.isEnabled() && object instanceof PacketPlayInUseEntity) {
                // The entity id is taken from the packet's private field named a, because the
                // callbacks below receive only the hand and position, not the target.
                final int entityId = (int) ReflectionUtil.getField(PacketPlayInUseEntity.class, "a", object);
                ((PacketPlayInUseEntity) object).a(new PacketPlayInUseEntity.c() {
                    // This overload carries no hand, so attacks are always reported with
                    // MAIN_HAND.
                    @Override
                    public void a() {
                        new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.ATTACK, AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND).callEvent(plugin);
                    }

                    @Override
                    public void a(EnumHand enumHand) {
                        // Starts as null; if the switch matches neither constant, the event is
                        // raised with a null hand.
                        AsyncPlayerInteractFakeEntityEvent.FakeHand hand = null;
                        switch (enumHand) {
                            case a:
                                hand = AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND;
                                break;
                            case b:
                                hand = AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND;
                                break;
                        }
                        new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.INTERACT, hand).callEvent(plugin);
                    }

                    // The click position v is not passed into the event; only the hand and the
                    // INTERACT_AT kind are reported.
                    @Override
                    public void a(EnumHand enumHand, Vec3D v) {
                        AsyncPlayerInteractFakeEntityEvent.FakeHand hand = null;
                        switch (enumHand) {
                            case a:
                                hand = AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND;
                                break;
                            case b:
                                hand = AsyncPlayerInteractFakeEntityEvent.FakeHand.MAIN_HAND;
                                break;
                        }
                        new AsyncPlayerInteractFakeEntityEvent(player, entityId, AsyncPlayerInteractFakeEntityEvent.FakeInteract.INTERACT_AT, hand).callEvent(plugin);
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any failure while reading the field or raising the event is only printed, so the
            // packet is never dropped because of it.
            throwable.printStackTrace();
        }
        // Forwarding after the try block keeps the server's own handling running for every packet,
        // including those that raised an event.
        super.channelRead(context, object);
    }
}
