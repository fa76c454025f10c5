package com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player seen through the running version, for what the API of old versions lacks (off hand,
 * totems, cooldowns, ping...). Made by NMSFactory.wrapPlayer.
 */
public interface PlayerWrapper {

    NMSFactory getNMSFactory();

    Player getBukkit();

    /**
     * Ticks left before another totem of undying can be used; 0 when none is pending.
     */
    int getTotemCooldownTicks();

    /**
     * Uses a totem of undying held in a hand as the server does on death.
     *
     * @return whether a totem was used
     */
    boolean consumeTotemOfUndying();

    void setCooldown(Material material, int ticks);

    ItemStack getItemInMainHand();

    /**
     * @return whether the version could set it
     */
    boolean setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    /**
     * @return whether the version has an off hand to set
     */
    boolean setItemInOffHand(ItemStack item);

    int getPing();

    double getBaseAttributeValue(Attribute attribute);

    void setCollidable(boolean collidable);

    void setArrowsInBody(int count);

    void stopSound(Sound sound);

    void openBook(ItemStack book);

    /**
     * Player attributes; versions map a constant to the server's attribute by its name.
     */
    enum Attribute {
        GENERIC_MAX_HEALTH,
        GENERIC_MOVEMENT_SPEED,
        GENERIC_ATTACK_DAMAGE,
        GENERIC_ATTACK_SPEED
    }
}
