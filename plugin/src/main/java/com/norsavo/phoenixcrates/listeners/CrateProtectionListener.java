package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.PhoenixCrates;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Keeps crate blocks in place against everything that is not a player: explosions leave them out
 * of the blocks they destroy, pistons that would move one do not move, and when a chunk holding
 * crates loads, crate blocks that went missing are put back (when a restorer is given).
 * Which blocks are crates is asked from the owner, so the same listener serves the running
 * crates and the limited (safe) mode.
 */
public class CrateProtectionListener implements Listener {

    /**
     * Puts back the missing crate blocks of one chunk.
     */
    @FunctionalInterface
    public interface ChunkRestorer {
        void restore(World world, int chunkX, int chunkZ);
    }

    private final PhoenixCrates plugin;
    private final Predicate<Block> isCrateBlock;
    private final Predicate<World> hasCrates;
    private final ChunkRestorer restorer;

    /**
     * @param isCrateBlock whether a block is a crate
     * @param hasCrates    cheap check that lets worlds without crates skip the per-block checks
     * @param restorer     may be null, then nothing is restored on chunk load
     */
    public CrateProtectionListener(PhoenixCrates plugin, Predicate<Block> isCrateBlock,
                                   Predicate<World> hasCrates, ChunkRestorer restorer) {
        this.plugin = plugin;
        this.isCrateBlock = isCrateBlock;
        this.hasCrates = hasCrates;
        this.restorer = restorer;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        removeCrates(event.getBlock().getWorld(), event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        removeCrates(event.getLocation().getWorld(), event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (movesCrate(event.getBlock().getWorld(), event.getBlocks()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (movesCrate(event.getBlock().getWorld(), event.getBlocks()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        if (restorer == null || !hasCrates.test(event.getWorld()))
            return;
        Chunk chunk = event.getChunk();
        World world = event.getWorld();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        // Blocks are not changed while the chunk is still loading; the restore runs right after.
        plugin.getScheduler().runSync(() -> restorer.restore(world, chunkX, chunkZ));
    }

    private void removeCrates(World world, List<Block> blocks) {
        if (world != null && hasCrates.test(world))
            blocks.removeIf(isCrateBlock);
    }

    private boolean movesCrate(World world, List<Block> blocks) {
        if (world == null || !hasCrates.test(world))
            return false;
        for (Block block : blocks) {
            if (isCrateBlock.test(block))
                return true;
        }
        return false;
    }
}
