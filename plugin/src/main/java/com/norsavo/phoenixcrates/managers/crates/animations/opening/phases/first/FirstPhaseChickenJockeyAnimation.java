/*
 * Spawns a fake chicken with a fake zombie 0.45 blocks above it, then moves the pair one step per
 * tick along a tightening circle round animationLocation. The tick field counts calls and the
 * angle field accumulates the ride, so load must run before the first tick. On the tick numbered
 * RIDE_TICKS the crash effects play, the riders stop being watched and nextPhase opens the crate
 * before handing on. Unload removes the riders too, and removeRiders tolerates being called twice.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import org.bukkit.Location;

/**
 * A zombie rides a chicken around the crate, twice round while the circle tightens and the pace
 * picks up, then the pair crashes into the crate in a cloud of feathers and it opens.
 */
public class FirstPhaseChickenJockeyAnimation extends PhaseRunnerImpl {

    private static final int RIDE_TICKS = 60;
    private static final double START_RADIUS = 2.5;
    private static final double END_RADIUS = 1.2;
    private static final double RIDER_HEIGHT = 0.45;

    private FakeEntity chicken;
    private FakeEntity zombie;
    private double angle;
    private int tick;

    public FirstPhaseChickenJockeyAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                            AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // Angle 0 is only the spawn point; the first tick already advances the angle by pi/30
        // before it positions the riders.
        Location start = positionAt(0, START_RADIUS);
        this.chicken = spawn(FakeEntityType.CHICKEN, start);
        this.zombie = spawn(FakeEntityType.ZOMBIE, start.clone().add(0, RIDER_HEIGHT, 0));
        this.playSound(start, "ENTITY_ZOMBIE_AMBIENT", 1f, 1.4f);
    }

    private FakeEntity spawn(FakeEntityType type, Location location) {
        FakeEntity entity = Utilities.getNMSFactory().createFakeEntity(PhoenixCrates.getLegacyInstance(), type, location);
        entity.setGravity(false);
        entity.setSilent(true);
        entity.setAudience(getAudience());
        Services.getWatcherService().startWatching(entity, false);
        return entity;
    }

    /**
     * A point on the circle round the crate, facing along the ride.
     */
    private Location positionAt(double angle, double radius) {
        Location location = animationLocation.clone().add(sin(angle) * radius, 0, cos(angle) * radius);
        location.setYaw((float) Math.toDegrees(-angle) + 90f);
        location.setPitch(0);
        return location;
    }

    @Override
    public void tick() {
        if (tick < RIDE_TICKS) {
            // Worked: the step is 4*pi/60*(0.5+progress), from pi/30 at tick 0 to about 0.099*pi
            // at tick 59; summed over the 60 ticks it is 59.5*pi/15, about 3.97*pi, just short of
            // two full turns.
            double progress = tick / (double) RIDE_TICKS;
            // twice round in total, faster towards the end
            angle += 4 * Math.PI / RIDE_TICKS * (0.5 + progress);
            // The radius shrinks linearly by 1.3 over the full progress: 2.5 at tick 0, 1.85 at
            // tick 30 and about 1.22 at tick 59, so END_RADIUS itself is never reached.
            double radius = START_RADIUS - (START_RADIUS - END_RADIUS) * progress;
            // a small bounce for the chicken's flapping run
            Location position = positionAt(angle, radius).add(0, Math.abs(sin(tick * 0.6)) * 0.2, 0);
            chicken.setPositionAndRotation(position);
            zombie.setPositionAndRotation(position.clone().add(0, RIDER_HEIGHT, 0));
            // Chicken sounds play on ticks 0, 10 and so on up to 50, six times in all; cloud puffs
            // come every fourth tick, 15 in all.
            if (tick % 10 == 0)
                this.playSound(position, "ENTITY_CHICKEN_AMBIENT", 1f, 1.2f);
            if (tick % 4 == 0)
                ParticleEffect.CLOUD.display(position, 0.1f, 0, 0.1f, 0.01f, 1, null, getAudience());
        } else {
            Location center = animationLocation.clone().add(0, 0.8, 0);
            ParticleEffect.CLOUD.display(center, 0.6f, 0.4f, 0.6f, 0.08f, 20, null, getAudience());
            ParticleEffect.CRIT.display(center, 0.5f, 0.5f, 0.5f, 0.2f, 15, null, getAudience());
            this.playSound(center, "ENTITY_CHICKEN_HURT", 1f, 0.8f);
            this.playSound(center, "ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR", 0.8f, 1f);
            // The riders are dropped before nextPhase, so the fake entities stop being watched
            // once the phase hands on.
            removeRiders();
            this.nextPhase();
        }
        tick++;
    }

    private void removeRiders() {
        if (chicken != null)
            Services.getWatcherService().stopWatching(chicken);
        if (zombie != null)
            Services.getWatcherService().stopWatching(zombie);
        chicken = null;
        zombie = null;
    }

    @Override
    public void unload() {
        removeRiders();
    }

    /**
     * The crate is opened first, then the base class advances the phase.
     */
    @Override
    public void nextPhase() {
        this.openCrate();
        super.nextPhase();
    }
}
