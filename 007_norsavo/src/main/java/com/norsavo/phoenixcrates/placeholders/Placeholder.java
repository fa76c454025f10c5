/*
 * Builds text-substitution contexts for an arbitrary source object. A static registry maps a class
 * to named resolvers, and a Context combines values set on it with every resolver registered for
 * any class the source is an instance of. It then hands token/value pairs to Translations.r.
 * Tokens take the form %key%, with keys trimmed and lower-cased both when registered and when
 * looked up. Values set with with() shadow resolvers of the same key, and resolvers run again each
 * time parse or resolvedTokens builds the pairs. The static block registers five reward
 * placeholders on BaseReward.
 */
package com.norsavo.phoenixcrates.placeholders;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public final class Placeholder {

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. At most two decimals
     * are kept and trailing zeros are dropped, e.g. 12.5 -> "12.5" and 33.3333 -> "33.33".
     */
    private static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() ->
            new DecimalFormat("#.##")
    );

    /**
     * Keeps up to five decimals, so tiny positive values do not collapse to "0"; e.g. 0.004 ->
     * "0.004".
     */
    private static final ThreadLocal<DecimalFormat> PRECISE_DECIMAL_FORMAT = ThreadLocal.withInitial(() ->
            new DecimalFormat("#.#####")
    );

    private static final double PRECISE_BELOW = 0.01;

    /**
     * Outer key is the source class and inner key is the normalized placeholder name. Both levels
     * are ConcurrentHashMaps, so iterating them during registration does not throw
     * ConcurrentModificationException.
     */
    private static final Map<Class<?>, Map<String, Resolver<?>>> REGISTRY = new ConcurrentHashMap<>();

    static {
        // Formats the reward's own weight, clamped so a negative weight shows as "0".
        register(BaseReward.class, "percentage", (reward, context) ->
                formatPercentage(Math.max(0.0D, reward.getWeight())));

        // Only Reward subtypes carry a required-key count; any other BaseReward shows "0", and
        // negative counts are clamped to 0.
        register(BaseReward.class, "required_keys", (reward, context) -> {
            if (!(reward instanceof Reward)) {
                return "0";
            }
            return String.valueOf(Math.max(0, ((Reward) reward).getRequiredKeys()));
        });

        // Remaining per-player wins. A non-CustomReward or a negative limit shows "∞". With no
        // viewer in the context, the configured limit is shown. Otherwise the viewer's cached win
        // count is subtracted: limit 3 with 1 win gives "2", and 5 wins gives "0" because of the
        // clamp.
        register(BaseReward.class, "amount_limit", (reward, context) -> {
            if (!(reward instanceof CustomReward)) {
                return "\u221E";
            }

            CustomReward customReward = (CustomReward) reward;
            if (customReward.getWinLimits() < 0) {
                return "\u221E";
            }

            Player viewer = context.viewer();
            if (viewer == null) {
                return String.valueOf(customReward.getWinLimits());
            }

            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(viewer);
            int winAmount = playerData.getRewardWinAmount(customReward.getIdentifier());
            return String.valueOf(Math.max(0, customReward.getWinLimits() - winAmount));
        });

        // Same scheme, but counted across all players for the crate id stored under "crate". Limit
        // 10 with 7 global wins gives "3". A missing crate id, or one that is not a String, shows
        // the full limit.
        register(BaseReward.class, "global_amount_limit", (reward, context) -> {
            if (!(reward instanceof CustomReward)) {
                return "\u221E";
            }

            CustomReward customReward = (CustomReward) reward;
            if (customReward.getGlobalWinLimit() < 0) {
                return "\u221E";
            }

            String crateId = context.get("crate", String.class);
            if (crateId == null) {
                return String.valueOf(customReward.getGlobalWinLimit());
            }

            int globalWinAmount = Crates.getGlobalRewardStatsTracker()
                    .getWinAmount(crateId, customReward.getIdentifier());
            return String.valueOf(Math.max(0, customReward.getGlobalWinLimit() - globalWinAmount));
        });

        register(BaseReward.class, "chance", (reward, context) -> {
            // The suppression is needed because List.class carries no element type.
            @SuppressWarnings("unchecked")
            List<? extends BaseReward> rewards = context.get("rewards", List.class);
            // Without a "rewards" list there is nothing to compare against, so the chance is "0".
            // The viewer may be null and is passed through to calculateChance unchanged.
            if (rewards == null || rewards.isEmpty()) {
                return "0";
            }

            Player viewer = context.get("viewer", Player.class);
            return formatPercentage(Math.max(0.0D, RewardFacade.calculateChance(reward, rewards, viewer)));
        });
    }

    /**
     * Uses the precise format only for 0 < value < 0.01. For example, 0.004 -> "0.004", 0.5 ->
     * "0.5" and 0.0 -> "0".
     */
    private static String formatPercentage(double value) {
        return (value > 0.0D && value < PRECISE_BELOW) ?
                PRECISE_DECIMAL_FORMAT.get().format(value) :
                DECIMAL_FORMAT.get().format(value);
    }

    private Placeholder() {
    }

    /**
     * Registering the same class and key again replaces the earlier resolver. A resolver
     * registered on a supertype also applies to sources of its subtypes.
     */
    public static <T> void register(Class<T> type, String key, Resolver<T> resolver) {
        String checkedKey = normalizeKey(key);
        REGISTRY.computeIfAbsent(type, ignored -> new ConcurrentHashMap<>()).put(checkedKey, resolver);
    }

    /**
     * Does nothing for a class that was never registered. Removing the last key leaves an empty
     * inner map in place.
     */
    public static void unregister(Class<?> type, String key) {
        Map<String, Resolver<?>> resolvers = REGISTRY.get(type);
        if (resolvers == null) {
            return;
        }
        resolvers.remove(normalizeKey(key));
    }

    /**
     * For BaseReward sources, pre-fills reward_name and reward_lore from the display item, falling
     * back to CustomReward.INVALID_REWARD when there is none. Lore is stored as a list of plain
     * strings. Because these are set values, they shadow any resolver registered under the same
     * keys.
     */
    public static <T> Context<T> context(T source) {
        Context<T> context = new Context<>(source);

        if (source instanceof BaseReward) {
            BaseReward reward = (BaseReward) source;
            RItemStack rItem = RItemStack.of(
                    reward.getDisplayItem() == null ?
                            CustomReward.INVALID_REWARD :
                            reward.getDisplayItem().build()
            );
            context.with("reward_name", rItem.displayName().toPlainText());
            context.with("reward_lore", rItem.lore().stream()
                    .map(Text::toPlainText)
                    .collect(Collectors.toList())
            );
        }

        return context;
    }

    @FunctionalInterface
    public interface Resolver<T> {
        /**
         * The result may be any object. It is turned into a string, with null becoming "".
         */
        Object resolve(T source, Context<T> context);
    }

    public static final class Context<T> {
        private final T source;
        /**
         * LinkedHashMap keeps with() order, so set values come out in the order they were added.
         * Re-adding a key replaces the value but keeps its original position.
         */
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Context(T source) {
            this.source = source;
        }

        public Context<T> with(String key, Object value) {
            values.put(normalizeKey(key), value);
            return this;
        }

        /**
         * Every call rebuilds the pairs, so resolver results reflect the current state of the
         * source and the context.
         */
        public String parse(String template) {
            if (template == null) {
                return null;
            }
            return Translations.r(template, replacementValues());
        }

        /**
         * A null list gives an empty list rather than null.
         */
        public List<String> parse(List<String> templates) {
            if (templates == null) {
                return Collections.emptyList();
            }
            return Translations.r(templates, replacementValues());
        }

        /**
         * Keys include the % delimiters, e.g. "%percentage%". Collection values such as
         * reward_lore are left out, since this map holds one string per token.
         */
        public Map<String, String> resolvedTokens() {
            Map<String, String> resolved = new LinkedHashMap<>();
            Object[] pairs = replacementValues();
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                if (!(value instanceof Collection)) {
                    resolved.put((String)pairs[i], String.valueOf(value));
                }
            }
            return resolved;
        }

        /**
         * Returns a flat array alternating token and value. Set values come first, and then the
         * resolvers not shadowed by them. Collections are passed as-is; everything else becomes a
         * string.
         */
        private Object[] replacementValues() {
            List<Object> replacements = new ArrayList<>();

            for (Map.Entry<String, Object> entry : values.entrySet()) {
                replacements.add(token(entry.getKey()));
                final Object val = entry.getValue();
                replacements.add(val instanceof Collection ? val : stringify(val));
            }

            // When several matching classes define the same key, the one met last in the
            // registry's iteration order is kept.
            for (Map.Entry<String, Resolver<?>> entry : resolversForSource(source).entrySet()) {
                // Both maps hold normalized keys, so this containment check compares like with
                // like.
                if (values.containsKey(entry.getKey())) {
                    continue;
                }
                replacements.add(token(entry.getKey()));
                // Resolvers receive this context so they can read viewer, crate or rewards values
                // set through with().
                replacements.add(resolve(entry.getValue(), source, this));
            }

            return replacements.toArray(new Object[0]);
        }

        public Player viewer() {
            return get("viewer", Player.class);
        }

        /**
         * Returns null both when the key is absent and when its value has another type, so callers
         * cannot tell the two cases apart.
         */
        public <V> V get(String key, Class<V> type) {
            Object value = values.get(normalizeKey(key));
            if (value == null) {
                return null;
            }
            if (!type.isInstance(value)) {
                return null;
            }
            return (V) value;
        }
    }

    /**
     * The unchecked cast matches because resolversForSource only returns resolvers registered for
     * a class the source is an instance of.
     */
    @SuppressWarnings("unchecked")
    private static <T> String resolve(Resolver<?> resolver, T source, Context<T> context) {
        return stringify(((Resolver<T>) resolver).resolve(source, context));
    }

    private static Map<String, Resolver<?>> resolversForSource(Object source) {
        Map<String, Resolver<?>> output = new LinkedHashMap<>();

        // A null source matches no class, so only set values are substituted.
        if (source == null) {
            return output;
        }

        for (Map.Entry<Class<?>, Map<String, Resolver<?>>> entry : REGISTRY.entrySet()) {
            if (entry.getKey().isInstance(source)) {
                output.putAll(entry.getValue());
            }
        }

        return output;
    }

    private static String stringify(Object value) {
        // Null becomes an empty string instead of the text "null".
        return value == null ? "" : String.valueOf(value);
    }

    private static String normalizeKey(String key) {
        // Null becomes "", and " Reward_Name " becomes "reward_name".
        return key == null ? "" : key.trim().toLowerCase();
    }

    private static String token(String key) {
        return "%" + normalizeKey(key) + "%";
    }
}
