/*
 * Carries one player's hit or use of a model's base entity to Bukkit listeners, together with the
 * action and the equipment slot. All four values are set once in the constructor and only read
 * afterwards.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Fired by the version adapter when a player hits or uses a model's base entity. The action names
 * match ModelEngine's, which the adapters convert by name.
 */
public class MegBaseEntityInteractEvent extends Event {

    public enum Action {
        ATTACK,
        INTERACT,
        INTERACT_ON
    }

    /**
     * One list shared by every instance. Bukkit reaches it through the static getHandlerList, and
     * getHandlers returns the same object, so a listener registered for this class receives every
     * instance fired.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final MegBaseEntity baseEntity;
    private final Action action;
    /**
     * The slot is passed on exactly as the adapter received it.
     */
    private final EquipmentSlot slot;

    public MegBaseEntityInteractEvent(Player player, MegBaseEntity baseEntity, Action action, EquipmentSlot slot) {
        this.player = player;
        this.baseEntity = baseEntity;
        this.action = action;
        this.slot = slot;
    }

    public Player getPlayer() {
        return player;
    }

    public MegBaseEntity getBaseEntity() {
        return baseEntity;
    }

    public Action getAction() {
        return action;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
