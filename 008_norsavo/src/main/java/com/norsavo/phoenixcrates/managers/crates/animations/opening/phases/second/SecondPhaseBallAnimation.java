/*
 * Runs one phase of a crate opening in which a skull-headed fake armor stand bounces under the
 * crate. Load plays an explosion of particles and sounds, creates the stand and schedules a region
 * task that collects the nine blocks beneath the crate. Tick does nothing until that task has set
 * its flag. After that it applies damped gravity, bounces the stand off a floor height and spins
 * its head. It moves to the next phase after 79 active ticks, and unload stops the watcher started
 * in load.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class SecondPhaseBallAnimation extends PhaseRunnerImpl {
    /**
     * Built once when the class loads and shared by every instance as the stand's helmet.
     */
    private static final ItemStack SKULL_ITEM = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/9b2513c8d08c60ad3785d3a9a651b7329c5f26937aca2fc8dfaf3441c9bd9da2");

    /**
     * Written on the scheduler's thread and read on tick. Because the flag is set only after the
     * list is filled, a true read also makes the list contents visible.
     */
    private final AtomicBoolean nearbyBlocksFetched = new AtomicBoolean();
    private final List<Block> nearbyBlocks = new ArrayList<>();

    private FakeArmorStandEntity stand;

    /**
     * ballYLimit is the bounce floor. delta counts active ticks from 0 and is compared exactly
     * against whole numbers.
     */
    private double ballYLimit, delta;
    private Vector velocity;

    public SecondPhaseBallAnimation(OpeningAnimationHandlerImpl instance, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(instance, phase, properties);
    }

    @Override
    public void load() {
        // The launch is a strong upward velocity, which tick damps and pulls down each step.
        velocity = new Vector(0, 5, 0);
        // Uses the same 1.3 offset as the stand's spawn point, so the stand starts exactly on the
        // floor and the first tick does not count as a bounce.
        ballYLimit = animationLocation.getY() - 1.3;

        ParticleEffect.EXPLOSION_LARGE.display(animationLocation, 1F, 1F, 1F, 0, 4, null, getAudience());
        ParticleEffect.SMOKE_LARGE.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10, null, getAudience());
        ParticleEffect.SMOKE_NORMAL.display(animationLocation, 0.5F, 0.5F, 0.5F, 0.2F, 10, null, getAudience());

        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1.0F, 1.0F);
        playSound(animationLocation, "ENTITY_SKELETON_DEATH", 1.0F, 2.0F);
        playSound(animationLocation, "ENTITY_FIREWORK_ROCKET_LAUNCH", 0.5F, 2.0F);

        openCrate();

        // The loop runs 21 times, with inclusive bounds from 0 to 20, and scatters smoke within
        // 0.3 sideways and up to 0.4 above the centre.
        for (int i = 0; i <= 20; i++) {
            ParticleEffect.SMOKE_NORMAL.display(centerLocation.clone().add(MathUtil.random(-0.3, 0.3), MathUtil.random(0.0, 0.4), MathUtil.random(-0.3, 0.3)),
                    0.0F, 0.2F, 0.0F, 0.8F, 0, null, getAudience());
        }

        // The stand has no gravity, so its height changes only through tick's own physics.
        stand = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance().getOriginal(),
                animationLocation.clone().subtract(0, 1.3, 0));
        stand.setHelmet(SKULL_ITEM);
        stand.setInvisible(true);
        stand.setGravity(false);
        stand.setAudience(this.getAudience());

        // Started here and paired with stopWatching in unload.
        Services.getWatcherService().startWatching(stand, false);

        // Collect the 3x3 blocks under the crate on the crate's region thread
        Crates.getScheduler().runSync(crate.getLocation(), () -> {
            // Base is the block directly under the crate, and the loops add it together with its
            // eight neighbours on the same level.
            Block base = crate.getLocation().clone().add(0, -1, 0).getBlock();

            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    nearbyBlocks.add(base.getRelative(x, 0, z));
                }
            }

            // Set last so tick never reads a partly filled list.
            nearbyBlocksFetched.set(true);
        });
    }

    @Override
    public void tick() {
        // Until the blocks are fetched, neither physics nor the delta counter advances.
        if (!nearbyBlocksFetched.get())
            return;

        // Damping comes before gravity. On the first tick 5 becomes 4.9 and then 4.55, and the
        // stand rises by 0.3 of that, which is 1.365.
        velocity.multiply(0.98);
        velocity.add(new Vector(0, -0.35D, 0));

        Location temp = stand.getLocation().clone();
        temp.add(velocity.clone().multiply(0.3));
        // Tests the stand's current height, not the new one, so the stand can be drawn below the
        // floor for a single tick. The next tick puts it back on the floor and reverses its
        // vertical speed, and the damping makes each bounce lower.
        if (stand.getLocation().getY() < ballYLimit) {
            temp.setY(ballYLimit);
            velocity.setY(-velocity.getY());

            makeParticlesOnGround();

            playSound(animationLocation, "ENTITY_SLIME_SQUISH_SMALL", 0.8F, 1.2F);
            playSound(animationLocation, "ENTITY_GENERIC_SMALL_FALL", 0.4F, 0.5F);
            playSound(animationLocation, "BLOCK_STONE_STEP", 1.0F, 1.0F);
        }

        stand.setPositionAndRotation(temp);
        // Spin grows by 0.25 a tick plus a tenth of the vertical speed, so a fast ball turns
        // faster, and the third angle tilts by 0.05 of the vertical velocity.
        stand.setHeadPose(BukkitUtil.createEulerAngleFromRad(0, Math.toRadians(stand.getHeadPose().getY()) + 0.25 + Math.abs(velocity.getY() * 0.1), velocity.getY() * 0.05));

        ParticleEffect.REDSTONE.display(stand.getLocation().clone().add(0, 2, 0), 0.5F, 0.5F, 0.5F, 0.0F, 2, RegularColor.random(), getAudience());
        // Delta goes up after this check, so nextPhase fires once, on the 79th active tick, and
        // never again.
        if (delta == 78) {
            nextPhase();
        }
        delta++;
    }

    @Override
    public void unload() {
        // The stand is shown to players only through the watcher, so this removes it when the
        // phase ends.
        Services.getWatcherService().stopWatching(stand);
    }

    private void makeParticlesOnGround() {
        nearbyBlocks.forEach(block -> {
            Material type = block.getType();
            // Air blocks and null types are skipped, since they have no texture to crack.
            if (type == null || type == Material.AIR) return;

            // Three particles rise from the top centre of each block and take that block's
            // material.
            ParticleEffect.BLOCK_CRACK.display(block.getLocation().add(0.5, 1, 0.5), 0.5F, 0, 0.5F, 0.3F, 3, new BlockTexture(type), this.getAudience());
        });
    }
}
