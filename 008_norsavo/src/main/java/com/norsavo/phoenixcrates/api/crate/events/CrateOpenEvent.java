package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player opens a crate.
 * 开启宝箱时触发。
 */
@Getter
public class CrateOpenEvent extends Event {

    /**
     * Shared by every instance. Bukkit looks up the static getHandlerList(), which must return the
     * same list as getHandlers().
     */
    private static final HandlerList handlers = new HandlerList();

    protected final CrateInstance crate;
    protected final Player player;

    /** Key items consumed to open this crate. Defensively copied and unmodifiable. */
    private final List<ItemStack> consumedKeyItems;

    /**
     * Reward-hold approvals registered via {@link #holdRewardsUntil(CompletableFuture)}.
     * Insertion-ordered; exposed as a copy by {@link #getRewardHolds()}.
     */
    private final List<CompletableFuture<Boolean>> rewardHolds = new ArrayList<>();

    public CrateOpenEvent(CrateInstance crate, Player player) {
        // An opening with no consumed keys gets an empty list.
        this(crate, player, java.util.Collections.emptyList());
    }

    public CrateOpenEvent(CrateInstance crate, Player player, List<ItemStack> consumedKeyItems) {
        this.crate = crate;
        this.player = player;
        // The list is copied, so later changes to the caller's list are not visible here. A null
        // list throws NullPointerException from the ArrayList constructor.
        this.consumedKeyItems = Collections.unmodifiableList(new java.util.ArrayList<>(consumedKeyItems));
    }

    /**
     * Hold the crate's rewards for this opening until {@code approval} completes.
     * Each call registers another hold.
     * @param approval completes with {@code true} to proceed, {@code false} to deny the rewards.
     * @throws NullPointerException if {@code approval} is {@code null}
     */
    public void holdRewardsUntil(CompletableFuture<Boolean> approval) {
        // Duplicates are not filtered, so registering the same future twice adds two entries.
        rewardHolds.add(Objects.requireNonNull(approval, "approval"));
    }

    /**
     * The reward holds registered so far, in insertion order, as an unmodifiable copy.
     */
    public List<CompletableFuture<Boolean>> getRewardHolds() {
        // Returns a snapshot, so holds registered after this call do not appear in the returned
        // list.
        return Collections.unmodifiableList(new java.util.ArrayList<>(rewardHolds));
    }

    /**
     * Retrieve the crate type involved in the event.
     *
     * 获取事件相关的宝箱类型。
     */
    public CrateType getType() {
        return crate.getType();
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
