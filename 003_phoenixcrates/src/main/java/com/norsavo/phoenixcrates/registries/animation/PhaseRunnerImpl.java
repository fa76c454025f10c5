/*
 * Base for the runners that play one animation phase of a crate opening. The constructor fixes
 * shared geometry from the crate block and captures the handler's crate, session and player, and
 * the final baseLoad, baseTick and baseUnload wrap the subclass hooks load, tick and unload. Two
 * flags coordinate them: shouldTick keeps tick from running before load, and waitingForAnimation,
 * set by nextPhase, suspends tick until the display's animation ends. Helpers rotate positions,
 * vectors and angles by the crate's facing yaw.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseRunner;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public abstract class PhaseRunnerImpl implements PhaseRunner {

    protected final OpeningAnimationHandlerImpl handler;
    protected final AnimationPhaseImpl phase;
    protected final AnimationProperties properties;
    protected final Crate crate;
    protected CrateOpeningSession session;
    protected final Location animationLocation;
    protected final Location centerLocation;
    protected final Player player;
    /**
     * Set by nextPhase when advancing must wait for the display animation; cleared by baseTick
     * once it ends.
     */
    private boolean waitingForAnimation;
    /**
     * False until load has run; baseTick skips tick until then.
     */
    private boolean shouldTick;

    @Deprecated
    public PhaseRunnerImpl(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl phase, OpeningPhaseData data) {
        this(handler, phase, data.asProperties());
    }

    public PhaseRunnerImpl(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        this.handler = handler;
        this.phase = animation;
        this.properties = properties;
        this.crate = handler.getCrate();
        this.session = handler.getSession();
        this.animationLocation = crate.getLocation().clone();
        // Horizontal coordinates are centered on the crate block and Y sits on its base; block 10,
        // 64, -3 gives 10.5, 64, -2.5, and centerLocation below becomes 10.5, 64.5, -2.5. The
        // clone keeps the crate location's world and rotation.
        this.animationLocation.setX(crate.getBlockX() + 0.5);
        this.animationLocation.setY(crate.getBlockY());
        this.animationLocation.setZ(crate.getBlockZ() + 0.5);
        this.centerLocation = animationLocation.clone().add(0, 0.5, 0);
        this.player = handler.getPlayer();
    }

    @Override
    public final void baseLoad() {
        if (crate.getType().getEngineData() instanceof ModelEngineEngineData) {
            ModelEngineEngineData castedData = (ModelEngineEngineData) crate.getType().getEngineData();
            double startDelay = castedData.getPhaseStartDelay(phase.getType());

            // The delay is multiplied by 20 and truncated before scheduling, so anything under
            // 0.05 would give zero; such delays load at once instead. A delay of 0.5 schedules
            // with 10, one of 0.07 with 1.
            if (startDelay < 0.05) {
                load();
                // Set right after load returns, so tick only ever follows a completed load.
                shouldTick = true;

                return;
            }

            Crates.getScheduler().runSync(() -> {
                load();
                shouldTick = true;
            }, (int) (startDelay * 20));
        } else {
            load();
            shouldTick = true;
        }
    }


    @Override
    public final void baseTick() {
        if (waitingForAnimation) {
            // Polled on every tick while waiting; the handler advances only once the display stops
            // playing this phase type's animation, and tick is skipped meanwhile.
            if (!handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(phase.getType())) {
                handler.nextPhase();
                waitingForAnimation = false;
            }
        } else if (shouldTick) {
            tick();
        }
    }


    @Override
    public final void baseUnload() {
        unload();
    }

    public abstract void load();

    public abstract void tick();

    public abstract void unload();

    @Override
    public void nextPhase() {
        // If the display still plays this phase type's animation, the advance is deferred to
        // baseTick, which performs it once playback ends.
        if (handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(phase.getType())) {
            waitingForAnimation = true;
        } else {
            handler.nextPhase();
        }
    }

    protected EulerAngle rotateToFacing(EulerAngle angle) {
        double facingYaw = getFacingYaw();
        // EulerAngle.add returns a new angle, leaving the argument unchanged; only the third
        // component is offset by the negated yaw.
        return angle.add(0, 0, -facingYaw);
    }

    protected Location rotateToFacing(Location location) {
        double facingYaw = getFacingYaw();
        // Mutates and returns the given location: it is moved relative to animationLocation,
        // rotated about that point by the negated yaw, then moved back.
        location.subtract(animationLocation);

        RotationUtil.applyYawRot(location, -facingYaw);
        location.add(animationLocation);

        return location;
    }

    protected Vector rotateToFacing(Vector vector) {
        double facingYaw = getFacingYaw();

        // Rotates the given vector in place about the origin and returns the same object.
        RotationUtil.applyYawRot(vector, -facingYaw);

        return vector;
    }

    protected double sin(double radAngle) {
        return MathUtil.sin(radAngle);
    }

    protected double cos(double radAngle) {
        return MathUtil.cos(radAngle);
    }

    protected double getFacingYaw() {
        return crate.getFacingDirection().getDirection();
    }

    public List<Player> getAudience() {
        // With simultaneous openings only the opening player sees the animation, in a fresh list;
        // otherwise everyone the crate reports as nearby.
        return getCrate().getType().isSimultaneousOpeningsEnabled() ?
                Lists.newArrayList(player)
                : crate.getNearbyPlayers();
    }

    @Override
    public OpeningAnimationHandlerImpl getHandler() {
        return handler;
    }

    @Override
    public AnimationPhaseImpl getPhase() {
        return phase;
    }

    @Override
    public AnimationProperties getProperties() {
        return properties;
    }

    public Crate getCrate() {
        return crate;
    }

    public CrateOpeningSession getSession() {
        // Returns the session captured at construction, whereas baseTick and nextPhase read the
        // handler's current session each time.
        return session;
    }

    public Location getAnimationLocation() {
        return animationLocation;
    }

    public Location getCenterLocation() {
        return centerLocation;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isWaitingForAnimation() {
        return waitingForAnimation;
    }

    public boolean isShouldTick() {
        return shouldTick;
    }

}
