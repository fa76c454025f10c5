/*
 * Runs one crate opening for one player. init picks a random opening animation from the crate
 * type, turns each of its phases into a runner and queues them, and the first queued runner is
 * loaded and its display animation started at once. tick forwards to the current runner until done
 * is set. nextPhase unloads the current runner and loads the next one, and after the last one it
 * marks the handler done and unloads. The hide, show, open and close methods keep flags so each
 * visual change is sent once per state change, always to the players from getAudience.
 */
package com.norsavo.phoenixcrates.managers.crates.animations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseRunner;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import org.bukkit.entity.Player;

@Getter
public class OpeningAnimationHandlerImpl implements OpeningAnimationHandler {
    protected final Player player;
    protected final CrateOpeningSession session;
    protected final Crate crate;
    /**
     * Position of currentPhase within phases; it starts at 0, which matches the first runner that
     * createPhase makes current.
     */
    private int currentPhaseIndex;
    private PhaseRunner currentPhase;
    /**
     * Runners in the order init created them.
     */
    private final List<PhaseRunner> phases = new CopyOnWriteArrayList<>();
    /**
     * hiddenCrate is true while the crate display is hidden, openedCrate while the chest is shown
     * open, and done once the last phase has finished, after which tick and nextPhase do nothing.
     */
    private boolean hiddenCrate, openedCrate, done;


    public OpeningAnimationHandlerImpl(CrateOpeningSession session, Player player) {
        this.session = session;
        this.crate = session.getCrate();
        this.player = player;
    }

    public void init() {
        // The phases are then taken in the iteration order of the chosen animation's map.
        OpeningAnimation animation = MathUtil.random(crate.getType().getOpeningAnimations().list());
        for (OpeningPhase phase : animation.map().values()) {
            PhaseRunner phaseAnimation = phase.getPhase().createRunner(this, phase.getProperties());
            // A phase whose createRunner returns null is skipped and never becomes a step of the
            // sequence.
            if (phaseAnimation != null)
                createPhase(phaseAnimation);
        }
    }

    public void tick() {
        if (done)
            return;

        if (currentPhase != null)
            currentPhase.baseTick();
    }

    public void unload() {
        // Once done is set, nextPhase has already unloaded the last runner, so this check keeps it
        // from being unloaded twice.
        if (!done && currentPhase != null)
            currentPhase.baseUnload();

        // Restore the crate block unless a ModelEngine display is in use
        if (!(session.getVirtualDisplayComponent() instanceof ModelEngineDisplayComponent)) {
            // Both calls are no-ops when the chest is not open or the crate is not hidden, so
            // unload can run in any state.
            closeCrate(false);
            showCrate();
        }
    }

    @Override
    public void nextPhase() {
        if (done)
            return;

        // Needs at least one created phase, because currentPhase is dereferenced without a check.
        currentPhase.baseUnload();
        // With three phases and index 1, 2 < 3 so phase 2 loads; at index 2, 3 < 3 fails and the
        // handler finishes instead.
        if (currentPhaseIndex + 1 < phases.size()) {
            currentPhase = phases.get(currentPhaseIndex + 1);
            currentPhase.baseLoad();
            session.getVirtualDisplayComponent().playAnimation(currentPhase.getPhase().getType());
            // The index moves only after baseLoad, so during loading it still points at the
            // previous phase.
            currentPhaseIndex++;
        } else {
            this.done = true;
            // unload now sees done set, so it skips the runner and only restores the chest and
            // crate display.
            unload();
        }
    }

    /**
     * The first runner added is loaded and its animation started immediately; later runners wait
     * in the list until nextPhase reaches them.
     */
    public void createPhase(PhaseRunner newPhase) {
        synchronized (phases) {
            if (phases.isEmpty()) {
                currentPhase = newPhase;
                newPhase.baseLoad();
                session.getVirtualDisplayComponent().playAnimation(newPhase.getPhase().getType());
            }
            phases.add(newPhase);
        }
    }

    public List<? extends BaseReward> generateRewards() {
        return session.getRewardsGenerator().generateRewards();
    }

    public void hideCrate() {
        // Repeated calls do nothing until showCrate clears the flag.
        if (hiddenCrate) return;
        hiddenCrate = true;
        openedCrate = false;
        crate.getDisplayComponent().hide(getAudience());
        closeCrate(false);
    }

    public void showCrate() {
        if (!hiddenCrate) return;
        hiddenCrate = false;
        crate.getDisplayComponent().show(getAudience());
        PlayerUtil.playSound(getAudience(), XSound.BLOCK_WOOD_PLACE, 1, 1);
        // The offset of half a block on each axis centres the burst on the block when the location
        // is its corner.
        ParticleEffect.BLOCK_CRACK.display(crate.getLocation().clone().add(0.5, 0.5, 0.5), 0.5f, 0.5f, 0.5f, 0.3f, 60, new BlockTexture(crate.getType().getBlockType().getBukkitMaterial()), getAudience());
    }

    public void openCrate(boolean silent) {
        if (openedCrate)
            return;
        openedCrate = true;
        // The flag makes the open state be sent once; closeCrate resets it.
        Utilities.getNMSFactory().changeChestState(getAudience(), crate.getLocation(), true, silent);
    }

    public void closeCrate(boolean silent) {
        if (!openedCrate)
            return;
        openedCrate = false;
        Utilities.getNMSFactory().changeChestState(getAudience(), crate.getLocation(), false, silent);
    }

    public PhoenixCrates getPlugin() {
        return crate.getPlugin();
    }

    public List<Player> getAudience() {
        // With simultaneous openings each opener sees only their own animation; otherwise every
        // nearby player of the crate is the audience.
        return getCrate().getType().isSimultaneousOpeningsEnabled() ? Lists.newArrayList(player) : crate.getNearbyPlayers();
    }
}
