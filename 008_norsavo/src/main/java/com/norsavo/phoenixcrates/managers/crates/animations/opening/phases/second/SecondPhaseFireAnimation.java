/*
 * Plays a two-step crate-opening phase in which a ring of flames closes in above the crate, then a
 * textured orb skull rises out of it and spins. Every tick emits smoke, with lava every fifth
 * tick, and then runs the current step. step 0 shrinks the ring until its radius drops below 0.2,
 * then nextStep restarts the tick counter for step 1. In step 1 the orb's armor stand, made in
 * load, is shown from tick 30, climbs and spins, and the phase ends at tick 120 of that step.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class SecondPhaseFireAnimation extends PhaseRunnerImpl {

  /**
   * Shared skull item worn by the orb's armor stand.
   */
  private static final ItemStack FIREORB_ITEM = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/c3687e25c632bce8aa61e0d64c24e694c3eea629ea944f4cf30dcfb4fbce071");

  /**
   * Ticks within the current step; reset by nextStep.
   */
  private int delta;
  private int step; // 0 - Initial, 1 - Fire orb
  /**
   * In step 0 it sets how far the ring has shrunk; in step 1 it is the orb's spin angle and drives
   * its climb.
   */
  private double theta;
  private FakeArmorStandEntity orbStand;

  public SecondPhaseFireAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
    super(handler, animation, properties);
  }

  @Override
  public void load() {
    if (handler.isBlockOpeningAnimationEnabled()) {
      Utilities.getNMSFactory().changeChestState(getAudience(), animationLocation, true);
    }
    playSound(animationLocation, "ENTITY_BLAZE_HURT", 1.0f, 2.0f);
    playSound(animationLocation, "ENTITY_BLAZE_AMBIENT", 1.0f, 2.0f);
    playSound(animationLocation, "ENTITY_SLIME_DEATH", 1.0f, 2.0f);
    playSound(animationLocation, "BLOCK_PORTAL_TRIGGER", 0.5f, 1.4f);

    // The fire orb
    orbStand = Utilities.getNMSFactory().createFakeArmorStand(
        PhoenixCrates.getLegacyInstance(),
        animationLocation.clone().subtract(0, 1.75, 0));
    orbStand.setHelmet(FIREORB_ITEM);
    orbStand.setInvisible(true);
    orbStand.setGravity(false);
    orbStand.setAudience(getAudience());
  }

  @Override
  public void tick() {
    double inc = Math.PI / 10;

    for (int i = 0; i < 4; i++) {
      Location temp = animationLocation.clone().add(MathUtil.random(-0.2, 0.2), 0.5 + MathUtil.random(0.0, 0.4), MathUtil.random(-0.2, 0.2));
      ParticleEffect.SMOKE_NORMAL.display(temp, 0, 0.2f, 0, 0.8f, 0, null, getAudience());
    }

    if (delta % 5 == 0) {
      Location temp = animationLocation.clone().add(MathUtil.random(-0.2, 0.2), 0.5 + MathUtil.random(0.0, 0.4), MathUtil.random(-0.2, 0.2));
      ParticleEffect.LAVA.display(temp, 0, 0.2f, 0, 0.8f, 0, null, getAudience());
    }

    switch (step) {
      case 0: { // Initial
        // The ring radius is 2.5 minus theta, which grows 0.05 per tick, so it drops below 0.2
        // after roughly 47 ticks.
        double r = 2.5 - theta; // Radius
        if (r < 0.2) {
          r = 0.2;
          nextStep();
        } else {
          // Flames are placed at angles spaced by pi/5, offset by theta so the ring turns as it
          // shrinks, 4 blocks above the crate.
          for (double t = 0.0D; t <= Math.PI * 2; t += Math.PI / 5) {
            Location temp = animationLocation.clone().add(sin(t + theta) * r, 4, cos(t + theta) * r);
            ParticleEffect.FLAME.display(temp, 0, 0, 0, 0, 1, null, getAudience());
          }
        }
        theta += 0.05;
        break;
      }
      case 1 : {
        // delta is 0 here because nextStep set it to -1 and the delta++ at the end of the previous
        // tick raised it.
        if (delta == 0) {
          this.theta = 0;
          playSound(animationLocation, "ENTITY_GHAST_HURT", 1.0f, 0.5f);
          playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 0.4f, 1.0f);
        }
        Location temp = animationLocation.clone().add(0, 4, 0);

        // theta only grows from tick 30 onward, so y stays 0 until then; at 0.2 per tick it
        // reaches 10.5, and y its cap of 3, near tick 83.
        double y = this.theta / 3.5;
        if (y > 3) {
          y = 3;
        }
        // While the orb is still climbing, every other tick sends smoke and downward flames from
        // the ring's centre.
        if (y != 3 && delta % 2 == 0) {
          ParticleEffect.SMOKE_LARGE.display(temp, 0.2f, 0.1f, 0.2f, 0, 1, null, getAudience());
          ParticleEffect.FLAME.display(temp, (float) MathUtil.random(-0.2, 0.2), (float) -(0.5 + MathUtil.random(0.1, 0.3)), (float) MathUtil.random(-0.2, 0.2), 0.5f, 0, null, getAudience());
          playSound(animationLocation, "ENTITY_BLAZE_SHOOT", 0.2f, 2f);
        }

        if (delta >= 30) {
          if (delta == 30) {
            Services.getWatcherService().startWatching(orbStand, false);
          }

          // The head ends 0.3 above the crate plus the climb y.
          Location location = animationLocation.clone().add(0, -1.75 + y + 0.3, 0);
          if (y == 3 && delta % 2 == 0) {
            playSound(animationLocation, "BLOCK_LAVA_POP", 0.2f, 1f);
            playSound(animationLocation, "ENTITY_PLAYER_BURP", 0.2f, 0.2f);
          }

          // At full height the head pitch and roll jitter by up to 0.15 radians.
          if (y == 3) {
            orbStand.setHeadPose(BukkitUtil.createEulerAngleFromRad(MathUtil.random(-0.15, 0.15), this.theta, MathUtil.random(-0.15, 0.15)));
          } else {
            orbStand.setHeadPose(BukkitUtil.createEulerAngleFromRad(0, this.theta, 0));
          }
          orbStand.setPositionAndRotation(location);

          if (delta % 2 == 0) {
            Location particleLocation = location.clone().add(0, 1.75, 0);
            // t runs 0, pi and 2*pi, so flames leave the head in two opposite directions that turn
            // against the spin.
            for (double t = 0.0D; t <= Math.PI * 2; t += Math.PI) {
              Vector dir = new Vector(sin(t - theta), 0, cos(t - theta));
              ParticleEffect.FLAME.display(particleLocation, dir, 0.3f, 0, null, getAudience());
            }
          }

          if (delta == 120) {
            nextPhase();
          }
          this.theta += 0.2;
        }
      }
    }
    delta++;
  }

  @Override
  public void unload() {
    Services.getWatcherService().stopWatching(orbStand);
  }

  private void nextStep() {
    step++;
    // -1 rather than 0 because delta is incremented at the end of the same tick.
    delta = -1;
  }
}
