// Stand-in for the ModelEngine API: a player hit or used a model's base entity.
package com.ticxo.modelengine.api.events;

import com.ticxo.modelengine.api.entity.BaseEntity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Carries who acted, on which base, how and in which slot; it cannot be cancelled, and all
 * instances share HANDLERS.
 */
public class BaseEntityInteractEvent extends Event {

    public enum Action { ATTACK, INTERACT, INTERACT_ON }

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final BaseEntity<?> baseEntity;
    private final Action action;
    private final EquipmentSlot slot;

    public BaseEntityInteractEvent(Player player, BaseEntity<?> baseEntity, Action action, EquipmentSlot slot) {
        this.player = player;
        this.baseEntity = baseEntity;
        this.action = action;
        this.slot = slot;
    }

    public Player getPlayer() {
        return player;
    }

    public BaseEntity<?> getBaseEntity() {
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
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
