/*
 * Shows a crate as a plain block in one of two ways. With no viewer it changes the real world
 * block. With a viewer it sends fake block packets to that one player and leaves the world as it
 * is. Every public method returns at once when a viewer is set but the crate type has no world
 * animation phase. If the real block is not air and differs from the configured material, it
 * counts as attached, and its own data is shown instead of the configured block. A lootbox
 * metadata flag adds a client-side barrier two blocks above the crate, which destroy removes.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.entity.Player;

public class VanillaBlockDisplayComponent extends EngineDisplayComponent {
    private static final String LOOTBOX_METADATA_KEY = "lootbox";
    /**
     * When null, create and destroy edit the real block for everyone. When set, they only send
     * packets to this player.
     */
    private final Player viewer;

    /**
     * Creates a new instance for the specified crate instance type.
     *
     * @param crate The crate.
     * @param viewer The player who is able to view the crate.
     */
    public VanillaBlockDisplayComponent(Crate crate, Player viewer) {
        super(crate);
        this.viewer = viewer;
    }

    @Override
    public void create(boolean updateBlock) {
        if (this.viewer != null && !crate.getType().hasAnyWorldAnimationPhase()) {
            return; // Viewer-specific display only applies when the crate type has world animation phases
        }

        CrateBlockType blockType = crate.getType().getBlockType();

        if (this.viewer != null) {
            // Only an explicit TRUE counts, so missing metadata (null) or FALSE both give false.
            boolean isLootbox = Boolean.TRUE.equals(crate.getMetadataOrNull(LOOTBOX_METADATA_KEY, Boolean.class));
            BlockFace blockFace = crate.getFacingDirection().toBukkit(crate.getType().getBlockMaterial());
            Block attachedBlock = getAttachedBlock();

            // The attached block's data comes first, then a base64 texture, then the plain
            // material with an optional data byte.
            if (attachedBlock != null) {
                this.viewer.sendBlockChange(crate.getLocation(), attachedBlock.getBlockData());
            } else if (blockType.isDataBase64()) {
                Utilities.getNMSFactory().sendTexturedBlockUpdatePacket(
                        Arrays.asList(this.viewer),
                        crate.getLocation(),
                        blockType.getTexture(),
                        blockFace
                );
            } else {
                // The stored data byte is sent only when the block type keeps byte data. Otherwise
                // 0 is sent.
                byte blockData = blockType.isDataByte() ? (byte) blockType.getData() : (byte) 0;
                Utilities.getNMSFactory().sendBlockUpdatePacket(
                        Arrays.asList(this.viewer),
                        crate.getLocation(),
                        blockType.getBukkitMaterial(),
                        blockData,
                        blockFace
                );
            }

            if (isLootbox) {
                // The location is cloned so the crate's own location is not moved. A crate at y=64
                // gets a barrier at y=66 that only this viewer sees.
                Utilities.getNMSFactory().sendBlockUpdatePacket(
                        Collections.singletonList(this.viewer),
                        crate.getLocation().clone().add(0, 2, 0),
                        Material.BARRIER,
                        (byte) 0,
                        BlockFace.UP
                );
            }
            return;
        }

        Block block = crate.getBlock();
        if (updateBlock) {
            // The type is set without physics. Texture and facing are applied one tick later, and
            // the texture only when the block state is a Skull.
            block.setType(blockType.getBukkitMaterial(), false);

            Crates.getScheduler().runSync(block, () -> {
                if (blockType.isDataBase64() && block.getState() instanceof Skull) {
                    Utilities.getNMSFactory().setBlockTexture(block, blockType.getTexture());
                }

                Utilities.getNMSFactory().setBlockFace(
                        block,
                        crate.getFacingDirection().toBukkit(blockType.getMaterial())
                );
            }, 1L);
        }
    }

    @Override
    public void destroy(boolean updateBlock) {
        if (this.viewer != null && !crate.getType().hasAnyWorldAnimationPhase()) {
            return;
        }

        // With a viewer, this shows the viewer the real block again, with its current type and
        // face, and clears the lootbox barrier with air. With no viewer, it sets the block to air
        // only when updateBlock is true.
        Runnable task = () -> {
            if (this.viewer != null) {
                Block realBlock = crate.getBlock();
                Utilities.getNMSFactory().sendBlockUpdatePacket(
                        Arrays.asList(this.viewer),
                        crate.getLocation(),
                        realBlock.getType(),
                        (byte) 0,
                        Utilities.getNMSFactory().getBlockFace(realBlock)
                );

                if (Boolean.TRUE.equals(crate.getMetadataOrNull(LOOTBOX_METADATA_KEY, Boolean.class))) {
                    Utilities.getNMSFactory().sendBlockUpdatePacket(
                            Collections.singletonList(this.viewer),
                            crate.getLocation().clone().add(0, 2, 0),
                            Material.AIR,
                            (byte) 0,
                            BlockFace.UP
                    );
                }
                return;
            }

            if (updateBlock) {
                crate.getBlock().setType(Material.AIR, false);
            }
        };

        // A disabled plugin cannot schedule Bukkit tasks, so the task runs inline during shutdown.
        if (Crates.getPlugin().isEnabled()) {
            Crates.getScheduler().runSync(crate.getBlock(), task);
        } else {
            task.run();
        }
    }

    @Override
    public void update() {
        if (this.viewer != null && !crate.getType().hasAnyWorldAnimationPhase()) {
            return;
        }

        // Facing is set on the real block even when a viewer is set, because no packet path is
        // used here.
        Block block = crate.getBlock();
        Utilities.getNMSFactory().setBlockFace(
                block,
                crate.getFacingDirection().toBukkit(crate.getType().getBlockType().getMaterial())
        );
    }

    @Override
    public void show(List<Player> players) {
        if (this.viewer != null && !crate.getType().hasAnyWorldAnimationPhase()) {
            return;
        }

        // An attached block is mirrored to each given player. Unlike create, the non-attached path
        // always sends data byte 0 and does not add the lootbox barrier.
        Block attachedBlock = getAttachedBlock();
        if (attachedBlock != null) {
            for (Player player : players) {
                player.sendBlockChange(crate.getLocation(), attachedBlock.getBlockData());
            }
            return;
        }

        BlockFace blockFace = crate.getFacingDirection().toBukkit(crate.getType().getBlockMaterial());
        if (crate.getType().getBlockType().isDataBase64()) {
            Utilities.getNMSFactory().sendTexturedBlockUpdatePacket(
                    players,
                    crate.getLocation(),
                    crate.getType().getBlockType().getTexture(),
                    blockFace
            );
        } else {
            Utilities.getNMSFactory().sendBlockUpdatePacket(
                    players,
                    crate.getLocation(),
                    crate.getType().getBlockType().getBukkitMaterial(),
                    (byte) 0x0,
                    blockFace
            );
        }
    }

    @Override
    public void hide(List<Player> players) {
        if (this.viewer != null && !crate.getType().hasAnyWorldAnimationPhase()) {
            return;
        }

        // Sends air to every listed player. The face does not matter for air, so NORTH is fixed.
        Utilities.getNMSFactory().sendBlockUpdatePacket(
                players,
                crate.getLocation(),
                Material.AIR,
                (byte) 0x0,
                BlockFace.NORTH
        );
    }

    /**
     * This engine has no animations, so this does nothing and isPlayingAnimation always reports
     * false.
     */
    @Override
    public void playAnimation(PhaseType type) {

    }

    @Override
    public boolean isPlayingAnimation(PhaseType type) {
        return false;
    }

    @Override
    public double getDisplayHeight() {
        // Special block types at the moment
        return switch (getBlockMaterial()) {
            // Goes through getBlockMaterial, so an attached chest also gets 0.875. Every other
            // material gets 1.
            case CHEST, ENDER_CHEST -> 0.875;
            default -> 1;
        };
    }

    @Override
    public Material getBlockMaterial() {
        Block attachedBlock = getAttachedBlock();
        return attachedBlock != null ? attachedBlock.getType() : super.getBlockMaterial();
    }

    /**
     * Returns the real block only when it is neither air nor the configured material. For example,
     * configured CHEST with BARREL in the world returns the barrel, while CHEST or AIR returns
     * null.
     */
    private Block getAttachedBlock() {
        Block block = crate.getBlock();
        Material material = block.getType();

        if (material.isAir() || material == crate.getType().getBlockType().getBukkitMaterial()) {
            return null;
        }

        return block;
    }
}
