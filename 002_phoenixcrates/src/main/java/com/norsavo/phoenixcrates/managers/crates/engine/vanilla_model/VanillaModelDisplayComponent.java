/*
 * Shows a crate as a client-side item display hovering over a barrier block. create places the
 * barrier, then spawns a fake item display entity at the block centre. It builds the item from the
 * engine data (material, custom model data or item model) and applies scale, rotation and offset
 * from the same data, then registers the entity with the watcher service. destroy reverses this by
 * clearing the block only when asked and unregistering the entity. The display height is fixed at
 * 1.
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
     * Computed once at class load by probing a stone item builder; when false, item model ids in
     * the data are ignored entirely.
     */
    public static final boolean ITEM_MODEL_SUPPORTED = ItemBuilder.of(Material.STONE).isItemModelSupported();

    // Helmet height of a legacy armor stand
    private static final double LEGACY_ARMOR_STAND_HELMET_HEIGHT = 1.44;
    // The display is offset from the block location to block center
    private static final double BLOCK_CENTER = 0.5;

    protected FakeItemDisplayEntity entity;
    protected VanillaModelEngineData data;

    public VanillaModelDisplayComponent(Crate crate, VanillaModelEngineData data) {
        super(crate);
        this.data = data;
    }

    @Override
    public void create(boolean updateBlock) {
        // The block is replaced when forced or when it is not already a barrier; the false
        // argument skips physics updates for the change.
        if (updateBlock || !crate.getBlock().getType().equals(Material.BARRIER))
            crate.getBlock().setType(Material.BARRIER, false);
        // The crate location is cloned so it is not mutated, then snapped to the block centre: x
        // 10.7 gives block 10, so 10.5; x -3.2 gives block -4, so -3.5.
        Location loc = crate.getLocation().clone();
        loc.setX(loc.getBlockX() + BLOCK_CENTER);
        loc.setY(loc.getBlockY() + BLOCK_CENTER);
        loc.setZ(loc.getBlockZ() + BLOCK_CENTER);
        entity = Utilities.getNMSFactory().createFakeItemDisplay(crate.getPlugin(), loc);
        // An item model counts only when supported and the id is non-null and non-empty.
        var hasItemModel = ITEM_MODEL_SUPPORTED && data.getItemModel() != null && !data.getItemModel().isEmpty();
        ItemBuilder builder = ItemBuilder.of(data.getMaterial())
                .setCustomModelData(hasItemModel ? 0 : data.getCustomModelData());
        if (hasItemModel) {
            // If applying the item model throws, the error is logged and the item is still built
            // from the material with custom model data 0.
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
        var v = new Vector(data.getOffsetX(), data.getOffsetY(), data.getOffsetZ());
        var scale = (float) data.getScale();
        // Uniform scale, then rotation by minus rotationDegrees about the Y axis, then
        // translation. The Y offset is raised by 1.44 - 0.5 = 0.94, so offsetY 0 puts the item at
        // legacy helmet height above the block base.
        entity.setTransformation(DisplayTransformation.identity()
                .setScale(scale, scale, scale)
                .setLeftRotationAxisAngle(Math.toRadians(-data.getRotationDegrees()), 0, 1, 0)
                .setTranslation(
                        (float) v.getX(),
                        (float) (v.getY() + LEGACY_ARMOR_STAND_HELMET_HEIGHT - BLOCK_CENTER),
                        (float) v.getZ()));
        entity.setRenderDistance(Crates.getConfiguration().getCratesRenderRadius());
        Services.getWatcherService().startWatching(entity, true);
    }

    @Override
    public void destroy(boolean updateBlock) {
        if (updateBlock)
            crate.getBlock().setType(Material.AIR, false);
        // The entity is unregistered whether or not the block was cleared.
        Services.getWatcherService().stopWatching(entity);
    }

    @Override
    public void update() {

    }

    @Override
    public void show(List<Player> players) {

    }

    @Override
    public void hide(List<Player> players) {

    }

    @Override
    public void playAnimation(PhaseType type) {

    }

    @Override
    public boolean isPlayingAnimation(PhaseType type) {
        return false;
    }

    @Override
    public double getDisplayHeight() {
        return 1;
    }
}
