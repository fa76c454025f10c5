package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks with an item, on a block or in the air. Raised by the version's ListenerAdapter;
 * the two results (use of the clicked block, use of the item in hand) are copied back after the
 * call. Cancelling denies both.
 */
public class LegacyPlayerInteractEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final ItemStack item;
    private final Action action;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private final EquipmentSlot hand;
    private Result useClickedBlock;
    private Result useItemInHand;

    public LegacyPlayerInteractEvent(Player player, ItemStack item, Action action, Block clickedBlock, BlockFace blockFace,
                                     Result useClickedBlock, Result useItemInHand, EquipmentSlot hand) {
        this.player = player;
        this.item = item;
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.blockFace = blockFace;
        this.useClickedBlock = useClickedBlock;
        this.useItemInHand = useItemInHand;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    /**
     * Whether the clicked item is a block that can be placed.
     */
    public boolean isBlockInHand() {
        return item != null && item.getType().isBlock();
    }

    public Result getUseClickedBlock() {
        return useClickedBlock;
    }

    public void setUseInteractedBlock(Result useClickedBlock) {
        this.useClickedBlock = useClickedBlock;
    }

    public Result getUseItemInHand() {
        return useItemInHand;
    }

    public void setUseItemInHand(Result useItemInHand) {
        this.useItemInHand = useItemInHand;
    }

    /**
     * Cancelled while the use of the clicked block is denied.
     */
    @Override
    public boolean isCancelled() {
        return useClickedBlock == Result.DENY;
    }

    /**
     * Cancelling denies both uses; uncancelling turns a denied use back to the default.
     */
    @Override
    public void setCancelled(boolean cancel) {
        setUseInteractedBlock(cancel ? Result.DENY : useClickedBlock == Result.DENY ? Result.DEFAULT : useClickedBlock);
        setUseItemInHand(cancel ? Result.DENY : useItemInHand == Result.DENY ? Result.DEFAULT : useItemInHand);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
