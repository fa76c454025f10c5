/*
 * Wraps one Bukkit Player, passing most calls straight through, and performs a totem resurrection
 * by hand. consumeTotemOfUndying and getTotemCooldownTicks share totemCooldownMap, a static map
 * keyed by player UUID, so the half-second cooldown holds across every wrapper made for the same
 * player. A use is recorded only when the resurrect event is not cancelled, and
 * getTotemCooldownTicks then reports the remaining wait in ticks.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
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
     * Time from System.currentTimeMillis of each player's last accepted resurrection, shared by
     * all instances.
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
                // Converts the rest of the 500 ms window to 50 ms ticks, rounding up: 120 ms after
                // a use leaves 380 ms, which is 7.6, so 8 ticks.
                int remainingTicks = (int) Math.ceil((500 - elapsedTime) / 50.0);
                return remainingTicks;
            }
        }
        // No entry, or 500 ms or more elapsed, means no cooldown.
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
                // Inside the window the call fails before the inventory is touched or any event is
                // fired.
                return false;
            }
        }
        EquipmentSlot slot = null;
        ItemStack item = null;
        // The main hand is checked first, so with totems in both hands the main-hand one is used.
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.HAND;
            item = player.getInventory().getItemInMainHand();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType().equals(Material.TOTEM_OF_UNDYING)) {
            slot = EquipmentSlot.OFF_HAND;
            item = player.getInventory().getItemInOffHand();
        }
        if (slot == null)
            return false;
        // The event fires before anything changes, so a listener that cancels it leaves inventory,
        // health and effects untouched and the method returns false.
        final EntityResurrectEvent event = new EntityResurrectEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            totemCooldownMap.put(playerId, System.currentTimeMillis());
            // One totem is taken from the stack, and the stack is written back to its slot,
            // replaced by air when the count reaches zero.
            item.setAmount(item.getAmount() - 1);
            if (slot == EquipmentSlot.HAND) {
                player.getInventory().setItemInMainHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            } else if(slot == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item);
            }
            player.setHealth(1);
            // Existing regeneration, absorption and fire resistance are cleared first so the
            // effects below replace them whatever their strength or length.
            for (PotionEffectType type : new PotionEffectType[] {PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.FIRE_RESISTANCE})
                player.removePotionEffect(type);
            // Durations are in ticks: 900 is 45 seconds, 100 is 5 seconds and 800 is 40 seconds,
            // each at amplifier 1, the second level.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100,1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800,1));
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
        return player.getInventory().getItemInMainHand();
    }

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        // Always reports success; no check stands behind the return value.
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
        return player.getPing();
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // The wrapper's Attribute constant is matched to Bukkit's by name, so the two must share
        // names or valueOf throws IllegalArgumentException.
        return player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name())).getBaseValue();
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    @Override
    public void setArrowsInBody(int count) {
        player.setArrowsInBody(count);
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
