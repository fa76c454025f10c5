/*
 * Groups several packets into one packet. Sending the bundle sends each member packet, in list
 * order, to the given player. Adding and sending both lock the list itself, so adds from other
 * threads wait until a send finishes. Because the bundle is itself a packet, bundles can be
 * nested.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;

public class FakePacketsBundle implements Iterable<FakePacket>, FakePacket {

    private final List<FakePacket> packets;

    public FakePacketsBundle(){
        this.packets = new ArrayList<>();
    }
    public FakePacketsBundle(List<FakePacket> packets){
        // The caller's list is kept as is, so later changes the caller makes to it show up in the
        // bundle.
        this.packets = packets;
    }
    public FakePacketsBundle(FakePacket... packets){
        this.packets = new ArrayList<>(Arrays.asList(packets));
    }

    public void addPacket(FakePacket packet){
        synchronized (this.packets){
            this.packets.add(packet);
        }
    }

    public void addPackets(FakePacket... packets){
        synchronized (this.packets){
            this.packets.addAll(Arrays.asList(packets));
        }
    }

    @Override
    public void sendPacket(Player player) {
        // If one member throws, the members after it are not sent.
        synchronized (this.packets){
            for(FakePacket packet : this.packets){
                packet.sendPacket(player);
            }
        }
    }

    @Override
    public Iterator<FakePacket> iterator() {
        return packets.iterator();
    }

    public List<FakePacket> getPackets(){
        return packets;
    }
}
