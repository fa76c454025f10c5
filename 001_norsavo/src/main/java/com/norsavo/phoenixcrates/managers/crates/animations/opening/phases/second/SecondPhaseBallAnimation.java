/*
 * Runs a bouncing-ball phase of a crate opening. load plays explosion particles and sounds, calls
 * openCrate on the session, and spawns an invisible, gravity-free fake armor stand wearing a
 * textured skull 1.3 below the animation point. It also schedules a sync task that records the
 * blocks under the crate and then raises a flag. Until that flag is set tick does nothing; after
 * that it moves the stand under damped gravity, bounces it off a fixed floor with ground
 * particles, spins its head and moves to the next phase after a fixed tick count.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class SecondPhaseBallAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {
    public SecondPhaseBallAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type,
                                    EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    /**
     * Built once when the class loads and shared as the helmet of every ball stand.
     */
    private static final ItemStack SKULL_ITEM;

    static {
        SKULL_ITEM = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/9b2513c8d08c60ad3785d3a9a651b7329c5f26937aca2fc8dfaf3441c9bd9da2");
    }

    /**
     * Set by the scheduled task in load only after nearbyBlocks is filled, and tick returns early
     * until it is true, so the bounce particles never read a half-built list.
     */
    private final AtomicBoolean nearbyBlocksFetched = new AtomicBoolean();
    private final List<Block> nearbyBlocks = new ArrayList<>();
    private FakeArmorStandEntity stand;
    /**
     * Floor height for the ball, 1.3 below the animation point, which is the same height the stand
     * spawns at.
     */
    private double ballYLimit;
    /**
     * Counts ticks that ran after the blocks were fetched; only whole steps of 1 are added, so the
     * equality test in tick is exact.
     */
    private double delta;

    private Vector velocity;

    @Override
    public void load() {
        // Only y is ever changed, so x and z stay 0 and the ball moves straight up and down.
        velocity = new Vector(0, 5, 0);
        ballYLimit = animationLocation.getY() - 1.3;

        ParticleEffect.EXPLOSION_LARGE.display(animationLocation, 1F, 1F, 1F, 0, 4, null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10, null, getAudience());
        ParticleEffect.SMOKE_NORMAL.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10, null, getAudience());

        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_EXPLODE, 1F, 1F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_SKELETON_DEATH, 1F, 2F);
        PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.5F, 2F);

        animation.openCrate();

        for (int i = 0; i <= 20; i++) {
            ParticleEffect.SMOKE_NORMAL.display(
                    centerLocation.clone().add(
                            MathUtil.random(-0.3, 0.3),
                            MathUtil.random(0, 0.4),
                            MathUtil.random(-0.3, 0.3)),
                    0, 0.2F, 0, 0.8F, 0, null, getAudience());
        }

        stand = Utilities.getNMSFactory().createFakeArmorStand(getPlugin().getOriginal(), animationLocation.clone().subtract(0, 1.3, 0));
        stand.setHelmet(SKULL_ITEM);
        stand.setInvisible(true);
        stand.setGravity(false);
        stand.setAudience(getAudience());

        Services.getWatcherService().startWatching(stand, false);

        // The block lookup runs on the sync scheduler for the crate's location: the nine blocks at
        // x and z offsets -1 to 1, one layer below the crate, are the ground the bounce particles
        // read.
        Crates.getScheduler().runSync(crate.getLocation(), () -> {
            Block base = crate.getLocation().clone().add(0, -1, 0).getBlock();
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    nearbyBlocks.add(base.getRelative(x, 0, z));
                }
            }
            nearbyBlocksFetched.set(true);
        });
    }

    @Override
    public void tick() {
        if (!nearbyBlocksFetched.get()) {
            return;
        }

        // Damping comes first, then gravity. On the first tick 5 * 0.98 - 0.35 = 4.55, and the
        // stand moves 4.55 * 0.3 = 1.365 up.
        velocity.multiply(.98);
        velocity.add(new Vector(0, -.35, 0));

        Location temp = stand.getLocation().clone();
        temp.add(velocity.clone().multiply(.3));

        // The test reads the stand's current position, not temp, so a stand that has dropped below
        // the floor is snapped back to it and its fall speed is mirrored upward. Because the spawn
        // height equals the limit and the test is strict, the first tick does not bounce.
        if (stand.getLocation().getY() < ballYLimit) {
            temp.setY(ballYLimit);
            velocity.setY(-velocity.getY());

            makeParticlesOnGround();

            PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_SLIME_SQUISH_SMALL, 0.8F, 1.2F);
            PlayerUtil.playSound(animationLocation, getAudience(), XSound.ENTITY_GENERIC_SMALL_FALL, 0.4F, 0.5F);
            PlayerUtil.playSound(animationLocation, getAudience(), XSound.BLOCK_STONE_STEP, 1F, 1F);
        }

        stand.setPositionAndRotation(temp);
        // Yaw grows each tick by 0.25 plus a tenth of the vertical speed's size, so the skull
        // spins faster while it moves fast; roll tilts with the sign of the vertical speed.
        stand.setHeadPose(BukkitUtil.createEulerAngleFromRad(
                0,
                Math.toRadians(stand.getHeadPose().getY()) + 0.25 + Math.abs(velocity.getY() * 0.1),
                velocity.getY() * 0.05
        ));
        ParticleEffect.REDSTONE.display(stand.getLocation().clone().add(0, 2, 0), 0.5F, 0.5F, 0.5F, 0, 2, RegularColor.random(), getAudience());

        // delta starts at 0 and is checked before it is incremented, so the phase ends on the 79th
        // active tick.
        if (delta == 78) {
            nextPhase();
        }
        delta++;
    }

    @Override
    public void unload() {
        Services.getWatcherService().stopWatching(stand);
    }

    private void makeParticlesOnGround() {
        // Air and null types are skipped; every other block throws block-crack particles of its
        // own material from the center of its top face.
        nearbyBlocks.forEach(block -> {
            Material type = block.getType();
            if (type == null || type == Material.AIR)
                return;
            ParticleEffect.BLOCK_CRACK.display(block.getLocation().add(0.5, 1, 0.5), 0.5F, 0F, 0.5F, .3F, 3, new BlockTexture(type), getAudience());
        });
    }
}
