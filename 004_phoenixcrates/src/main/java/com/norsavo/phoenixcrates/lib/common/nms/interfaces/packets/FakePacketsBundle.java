/*
 * Groups packets so they can be passed around and sent as one FakePacket. Sending delivers each
 * packet to the player in insertion order, and because a bundle is itself a FakePacket, bundles
 * can nest.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * This class is used to bundle multiple FakePacket instances into a single instance.
 */
public class FakePacketsBundle implements Iterable<FakePacket>, FakePacket {
	
	private final List<FakePacket> packets;

	public FakePacketsBundle() {
		this.packets = new ArrayList<>();
	}
	
	/**
	 * Keeps the given list itself, so changes made through either reference are seen by both.
	 */
	public FakePacketsBundle(List<FakePacket> packets) {
		this.packets = packets;
	}
	
	public FakePacketsBundle(FakePacket... packets) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
		// addPacket would fail on it.
		this.packets = new ArrayList<>(Arrays.asList(packets));
	}
	
	public void addPacket(FakePacket packet) {
		synchronized(packets) {
			packets.add(packet);
		}
	}
	
	public void addPackets(FakePacket... packets) {
		synchronized(this.packets) {
			this.packets.addAll(Arrays.asList(packets));
		}
	}
	
	@Override
	public void sendPacket(Player player) {
		synchronized(packets) {
			for(FakePacket packet : packets) {
				packet.sendPacket(player);
			}
		}
	}

	@Override
	public Iterator<FakePacket> iterator() {
		return packets.iterator();
	}

	public List<FakePacket> getPackets() {
		return packets;
	}

}
