/*
 * Load places the start point START_DISTANCE in front of the crate, facing the point one block
 * above animationLocation, and spawns a fake frog there. Each tick splits the tick count into
 * 18-tick cycles: three hops of 12 moving ticks, then a landing tick and a pause. After the hops
 * come a fuse sound, a 15-tick wait and the explosion, after which the frog is removed and
 * nextPhase opens the crate. Load must run first, since tick uses start, target and frog.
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
import org.bukkit.util.Vector;

/**
 * A frog appears a few blocks in front of the crate, leaps onto it in three hops and sets off an
 * explosion that opens the crate.
 */
public class FirstPhaseFroggoBoomAnimation extends PhaseRunnerImpl {

    private static final int HOPS = 3;
    private static final int HOP_TICKS = 12;
    private static final int PAUSE_TICKS = 6;
    private static final double START_DISTANCE = 3;
    private static final double HOP_HEIGHT = 1.1;

    private FakeEntity frog;
    private Location start;
    private Location target;
    private int tick;

    public FirstPhaseFroggoBoomAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation,
                                         AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // the frog starts in front of the crate (along its facing) and ends on top of it
        Vector forward = r(new Vector(0, 0, START_DISTANCE));
        this.start = animationLocation.clone().add(forward);
        this.target = animationLocation.clone().add(0, 1, 0);
        // Only the horizontal part of the direction is kept, so the frog looks toward the crate
        // without tilting up.
        this.start.setDirection(target.toVector().subtract(start.toVector()).setY(0));
        this.target.setYaw(start.getYaw());

        this.frog = Utilities.getNMSFactory().createFakeEntity(PhoenixCrates.getLegacyInstance(), FakeEntityType.FROG, start);
        this.frog.setGravity(false);
        this.frog.setSilent(true);
        this.frog.setAudience(getAudience());
        Services.getWatcherService().startWatching(frog, false);
        this.playSound(start, "ENTITY_FROG_AMBIENT", 1f, 1f);
    }

    @Override
    public void tick() {
        int cycle = HOP_TICKS + PAUSE_TICKS;
        // Worked: tick 40 gives hop 2 and inHop 4, the fifth moving tick of the last hop.
        int hop = tick / cycle;
        int inHop = tick % cycle;

        if (hop < HOPS) {
            if (inHop == 0)
                this.playSound(frog.getLocation(), "ENTITY_FROG_LONG_JUMP", 1f, 1f);
            if (inHop < HOP_TICKS) {
                // each hop covers a third of the way, on a parabola
                double from = hop / (double) HOPS;
                double to = (hop + 1) / (double) HOPS;
                // part runs from 1/12 to 12/12, so the last moving tick lands exactly on the hop's
                // end point with zero lift.
                double part = (inHop + 1) / (double) HOP_TICKS;
                double along = from + (to - from) * part;
                Location position = lerp(start, target, along);
                // 4*h*part*(1-part) is 0 at both ends and HOP_HEIGHT at part 0.5; for example, hop
                // 1 at inHop 5 sits halfway to the crate and 1.1 blocks above the line.
                position.add(0, 4 * HOP_HEIGHT * part * (1 - part), 0);
                frog.setPositionAndRotation(position);
            } else if (inHop == HOP_TICKS) {
                this.playSound(frog.getLocation(), "ENTITY_FROG_STEP", 1f, 1f);
                ParticleEffect.CLOUD.display(frog.getLocation(), 0.2f, 0, 0.2f, 0.01f, 4, null, getAudience());
            }
        } else if (tick == HOPS * cycle) {
            // Runs on tick 54, right after the third hop's pause.
            this.playSound(target, "ENTITY_TNT_PRIMED", 1f, 1.4f);
        } else if (tick >= HOPS * cycle + 15) {
            // First true at tick 69; the frog is removed here, before nextPhase.
            ParticleEffect.EXPLOSION_LARGE.display(target, 0.5f, 0.5f, 0.5f, 0, 3, null, getAudience());
            ParticleEffect.SMOKE_LARGE.display(target, 0.6f, 0.4f, 0.6f, 0.05f, 12, null, getAudience());
            this.playSound(target, "ENTITY_GENERIC_EXPLODE", 1f, 1.1f);
            removeFrog();
            this.nextPhase();
        }
        tick++;
    }

    /**
     * Copies the yaw and pitch of from, so the frog keeps the start facing on every hop.
     */
    private static Location lerp(Location from, Location to, double t) {
        Location result = from.clone();
        result.setX(from.getX() + (to.getX() - from.getX()) * t);
        result.setY(from.getY() + (to.getY() - from.getY()) * t);
        result.setZ(from.getZ() + (to.getZ() - from.getZ()) * t);
        return result;
    }

    /**
     * Checks for null and clears the field, so unload after the explosion does nothing more.
     */
    private void removeFrog() {
        if (frog != null)
            Services.getWatcherService().stopWatching(frog);
        frog = null;
    }

    @Override
    public void unload() {
        removeFrog();
    }

    /**
     * Opens the crate before the base class advances the phase.
     */
    @Override
    public void nextPhase() {
        this.openCrate();
        super.nextPhase();
    }
}
