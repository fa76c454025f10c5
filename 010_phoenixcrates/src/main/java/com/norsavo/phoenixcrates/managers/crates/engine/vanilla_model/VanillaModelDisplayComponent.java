/*
 * Renders a crate as a fake item display entity placed at the crate block's center. The display is
 * either shared through the watcher service or sent by packet to a single viewer. create builds
 * the item from the engine data, applies scale, yaw rotation and offset, then registers or sends
 * the entity. destroy, update, showFor and hideFor reuse that entity, so create must run first.
 * With a viewer set, the crate block is never touched; otherwise create turns it into a barrier
 * and destroy can turn it to air.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.DisplayTransformation;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class VanillaModelDisplayComponent extends EngineDisplayComponent {

    /**
     * Computed once, at class load, by asking the builder whether item models are available; when
     * false, the custom model data path is always used.
     */
    public static final boolean ITEM_MODEL_SUPPORTED = ItemBuilder.of(Material.STONE).isItemModelSupported();

    private static final double LEGACY_ARMOR_STAND_HELMET_HEIGHT = 1.44;
    private static final double BLOCK_CENTER = 0.5;

    /**
     * Null until create runs; the packet-sending methods check for this before using it.
     */
    protected FakeItemDisplayEntity entity;
    protected VanillaModelEngineData data;

    /**
     * When non-null, the display is private to this player and travels by direct packets instead
     * of the watcher service.
     */
    protected final Player viewer;

    public VanillaModelDisplayComponent(Crate crate, VanillaModelEngineData data) {
        this(crate, data, null);
    }

    public VanillaModelDisplayComponent(Crate crate, VanillaModelEngineData data, Player viewer) {
        super(crate);
        this.data = data;
        this.viewer = viewer;
    }

    @Override
    public void create(boolean updateBlock) {
        // Shared displays replace the crate block with a barrier when forced or when it is not one
        // yet; passing false to setType skips physics updates.
        if (viewer == null && (updateBlock || !crate.getBlock().getType().equals(Material.BARRIER))) {
            crate.getBlock().setType(Material.BARRIER, false);
        }

        Location loc = crate.getLocation().clone();
        // Snaps to the block center, e.g. a crate at x 10.7 has block x 10 and ends at 10.5.
        loc.setX(loc.getBlockX() + BLOCK_CENTER);
        loc.setY(loc.getBlockY() + BLOCK_CENTER);
        loc.setZ(loc.getBlockZ() + BLOCK_CENTER);

        this.entity = Utilities.getNMSFactory().createFakeItemDisplay(crate.getPlugin(), loc);

        // The item model wins only when supported and non-empty; custom model data is then forced
        // to 0 and the model id is applied instead.
        final boolean hasItemModel = ITEM_MODEL_SUPPORTED
                && data.getItemModel() != null && !data.getItemModel().isEmpty();
        ItemBuilder builder = ItemBuilder.of(data.getMaterial())
                .setCustomModelData(hasItemModel ? 0 : data.getCustomModelData());
        if (hasItemModel) {
            try {
                builder.setItemModel(data.getItemModel());
            } catch (Exception e) {
                Crates.getLogger().warn("Failed to apply item model '" + data.getItemModel() + "' to crate display:");
                e.printStackTrace();
            }
        }
        ItemStack item = builder.build();
        entity.setItemStack(item);
        entity.setItemDisplayTransform(FakeItemDisplayEntity.ItemDisplayTransform.HEAD);
        entity.setGravity(false);

        Vector v = new Vector(data.getOffsetX(), data.getOffsetY(), data.getOffsetZ());

        float scale = (float) data.getScale();
        // Rotation turns around the vertical axis by the negated angle. The entity already sits at
        // block y + 0.5, so the translation adds 1.44 − 0.5; an offset Y of 0 gives 0.94.
        entity.setTransformation(DisplayTransformation.identity()
                .setScale(scale, scale, scale)
                .setLeftRotationAxisAngle(Math.toRadians(-data.getRotationDegrees()), 0, 1, 0)

                // Lift the item to where a legacy armor stand helmet would sit, relative to the block center
                .setTranslation(
                        (float) v.getX(),
                        (float) (v.getY() + LEGACY_ARMOR_STAND_HELMET_HEIGHT - BLOCK_CENTER),
                        (float) v.getZ()
                ));

        entity.setRenderDistance(Crates.getConfiguration().getCratesRenderRadius());

        // A private viewer gets the spawn bundle once; a shared display is handed to the watcher
        // service, which then decides who receives it.
        if (viewer != null) {
            entity.prepareBundlePacket().sendPacket(viewer);
        } else {
            Services.getWatcherService().startWatching(entity, true);
        }
    }

    @Override
    public void destroy(boolean updateBlock) {
        // For a private viewer, only a destroy packet is sent, and only if the entity exists and
        // the viewer is still online; the block and watcher service are left alone.
        if (viewer != null) {
            if (entity != null && viewer.isOnline()) {
                entity.prepareDestroyPacket().sendPacket(viewer);
            }
            return;
        }

        if (updateBlock) {
            crate.getBlock().setType(Material.AIR, false);
        }

        Services.getWatcherService().stopWatching(entity);
    }

    @Override
    public void update() {
        // Only private displays are re-sent here; shared displays do nothing on update.
        if (viewer != null && entity != null && viewer.isOnline()) {
            // Re-push the current state to the owning viewer.
            entity.prepareBundlePacket().sendPacket(viewer);
        }
    }

    /**
     * No-op; per-player visibility goes through showFor and hideFor instead.
     */
    @Override
    public void show(List<Player> players) {

    }

    @Override
    public void hide(List<Player> players) {

    }

    public void showFor(Player player) {
        // Works only for shared displays and only re-sends to players already in the entity's
        // audience.
        if (entity == null || viewer != null || !player.isOnline() || !isWatchedBy(player)) {
            return;
        }
        entity.prepareBundlePacket().sendPacket(player);
    }

    public void hideFor(Player player) {
        // Unlike showFor, no audience check is made, so any online player can be sent the destroy
        // packet.
        if (entity == null || viewer != null || !player.isOnline()) {
            return;
        }
        entity.prepareDestroyPacket().sendPacket(player);
    }

    public boolean isWatchedBy(Player player) {
        if (entity == null) {
            return false;
        }
        List<Player> audience = entity.getAudience();
        // Reads membership while holding the audience list's own monitor.
        synchronized (audience) {
            return audience.contains(player);
        }
    }


    @Override
    public void playAnimation(PhaseType type) {
        // N/A
    }

    @Override
    public boolean isPlayingAnimation(PhaseType type) {
        return false; // N/A
    }

    /**
     * Reports a fixed height of one block.
     */
    @Override
    public double getDisplayHeight() {
        return 1;
    }
}
