/*
 * Wraps one Bukkit player for the 1.13 server internals. It uses Bukkit calls where they are
 * enough and casts to CraftPlayer and its server-side handle where they are not. Totem use reads a
 * per-player timestamp from a map shared by all instances and rejects calls within 500 ms of it.
 * Otherwise it fires the resurrect event and applies the totem's item, health and effect changes
 * only if no listener cancels it. Book opening briefly swaps the book into the main hand around a
 * single custom payload packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_13_R2.DataWatcherObject;
import net.minecraft.server.v1_13_R2.DataWatcherRegistry;
import net.minecraft.server.v1_13_R2.MinecraftKey;
import net.minecraft.server.v1_13_R2.PacketDataSerializer;
import net.minecraft.server.v1_13_R2.PacketPlayOutCustomPayload;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerWrapperImpl implements PlayerWrapper {

    private final NMSFactory factory;
    private final Player player;

    public PlayerWrapperImpl(NMSFactory factory, Player player) {
        this.factory = factory;
        this.player = player;
    }


    @Override
    public NMSFactory getNMSFactory() {
        return this.factory;
    }

    @Override
    public Player getBukkit() {
        return this.player;
    }

    /**
     * Static, so every wrapper for the same player UUID reads the same last-use time, stored in
     * epoch milliseconds.
     */
    private static final HashMap<UUID, Long> totemCooldownMap = new HashMap<>();

    @Override
    public int getTotemCooldownTicks() {
        UUID playerId = player.getUniqueId();
        if(totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if(elapsedTime < 500L) { // 0.5s cooldown (10 ticks)
                // Rounds up to whole 50 ms ticks: with 120 ms elapsed, (500 - 120) / 50.0 = 7.6,
                // reported as 8; past 500 ms, or with no entry for the player, the method falls
                // through to 0.
                int remainingTicks = (int) Math.ceil((500L - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        return 0;
    }

    @Override
    public boolean consumeTotemOfUndying() {
        UUID playerId = player.getUniqueId();
        // Uses the same 500 ms window as getTotemCooldownTicks; a call inside it returns false
        // before the hands are inspected or any event fires.
        if(totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if(elapsedTime < 500L) { // 0.5s cooldown (10 ticks)
                return false;
            }
        }

        EquipmentSlot slot = null;
        ItemStack item = null;

        // The main hand is checked first, so with totems in both hands the main-hand stack is the
        // one spent.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }
        // With no totem in either hand, no event is fired and the result is false.
        if (slot == null) return false;

        // Listeners may cancel before anything changes; every change below runs only while the
        // event is uncancelled, and the return value reports that same outcome.
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        Bukkit.getPluginManager().callEvent(event);

        if (!event.isCancelled()) {
        // Consume Totem
            item.setAmount(item.getAmount() - 1);
            // A stack reduced to zero is replaced by AIR rather than written back with amount 0; a
            // larger stack is written back with its new count.
            if(slot == EquipmentSlot.HAND)
                player.getInventory().setItemInMainHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            else if(slot == EquipmentSlot.OFF_HAND)
                player.getInventory().setItemInOffHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);

        // Set health and effects
            player.setHealth(1.0D);

            // Existing effects of these three types are removed first, so the player ends with
            // exactly the durations and levels set below.
            for(PotionEffectType type : new PotionEffectType[] { PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.FIRE_RESISTANCE })
                player.removePotionEffect(type);

            // Durations are in ticks and amplifier 1 is level II: regeneration for 900 ticks (45
            // s), absorption for 100 ticks (5 s), fire resistance for 800 ticks (40 s).
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 1));

        // Effects
            player.playEffect(EntityEffect.TOTEM_RESURRECT);
        }
        return !event.isCancelled();
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        player.setCooldown(material, ticks);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return this.player.getInventory().getItemInMainHand();
    }

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        this.player.getInventory().setItemInMainHand(item);
        return true;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return this.player.getInventory().getItemInOffHand();
    }

    @Override
    public boolean setItemInOffHand(ItemStack item) {
        this.player.getInventory().setItemInOffHand(item);
        return true;
    }

    @Override
    public int getPing() {
        // Reads the ping field of the server-side player handle behind the CraftPlayer cast.
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // Maps the wrapper's attribute to Bukkit's enum by constant name, so both enums must share
        // names; a name with no match makes valueOf throw IllegalArgumentException.
        return this.player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    /**
     * Writes the count straight into the handle's entity metadata at the given index and
     * serializer, with no Bukkit call involved.
     */
    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) this.player).getHandle().getDataWatcher().set(new DataWatcherObject<>(10, DataWatcherRegistry.b), count);
    }

    @Override
    public void stopSound(Sound sound) {
        this.getBukkit().stopSound(sound);
    }

    @Override
    public void openBook(ItemStack book) {
        CraftPlayer craftPlayer = (CraftPlayer) player;

        ItemStack hand = craftPlayer.getInventory().getItemInMainHand();
        // setByte does not move the writer index, so writerIndex(1) makes that single zero byte
        // the payload's only readable content.
        ByteBuf buf = Unpooled.buffer(256);
        buf.setByte(0, (byte)0);
        buf.writerIndex(1);

        // The packet names no item, so the book goes into the main hand just before sending and
        // the saved item is restored right after.
        craftPlayer.getInventory().setItemInMainHand(book);

        craftPlayer.getHandle().playerConnection.sendPacket(new PacketPlayOutCustomPayload(MinecraftKey.a("book_open"), new PacketDataSerializer(buf)));

        craftPlayer.getInventory().setItemInMainHand(hand);
    }
}
