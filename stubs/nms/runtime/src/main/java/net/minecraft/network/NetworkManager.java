// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a player's network
// connection, that is its netty channel (field k) on a shared event loop. The pipeline ends in "packet_handler", so
// plug-in handlers added before it see the packets the player sends (see CraftPlayer.interactEntity).
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.DefaultEventLoop;
import io.netty.channel.EventLoop;
import io.netty.channel.local.LocalChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

public class NetworkManager {
    private static final EventLoop EVENT_LOOP = new DefaultEventLoop(new DefaultThreadFactory("standin-netty", true));

    public final Channel k;

    public NetworkManager() {
        LocalChannel channel = new LocalChannel();
        channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                // the end of the pipeline: what the player sends stops here
            }
        });
        EVENT_LOOP.register(channel).syncUninterruptibly();
        this.k = channel;
    }

    /**
     * Passes a packet the player sends through the channel's pipeline, as the network would.
     */
    public void receive(Object packet) {
        k.pipeline().fireChannelRead(packet);
    }
}
