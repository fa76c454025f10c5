/*
 * Runs configured action lists when crates are opened, won, closed or denied. Each list comes from
 * the crate type's own event settings and falls back to the global configuration when the crate's
 * list is null or empty. For wins, the reward's own win actions and then its rarity's win actions
 * take priority. Placeholders are substituted and the actions are executed through the player's
 * scheduler, with failures logged rather than thrown.
 */
package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.configurations.EventActionsSettings;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public final class EventActionsFacade {

    /**
     * Binds each event to the EventActionsSettings getter that holds its action list.
     */
    public enum CrateEvent {
        OPEN(EventActionsSettings::getOpen),
        WIN(EventActionsSettings::getWin),
        CLOSE(EventActionsSettings::getClose),
        DENIED(EventActionsSettings::getDenied);

        private final Function<EventActionsSettings, List<String>> getter;

        CrateEvent(final Function<EventActionsSettings, List<String>> getter) {
            this.getter = getter;
        }

        public List<String> of(final EventActionsSettings settings) {
            // Null settings, such as a crate type with no event actions, yield null, which callers
            // treat as empty.
            return settings == null ? null : this.getter.apply(settings);
        }
    }

    private EventActionsFacade() {
    }

    /**
     * A null crate is ignored; reward and rarity placeholders resolve to nothing for these events.
     */
    public static void run(final Crate crate, final Player player, final CrateEvent event) {
        if (crate == null) return;
        execute(player, resolve(crate.getType(), event), crate, null, null);
    }

    /**
     * When several rewards are won, only the rarest one drives the win actions, so a single action
     * set runs per call.
     */
    public static void runWin(final Crate crate, final Player player,
                              final List<? extends BaseReward> resolvedRewards) {
        if (crate == null || resolvedRewards == null || resolvedRewards.isEmpty()) return;
        final BaseReward reward = rarest(crate.getType(), player, resolvedRewards);
        // The configured reward definition may be missing for this identifier, in which case the
        // chain moves on to the rarity actions.
        final CustomReward definition = crate.getType().getRewardByIdentifier(reward.getIdentifier());
        final String rarityName = InformationRegistry.getValue(reward, Addons.RARITY_DISPLAY_NAME, String.class);
        // Reward actions first, then rarity actions, then the crate/global win actions
        List<String> actions = definition == null ? null : definition.getWinActions();
        if (isEmpty(actions)) {
            // The registry returns a raw List, which is cast unchecked to a list of strings.
            actions = castActions(InformationRegistry.getValue(reward, Addons.REWARD_RARITY_WIN_ACTIONS, List.class));
        }
        if (isEmpty(actions)) {
            actions = resolve(crate.getType(), CrateEvent.WIN);
        }
        execute(player, actions, crate, reward, rarityName);
    }

    private static List<String> resolve(final CrateType crateType, final CrateEvent event) {
        final List<String> cratePart = event.of(crateType.getEventActions());
        // The crate's list wins when it has entries; otherwise the global configuration's list for
        // the same event is used.
        return isEmpty(cratePart) ? event.of(Crates.getConfiguration().getEventActions()) : cratePart;
    }

    // Picks the won reward with the lowest chance
    private static BaseReward rarest(final CrateType crateType, final Player player,
                                     final List<? extends BaseReward> rewards) {
        // A single reward skips the chance calculation. Otherwise each chance is computed against
        // the player's available reward pool, using the configured definition when it is found.
        // The strict less-than keeps the earliest reward on ties, so chances of 10, 2 and 2 pick
        // the second reward.
        if (rewards.size() == 1) return rewards.get(0);
        final List<CustomReward> pool = crateType.getAvailableRewards();
        BaseReward rarest = rewards.get(0);
        double lowest = Double.MAX_VALUE;
        for (final BaseReward reward : rewards) {
            final CustomReward real = crateType.getRewardByIdentifier(reward.getIdentifier());
            final double chance = RewardFacade.calculateChance(real == null ? reward : real, pool, player);
            if (chance < lowest) {
                lowest = chance;
                rarest = reward;
            }
        }
        return rarest;
    }

    @SuppressWarnings("unchecked")
    private static List<String> castActions(final List<?> value) {
        return (List<String>) (List<?>) value;
    }

    private static boolean isEmpty(final List<String> actions) {
        return actions == null || actions.isEmpty();
    }

    private static void execute(final Player player, final List<String> actions, final Crate crate,
                                final BaseReward reward, final String rarityName) {
        // Nothing runs for an empty list, a null or offline player, or a disabled plugin.
        if (isEmpty(actions) || player == null || !player.isOnline() || !Crates.getPlugin().isEnabled()) return;
        final String crateName = crate.getType().getFormattedDisplayName(player);
        final String rewardName = reward == null ? "" : reward.getIdentifier();
        final String rarity = rarityName == null ? "" : rarityName;
        // Placeholders are replaced literally in each action; a missing reward or rarity name
        // replaces its placeholder with nothing.
        final List<String> parsed = actions.stream()
                .map(action -> action
                        .replace("%crate%", crateName)
                        .replace("%crate_id%", crate.getType().getIdentifier())
                        .replace("%reward%", rewardName)
                        .replace("%rarity%", rarity))
                .collect(Collectors.toList());
        // Execution is scheduled for the player rather than run inline, so exceptions are caught
        // inside the task and logged with the crate identifier.
        Crates.getScheduler().execute(player, () -> {
            try {
                ActionsFacade.executeSerializedActions(Actions.getFactory(), Crates.getPlugin(), parsed, player);
            } catch (final Exception e) {
                Crates.getLogger().error("Could not run the event actions of crate " +
                        crate.getType().getIdentifier(), e);
            }
        });
    }
}
