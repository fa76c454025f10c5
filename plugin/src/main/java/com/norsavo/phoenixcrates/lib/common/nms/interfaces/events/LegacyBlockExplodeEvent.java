package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A block explodes. Raised by the version's ListenerAdapter; the block list is the server event's
 * own list, so removing a block here keeps it from being destroyed. Yield and cancel are copied
 * back after the call.
 */
public class LegacyBlockExplodeEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Block block;
    private final List<Block> blocks;
    private float yield;
    private boolean cancelled;

    public LegacyBlockExplodeEvent(Block block, List<Block> blocks, float yield) {
        this.block = block;
        this.blocks = blocks;
        this.yield = yield;
    }

    public Block getBlock() {
        return block;
    }

    public List<Block> blockList() {
        return blocks;
    }

    public float getYield() {
        return yield;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
