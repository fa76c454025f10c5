/*
 * Adapts a Bukkit player to PlayerWrapper. Most methods delegate to Bukkit, while ping and the
 * arrow count go through the CraftPlayer NMS handle. The totem logic is split across two methods:
 * consumeTotemOfUndying uses up a hand-held totem, fires EntityResurrectEvent and, unless the
 * event is cancelled, revives the player and stores the time. getTotemCooldownTicks reads that
 * stored time, so both enforce one 500 ms cooldown per UUID shared by all instances.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_16_R3.DataWatcherObject;
import net.minecraft.server.v1_16_R3.DataWatcherRegistry;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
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
     * Static, so the cooldown belongs to the player's UUID rather than to one wrapper. Each value
     * is the wall-clock millisecond of the last uncancelled totem use.
     */
    private final static HashMap<UUID, Long> totemCooldownMap = new HashMap<>();

    /**
     * Retrieve the cooldown of totem of undying.
     * If the player has no cooldown, it returns 0
     * @return cooldown in ticks
     */
    @Override
    public int getTotemCooldownTicks() {
        UUID playerId = this.player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId)) {

            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;

            if (elapsedTime < 500) {
                // Rounds the remaining time up to whole 50 ms ticks. For example, 30 ms elapsed
                // leaves 470 ms, 470 / 50 = 9.4, which rounds up to 10 ticks. Any elapsed time of
                // 500 ms or more falls through to 0.
                int remainingTicks = (int) Math.ceil((500 - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        return 0;
    }

    /**
     * Consumes a totem of undying from the player's hands, if possible.
     *
     * @return true if totem of undying was consumed
     */
    @Override
    public boolean consumeTotemOfUndying() {
        // Check if cooldown has finished
        UUID playerId = this.player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId)) {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;

            // A call inside the window returns false before any hand is inspected, so no event is
            // fired.
            if (elapsedTime < 500) {
                return false;
            }
        }

        EquipmentSlot slot = null;
        ItemStack item = null;
        // The main hand has priority; the off hand is used only when the main hand holds no totem.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }

        if (slot == null)
            return false;

        // If a listener cancels the event, the inventory, health, effects and cooldown stay as
        // they were, and the method returns false.
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        Bukkit.getPluginManager().callEvent(event);

        if (!event.isCancelled()) {
            // The decremented stack is put back in its hand; once the amount reaches 0 it is
            // replaced with AIR.
            item.setAmount(item.getAmount() - 1);
            if (slot == EquipmentSlot.HAND) {
                player.getInventory().setItemInMainHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            } else if (slot == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            }

            player.setHealth(1);
            // These three effects are cleared first so the new ones take their place even if a
            // stronger or longer effect was active.
            for (PotionEffectType type : new PotionEffectType[]{PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.FIRE_RESISTANCE}) {
                player.removePotionEffect(type);
            }
            // Durations are in ticks and amplifier 1 is level II: regeneration lasts 45 s,
            // absorption 5 s and fire resistance 40 s at 20 ticks per second.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 1));

            player.playEffect(EntityEffect.TOTEM_RESURRECT);

            // The timestamp is recorded only here, after an uncancelled use.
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

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        // The result is always true.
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
        // Casts to CraftPlayer to read ping from the NMS handle.
        return ((CraftPlayer) this.player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // The wrapper Attribute is matched to Bukkit's Attribute by name, and its base value is
        // returned.
        return this.player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.player.setCollidable(collidable);
    }

    /**
     * Writes the count straight into the NMS data watcher at slot 10 with serializer
     * DataWatcherRegistry.b, outside the Bukkit API. The slot and serializer are those of this NMS
     * package version.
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
    public void openBook(ItemStack item) {
        player.openBook(item);
    }

}
