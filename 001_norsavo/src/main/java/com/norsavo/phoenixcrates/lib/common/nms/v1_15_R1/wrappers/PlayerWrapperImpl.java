/*
 * Adapts a Bukkit Player to the PlayerWrapper interface, mostly by delegating straight to the
 * player or its inventory, and by reaching into the CraftBukkit handle for ping and the data
 * watcher. The main logic emulates using a totem of undying. A static map, shared by every wrapper
 * instance, holds a per-player 500 ms cooldown. getTotemCooldownTicks reports what is left of that
 * cooldown in ticks. consumeTotemOfUndying checks the cooldown, finds a totem in either hand and
 * fires EntityResurrectEvent; unless the event is cancelled, it spends the totem and applies the
 * revival effects.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_15_R1.DataWatcherObject;
import net.minecraft.server.v1_15_R1.DataWatcherRegistry;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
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

    // Last totem consumption time per player, in milliseconds
    private static final HashMap<UUID, Long> totemCooldownMap = new HashMap<>();

    @Override
    public int getTotemCooldownTicks() {
        UUID playerId = this.player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500L) {
                // Remaining milliseconds become 50 ms ticks, rounded up: 120 ms elapsed leaves 380
                // ms, 380 / 50 = 7.6, so 8 ticks. With no entry, or once 500 ms have passed, the
                // result is 0.
                int remainingTicks = (int) Math.ceil((500 - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        return 0;
    }

    @Override
    public boolean consumeTotemOfUndying() {
        UUID playerId = this.player.getUniqueId();
        // Same 500 ms window as getTotemCooldownTicks; a player with no recorded time, or an older
        // one, goes on to the totem check.
        if (totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500L) {
                return false;
            }
        }
        EquipmentSlot slot = null;
        ItemStack item = null;
        // The main hand is checked first, so when both hands hold totems only the main-hand one is
        // spent.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }
        if (slot == null) {
            return false;
        }
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        // Other listeners can cancel the revival here; nothing in the inventory or on the player
        // changes until the event returns uncancelled.
        Bukkit.getPluginManager().callEvent(event);

        if (!event.isCancelled()) {
            // One totem is taken off the stack, and an emptied stack is replaced by AIR rather
            // than written back with zero count: a stack of 1 becomes AIR, while a stack of 3
            // becomes 2.
            item.setAmount(item.getAmount() - 1);
            if (slot == EquipmentSlot.HAND) {
                player.getInventory().setItemInMainHand(item.getAmount() <= 0? new ItemStack(Material.AIR) : item);
            } else if (slot == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(item.getAmount() <= 0? new ItemStack(Material.AIR) : item);
            }
            player.setHealth(1);
            // Existing regeneration, absorption and fire resistance are cleared first so that the
            // effects below start fresh.
            for (PotionEffectType type : new PotionEffectType[]{PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.FIRE_RESISTANCE}) {
                player.removePotionEffect(type);
            }
            // Durations are in ticks at amplifier 1; at 20 ticks per second, 900 is 45 s, 100 is 5
            // s and 800 is 40 s.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 1));
            player.playEffect(EntityEffect.TOTEM_RESURRECT);
        }
        // True only when the totem was spent; false on cooldown, when neither hand holds a totem,
        // or when the event was cancelled.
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

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        // The result is true whatever the inventory did with the item; the off-hand setter below
        // behaves the same way.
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
        // Read from the server-side handle's ping field, so the player must be a CraftPlayer or
        // the cast fails.
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // The wrapper's Attribute is mapped to Bukkit's Attribute by enum name, so the two names
        // must match or valueOf throws.
        return player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    /**
     * Writes the count straight into the handle's data watcher at index 10 with serializer
     * DataWatcherRegistry.b, without going through the Bukkit API.
     */
    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) player).getHandle().getDataWatcher().set(new DataWatcherObject<>(10, DataWatcherRegistry.b), count);
    }

    @Override
    public void stopSound(Sound sound) {
        getBukkit().stopSound(sound);
    }

    @Override
    public void openBook(ItemStack item) {
        player.openBook(item);
    }
}
