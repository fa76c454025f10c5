/*
 * Editor hub for a reward's three cooldowns: win-limit, global win-limit and time-limited. Each
 * one is a navigation button that opens a duration editor bound to the matching getter and setter
 * through method references. The button's attributes show the formatted duration and whether the
 * cooldown is enabled, as computed when the page is prepared. The time-limited cooldown also
 * passes a hook that sets an expiry time whenever its duration is applied, and its button shows
 * the time left while that expiry is in the future.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import lombok.Getter;

import org.bukkit.Material;

public class EditorCrateRewardCooldownsLayout extends EditorFacade.EditorLayout {

    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward reward;

    public EditorCrateRewardCooldownsLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-cooldowns"), parent);
        this.crateType = crateType;
        this.reward = reward;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The win-limit cooldown counts as enabled when its stored seconds are above zero, and it
        // has no after-apply hook.
        addComponent(view,
                new NavigableComponent(
                        SlotCompound.from(3, 2),
                        createData(Material.GUNPOWDER,
                                Translatable.key("editor.crate.reward.cooldowns.win-limit-cooldown.title"),
                                Translatable.key("editor.crate.reward.cooldowns.win-limit-cooldown.description")),
                        new EditorCrateRewardCooldownDurationLayout(this.crateType, this.reward, this,
                                CustomReward::getWinLimitCooldown,
                                CustomReward::setWinLimitCooldown,
                                null)
                )
                        .addAttribute(label("cooldown"), formatCooldown(this.reward.getWinLimitCooldown()))
                        .addAttribute(label("enabled"), this.reward.getWinLimitCooldown() > 0)
        );

        addComponent(view,
                new NavigableComponent(
                        SlotCompound.from(5, 2),
                        createData(Material.NETHERITE_INGOT,
                                Translatable.key("editor.crate.reward.cooldowns.global-win-limit-cooldown.title"),
                                Translatable.key("editor.crate.reward.cooldowns.global-win-limit-cooldown.description")),
                        new EditorCrateRewardCooldownDurationLayout(this.crateType, this.reward, this,
                                CustomReward::getGlobalWinLimitCooldown,
                                CustomReward::setGlobalWinLimitCooldown,
                                null)
                )
                        .addAttribute(label("cooldown"), formatCooldown(this.reward.getGlobalWinLimitCooldown()))
                        .addAttribute(label("enabled"), this.reward.getGlobalWinLimitCooldown() > 0)
        );

        // The only cooldown with an after-apply hook, and its enabled flag comes from the live
        // expiry rather than the duration.
        addComponent(view,
                new NavigableComponent(
                        SlotCompound.from(7, 2),
                        createData(Material.CLOCK,
                                Translatable.key("editor.crate.reward.cooldowns.time-limited-cooldown.title"),
                                Translatable.key("editor.crate.reward.cooldowns.time-limited-cooldown.description")),
                        new EditorCrateRewardCooldownDurationLayout(this.crateType, this.reward, this,
                                CustomReward::getTimeLimitedCooldown,
                                CustomReward::setTimeLimitedCooldown,
                                this::autoStartTimeLimited)
                )
                        .addAttribute(label("cooldown"), formatTimeLimited())
                        .addAttribute(label("enabled"), isTimeLimitedActive())
        );
    }

    /**
     * Runs after each apply in the duration editor. A positive duration in seconds is converted to
     * milliseconds and added to the current time; for example, 3600 sets the expiry to now +
     * 3,600,000 ms. It also enables the reward and invalidates the crate's reward cache. A zero
     * duration clears the expiry to 0.
     */
    private void autoStartTimeLimited() {
        long duration = this.reward.getTimeLimitedCooldown();
        if (duration > 0) {
            this.reward.setTimeLimitedExpiry(System.currentTimeMillis() + duration * 1000);
            this.reward.setEnabled(true);
            this.crateType.invalidateRewardsCache();
        } else {
            this.reward.setTimeLimitedExpiry(0L);
        }
    }

    private boolean isTimeLimitedActive() {
        // Active only while an expiry is set and still lies in the future, so an expiry of 0 or a
        // past time counts as inactive.
        return this.reward.getTimeLimitedExpiry() > 0 && this.reward.getTimeLimitedExpiry() > System.currentTimeMillis();
    }

    private String formatTimeLimited() {
        if (isTimeLimitedActive()) {
            long remainingMs = this.reward.getTimeLimitedExpiry() - System.currentTimeMillis();
            // Integer division floors to whole seconds, and the minimum of 1 keeps the last
            // partial second from showing as 0. For example, 999 ms left is shown as 1 second.
            return TimeUtil.formatSecondsLong(Math.max(1, remainingMs / 1000));
        }
        // When no expiry is active, the configured duration is shown instead of the time
        // remaining.
        return formatCooldown(this.reward.getTimeLimitedCooldown());
    }

    private String formatCooldown(long seconds) {
        // Zero or negative seconds show the translated "disabled" label instead of a duration.
        return seconds <= 0 ? t(label("disabled"))[0] : TimeUtil.formatSecondsLong(seconds);
    }
}
