/*
 * Adapts a Bukkit player to the PlayerWrapper interface for the 1_10_R1 server internals and keeps
 * the NMSFactory passed in alongside it. Most methods delegate to the Bukkit API. Ping, arrow
 * count and book opening cast to CraftPlayer and work on the server-side player handle, so they
 * require the wrapped player to be a CraftPlayer.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.server.v1_10_R1.DataWatcherObject;
import net.minecraft.server.v1_10_R1.DataWatcherRegistry;
import net.minecraft.server.v1_10_R1.PacketDataSerializer;
import net.minecraft.server.v1_10_R1.PacketPlayOutCustomPayload;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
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
        return getBukkit().getInventory().getItemInMainHand();
    }

    /**
     * Always reports success, because the Bukkit setter returns nothing to check.
     */
    @Override
    public boolean setItemInMainHand(ItemStack itemStack) {
        getBukkit().getInventory().setItemInMainHand(itemStack);
        return true;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getBukkit().getInventory().getItemInOffHand();
    }

    @Override
    public boolean setItemInOffHand(ItemStack itemStack) {
        getBukkit().getInventory().setItemInOffHand(itemStack);
        return true;
    }

    @Override
    public int getPing() {
        // Reads the ping field straight from the server player handle; the cast throws
        // ClassCastException if the wrapped Player is not a CraftPlayer.
        return ((CraftPlayer) getBukkit()).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(PlayerWrapper.Attribute attribute) {
        // Maps the wrapper's attribute to Bukkit's by constant name, so valueOf throws
        // IllegalArgumentException if a wrapper constant has no Bukkit constant with the same
        // name.
        return this.getBukkit().getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.getBukkit().setCollidable(collidable);
    }

    @Override
    public void setArrowsInBody(int arrows) {
        CraftPlayer craftPlayer = (CraftPlayer) getBukkit();
        // Builds the data watcher key at index 10 with the registry's b serializer on each call;
        // setting it updates the tracked value on the player entity.
        DataWatcherObject<Integer> DATA_ID_ARROW_COUNT = new DataWatcherObject<>(10, DataWatcherRegistry.b);
        craftPlayer.getHandle().getDataWatcher().set(DATA_ID_ARROW_COUNT, arrows);
    }

    @Override
    public void stopSound(Sound sound) {
        getBukkit().stopSound(sound);
    }

    @Override
    public void openBook(ItemStack book) {
        CraftPlayer pl = (CraftPlayer) getBukkit();
        ItemStack hand = pl.getInventory().getItemInMainHand();
        // The payload is one zero byte: byte 0 is set, and moving the writer index to 1 makes it
        // the only readable byte sent.
        ByteBuf buf = Unpooled.buffer(256);
        buf.setByte(0, 0);
        buf.writerIndex(1);
        // the client opens the book held in the main hand, so swap it in briefly
        pl.getInventory().setItemInMainHand(book);
        pl.getHandle().playerConnection.sendPacket(new PacketPlayOutCustomPayload("MC|BOpen", new PacketDataSerializer(buf)));
        // Restores the item captured before the swap only after sendPacket returns, so the book is
        // in hand while the open request is sent.
        pl.getInventory().setItemInMainHand(hand);
    }
}
