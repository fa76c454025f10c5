/*
 * Plays a crate-opening phase in which the crate block is swapped for a floating skull on an
 * invisible armor stand that rises, bobs and spins to a stop. load plays a burst of sounds and
 * particles, spawns and watches the stand and hides the real crate. Each tick after a 10-tick
 * pause moves the stand, turns its head by a shrinking amount and emits coloured dust, ending the
 * phase once the spin angle passes -0.25. unload stops watching the stand.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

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

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class SecondPhaseCompactAnimation extends PhaseRunnerImpl {

  private FakeArmorStandEntity stand;
  private int delta;
  /**
   * Grows by 0.085 each active tick; drives both the climb and the bobbing.
   */
  private double alpha;
  /**
   * Head yaw in radians, counting down from two full turns.
   */
  private double theta = 4 * Math.PI;

  public SecondPhaseCompactAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
    super(handler, animation, properties);
  }

  @Override
  public void load() {
    playSound(centerLocation, "ENTITY_ENDERMAN_TELEPORT", 1.0f, 1.5f);
    playSound(centerLocation, "ENTITY_SKELETON_DEATH", 1.0f, 2.0f);
    playSound(centerLocation, "BLOCK_WOOD_BREAK", 1.0f, 1.0f);

    // Particles
    ParticleEffect.EXPLOSION_LARGE.display(centerLocation, 0.5f, 0.5f, 0.5f, 0, 2, null, getAudience());
    ParticleEffect.SMOKE_LARGE.display(centerLocation, 0.25f, 0, 0.25f, 0.2f, 7, null, getAudience());
    ParticleEffect.BLOCK_CRACK.display(centerLocation, 0.5f, 0.5f, 0.5f, 0.3f, 20, new BlockTexture(crate.getDisplayComponent().getBlockMaterial()), getAudience());
    // More particles
    for (int i = 0; i < 20; i++) {
      Vector v = new Vector(MathUtil.random(-2.0, 2.0), MathUtil.random(-2.0, 2.0), MathUtil.random(-2.0, 2.0));
      Location loc = centerLocation.clone().add(v);
      // Each smoke particle is given the reversed offset as its direction, so it moves back toward
      // the centre.
      v.multiply(-1);
      ParticleEffect.SMOKE_NORMAL.display(loc, v.multiply(0.5), 0.4f, 0, null, getAudience());
    }
    // Replace the block
    Location temp = centerLocation.clone().subtract(0, 1.75, 0);
    this.stand = Utilities.getNMSFactory().createFakeArmorStand(PhoenixCrates.getLegacyInstance(), r(temp));
    stand.setHelmet(CrateSkullFetcher.fetchSkull(crate.getType().getBlockType()));
    stand.setInvisible(true);
    stand.setAudience(getAudience());
    stand.setGravity(false);
    Services.getWatcherService().startWatching(stand, false);

    handler.hideCrate();
  }

  @Override
  public void tick() {
    delta++;
    // The first nine ticks only pause after the burst; the launch sounds play once on tick 10.
    if (delta < 10) {
      return;
    }
    if (delta == 10) {
      playSound(centerLocation, "ENTITY_FIREWORK_ROCKET_LAUNCH", 1.0f, 2.0f);
      playSound(centerLocation, "ENTITY_SLIME_DEATH", 0.5f, 0.1f);
      playSound(centerLocation, "ENTITY_CHICKEN_EGG", 1.0f, 2.0f);
    }
    stand.setHeadPose(BukkitUtil.createEulerAngleFromRad(0, theta, 0));

    // The climb is capped at 2.5 so the height settles to a bob of sin(alpha) around 0.75 above
    // centre.
    double y = alpha;
    if (y > 2.5d) {
      y = 2.5d;
    }
    y -= 1.75d;
    Location loc = centerLocation.clone();
    loc.setY(centerLocation.getY() + y + sin(alpha));

    stand.setPositionAndRotation(r(loc));
    ParticleEffect.REDSTONE.display(getHeadLocation(), 0.5f, 0.5f, 0.5f, 0.1f, 1,
        new RegularColor(getColor()), getAudience()
    );

    alpha += 0.085d;
    // The turn per tick is 5% of theta clamped to 0.1..0.2: at the start (about 12.57) it is 0.2,
    // at 3 it is 0.15, and below 2 it is 0.1.
    theta -= MathUtil.clamp(theta * 0.05d, 0.1d, 0.2d);

    // Flap sounds mark the fast spin above theta 2; hat sounds take over every 10 ticks between 2
    // and 0.
    if (delta % 6 == 0 && theta > 2) {
      playSound(centerLocation, "ENTITY_PHANTOM_FLAP", 0.2f, 1.5f + (float) (alpha * 0.1));
    }

    if (delta % 10 == 0 && theta <= 2 && theta > 0) {
      playSound(centerLocation, "BLOCK_NOTE_BLOCK_HAT", 0.2f, 1f + (float) Math.abs(theta) * 0.3f);
    }

    // The phase ends a little past zero yaw, with a level-up and firework sound.
    if (theta <= -0.25) {
      playSound(centerLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.5f);
      playSound(centerLocation, "ENTITY_FIREWORK_ROCKET_BLAST", 0.5f, 1.2f);
      nextPhase();
    }
  }

  private Color getColor() {
    return properties.getColorOrDefault("color", Color.WHITE);
  }

  private Location getHeadLocation() {
    return stand.getLocation().add(0, 1.75, 0);
  }

  @Override
  public void unload() {
    Services.getWatcherService().stopWatching(stand);
  }
}
