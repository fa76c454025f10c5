/*
 * Turns a crate opening into physical reward items that burst out of the crate. load closes the
 * crate, plays a particle and sound burst at the crate's display position, then spawns one
 * floating, named fake item entity per generated reward and gives those same rewards to the
 * session. Each tick draws coloured redstone dust around the animation location and moves to the
 * next phase after 70 ticks. The entities spawned in load are kept in rewardsEntity until unload
 * stops watching them and empties the list.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.third;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class ThirdPhasePhysicalItemAnimation extends PhaseRunnerImpl {

    /**
     * Filled by load with one entity per reward and emptied by unload, so each spawned entity is
     * stopped exactly once.
     */
    private final List<FakeItemEntity> rewardsEntity;

    private Location baseLocation;

    /**
     * Tick counter starting at 0, used only to time the hand-off to the next phase.
     */
    private int alpha;
    private double delta;
    private double theta;

    /**
     * Field initialisers run after the super constructor returns, so properties is already set
     * when getColor reads it here.
     */
    private final RegularColor particleColor = new RegularColor(getColor());

    public ThirdPhasePhysicalItemAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
        rewardsEntity = new ArrayList<>();
    }

    private Color getColor() {
        // Reads the "color" animation property and falls back to white when it is not set.
        return properties.getColorOrDefault("color", Color.WHITE);
    }

    @Override
    public void load() {
        closeCrate();
        // Bukkit's Location.add changes the location in place, so animationLocation is cloned
        // first and stays unchanged for later sounds and particles.
        baseLocation = (animationLocation.clone().add(r(crate.getType().getExtraSettings().getDisplayItemPosition().clone())));
        ParticleEffect.SMOKE_NORMAL.display(baseLocation, 0.2f, 0.2f, 0.2f, 0.4f, 20, null, getAudience());
        ParticleEffect.EXPLOSION_NORMAL.display(baseLocation, 0f, 0f, 0f, 0f, 1, null, getAudience());
        ParticleEffect.SPELL_MOB_AMBIENT.display(baseLocation, 0f, 0f, 0f, 0.5f, 10, new RegularColor(Color.DARK_GRAY), getAudience());
        ParticleEffect.EXPLOSION_LARGE.display(baseLocation, getAudience());
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
        playSound(animationLocation, "ENTITY_ENDER_DRAGON_GROWL", 0.3f, 1f);
        playSound(animationLocation, "ENTITY_GENERIC_EXPLODE", 1f, 1f);

        // Rewards are generated once, and the same list drives both the spawned entities and the
        // later giveRewards call.
        List<? extends BaseReward> rewards = handler.generateRewards();
        for(BaseReward reward : rewards){
            ItemStack itemStack = reward.getDisplayItem().build();
            // A single reward rises straight up at 0.2; with several rewards each gets a random
            // sideways drift of up to 0.05 on x and z and a lift between 0.15 and 0.2, so they
            // spread apart.
            Vector direction = rewards.size() == 1 ? new Vector(0, 0.2, 0) :
                    new Vector(
                            MathUtil.random(-0.05, 0.05),
                            MathUtil.random(0.15, 0.2),
                            MathUtil.random(-0.05, 0.05)
                    );

            FakeItemEntity entity = Utilities.getNMSFactory().createFakeItem(PhoenixCrates.getLegacyInstance().getOriginal(), baseLocation);
            entity.setItemStack(itemStack);
            // With simultaneous openings enabled the label omits the player and uses
            // "crate.reward-got"; otherwise "crate.player-got" also names the player and crate.
            // Only the first line of each translation is used.
            entity.setCustomName(Placeholders.setPlaceholders(getCrate().getType().isSimultaneousOpeningsEnabled() ?
                    Translations.t("crate.reward-got",
                            "%amount%", reward.getDisplayItem().getAmount(),
                            "%reward%", reward.getDisplayItem().getDisplayName())[0] :
                    Translations.t("crate.player-got",
                            "%player%", player.getName(),
                            "%reward%", reward.getDisplayItem().getDisplayName(),
                            "%amount%", reward.getDisplayItem().getAmount(),
                            "%crate%", handler.getCrate().getType().getFormattedDisplayName(null))[0]));
            entity.setCustomNameVisible(true);
            entity.setVelocity(direction);
            entity.setAudience(getAudience());
            // Watching begins only after the item, name, velocity and audience are set; unload
            // stops it.
            Services.getWatcherService().startWatching(entity, false);
            rewardsEntity.add(entity);
        }
        session.giveRewards(rewards);
    }

    @Override
    public void tick() {
        ParticleEffect.REDSTONE.display(animationLocation, 0.6f, 0f, 0.6f, 0f, 2, particleColor, getAudience());

        // alpha is checked before it is incremented, so the 71st tick (alpha 70) triggers
        // nextPhase; later ticks never match again.
        if(alpha == 70) {
            nextPhase();
        }
        alpha++;
    }

    @Override
    public void unload() {
        // Every entity started in load is stopped here before the list is cleared.
        for(FakeItemEntity entity : rewardsEntity) {
            Services.getWatcherService().stopWatching(entity);
        }
        rewardsEntity.clear();
        playSound(animationLocation, "ENTITY_CHICKEN_EGG", 1f, 0.2f);
    }
}
