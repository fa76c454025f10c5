package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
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
 * Caches resolved placeholder-parsed reward item metadata so chest animations
 * don't re-parse {@link com.norsavo.phoenixcrates.api.reward.BaseReward#getDisplayItem()}
 * for the same reward repeatedly.
 *
 * <p>The cache stores both the name and the lore list, with the chance lore
 * lines already appended.</p>
 */
public final class RewardDisplayCache {

    /** Cached resolved display metadata for a single reward. */
    public static final class Entry {
        /**
         * lore is a mutable list shared by every caller of the cache; editing it alters the cached
         * entry.
         */
        public final String displayName;
        public final List<String> lore;
        /** The display item with that name and lore, ready to put onto a slot. */
        public final ItemStack item;

        private Entry(String displayName, List<String> lore, ItemStack item) {
            this.displayName = displayName;
            this.lore = lore;
            this.item = item;
        }
    }

    /**
     * Keyed by instance identity, so equal but distinct reward objects are resolved separately.
     * Entries are never evicted.
     */
    private final Map<BaseReward, Entry> cache = new IdentityHashMap<>();

    /**
     * Return a cached entry, building it from the reward's display item and
     * parsing placeholders on first access.
     *
     * @param reward           The reward to resolve.
     * @param viewer           Player supplied as the "viewer" placeholder context.
     * @param availableRewards Rewards supplied as the "rewards" placeholder context.
     * @param properties       Animation properties used to read the chance lore template.
     * @return The cached entry. Never null.
     */
    public Entry get(BaseReward reward, Player viewer,
                     List<? extends BaseReward> availableRewards, AnimationProperties properties) {
        // Only the first call's viewer, rewards and properties are used for a given reward. Later
        // calls with a different viewer get that first result, so a cache fits one viewer and one
        // animation.
        return cache.computeIfAbsent(reward, r -> resolve(r, viewer, availableRewards, properties));
    }

    private static Entry resolve(BaseReward reward, Player viewer,
                                 List<? extends BaseReward> availableRewards, AnimationProperties properties) {
        RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
        Placeholder.Context<BaseReward> ctx = Placeholder.context(reward)
                .with("viewer", viewer)
                .with("rewards", availableRewards);
        String displayName = ctx.parse(rItem.displayName().toPlainText());
        // Copied into an ArrayList so the chance lines can be appended.
        List<String> lore = new ArrayList<>(ctx.parse(rItem.lore().stream()
                .map(Text::toPlainText).collect(Collectors.toList())));
        // Chance lines go after the reward's own lore and are parsed in the same reward context.
        lore.addAll(ctx.parse(GuiAnimationHelper.getChanceLore(properties)));
        rItem.displayName(Text.plain(displayName));
        rItem.lore(Text.plain(lore));
        return new Entry(displayName, lore, rItem.bukkit());
    }
}
