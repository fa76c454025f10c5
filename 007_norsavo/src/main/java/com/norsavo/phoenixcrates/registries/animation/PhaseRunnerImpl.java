/*
 * Base for objects that drive one phase of a crate-opening animation for a single session. The
 * constructor resolves the crate, session and player, and derives three locations from the crate
 * block. baseLoad, baseTick and baseUnload wrap the subclass's load, tick and unload. nextPhase
 * either advances the handler at once or sets a flag so that baseTick polls until the virtual
 * display stops playing this phase's animation. Helpers rotate positions by the crate's facing yaw
 * and play sounds to an audience chosen from the environment and crate settings.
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
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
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

    protected final Crate crate;
    protected CrateOpeningSession session;
    @Getter protected final Location animationLocation, centerLocation, displayLocation;
    protected final Player player;
    /**
     * Set when nextPhase is requested while the display still plays this phase's animation; while
     * it is set, baseTick polls instead of ticking.
     */
    private boolean waitingForAnimation;
    /**
     * Becomes true only after load has run, so tick is never called before load, even when the
     * scheduler delays load.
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
        // Block coordinates are centred horizontally, e.g. a crate at block (10, 64, -3) gives
        // (10.5, 64, -2.5), while world, yaw and pitch come from the cloned crate location.
        this.animationLocation = crate.getLocation().clone();
        animationLocation.setX(crate.getBlockX() + 0.5);
        animationLocation.setY(crate.getBlockY());
        animationLocation.setZ(crate.getBlockZ() + 0.5);
        this.centerLocation = animationLocation.clone().add(0, 0.5, 0);
        // The configured offset is cloned because r rotates a vector in place; it is then turned
        // by the facing yaw and raised 0.6 above the block base.
        this.displayLocation = animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())).add(0, 0.6, 0);
        this.player = handler.getPlayer();
    }

    @Override
    public final void baseLoad() {
        // Only crates with ModelEngine engine data can delay the start; every other crate loads at
        // once.
        if (crate.getType().getEngineData() instanceof ModelEngineEngineData) {
            ModelEngineEngineData castedData = (ModelEngineEngineData) crate.getType().getEngineData();
            double startDelay = castedData.getPhaseStartDelay(phase.getType());
            // Delays under 0.05 s, one server tick, run immediately. Longer ones are converted to
            // ticks and truncated, e.g. 1.5 s gives 30 ticks and 0.07 s gives 1.
            if (startDelay < 0.05) {
                executeCustomSound();
                load();
                shouldTick = true;
                return;
            } else {
                Crates.getScheduler().runSync(animationLocation, () -> {
                    executeCustomSound();
                    load();
                    shouldTick = true;
                }, (int) (startDelay * 20));
            }
        } else {
            executeCustomSound();
            load();
            shouldTick = true;
        }
    }

    private void executeCustomSound() {
        try {
            // The value has the form name;volume;pitch with spaces removed, e.g. "my.sound;0.5;2"
            // plays my.sound at volume 0.5 and pitch 2; a missing volume or pitch defaults to 1.0.
            String soundRaw = properties.getProperty("customSound", String.class);
            if (soundRaw == null || soundRaw.isEmpty()) return;
            String[] soundData = soundRaw.replace(" ", "").split(";");
            // Input made only of separators, such as ";;", splits into no elements and is skipped.
            if (soundData.length == 0) return;
            String sound = soundData[0].toLowerCase();
            float volume = soundData.length >= 2 ? Float.parseFloat(soundData[1]) : 1.0F;
            float pitch = soundData.length >= 3 ? Float.parseFloat(soundData[2]) : 1.0F;
            getAudience().forEach(player -> player.playSound(animationLocation, sound, volume, pitch));
        } catch (Exception ex) {
            Crates.getLogger().error("Error while processing animation custom sound", ex);
        }
    }

    @Override
    public final void baseTick() {
        // While waiting, each tick checks the display again and advances the handler only once
        // this phase's animation has stopped.
        if (waitingForAnimation) {
            if (!handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(phase.getType())) {
                handler.nextPhase();
                waitingForAnimation = false;
            }
        } else {
            if (shouldTick) {
                tick();
            }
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
        // Advancing is deferred while the virtual display still plays an animation for this phase
        // type; baseTick completes it later.
        if (handler.getSession().getVirtualDisplayComponent().isPlayingAnimation(phase.getType())) {
            waitingForAnimation = true;
        } else {
            handler.nextPhase();
        }
    }

    /**
     * add returns a new angle, so the argument is left unchanged.
     */
    protected EulerAngle r(EulerAngle eulerAngle) {
        double facingYaw = getFacingYaw();
        return eulerAngle.add(0, 0, -facingYaw);
    }

    /**
     * Rotates the given location in place about animationLocation by moving it relative to that
     * point, turning it by the negative yaw, and moving it back.
     */
    protected Location r(Location location) {
        double facingYaw = getFacingYaw();
        location.subtract(animationLocation);
        RotationUtil.applyYawRot(location, -facingYaw);
        location.add(animationLocation);
        return location;
    }

    /**
     * Rotates in place and returns the same object, so pass a copy if the original must be kept.
     */
    protected Vector r(Vector vector) {
        double facingYaw = getFacingYaw();
        RotationUtil.applyYawRot(vector, -facingYaw);
        return vector;
    }

    /**
     * Calculates the sin of a given angle using {@link MathUtil#sin(double)}
     *
     * @param radAngle The angle in radians
     * @return The sin of the angle, [-1; 1]
     */
    protected double sin(double radAngle) {
        return MathUtil.sin(radAngle);
    }

    /**
     * Calculates the cos of a given angle using {@link MathUtil#cos(double)}
     *
     * @param radAngle The angle in radians
     * @return The cos of the angle, [-1; 1]
     */
    protected double cos(double radAngle) {
        return MathUtil.cos(radAngle);
    }

    protected double getFacingYaw() {
        return crate.getFacingDirection().getDirection();
    }

    /**
     * GUI phases target only the opener. World phases reach nearby players, unless simultaneous
     * openings are enabled, in which case only the opener is targeted.
     */
    public List<Player> getAudience() {
        if (phase.getEnvironment() == AnimationEnvironment.GUI)
            return Lists.newArrayList(player);
        else return getCrate().getType().isSimultaneousOpeningsEnabled() ? Lists.newArrayList(player) : crate.getNearbyPlayers();
    }

    protected void playSound(Location location, XSound sound, float volume, float pitch) {
        playSound(location, sound.name(), volume, pitch);
    }

    @Deprecated
    protected void playSound(XSound sound, float volume, float pitch) {
        playSound(sound.name(), volume, pitch);
    }

    /**
     * Both sound helpers do nothing when the silent property is true.
     */
    protected void playSound(Location location, String sound, float volume, float pitch) {
        if (isSilent()) return;
        PlayerUtil.playSound(location, getAudience(), sound, volume, pitch);
    }

    protected void playSound(String sound, float volume, float pitch) {
        if (isSilent()) return;
        PlayerUtil.playSound(getAudience(), sound, volume, pitch);
    }

    protected void openCrate() {
        handler.openCrate(isSilent());
    }

    protected void closeCrate() {
        handler.openCrate(isSilent());
    }

    /**
     * A missing silent property counts as false.
     */
    protected boolean isSilent() {
        return properties.getPropertyOrDefault("silent", false);
    }
}
