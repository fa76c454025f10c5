/*
 * Base for the code that plays one phase of a crate-opening animation for a handler. The
 * constructor captures the crate, session and player and derives three locations from the crate's
 * block. baseLoad may be delayed by the engine's start delay for this phase type. When it runs, it
 * plays an optional custom sound, calls load and only then enables ticking. baseTick forwards to
 * tick until nextPhase finds the virtual display still animating this phase type. From then on it
 * polls each tick and advances the handler once that animation stops. Helpers rotate geometry to
 * the crate's facing and choose which players see and hear the phase.
 */
package com.norsavo.phoenixcrates.registries.animation;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseRunner;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.RotationUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.PhasedEngineData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

@Getter
public abstract class PhaseRunnerImpl implements PhaseRunner {

    protected final OpeningAnimationHandlerImpl handler;
    protected final AnimationPhaseImpl phase;
    protected final AnimationProperties properties;
    // Shorthands
    protected final Crate crate;
    protected CrateOpeningSession session;
    /**
     * The references are final, but Location is mutable, so subclasses should clone these before
     * changing them.
     */
    protected final Location animationLocation, centerLocation, displayLocation;
    protected final Player player;
    
    /**
     * Set by nextPhase while the display is still animating; while true, tick is not called.
     */
    private boolean waitingForAnimation;
    /**
     * False until load has run, so ticks that arrive during a start delay do nothing.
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
        // Cloned so the crate's own location is not changed. X and Z move to the block centre and
        // Y to its base: for example, block (10, 64, -3) gives (10.5, 64, -2.5), and
        // centerLocation becomes (10.5, 64.5, -2.5).
        this.animationLocation = this.crate.getLocation().clone();
        this.animationLocation.setX(this.crate.getBlockX() + 0.5);
        this.animationLocation.setY(this.crate.getBlockY());
        this.animationLocation.setZ(this.crate.getBlockZ() + 0.5);
        this.centerLocation = animationLocation.clone().add(0, 0.5, 0);
        // The offset is cloned because rotateToFacing(Vector) rotates its argument in place and
        // would otherwise change the crate type's shared setting. After rotating to the crate's
        // facing, the offset is raised by 0.6.
        this.displayLocation = animationLocation.clone().add(
            this.rotateToFacing(crate.getType().getExtraSettings().getDisplayItemPosition().clone())
        ).add(0, 0.6, 0);
        this.player = handler.getPlayer();
    }

    public final void baseLoad() {
        if (this.crate.getType().getEngineData() instanceof PhasedEngineData) {
            PhasedEngineData castedData = (PhasedEngineData) this.crate.getType().getEngineData();
            // The delay is in seconds. Anything under 0.05 s, one tick at 20 ticks per second,
            // runs at once. Otherwise the delay becomes ticks by truncation: 0.12 s gives 2.4,
            // which becomes 2 ticks.
            double startDelay = castedData.getPhaseStartDelay(this.phase.getType());
            
            // If the delay is less than a tick, run immediately
            if (startDelay < 0.05) { 
                executeCustomSound();
                this.load();
                this.shouldTick = true;
            } else {
                // Scheduled at the animation location; until the task runs, shouldTick stays false
                // and baseTick does nothing.
                Crates.getScheduler().runSync(this.animationLocation, () -> {
                    executeCustomSound();
                    this.load();
                    this.shouldTick = true;
                }, (int) (startDelay * 20));
            }
        } else {
            // Engines without phased data have no start delay, so the phase loads at once.
            executeCustomSound();
            this.load();
            this.shouldTick = true;
        }
    }

    private void executeCustomSound() {
        try {
            String soundRaw = properties.getProperty("customSound", String.class);
            if (soundRaw == null || soundRaw.isEmpty()) return;

            // Expected form is name;volume;pitch with spaces removed. For example,
            // "block.note_block.pling; 0.5; 2" gives volume 0.5 and pitch 2, and a missing volume
            // or pitch defaults to 1.0.
            String[] soundData = soundRaw.replace(" ", "").split(";");
            // Needed for inputs such as ";", which split into an empty array because trailing
            // empty strings are dropped.
            if (soundData.length == 0) return;

            String sound = soundData[0].toLowerCase();
            float volume = soundData.length >= 2 ? Float.parseFloat(soundData[1]) : 1.0F;
            float pitch = soundData.length >= 3 ? Float.parseFloat(soundData[2]) : 1.0F;

            // Unlike playSound, this ignores the silent property. A volume or pitch that is not a
            // number throws, which the catch logs instead of breaking the load.
            getAudience().forEach(player ->
                player.playSound(animationLocation, sound, volume, pitch)
            );
        } catch (Exception ex) {
            Crates.getLogger().error("Error while processing animation custom sound", ex);
        }
    }

    public final void baseTick() {
        // After the display animation for this phase type stops, the handler advances and the flag
        // clears; tick is skipped in the meantime.
        if (waitingForAnimation) {
            if (!handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(this.phase.getType())) {
                handler.nextPhase();
                waitingForAnimation = false;
            }
        } else {
            if (shouldTick) tick();
        }
    }

    public final void baseUnload() {
        this.unload();
    }

    public abstract void load();
    public abstract void tick();
    public abstract void unload();

    public void nextPhase() {
        // Advancing is deferred while the virtual display still plays this phase type, so the
        // handler does not move on mid-animation.
        if (handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(this.phase.getType())) {
            waitingForAnimation = true;
        } else {
            handler.nextPhase();
        }
    }

    protected EulerAngle rotateToFacing(EulerAngle angle) {
        double facingYaw = getFacingYaw();
        // Rotates around the Z component by the negative facing yaw and returns the sum from add,
        // leaving the argument unchanged.
        return angle.add(0, 0, -facingYaw);
    }

    protected Location rotateToFacing(Location location) {
        double facingYaw = getFacingYaw();
        // Moves the point into coordinates relative to the animation location, rotates it around
        // that point, then moves it back; the argument itself is changed and returned.
        location.subtract(this.animationLocation);
        RotationUtil.applyYawRot(location, -facingYaw);
        location.add(this.animationLocation);
        return location;
    }

    protected Vector rotateToFacing(Vector vector) {
        double facingYaw = getFacingYaw();
        // Rotates the given vector in place and returns that same instance.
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
        return this.crate.getFacingDirection().getDirection();
    }

    protected Location getCrateTop() {
        // Raises the crate's block base by the display component's height.
        return this.animationLocation.clone().add(0, this.crate.getDisplayComponent().getDisplayHeight(), 0);
    }

    protected Vector getDirectionToPlayer() {
        Location playerLocation = player.getLocation();
        // The fallback applies in a different world, or when the player stands within 0.01 blocks
        // horizontally of the centre (squared length at most 0.0001), where normalising is
        // unreliable. In those cases the crate's forward direction (0, 0, 1), rotated to its
        // facing, is used instead.
        if (playerLocation.getWorld() != null && playerLocation.getWorld().equals(animationLocation.getWorld())) {
            Vector direction = playerLocation.toVector().subtract(animationLocation.toVector()).setY(0);
            if (direction.lengthSquared() > 0.0001) {
                return direction.normalize();
            }
        }
        return rotateToFacing(new Vector(0, 0, 1));
    }

    public List<Player> getAudience() {
        // GUI phases and crates that allow simultaneous openings involve only the opening player;
        // otherwise every nearby player is included.
        if (this.phase.getEnvironment() == AnimationEnvironment.GUI) {
            return Lists.newArrayList(player);
        }
        if (this.getCrate().getType().isSimultaneousOpeningsEnabled()) {
            return Lists.newArrayList(player);
        } else {
            return this.crate.getNearbyPlayers();
        }
    }

    protected void playSound(Location location, String sound, float volume, float pitch) {
        if (isSilent()) return;
        // Sounds are dropped entirely when the phase is silent.
        PlayerUtil.playSound(location, getAudience(), sound, volume, pitch);
    }

    @Deprecated
    protected void playSound(String sound, float volume, float pitch) {
        if (isSilent()) return;
        PlayerUtil.playSound(getAudience(), sound, volume, pitch);
    }

    protected void openCrate() {
        this.handler.openCrate(this.isSilent());
    }

    protected void closeCrate() {
        this.handler.openCrate(this.isSilent());
    }

    protected boolean isSilent() {
        // The silent property defaults to false when absent.
        return this.properties.getPropertyOrDefault("silent", false);
    }
}
