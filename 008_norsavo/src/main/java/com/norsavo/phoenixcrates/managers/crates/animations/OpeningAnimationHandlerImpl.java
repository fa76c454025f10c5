/*
 * Drives one player's crate-opening animation as a sequence of phase runners built from a randomly
 * chosen configured animation. The first runner added is loaded and animated at once; each
 * nextPhase call unloads the current runner, may swap an opening phase for a reward-rarity
 * override, then loads the next, and after the last one marks the handler done and unloads it.
 * tick forwards to the current runner until done. The hiddenCrate and openedCrate flags make hide,
 * show, open and close act only on a state change, and unload restores the crate unless the plugin
 * is disabled or a model display is in use.
 */
package com.norsavo.phoenixcrates.managers.crates.animations;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseRunner;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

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
     * Position of currentPhase within phases; only nextPhase advances it.
     */
    private int currentPhaseIndex;
    private PhaseRunner currentPhase;
    /**
     * Ordered runners: createPhase appends under a lock on this list, and applyRewardOpeningPhase
     * may replace an entry by index.
     */
    private final List<PhaseRunner> phases = new CopyOnWriteArrayList<>();
    private boolean hiddenCrate;
    private boolean openedCrate;
    private boolean done;

    public OpeningAnimationHandlerImpl(CrateOpeningSession session, Player player) {
        this.session = session;
        this.crate = session.getCrate();
        this.player = player;
    }

    public void init() {
        // Picks one of the crate type's opening animations at random and builds a runner for each
        // of its phases with that phase's configured properties.
        OpeningAnimation randomAnimation = MathUtil.random(crate.getType().getOpeningAnimations().list());
        for (OpeningPhase openingPhase : randomAnimation.map().values()) {
            PhaseRunner phaseAnimation = openingPhase.getPhase().createRunner(this, openingPhase.getProperties());
            // A phase may return no runner; it is skipped and the next phase takes its place in
            // the order.
            if (phaseAnimation == null) continue;

            createPhase(phaseAnimation);
        }
    }

    public void tick() {
        // Once done, ticks stop even though currentPhase still refers to the last runner.
        if (done) return;
        if (currentPhase != null) currentPhase.baseTick();
    }

    public void unload() {
        // When done, nextPhase already unloaded the current runner, so it is not unloaded twice.
        if (!done && currentPhase != null) currentPhase.baseUnload();
        // With the plugin disabled no close or show is attempted; only the flags are reset.
        if (!getPlugin().isEnabled()) {
            openedCrate = hiddenCrate = false;
        } else if (!(session.getVirtualDisplayComponent() instanceof ModelEngineDisplayComponent)
                && !(session.getVirtualDisplayComponent() instanceof ExternalModelDisplayComponent)) {
            // Closes quietly and reshows the crate; each call returns early if the crate was not
            // opened or hidden.
            closeCrate(false);
            showCrate();
        }
    }

    @Override
    public void nextPhase() {
        if (done) return;
        // Requires at least one created phase, since currentPhase is used without a null check.
        currentPhase.baseUnload();
        if (currentPhaseIndex + 1 < phases.size()) {
            // The override is applied before the runner is read so the replacement is the one that
            // gets loaded.
            applyRewardOpeningPhase(currentPhaseIndex + 1);
            currentPhase = phases.get(currentPhaseIndex + 1);
            currentPhase.baseLoad();
            session.getVirtualDisplayComponent().playAnimation(currentPhase.getPhase().getType());
            // The index advances after loading, so during baseLoad currentPhaseIndex still points
            // at the previous phase.
            currentPhaseIndex++;
        } else {
            // done is set before unload so unload does not unload the last runner a second time.
            done = true;
            unload();
        }
    }

    // Replaces the configured opening phase with the one tied to the first reward's rarity, if any
    private void applyRewardOpeningPhase(int index) {
        PhaseRunner configured = phases.get(index);
        // Only OPENING phases can be swapped; any other type keeps its configured runner.
        if (configured.getPhase().getType() != PhaseType.OPENING) return;

        // Uses the first generated reward; this call also caches the rewards for later use.
        BaseReward reward = Iterables.getFirst(generateRewards(), null);
        if (reward == null) return;

        AnimationPhase override = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_OPENING_PHASE, AnimationPhase.class);
        // Ignores the override when it is not an OPENING phase, has the same id ignoring case, or
        // runs in a different environment than the configured phase.
        if (override == null || override.getType() != PhaseType.OPENING
                || override.getId().equalsIgnoreCase(configured.getPhase().getId())
                || override.getEnvironment() != configured.getPhase().getEnvironment()) return;

        // The replacement gets empty properties, so the configured phase's properties are not
        // carried over.
        PhaseRunner runner = override.createRunner(this, AnimationProperties.empty());
        if (runner != null) phases.set(index, runner);
    }

    public void createPhase(PhaseRunner newPhase) {
        synchronized (phases) {
            // Only the first phase added becomes current and is loaded and animated right away;
            // later ones are just queued.
            if (phases.isEmpty()) {
                currentPhase = newPhase;
                newPhase.baseLoad();
                session.getVirtualDisplayComponent().playAnimation(newPhase.getPhase().getType());
            }
            phases.add(newPhase);
        }
    }

    @Deprecated
    private List<? extends BaseReward> generatedRewards;

    /**
     * Generates rewards once and caches them; a replaying session reuses the rewards already given
     * instead of rolling new ones.
     */
    public List<? extends BaseReward> generateRewards() {
        if (generatedRewards == null) {
            if (session.isReplaying()) {
                return generatedRewards = session.getRewardsGiven();
            }
            return generatedRewards = session.getRewardsGenerator().generateRewards();
        } else {
            return generatedRewards;
        }
    }

    public void hideCrate() {
        // Returns early when already hidden so the hide is sent only once.
        if (hiddenCrate) return;
        hiddenCrate = true;
        openedCrate = false;
        crate.getDisplayComponent().hide(getAudience());
        closeCrate(false);
    }

    public void showCrate() {
        if (!hiddenCrate) return;
        hiddenCrate = false;
        // The audience is captured before scheduling so the region task shows the crate, plays the
        // sound and shows the particles to the same players.
        List<Player> audience = getAudience();
        crate.runOnCrateRegion(() -> {
            crate.getDisplayComponent().show(audience);
            PlayerUtil.playSound(audience, "BLOCK_WOOD_PLACE", 1.0f, 1.0f);
            // Offsets a clone by half a block to centre the particles on the block without moving
            // the crate's own location.
            ParticleEffect.BLOCK_CRACK.display(crate.getLocation().clone().add(0.5d,
                    0.5d, 0.5d), 0.5f, 0.5f, 0.5f, 0.3f, 60,
                    new BlockTexture(crate.getDisplayComponent().getBlockMaterial()), audience);
        });
    }

    public boolean isBlockOpeningAnimationEnabled() {
        Object engineData = crate.getType().getEngineData();
        // Only vanilla-block engine data can turn the lid animation off; any other engine data
        // counts as enabled.
        return !(engineData instanceof VanillaBlockEngineData)
                || ((VanillaBlockEngineData) engineData).isBlockOpeningAnimationEnabled();
    }

    public void openCrate(boolean silent) {
        // Guarded by openedCrate so the chest state change is sent only when the state actually
        // changes.
        if (openedCrate || !isBlockOpeningAnimationEnabled()) return;
        openedCrate = true;
        changeChestState(true, silent);
    }

    public void closeCrate(boolean silent) {
        if (!openedCrate) return;
        openedCrate = false;
        changeChestState(false, silent);
    }

    private void changeChestState(boolean open, boolean silent) {
        List<Player> audience = getAudience();
        // Runs on the crate's region, passing whether to open or close and whether to mute the
        // sound.
        crate.runOnCrateRegion(() -> Utilities.getNMSFactory().changeChestState(audience, crate.getLocation(), open, silent));
    }

    public PhoenixCrates getPlugin() {
        return crate.getPlugin();
    }

    public List<Player> getAudience() {
        // With simultaneous openings enabled only the opening player sees the effects; otherwise
        // nearby players do.
        return getCrate().getType().isSimultaneousOpeningsEnabled() ? Lists.newArrayList(player) : crate.getNearbyPlayers();
    }
}
