/*
 * Holds the settings of one crate and derives runtime values from them; fields marked ConfigField
 * map to the configuration paths named in their annotations. Rewards live in registeredRewards,
 * and getAvailableRewards caches the valid and enabled subset, so list changes go through
 * addReward, removeReward or invalidateRewardsCache to keep that cache current. Each crate owns an
 * item storage scope keyed by storageScopeId. onLoad repairs missing storage state and prunes
 * items nothing references, while clone and regenerateStorageScopeId switch to a fresh scope id
 * and remap custom item references from the old id. setIdentifier records the previous identifier
 * and raises a dirty flag.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.configurations.EventActionsSettings;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.LoadFirst;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageCleaner;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.managers.crates.rerolling.CrateRerolling;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates getters and setters for every field, but skips any accessor already written by
 * hand below, such as the ones for eventActions, displayName, item, identifier, maxWinRewards and
 * registeredRewards.
 */
@Setter
@Getter
@NoArgsConstructor
public class CrateType extends Configuration implements com.norsavo.phoenixcrates.api.crate.CrateType, ItemStorageScope {
    /**
     * Seeded from the clock at class load and advanced once for each instance that uses the
     * default identifier, so crates created in one run get distinct "crate_<n>" identifiers.
     */
    private static long ID_COUNTER = System.currentTimeMillis();
    /**
     * Not a config field; onLoad and markRegistered set it to true, and unmarkRegistered sets it
     * to false.
     */
    private boolean registered = false;
    @ConfigField private boolean enabled = true;
    /**
     * setIdentifier sets this flag and saves the value it replaces in oldIdentifier; the full
     * constructor seeds oldIdentifier with the starting identifier, so no rename is pending.
     */
    private boolean dirtyIdentifier;
    private String oldIdentifier;
    /**
     * Each instance that keeps this initializer consumes one counter value, even when a
     * constructor or loaded config later replaces it.
     */
    @ConfigField private String identifier = "crate_" + ID_COUNTER++;
    @ConfigField private BaseItem item = BaseItem.from(Material.CHEST)
            .setCustomName(Ui.hex("&#CCFF00", "&a") + "Example Crate")
            .setCustomLore(
                    "&7This is an example crate, you can edit it as you wish!",
                    "",
                    "&eUse this crate to get awesome rewards!"
            );
    /**
     * getDisplayName reads this only while item is null, and setItem overwrites it from the new
     * item.
     */
    @ConfigField private String displayName;
    @ConfigField(path = "block-material") private CrateBlockType blockType = new CrateBlockType(Material.CHEST);
    @ConfigField(path = "engine") private EngineData engineData = new VanillaBlockEngineData();
    @ConfigField(path = "open-cost.engine") private CostEngineType openCostEngine = CostEngineType.VAULT;
    @ConfigField(path = "open-cost.amount", legacyPaths = "open-money-cost") private double openMoneyCost = 0D;
    @ConfigField(path = "open-cost.currency") private String openCostCurrency = "";
    @ConfigField(path = "open-cost.key-skips-cost") private boolean keySkipsCost = false;
    @ConfigField(path = "open-cooldown") private int openCooldownSeconds = 0;
    @ConfigField(path = "simultaneous-openings") private boolean simultaneousOpeningsEnabled = true;
    @ConfigField(path = "preview-item") private boolean previewItemEnabled = false;
    @ConfigField(path = "permission.required") private boolean permissionRequired = false;
    @ConfigField(path = "permission.permission") private String permission = "phoenixcrates.crate.example";
    @ConfigField(path = "idle-effects", legacyPaths = "animation.idle-effects") private List<IdleEffect> idleEffects = Lists.newArrayList(
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0D, 0D, 0D, 1D, 0.1D, 2)),
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0D, 0D, 0D, 0D, 0.1D, 2)),
            new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0D, 0D, 0D, 0D, 0D, 2))
    );
    @ConfigField(path = "opening-animation", legacyPaths = {"animation.opening-phases", "animation.opening-animations"}) private OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper();
    @ConfigField(path = "hologram") private HologramProperties hologramProperties = new HologramProperties();
    @ConfigField(path = "menus.rewards", legacyPaths = {"menus.preview", "preview-menu"}) private String rewardsMenuName = "default_rewards_preview";
    @ConfigField(path = "menus.select-reward", legacyPaths = "menus.selective-reward") private String selectRewardMenuName = "default_select_reward";
    @ConfigField(path = "menus.rerolls", legacyPaths = "reroll.menu-name") private String rerollsMenuName = "default_crate_reroll";
    @ConfigField(path = "menus.preview-actions", compact = true) private List<String> previewActions = new java.util.ArrayList<>();
    @ConfigField private boolean keyRequired = true;
    @ConfigField private Set<String> linkedKeysIds = new HashSet<>();
    @ConfigField private boolean allowOpenCommand = false;
    @ConfigField(path = "broadcast.message", compact = true) private List<String> broadcastMessage = Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!");
    /**
     * Defaults to 0, which getMaxWinRewards still reports as 1 because of its clamp.
     */
    @ConfigField private int maxWinRewards;
    @ConfigField(path = "rewards-mode") private RewardsMode rewardsMode = RewardsMode.RANDOM;
    @ConfigField(path = "rewards")
    private List<CustomReward> registeredRewards = Lists.newArrayList();
    /**
     * Null means stale: getAvailableRewards rebuilds it on the next call, and
     * invalidateRewardsCache and clone reset it.
     */
    private List<CustomReward> cachedValidRewards;
    @ConfigField private GuaranteedRewardType guaranteedRewardType = GuaranteedRewardType.SEQUENTIAL;
    @ConfigField(path = "reroll") private CrateRerolling rerolling = new CrateRerolling();
    @ConfigField private CrateExtraSettings extraSettings = new CrateExtraSettings();
    @ConfigField(path = "clicks.open") private CrateClickType openClick = CrateClickType.RIGHT;
    @ConfigField(path = "clicks.preview") private CrateClickType previewClick = CrateClickType.LEFT;
    @ConfigField(path = "event-actions") private EventActionsSettings eventActions = new EventActionsSettings();
    /**
     * Replaces a null value with default settings and stores it, so callers never get null and
     * later calls return the same object.
     */
    public EventActionsSettings getEventActions() {
        if (eventActions == null) eventActions = new EventActionsSettings();
        return eventActions;
    }

    @LoadFirst
    @ConfigField(path = "internal-storage.scope-id")
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");
    @ConfigField(
            path = "internal-storage.items"
    ) private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * Fields missing from the parameters, such as item, the open-cost engine, currency and
     * key-skips flag, rerollsMenuName, previewActions, maxWinRewards, the click types and
     * eventActions, keep their initializer values. oldIdentifier equals identifier and
     * dirtyIdentifier stays false, so no rename is pending. Each instance built this way gets its
     * own new storage scope and an empty storage map.
     */
    public CrateType(boolean registered, boolean enabled, String identifier, String displayName, CrateBlockType blockType, EngineData engineData, double openMoneyCost, int openCooldownSeconds, boolean simultaneousOpeningsEnabled, boolean previewItemEnabled, boolean permissionRequired, String permission, boolean allowOpenCommand, List<IdleEffect> idleEffects, OpeningAnimationWrapper openingAnimations, HologramProperties hologramProperties, String rewardsMenuName, String selectRewardMenuName, boolean keyRequired, Set<String> linkedKeysIds, List<String> broadcastMessage, RewardsMode rewardsMode, List<CustomReward> registeredRewards, GuaranteedRewardType guaranteedRewardType, CrateRerolling rerolling, CrateExtraSettings extraSettings) {
        this.registered = registered;
        this.enabled = enabled;
        this.oldIdentifier = identifier;
        this.identifier = identifier;
        this.displayName = displayName;
        this.blockType = blockType;
        this.engineData = engineData;
        this.openMoneyCost = openMoneyCost;
        this.openCooldownSeconds = openCooldownSeconds;
        this.simultaneousOpeningsEnabled = simultaneousOpeningsEnabled;
        this.previewItemEnabled = previewItemEnabled;
        this.permissionRequired = permissionRequired;
        this.allowOpenCommand = allowOpenCommand;
        this.permission = permission;
        this.idleEffects = idleEffects;
        this.openingAnimations = openingAnimations;
        this.hologramProperties = hologramProperties;
        this.rewardsMenuName = rewardsMenuName;
        this.selectRewardMenuName = selectRewardMenuName;
        this.keyRequired = keyRequired;
        this.linkedKeysIds = linkedKeysIds;
        this.broadcastMessage = broadcastMessage;
        this.rewardsMode = rewardsMode;
        this.registeredRewards = registeredRewards;
        this.guaranteedRewardType = guaranteedRewardType;
        this.rerolling = rerolling;
        this.extraSettings = extraSettings;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        this.internalStorageItems = new LinkedHashMap<>();
    }

    public String getFormattedDisplayName(Player player) {
        // Resolves placeholders in the name from getDisplayName for the given player.
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    @Override
    public String getDisplayName() {
        // The item's name takes precedence; the stored displayName is only a fallback while no
        // item is set.
        return item == null ? displayName : item.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        // Writes the name into both the field and the item's custom name, so getDisplayName picks
        // up the new name whichever branch it takes.
        this.displayName = displayName;
        if (item != null)
            this.item.setCustomName(displayName);
    }

    public void setItem(BaseItem item) {
        // A null item leaves displayName unchanged, which is what getDisplayName then returns;
        // otherwise the item's custom name wins over its display name.
        this.item = item;
        if (item != null)
            this.displayName = item.getCustomName() != null ? item.getCustomName() : item.getDisplayName();
    }

    @Override
    public ItemStack createItemStack() {
        // Requires item to be non-null. Lore is rebuilt from the item's stored lore rather than
        // from the built stack.
        RItemStack rItem = RItemStack.of(this.item.build());
        String humanizedKey = StringUtil.humanize(identifier);
        // Only %crate% is replaced, with the humanized identifier; other placeholders in the lore
        // are left as they are.
        List<String> updatedLore = this.item.getLore().stream()
                .map(lore -> lore.replace("%crate%", humanizedKey))
                .collect(Collectors.toList());
        rItem.lore(Text.plain(updatedLore));
        rItem.flags(Constants.ITEM_FLAGS);
        ItemBuilder builder = ItemBuilder.of(rItem.bukkit());
        // The tag holds the raw identifier, not the humanized text shown in the lore.
        builder.setNbtTag("phoenixcrates:crate", this.identifier);
        return builder.build();
    }

    @Override
    public void onLoad() {
        // Null or blank storage fields are repaired first, so the cleanup at the end works with a
        // real scope id and map.
        registered = true;
        if (storageScopeId == null || storageScopeId.trim().isEmpty())
            storageScopeId = UUID.randomUUID().toString().replace("-", "");
        if (internalStorageItems == null)
            internalStorageItems = new LinkedHashMap<>();
        if (previewActions == null)
            previewActions = new java.util.ArrayList<>();
        cleanupUnusedStorageItems();
    }

    /**
     * Collects the crate item and every reward's display item, alternative item and win items,
     * then lets ItemStorageCleaner remove stored items in this crate's scope that are not in that
     * list. Entries may be null when a reward has no alternative.
     */
    public void cleanupUnusedStorageItems() {
        List<Item> referencedItems = new ArrayList<>();
        referencedItems.add(item);
        if (registeredRewards != null) {
            for (CustomReward reward : registeredRewards) {
                referencedItems.add(reward.getDisplayItem());
                referencedItems.add(reward.getAlternative() == null ? null : reward.getAlternative().getItem());
                if (reward.getWinItems() != null)
                    referencedItems.addAll(reward.getWinItems());
            }
        }
        ItemStorageCleaner.removeUnused(this, referencedItems);
    }

    public void invalidateRewardsCache() {
        cachedValidRewards = null;
    }

    @Override
    public List<CustomReward> getRegisteredRewards() {
        // Returns a read-only view that still shows later changes; mutations must use addReward,
        // removeReward or swapRewards.
        return Collections.unmodifiableList(registeredRewards);
    }

    @Override
    public List<CustomReward> getAvailableRewards() {
        // Filtering has two stages. Validity and enabled state are cached, while expiry is checked
        // again on every call because it depends on the current time. For example, with 5
        // registered rewards of which 1 is disabled, the cache holds 4; if 1 of those has expired
        // the call returns 3, and when another expires later it returns 2 without a rebuild.
        if (cachedValidRewards == null) {
            cachedValidRewards = registeredRewards.stream()
                    .filter(reward -> reward.isValid() && reward.isEnabled())
                    .collect(Collectors.toList());
        }
        return cachedValidRewards.stream()
                .filter(reward -> !reward.isTimeLimitedExpired())
                .collect(Collectors.toList());
    }

    public void addReward(CustomReward reward) {
        // The reward is marked before it joins the list, and the cache is cleared afterwards so it
        // can appear in getAvailableRewards.
        reward.markRegistered();
        registeredRewards.add(reward);
        invalidateRewardsCache();
    }
    public void removeReward(CustomReward reward) {
        // Removal uses equals on the list. The storage cleanup runs last, after the reward has
        // left the list, so its items are no longer counted as referenced and can be pruned.
        reward.unmarkRegistered();
        registeredRewards.remove(reward);
        invalidateRewardsCache();
        cleanupUnusedStorageItems();
    }

    public void setIdentifier(String newIdentifier) {
        // Spaces become underscores and then color codes are stripped, so "My Crate" becomes
        // "My_Crate". A null argument throws NullPointerException. Calling it twice overwrites
        // oldIdentifier with the intermediate value.
        this.oldIdentifier = this.identifier;
        this.identifier = ChatColor.stripColor(newIdentifier.replace(" ", "_"));
        this.dirtyIdentifier = true;
    }

    public Material getBlockMaterial() {
        return blockType.getMaterial();
    }

    @Override
    public com.norsavo.phoenixcrates.managers.crates.engine.EngineType getEngineType() {
        return engineData.getType();
    }

    @Override
    public CostEngineType getCostEngineType() {
        return openCostEngine;
    }

    @Override
    public CustomReward getRewardByIdentifier(String identifier) {
        // Matches case-insensitively and returns the first hit, or null when nothing matches.
        return registeredRewards.stream()
                .filter(r -> r.getIdentifier().equalsIgnoreCase(identifier))
                .findFirst()
                .orElse(null);
    }

    public boolean isPreviewMenuEnabled() {
        // An empty menu name turns the rewards preview off.
        return !rewardsMenuName.isEmpty();
    }

    public boolean hasPreviewActions() {
        return !previewActions.isEmpty();
    }

    /** Mark this crate as promoted to a live manager. */
    public void markRegistered() {
        this.registered = true;
    }

    /** Inverse of {@link #markRegistered()}. */
    public void unmarkRegistered() {
        this.registered = false;
    }

    /**
     * Returns true if any opening animation contains at least one phase running in the WORLD environment.
     */
    public boolean hasAnyWorldAnimationPhase() {
        // Returns false for a null wrapper or an empty list. Otherwise it scans every phase of
        // every animation, skipping null entries and entries with no phase.
        if (openingAnimations == null) return false;
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) return false;
        return animations.stream()
                .flatMap(animation -> animation.map().values().stream())
                .filter(phase -> phase != null && phase.getPhase() != null)
                .anyMatch(phase -> phase.getPhase().getEnvironment() == com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment.WORLD);
    }

    public boolean hasVirtualOpenPhase() {
        if (openingAnimations == null) return false;
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) return false;
        // Only the first animation's open phase is checked, and it counts only when its
        // environment is GUI.
        OpeningPhase openPhase = animations.get(0).getOpenPhase();
        return openPhase != null && openPhase.getPhase() != null
                && openPhase.getPhase().getEnvironment() == com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment.GUI;
    }

    /** Lite is capped at 5 win rewards per crate; other editions allow up to 30. */
    private static int maxWinRewardsCeiling() {
        return Crates.getPlugin().getEdition() == com.norsavo.phoenixcrates.limbo.Edition.LITE ? 5 : 30;
    }

    /**
     * Returns the stored max win rewards, clamped between 1 and the edition ceiling.
     */
    public int getMaxWinRewards() {
        // Clamps on every read. Example: a stored 0 reads as 1, and a stored 12 reads as 5 on the
        // LITE edition or 12 on any other edition.
        return com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    public void setMaxWinRewards(int maxWinRewards) {
        // Also clamps on write. The getter still clamps because the field can hold an unclamped
        // value that did not come through this setter, such as the default 0.
        this.maxWinRewards = com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    @Override
    public Configuration clone() {
        // Builds a deep copy. Nested settings, rewards, lists and stored item stacks are cloned or
        // copied, while plain values and enums are shared.
        CrateType clone = new CrateType();
        clone.registered = registered;
        clone.enabled = enabled;
        clone.dirtyIdentifier = dirtyIdentifier;
        clone.oldIdentifier = oldIdentifier;
        clone.identifier = identifier;
        clone.displayName = displayName;
        clone.blockType = blockType == null ? null : blockType.clone();
        clone.engineData = engineData == null ? null : engineData.clone();
        clone.openCostEngine = openCostEngine;
        clone.openMoneyCost = openMoneyCost;
        clone.keySkipsCost = keySkipsCost;
        clone.openCostCurrency = openCostCurrency;
        clone.allowOpenCommand = allowOpenCommand;
        clone.openCooldownSeconds = openCooldownSeconds;
        clone.simultaneousOpeningsEnabled = simultaneousOpeningsEnabled;
        clone.previewItemEnabled = previewItemEnabled;
        clone.permissionRequired = permissionRequired;
        clone.permission = permission;
        clone.idleEffects = idleEffects == null ? new ArrayList<>() : idleEffects.stream().map(IdleEffect::clone).collect(Collectors.toList());
        clone.openingAnimations = openingAnimations == null ? null : openingAnimations.clone();
        clone.hologramProperties = hologramProperties == null ? null : hologramProperties.clone();
        clone.rewardsMenuName = rewardsMenuName;
        clone.selectRewardMenuName = selectRewardMenuName;
        clone.rerollsMenuName = rerollsMenuName;
        clone.previewActions = previewActions == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(previewActions);
        clone.keyRequired = keyRequired;
        clone.linkedKeysIds = linkedKeysIds == null ? new HashSet<>() : new HashSet<>(linkedKeysIds);
        clone.broadcastMessage = broadcastMessage == null ? new ArrayList<>() : new ArrayList<>(broadcastMessage);
        clone.maxWinRewards = maxWinRewards;
        clone.rewardsMode = rewardsMode;
        clone.registeredRewards = registeredRewards == null ? new ArrayList<>() : registeredRewards.stream().map(CustomReward::clone).collect(Collectors.toList());
        // Cleared so the copy builds its cache from its own cloned rewards.
        clone.cachedValidRewards = null;
        clone.guaranteedRewardType = guaranteedRewardType;
        clone.rerolling = rerolling == null ? null : rerolling.clone();
        clone.extraSettings = extraSettings == null ? null : extraSettings.clone();
        clone.openClick = openClick;
        clone.previewClick = previewClick;
        clone.eventActions = eventActions == null ? new EventActionsSettings() : eventActions.copy();
        // The copy gets its own scope id. Storage keys are copied unchanged with cloned stacks,
        // and references in the copy's rewards and item are then remapped from this crate's scope
        // to the new one.
        String newScopeId = UUID.randomUUID().toString().replace("-", "");
        clone.storageScopeId = newScopeId;
        clone.internalStorageItems = new LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : internalStorageItems.entrySet())
            clone.internalStorageItems.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        remapStorageReferences(clone, this.storageScopeId, newScopeId);
        copyLoadedModulesTo(clone);
        return clone;
    }

    // Assigns a brand-new storage scope id and remaps the crate item and reward item references to it.
    public void regenerateStorageScopeId() {
        // The old scope is captured before being overwritten, so the remap knows which references
        // to move.
        String oldScope = storageScopeId;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        remapStorageReferences(this, oldScope, this.storageScopeId);
    }

    private static void remapStorageReferences(CrateType type, String oldScope, String newScope) {
        // Nothing is remapped when there was no old scope or when the id did not change.
        if (oldScope == null || oldScope.equals(newScope))
            return;
        if (type.registeredRewards != null) {
            for (CustomReward reward : type.registeredRewards) {
                remapItem(reward.getDisplayItem(), oldScope, newScope);
                remapItem(reward.getAlternative() == null ? null : reward.getAlternative().getItem(), oldScope, newScope);
                if (reward.getWinItems() != null)
                    for (Item item : reward.getWinItems())
                        remapItem(item, oldScope, newScope);
            }
        }
        // The crate's own item is remapped only if it is a CustomItem, the same rule that
        // remapItem applies to reward items.
        if (type.item instanceof CustomItem)
            CustomItem.unsafe().remapScope((CustomItem) type.item, oldScope, newScope);
    }

    /**
     * Takes Object so null values and non-custom items pass through untouched.
     */
    private static void remapItem(Object item, String oldScope, String newScope) {
        if (item instanceof CustomItem)
            CustomItem.unsafe().remapScope((CustomItem) item, oldScope, newScope);
    }

    public void swapRewards(int fromIndex, int toIndex) {
        // Indices out of range throw IndexOutOfBoundsException from Collections.swap.
        Collections.swap(registeredRewards, fromIndex, toIndex);
    }
}
