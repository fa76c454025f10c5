/*
 * Wraps one Bukkit Player for the v1_14_R1 server. Most methods pass straight through to the
 * Bukkit API, while ping reaches into the server-side player handle through CraftPlayer. It also
 * performs totem-of-undying resurrection in code. A static map, shared by every wrapper instance,
 * holds each player's last use time by UUID. consumeTotemOfUndying writes to that map and
 * getTotemCooldownTicks reads from it, both using the same 500 ms window.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_14_R1.DataWatcherObject;
import net.minecraft.server.v1_14_R1.DataWatcherRegistry;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerWrapperImpl implements PlayerWrapper {

    private final NMSFactory factory;
    private final Player player;

    public PlayerWrapperImpl(NMSFactory factory, Player player)
    {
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

    // Last totem use per player, in milliseconds
    private static final HashMap<UUID, Long> totemCooldownMap = new HashMap<>();
    /**
     * Converts what is left of the 500 ms window into ticks of 50 ms, rounding up. For example,
     * 120 ms after the last use, (500 - 120) / 50.0 = 7.6, which gives 8 ticks. With no recorded
     * use, or once 500 ms have passed, it returns 0.
     */
    @Override
    public int getTotemCooldownTicks() {
        final UUID playerId = player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId))
        {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500)
            {
                int remainingTicks = (int) Math.ceil((500 - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        return 0;
    }

    /**
     * Returns false without changing anything if the player used a totem less than 500 ms ago, if
     * neither hand holds one, or if a listener cancels the resurrect event. It returns true only
     * after the totem is used and its effects are applied.
     */
    @Override
    public boolean consumeTotemOfUndying()
    {
        final UUID playerId = player.getUniqueId();
        if (totemCooldownMap.containsKey(playerId))
        {
            long lastConsumeTime = totemCooldownMap.get(playerId);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastConsumeTime;
            if (elapsedTime < 500)
                return false;
        }
        EquipmentSlot slot = null;
        ItemStack item = null;
        // The main hand is checked first, so when both hands hold a totem the main-hand one is
        // used.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM_OF_UNDYING))
        {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        }
        else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM_OF_UNDYING))
        {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }
        if (slot == null)
            return false;
        // The event is fired before any state changes, so a listener that cancels it leaves the
        // inventory, health and effects untouched.
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled())
        {
            // The timestamp is recorded only on success, so a cancelled attempt does not start the
            // 500 ms window.
            totemCooldownMap.put(playerId, System.currentTimeMillis());
            // Lowers the stack by one. A stack that reaches 0 or below is replaced with an AIR
            // stack instead of being written back.
            item.setAmount(item.getAmount() - 1);
            if (slot == EquipmentSlot.HAND)
                player.getInventory().setItemInMainHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            else if (slot == EquipmentSlot.OFF_HAND)
                player.getInventory().setItemInOffHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            player.setHealth(1.0);
            // Any running regeneration, absorption or fire resistance is removed first, so the
            // fresh effects below are the ones that take hold.
            for (PotionEffectType type : new PotionEffectType[]{PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.FIRE_RESISTANCE})
                player.removePotionEffect(type);
            // Durations are in ticks at 20 per second: 900 is 45 s here, 100 is 5 s and 800 is 40
            // s. Amplifier 1 means level II.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 1));
            player.playEffect(EntityEffect.TOTEM_RESURRECT);
        }
        return !event.isCancelled();
    }

    @Override
    public void setCooldown(Material material, int ticks)
    {
        player.setCooldown(material, ticks);
    }

    @Override
    public ItemStack getItemInMainHand()
    {
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Always reports success; the return value carries no information here.
     */
    @Override
    public boolean setItemInMainHand(ItemStack item)
    {
        player.getInventory().setItemInMainHand(item);
        return true;
    }

    @Override
    public ItemStack getItemInOffHand()
    {
        return player.getInventory().getItemInOffHand();
    }

    @Override
    public boolean setItemInOffHand(ItemStack item)
    {
        player.getInventory().setItemInOffHand(item);
        return true;
    }

    @Override
    public int getPing()
    {
        // Read from the server-side player's ping field, not through the Bukkit API.
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute)
    {
        // Maps the wrapper's Attribute to the Bukkit enum by constant name. A name with no Bukkit
        // match makes valueOf throw IllegalArgumentException.
        return player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable)
    {
        player.setCollidable(collidable);
    }

    @Override
    public void setArrowsInBody(int count)
    {
        // Writes the arrow count straight into the entity's data watcher
        ((CraftPlayer) player).getHandle().getDataWatcher().set(new DataWatcherObject<>(10, DataWatcherRegistry.b), count);
    }

    @Override
    public void stopSound(Sound sound)
    {
        getBukkit().stopSound(sound);
    }

    @Override
    public void openBook(ItemStack item)
    {
        player.openBook(item);
    }
}
