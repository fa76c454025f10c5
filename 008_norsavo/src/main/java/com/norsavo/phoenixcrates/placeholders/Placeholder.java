/*
 * Turns %key% tokens in text into values for a given source object. A Context holds explicit
 * values added with with(), and at parse time it also picks up resolvers from a static class-keyed
 * registry for every registered class the source is an instance of. Explicit values take
 * precedence over resolvers with the same key. Keys are trimmed and lowercased both when stored
 * and when looked up. Reward sources get lazily built name and lore values from context(), and the
 * static block registers the reward resolvers.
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
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public final class Placeholder {

    public static final class Context<T> {

        private final T source;
        /**
         * Insertion order is kept, so replacement pairs follow the order keys were added; adding
         * the same key again overwrites the earlier value.
         */
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Context(T source) {
            this.source = source;
        }

        public Context<T> with(String placeholder, Object value) {
            values.put(normalizeKey(placeholder), value);
            return this;
        }

        public String parse(String text) {
            if (text == null) return null;
            // Only tokens that actually occur in the text are computed, so unused lazy values and
            // resolvers are never evaluated.
            return Translations.r(text, replacementValues(Collections.singletonList(text)));
        }

        public List<String> parse(List<String> texts) {
            if (texts == null) return Collections.emptyList();
            return Translations.r(texts, replacementValues(texts));
        }

        public Map<String, String> asMap() {
            Map<String, String> map = new LinkedHashMap<>();
            // Passing null makes needed() accept every token, so every explicit value and every
            // matching resolver is evaluated here.
            Object[] values = replacementValues(null);

            // The array alternates token and value, so stepping by two pairs them; map keys
            // therefore keep their percent signs, and collection values such as lore lists are
            // skipped.
            for (int i = 0; i < values.length; i += 2) {
                Object value = values[i + 1];
                if (value instanceof Collection) continue;

                map.put(((String) values[i]), String.valueOf(value));
            }
            return map;
        }

        /**
         * A null collection means no filtering: every token counts as needed.
         */
        private static boolean needed(String token, Collection<String> texts) {
            if (texts == null) return true;

            for (String text : texts) {
                if (text != null && text.contains(token)) return true;
            }

            return false;
        }

        /**
         * Builds a flat token, value, token, value array. For example, with("Amount", 5) and the
         * text "x %amount%" gives ["%amount%", "5"].
         */
        private Object[] replacementValues(Collection<String> texts) {
            List<Object> replacements = new ArrayList<>();

            for (Map.Entry<String, Object> valueEntry : values.entrySet()) {
                String token = token(valueEntry.getKey());
                if (!needed(token, texts)) continue;

                replacements.add(token);
                Object val = unwrap(valueEntry.getValue());
                // Collections pass through unchanged for Translations.r; any other value becomes a
                // string, with null becoming "".
                replacements.add(val instanceof Collection ? val : stringify(val));
            }

            for (Map.Entry<String, Resolver<?>> entry : resolversForSource(source).entrySet()) {
                // A key set explicitly through with() shadows the registered resolver of the same
                // name.
                if (values.containsKey(entry.getKey())) continue;

                String token = token(entry.getKey());
                if (!needed(token, texts)) continue;

                replacements.add(token);
                replacements.add(resolve(entry.getValue(), source, this));
            }

            return replacements.toArray(new Object[0]);
        }

        public Player viewer() {
            return get("viewer", Player.class);
        }

        public <V> V get(String key, Class<V> clazz) {
            Object o = unwrap(values.get(normalizeKey(key)));
            // Forces any lazy value, then returns null instead of throwing when the value is
            // missing or of another type.
            if (o != null && clazz.isInstance(o))
                return clazz.cast(o);
            return null;
        }

    }

    @FunctionalInterface
    public interface Resolver<T> {
        Object resolve(T source, Context<T> context);
    }

    /**
     * The unchecked cast relies on resolversForSource only returning resolvers registered for a
     * class the source is an instance of.
     */
    private static <T> String resolve(Resolver<?> resolver, T source, Context<T> context) {
        return stringify(((Resolver<T>) resolver).resolve(source, context));
    }

    private static final Map<Class<?>, Map<String, Resolver<?>>> REGISTRY = new ConcurrentHashMap<>();
    private static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#.##"));
    private static final ThreadLocal<DecimalFormat> PRECISE_DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#.#####"));
    /**
     * Positive values below this would round to 0 at two decimals, so they get five. For example,
     * 0.004 prints "0.004" rather than "0".
     */
    private static final double PRECISE_BELOW = 0.01;

    private static String formatPercentage(double value) {
        if (value > 0 && value < PRECISE_BELOW) {
            return PRECISE_DECIMAL_FORMAT.get().format(value);
        }
        return DECIMAL_FORMAT.get().format(value);
    }

    static {
        register(BaseReward.class, "percentage", (reward, context) ->
                formatPercentage(Math.max(0, reward.getWeight())));
        register(BaseReward.class, "required_keys", (reward, context) ->
                reward instanceof Reward ? String.valueOf(Math.max(0, ((Reward) reward).getRequiredKeys())) : "0");
        register(BaseReward.class, "amount_limit", (reward, context) -> {
            // A negative limit means unlimited and is shown as the infinity sign. Without a viewer
            // the full limit is shown. Otherwise the remaining count is the limit minus the
            // viewer's wins, floored at zero: limit 3 with 5 wins gives "0".
            if (!(reward instanceof CustomReward customReward)
                    || customReward.getWinLimits() < 0)
                return "\u221E";

            Player viewer = context.viewer();
            if (viewer == null) return String.valueOf(customReward.getWinLimits());

            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(viewer);
            int winAmount = playerData.getRewardWinAmount(customReward.getIdentifier());
            return String.valueOf(Math.max(0, customReward.getWinLimits() - winAmount));
        });
        register(BaseReward.class, "global_amount_limit", (reward, context) -> {
            if (!(reward instanceof CustomReward customReward)
                    || customReward.getGlobalWinLimit() < 0)
                return "\u221E";

            // Remaining global wins need a "crate" id in the context; without it the configured
            // limit is shown unchanged.
            String crateId = context.get("crate", String.class);
            if (crateId == null) return String.valueOf(customReward.getGlobalWinLimit());

            int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crateId, customReward.getIdentifier());
            return String.valueOf(Math.max(0, customReward.getGlobalWinLimit() - globalWinAmount));
        });
        register(BaseReward.class, "chance", (reward, context) -> {
            // The chance is relative to a "rewards" list supplied by the caller; if that list is
            // missing or empty the result is "0".
            List<? extends BaseReward> rewards = context.get("rewards", List.class);
            if (rewards == null || rewards.isEmpty()) return "0";
            Player viewer = context.get("viewer", Player.class);
            return formatPercentage(Math.max(0, RewardFacade.calculateChance(reward, rewards, viewer)));
        });
    }

    private Placeholder() {}

    public static <T> void register(Class<T> clazz, String placeholder, Resolver<T> resolver) {
        String checkedPlaceholder = normalizeKey(placeholder);
        // Registering a key that already exists for the class replaces its resolver.
        REGISTRY.computeIfAbsent(clazz, c -> new ConcurrentHashMap<>())
                .put(checkedPlaceholder, resolver);
    }

    public static void unregister(Class<?> clazz, String placeholder) {
        Map<String, Resolver<?>> resolvers = REGISTRY.get(clazz);
        if (resolvers == null) return;
        resolvers.remove(normalizeKey(placeholder));
    }

    public static <T> Context<T> context(T source) {
        Context<T> ctx = new Context<>(source);

        if (source instanceof BaseReward) {
            BaseReward reward = (BaseReward) source;

            // A single Lazy item is shared by the name and lore values, so the display item is
            // built at most once, and only if either token is used. A missing display item falls
            // back to CustomReward.INVALID_REWARD.
            Lazy<RItemStack> rItem = new Lazy<>(() -> RItemStack.of(reward.getDisplayItem() == null
                    ? CustomReward.INVALID_REWARD : reward.getDisplayItem().build()));

            ctx.with("reward_name", new Lazy<>(() -> rItem.get().displayName().toPlainText()));
            ctx.with("reward_lore", new Lazy<>(() -> rItem.get().lore().stream().map(Text::toPlainText)
                    .collect(Collectors.toList())));
        }

        return ctx;
    }

    private static Map<String, Resolver<?>> resolversForSource(Object source) {
        Map<String, Resolver<?>> output = new LinkedHashMap<>();
        if (source == null) return output;

        // The source matches every registered class it is an instance of, including supertypes. If
        // two of those classes define the same key, whichever comes later in the
        // ConcurrentHashMap's unspecified iteration order wins.
        for (Map.Entry<Class<?>, Map<String, Resolver<?>>> entry : REGISTRY.entrySet()) {
            if (entry.getKey().isInstance(source)) {
                output.putAll(entry.getValue());
            }
        }

        return output;
    }

    private static String stringify(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String normalizeKey(String key) {
        // Null becomes the empty key; lowercasing uses the default locale.
        return key == null ? "" : key.trim().toLowerCase();
    }

    private static String token(String key) {
        return "%" + normalizeKey(key) + "%";
    }

    private static final class Lazy<V> {
        private final Supplier<V> supplier;
        private V value;
        /**
         * This separate flag lets a null result be cached too, so the supplier runs at most once.
         */
        private boolean resolved;

        private Lazy(Supplier<V> supplier) {
            this.supplier = supplier;
        }

        private V get() {
            if (!resolved) {
                value = supplier.get();
                resolved = true;
            }

            return value;
        }
    }

    private static Object unwrap(Object object) {
        // Non-lazy values are returned as they are, so callers can unwrap any stored value.
        return object instanceof Lazy ? ((Lazy<?>) object).get() : object;
    }

}
