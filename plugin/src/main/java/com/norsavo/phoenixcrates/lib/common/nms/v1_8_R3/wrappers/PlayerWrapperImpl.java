package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.server.v1_8_R3.PacketDataSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayOutCustomPayload;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Player wrapper for the v1_8_R3 server. 1.8 has one hand, no totems, no item cooldowns and no
 * attribute API, so those methods report that nothing was done or throw, as on 1.9.
 */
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

    /**
     * The only hand 1.8 has.
     */
    @Override
    public ItemStack getItemInMainHand() {
        return player.getInventory().getItemInHand();
    }

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        player.getInventory().setItemInHand(item);
        return true;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return null;
    }

    @Override
    public boolean setItemInOffHand(ItemStack item) {
        return false;
    }

    @Override
    public int getPing() {
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(PlayerWrapper.Attribute attribute) {
        throw new NotImplementedException("1.8 don't support this function");
    }

    @Override
    public void setCollidable(boolean collidable) {
        throw new NotImplementedException("1.8 don't support this function");
    }

    /**
     * Writes the count as a byte to the NMS handle's data watcher at index 9, bypassing Bukkit.
     */
    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) player).getHandle().getDataWatcher().watch(9, (byte) count);
    }

    @Override
    public void stopSound(Sound sound) {
        throw new NotImplementedException("1.8 don't support this function");
    }

    @Override
    public void openBook(ItemStack book) {
        // As on 1.9: the book goes into the hand for the open packet, then the earlier item is put
        // back. The payload is the single byte 0.
        CraftPlayer craftPlayer = (CraftPlayer) player;
        ItemStack hand = craftPlayer.getInventory().getItemInHand();
        ByteBuf buf = Unpooled.buffer(256);
        buf.setByte(0, (byte) 0);
        buf.writerIndex(1);

        craftPlayer.getInventory().setItemInHand(book);
        craftPlayer.getHandle().playerConnection.sendPacket(new PacketPlayOutCustomPayload("MC|BOpen", new PacketDataSerializer(buf)));
        craftPlayer.getInventory().setItemInHand(hand);
    }
}
