// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a player's connection. Packets sent to the player\n// (a(Packet)) are recorded by the stand-in player; titles, the tab list and block changes go to its Bukkit record.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;

public class PlayerConnection {
    private final CraftPlayer player;
    private final NetworkManager networkManager = new NetworkManager();
    private ClientboundSetTitlesAnimationPacket times = new ClientboundSetTitlesAnimationPacket(10, 70, 20);
    private String pendingTitle;

    public PlayerConnection(CraftPlayer player) {
        this.player = player;
    }

    /**
     * The network connection.
     */
    public NetworkManager a() {
        return networkManager;
    }

    /**
     * Sends a packet to the player.
     */
    public synchronized void a(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitlesAnimationPacket animation) {
            times = animation;
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            flushTitle();
            pendingTitle = title.getText();
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.sendTitle(pendingTitle == null ? "" : pendingTitle, subtitle.getText(), times.getFadeIn(), times.getStay(), times.getFadeOut());
            pendingTitle = null;
        } else if (packet instanceof PacketPlayOutPlayerListHeaderFooter list) {
            player.setPlayerListHeaderFooter(list.getHeader(), list.getFooter());
        } else {
            flushTitle();
            player.record("packet", packet.toString());
        }
    }

    private void flushTitle() {
        if (pendingTitle != null) {
            player.sendTitle(pendingTitle, "", times.getFadeIn(), times.getStay(), times.getFadeOut());
            pendingTitle = null;
        }
    }
}
