/*
 * Shows a crate as an invisible, gravity-free marker armor stand that wears a model item as its
 * helmet and stands over a barrier block at the crate. create() sets the block, positions the
 * stand from configured offsets turned to the crate's facing, and hands it to the watcher service.
 * destroy() stops watching it and clears the block when asked. Update, show, hide and animation
 * calls do nothing here.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class VanillaModelDisplayComponent extends EngineDisplayComponent {
    /**
     * Assigned by create() and read by destroy(), so destroy() expects create() to have run first.
     */
    protected FakeArmorStandEntity entity;
    protected VanillaModelEngineData data;

    public VanillaModelDisplayComponent(Crate crate, VanillaModelEngineData data) {
        super(crate);
        this.data = data;
    }

    @Override
    public void create(boolean updateBlock) {
        // Passing false to setType skips the physics update; the barrier is also rewritten
        // whenever the block is not already a barrier.
        if (updateBlock || !crate.getBlock().getType().equals(Material.BARRIER))
            crate.getBlock().setType(Material.BARRIER, false);

        Location loc = crate.getLocation().clone();
        Vector v = new Vector(data.getOffsetX(), data.getOffsetY(), data.getOffsetZ());
        // Rotates the offset by the negated facing so offsets stay relative to the crate's
        // orientation.
        RotationUtil.applyYawRot(v, -crate.getFacingDirection().getDirection());
        // Centers on the block: block X 10 plus rotated offset 0.25 gives 10.75; Y starts at the
        // block's bottom with no half-block added.
        loc.setX(loc.getBlockX() + 0.5 + v.getX());
        loc.setY(loc.getBlockY() + v.getY());
        loc.setZ(loc.getBlockZ() + 0.5 + v.getZ());
        // Configured rotation is added on top of the location's existing yaw.
        loc.setYaw(loc.getYaw() + data.getRotationDegrees());

        entity = Utilities.getNMSFactory().createFakeArmorStand(crate.getPlugin(), loc);
        entity.setHelmet(ItemBuilder.of(data.getMaterial())
                .setCustomModelData(data.getCustomModelData())
                .setItemModel(data.getItemModel())
                .build());

        entity.setInvisible(true);
        entity.setMarker(true);
        entity.setGravity(false);
        entity.setRenderDistance(Crates.getConfiguration().getCratesRenderRadius());
        Services.getWatcherService().startWatching(entity, true);
    }

    @Override
    public void destroy(boolean updateBlock) {
        if (updateBlock)
            crate.getBlock().setType(Material.AIR, false);

        Services.getWatcherService().stopWatching(entity);
    }

    @Override public void update() {} // no updates

    @Override
    public void show(List<Player> players) {
    }

    @Override
    public void hide(List<Player> players) {
    }

    @Override
    public void playAnimation(PhaseType type) {
        // no animations
    }

    @Override
    public boolean isPlayingAnimation(PhaseType type) {
        return false;
    }

    @Override
    public double getDisplayHeight() {
        // Fixed at one block, whatever the model.
        return 1.0D;
    }
}
