package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.placeholders.Placeholder;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Memoizes the resolved display item of each {@link BaseReward}, keyed by
 * reward instance.
 *
 * <p>The {@link RItemStack}-to-{@link ItemStack} conversion — placeholder
 * parsing and item build — is done once per reward: a reward is resolved for
 * the viewer that first requested it and then served from the cache.
 */
public final class RewardDisplayCache {

    /** A resolved reward display, ready to put onto a slot. */
    public static final class Entry {
        /**
         * The same instance is handed to every viewer that hits the cache.
         */
        public final ItemStack item;

        Entry(ItemStack item) {
            this.item = item;
        }
    }

    /**
     * Produces a cache entry for {@code reward}; replaceable so the caching can
     * be exercised without a live server.
     */
    interface Resolver {
        /**
         * Package-private so a stub can be injected through the second constructor.
         */
        Entry resolve(BaseReward reward,
                      Player viewer,
                      List<? extends BaseReward> rewards,
                      AnimationProperties properties);
    }

    /** Identity-keyed cache; cleared wholesale on overflow. */
    private final Map<BaseReward, Entry> cache = new IdentityHashMap<>();
    private final Resolver resolver;

    public RewardDisplayCache() {
        this(RewardDisplayCache::resolve);
    }

    RewardDisplayCache(final Resolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns {@code reward}'s display entry, resolving and caching it on
     * first use. The entry is shared, so callers must treat it as read-only.
     */
    public Entry get(final BaseReward reward,
                     final Player viewer,
                     final List<? extends BaseReward> rewards,
                     final AnimationProperties properties) {
        // Lookup is by identity, so two equal but distinct rewards are resolved and cached
        // separately.
        final Entry cached = cache.get(reward);
        if (cached != null) {
            return cached;
        }

        // At 512 entries everything is dropped, not just the oldest entry.
        if (cache.size() >= MAX_ENTRIES) {
            cache.clear();
        }
        // A null result is stored, but get() treats it as a miss and resolves again on every call.
        final Entry resolved = resolver.resolve(reward, viewer, rewards, properties);
        cache.put(reward, resolved);
        return resolved;
    }

    int size() {
        return cache.size();
    }

    /**
     * Builds the reward's display item, parsing its name and lore placeholders
     * with the {@code viewer} and {@code rewards} context, and appends the
     * configured chance lore.
     */
    private static Entry resolve(final BaseReward reward,
                                 final Player viewer,
                                 final List<? extends BaseReward> rewards,
                                 final AnimationProperties properties) {
        // The display item is rebuilt on every resolve; only the cache prevents repeated work.
        final RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());

        final Placeholder.Context<BaseReward> ctx = Placeholder.context(reward)
                .with("viewer", viewer)
                .with("rewards", rewards);

        final String displayName = ctx.parse(rItem.displayName().toPlainText());

        final List<String> lore = new ArrayList<>(ctx.parse(rItem.lore().stream()
                .map(Text::toPlainText)
                .collect(Collectors.toList())));
        // The chance lore goes after the reward's lore and is parsed with the same viewer and
        // rewards context.
        lore.addAll(ctx.parse(GuiAnimationHelper.getChanceLore(properties)));

        return new Entry(new VirtualItem()
                .withItem(rItem)
                .withDisplayName(displayName)
                .withLore(lore)
                .getItem());
    }

    /**
     * Upper bound of cached entries; exceeding it clears the map and entries
     * re-resolve on demand.
     */
    static final int MAX_ENTRIES = 512;
}
