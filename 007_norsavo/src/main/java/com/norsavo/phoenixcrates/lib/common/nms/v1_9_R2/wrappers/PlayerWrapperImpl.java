/*
 * Wraps a Bukkit Player for the 1.9 server internals. Most calls go to the Bukkit API, while ping,
 * the arrow count and the book packet go through the CraftPlayer handle. Features this server
 * lacks answer with fixed values: zero cooldown ticks, a false totem result and an empty
 * setCooldown. stopSound throws instead. Every method that casts to CraftPlayer needs the wrapped
 * Player to be the server's CraftPlayer, or it throws ClassCastException.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.server.v1_9_R2.DataWatcherObject;
import net.minecraft.server.v1_9_R2.DataWatcherRegistry;
import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketDataSerializer;
import net.minecraft.server.v1_9_R2.PacketPlayOutCustomPayload;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerWrapperImpl implements PlayerWrapper {

    private final NMSFactory factory;

    private final Player player;

    public PlayerWrapperImpl(NMSFactory factory, Player player) {
        this.factory = factory;
        this.player = player;
    }

    @Override
    public NMSFactory getNMSFactory() {
        return factory;
    }

    @Override
    public Player getBukkit() {
        return player;
    }

    @Override
    public int getTotemCooldownTicks() {
        // Always reports zero ticks, whatever player is wrapped.
        return 0;
    }

    @Override
    public boolean consumeTotemOfUndying() {
        return false;
    }

    @Override
    public void setCooldown(Material material, int ticks) {
    }

    @Override
    public ItemStack getItemInMainHand() {
        return player.getInventory().getItemInMainHand();
    }

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        // Always returns true, so a caller cannot tell a failed set from a successful one on this
        // version.
        return true;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return player.getInventory().getItemInOffHand();
    }

    @Override
    public boolean setItemInOffHand(ItemStack item) {
        player.getInventory().setItemInOffHand(item);
        return true;
    }

    @Override
    public int getPing() {
        // Reads the ping field straight from the server-side handle.
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(PlayerWrapper.Attribute attribute) {
        // Maps the wrapper attribute to Bukkit's Attribute by constant name, so both enums need
        // the same constant.
        return player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    /**
     * Writes count into data watcher entry 10 with the serializer DataWatcherRegistry.b on the
     * player's handle.
     */
    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) player).getHandle().getDataWatcher().set(new DataWatcherObject<>(10, DataWatcherRegistry.b), count);
    }

    @Override
    public void stopSound(Sound sound) {
        // Callers have to avoid this method on this version, because it always throws.
        throw new NotImplementedException("1.9 don't support this function");
    }

    @Override
    public void openBook(ItemStack book) {
        // The client opens the book it holds in its main hand when it receives the MC|BOpen
        // payload. So the book is swapped in, the packet is sent, and the original item is put
        // back.
        CraftPlayer craftPlayer = (CraftPlayer) player;
        ItemStack hand = craftPlayer.getInventory().getItemInMainHand();
        ByteBuf buf = Unpooled.buffer(256);
        // setByte leaves the writer index alone, so writerIndex(1) is what makes that single zero
        // byte part of the payload.
        buf.setByte(0, (byte) 0);
        buf.writerIndex(1);

        craftPlayer.getInventory().setItemInMainHand(book);
        craftPlayer.getHandle().playerConnection.sendPacket((Packet) new PacketPlayOutCustomPayload("MC|BOpen", new PacketDataSerializer(buf)));
        // Restores the item saved before the swap, which may be empty or null.
        craftPlayer.getInventory().setItemInMainHand(hand);
    }
}
