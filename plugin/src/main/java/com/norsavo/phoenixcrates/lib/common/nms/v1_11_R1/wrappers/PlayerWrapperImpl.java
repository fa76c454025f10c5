/*
 * Serves PlayerWrapper calls for a 1.11 player. Most calls go to the Bukkit API, and
 * CraftPlayer.getHandle is used for ping, synced entity data, the entity effect and the book
 * packet. Totem use is rebuilt by hand: consumeTotemOfUndying takes a totem from a hand, fires
 * EntityResurrectEvent, applies the result and stamps the time in a static map.
 * getTotemCooldownTicks reads that map back as the ticks left of a 500 ms window.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.DataWatcherObject;
import net.minecraft.server.v1_11_R1.DataWatcherRegistry;
import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketDataSerializer;
import net.minecraft.server.v1_11_R1.PacketPlayOutCustomPayload;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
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
        return factory;
    }

    @Override
    public Player getBukkit() {
        return player;
    }

    /**
     * Holds the last successful totem use per player, in epoch milliseconds. It is static, so
     * every wrapper for the same player shares it. This class writes entries and never removes
     * them.
     */
    private static final HashMap<UUID, Long> totemCooldownMap = new HashMap<>();

    @Override
    public int getTotemCooldownTicks() {
        UUID playerId = player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500) {
                // Each tick counts as 50 ms and the result rounds up. At 180 ms, (500 - 180) / 50
                // = 6.4 gives 7. At 499 ms, 0.02 still gives 1.
                int remainingTicks = (int) Math.ceil((500 - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        return 0;
    }

    @Override
    public boolean consumeTotemOfUndying() {
        UUID playerId = player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500) {
                return false; // Cooldown não acabou ainda
            }
        }

        EquipmentSlot slot = null;
        ItemStack item = null;
        // The main hand is checked first, so when both hands hold totems the main-hand one is
        // used.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM)) {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM)) {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }

        if (slot == null) {
            return false;
        }

        // The event fires before anything changes. If a listener cancels it, inventory, health and
        // effects stay as they were, no cooldown is stamped and the method returns false.
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // The decremented stack is written back to its own slot, and a stack that reaches 0
            // becomes air.
            item.setAmount(item.getAmount() - 1);
            if (slot == EquipmentSlot.HAND) {
                player.getInventory().setItemInMainHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            } else if (slot == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            }
            player.setHealth(1);
            // These types are removed first because Bukkit's addPotionEffect without force adds
            // nothing when the player already has that type.
            HashSet<PotionEffectType> typesToRemove = new HashSet<PotionEffectType>(){{
                add(PotionEffectType.REGENERATION);
                add(PotionEffectType.ABSORPTION);
                add(PotionEffectType.FIRE_RESISTANCE);
            }};
            for (PotionEffectType type : typesToRemove) {
                player.removePotionEffect(type);
            }
            // Durations are in ticks (900 is 45 s, 100 is 5 s, 800 is 40 s), and amplifier 1 means
            // level II.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 1));
            ((CraftPlayer) player).getHandle().world.broadcastEntityEffect(((CraftPlayer) player).getHandle(), (byte) 35);
            // The time is stamped only after a use that went through.
            totemCooldownMap.put(playerId, System.currentTimeMillis());
        }
        return !event.isCancelled();
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        player.setCooldown(material, ticks);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Always true, since this version has both hands; setItemInOffHand does the same.
     */
    @Override
    public boolean setItemInMainHand(ItemStack item) {
        player.getInventory().setItemInMainHand(item);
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
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(PlayerWrapper.Attribute attribute) {
        // Maps by constant name, for example GENERIC_ATTACK_SPEED to Bukkit's
        // Attribute.GENERIC_ATTACK_SPEED.
        return player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    /**
     * Stores count straight into the player's synced entity data under watcher index 10 with
     * registry entry b, without any range check.
     */
    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) player).getHandle().getDataWatcher().set(new DataWatcherObject(10,DataWatcherRegistry.b), count);
    }

    @Override
    public void stopSound(Sound sound) {
        getBukkit().stopSound(sound);
    }


    @Override
    public void openBook(ItemStack book) {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        ItemStack hand = craftPlayer.getInventory().getItemInMainHand();
        // The body is a single zero byte: setByte leaves the writer index alone, so it is moved to
        // 1.
        ByteBuf buf = Unpooled.buffer(256);
        buf.setByte(0, (byte)0);
        buf.writerIndex(1);
        // The book sits in the main hand only while the MC|BOpen payload is sent, and then the
        // former item is put back.
        craftPlayer.getInventory().setItemInMainHand(book);
        craftPlayer.getHandle().playerConnection.sendPacket((Packet) new PacketPlayOutCustomPayload("MC|BOpen", new PacketDataSerializer(buf)));
        craftPlayer.getInventory().setItemInMainHand(hand);
    }
}
