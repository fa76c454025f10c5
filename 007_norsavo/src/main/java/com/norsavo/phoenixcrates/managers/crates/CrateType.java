/*
 * Defines one crate type whose settings are saved and loaded through the fields marked
 * @ConfigField, using the paths and legacy paths given on them. It keeps the display name and
 * crate item in step, builds the crate's item stack tagged with its identifier, and manages the
 * reward list together with a cached, filtered view of the usable rewards. Each instance owns an
 * item storage scope. Its id has to match the scope recorded in its custom items, so clone and
 * regenerateStorageScopeId rewrite those references after they change the id. onLoad repairs
 * missing storage and list fields before it cleans out stored items that nothing references.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.LoadFirst;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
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
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@NoArgsConstructor
public class CrateType extends Configuration implements com.norsavo.phoenixcrates.api.crate.CrateType, ItemStorageScope {

    /**
     * Seeded from the clock and incremented each time a default identifier is built, so crates
     * created without an identifier get distinct "crate_<n>" names during one run.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    /**
     * Runtime flag only, not a config field; onLoad and markRegistered set it, and
     * unmarkRegistered clears it.
     */
    @Getter
    @Setter
    private boolean registered = false;
    @Getter
    @Setter
    @ConfigField
    private boolean enabled = true;

    /**
     * Set by setIdentifier so callers can tell that the identifier changed since load;
     * oldIdentifier keeps the value it replaced.
     */
    @Getter
    @Setter
    private boolean dirtyIdentifier;
    @Getter
    @Setter
    private String oldIdentifier;
    @ConfigField
    @Getter
    private String identifier = "crate_" + (ID_COUNTER++);
    @Getter
    @ConfigField
    private BaseItem item = BaseItem.from(XMaterial.CHEST)
            .setCustomName(Ui.hex("&#CCFF00", "&a") + "Example Crate")
            .setCustomLore(
                    "&7This is an example crate, you can edit it as you wish!",
                    "",
                    "&eUse this crate to get awesome rewards!"
            );
    /**
     * Used by getDisplayName only when item is null; setItem and setDisplayName otherwise keep it
     * in step with the item's name.
     */
    @ConfigField
    private String displayName;
    @Getter
    @Setter
    @ConfigField(path = "block-material")
    private CrateBlockType blockType = new CrateBlockType(XMaterial.CHEST);

    @Getter
    @Setter
    @ConfigField(path = "engine")
    private EngineData engineData = new VanillaBlockEngineData();

    @Getter
    @Setter
    @ConfigField(path = "open-cost.engine")
    private CostEngineType openCostEngine = CostEngineType.VAULT;
    /**
     * The legacy path lets older configs that store a flat "open-money-cost" still load into the
     * nested open-cost section.
     */
    @Getter
    @Setter
    @ConfigField(path = "open-cost.amount", legacyPaths = "open-money-cost")
    private double openMoneyCost = 0.0;
    @Getter
    @Setter
    @ConfigField(path = "open-cost.currency")
    private String openCostCurrency = "";
    @Getter
    @Setter
    @ConfigField(path = "open-cooldown")
    private int openCooldownSeconds = 0;
    @Getter
    @Setter
    @ConfigField(path = "simultaneous-openings")
    private boolean simultaneousOpeningsEnabled = true;
    @Getter
    @Setter
    @ConfigField(path = "preview-item")
    private boolean previewItemEnabled = false;

    @Getter
    @Setter
    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;
    @Getter
    @Setter
    @ConfigField(path = "permission.permission")
    private String permission = "phoenixcrates.crate.example";

    @Getter
    @Setter
    @ConfigField(path = "idle-effects", legacyPaths = "animation.idle-effects")
    private List<IdleEffect> idleEffects = Lists.newArrayList(
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0.0, 0.0, 0.0, 1, 0.1, 2)),
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0, 0.0, 0.0, 0, 0.1, 2)),
            new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 0.0, 0.0, 0, 0.0, 2))
    );

    @Getter
    @Setter
    @ConfigField(path = "opening-animation", legacyPaths = {"animation.opening-phases", "animation.opening-animations"})
    private OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper();

    @Getter
    @Setter
    @ConfigField(path = "hologram")
    private HologramProperties hologramProperties = new HologramProperties();
    @Getter
    @Setter
    @ConfigField(path = "menus.rewards", legacyPaths = {"menus.preview", "preview-menu"})
    private String rewardsMenuName = "default_rewards_preview";
    @Getter
    @Setter
    @ConfigField(path = "menus.select-reward", legacyPaths = "menus.selective-reward")
    private String selectRewardMenuName = "default_select_reward";
    @Getter
    @Setter
    @ConfigField(path = "menus.rerolls", legacyPaths = "reroll.menu-name")
    private String rerollsMenuName = "default_crate_reroll";
    @Getter
    @Setter
    @ConfigField(path = "menus.preview-actions", compact = true)
    private List<String> previewActions = new ArrayList<>();

    // Key systems
    @Getter
    @Setter
    @ConfigField
    private boolean keyRequired = true;
    @Getter
    @Setter
    @ConfigField
    private Set<String> linkedKeysIds = new HashSet<>();

    @Getter
    @Setter
    @ConfigField
    private boolean allowOpenCommand = false;

    // Effects
    @Getter
    @Setter
    @ConfigField(path = "broadcast.message", compact = true)
    private List<String> broadcastMessage = Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!");

    /**
     * Raw stored value with a default of 0; it is read and written only through a clamp, so
     * callers see at least 1.
     */
    @ConfigField
    private int maxWinRewards;

    @Getter
    @Setter
    @ConfigField(path = "rewards-mode")
    private RewardsMode rewardsMode = RewardsMode.RANDOM;
    /**
     * There is no plain getter: getRegisteredRewards wraps this list read-only. addReward,
     * removeReward and swapRewards change it in place.
     */
    @Setter
    @ConfigField(path = "rewards")
    private List<CustomReward> registeredRewards = Lists.newArrayList();
    /**
     * Not persisted. A null value means stale, and getAvailableRewards rebuilds it from
     * registeredRewards.
     */
    @Getter
    @Setter
    private List<CustomReward> cachedValidRewards;
    @Getter
    @Setter
    @ConfigField
    private GuaranteedRewardType guaranteedRewardType = GuaranteedRewardType.SEQUENTIAL;

    @Getter
    @Setter
    @ConfigField(path = "reroll")
    private CrateRerolling rerolling = new CrateRerolling();

    @Getter
    @Setter
    @ConfigField
    private CrateExtraSettings extraSettings = new CrateExtraSettings();

    /**
     * A random UUID without its four dashes gives a 32-character hex id. onLoad replaces a null or
     * blank value with a new one.
     */
    @LoadFirst
    @Getter
    @Setter
    @ConfigField(path = "internal-storage.scope-id")
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");

    /**
     * Stored item stacks kept in insertion order by the LinkedHashMap.
     */
    @Getter
    @Setter
    @ConfigField(path = "internal-storage.items")
    private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * Fields that are not parameters keep their declared defaults, including item, the open-cost
     * settings, rerollsMenuName, previewActions and maxWinRewards. oldIdentifier starts equal to
     * identifier, so the crate begins with no rename pending.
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
        // A new crate always gets a fresh storage scope and an empty store, whatever the caller
        // passed.
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        this.internalStorageItems = new LinkedHashMap<>();
    }

    /**
     * Resolves placeholders for the given player on the name chosen by getDisplayName.
     */
    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    /**
     * The item's name wins. The stored displayName is a fallback used only when there is no item.
     */
    @Override
    public String getDisplayName() {
        return item == null ? displayName : item.getDisplayName();
    }

    /**
     * Writes the name to the item as its custom name too, so getDisplayName returns the new value.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        if (this.item != null)
            this.item.setCustomName(displayName);
    }

    /**
     * Copies the item's custom name into displayName, or its display name when it has no custom
     * name. A null item leaves displayName as it was, so getDisplayName can still fall back to it.
     */
    public void setItem(BaseItem item) {
        this.item = item;
        if (item != null) {
            this.displayName = item.getCustomName() != null ? item.getCustomName() : item.getDisplayName();
        }
    }

    /**
     * Requires a non-null item. Only the lore gets "%crate%" replaced, with the humanized
     * identifier; the name is left as built.
     */
    public ItemStack createItemStack() {
        RItemStack rItem = RItemStack.of(item.build());
        String humanizedKey = StringUtil.humanize(identifier);

        List<String> updatedLore = item.getLore().stream()
                .map(lore -> lore.replace("%crate%", humanizedKey))
                .collect(Collectors.toList());
        rItem.lore(Text.plain(updatedLore));

        rItem.flags(Constants.ITEM_FLAGS);

        ItemBuilder builder = ItemBuilder.of(rItem.bukkit());
        // The tag stores the raw identifier, not the humanized text shown in the lore.
        builder.setNbtTag("phoenixcrates:crate", identifier);

        return builder.build();
    }

    /**
     * Runs after a load. The scope id and collections are repaired first, because the storage
     * cleanup at the end works on this crate as its scope.
     */
    @Override
    public void onLoad() {
        registered = true;
        if (storageScopeId == null || storageScopeId.trim().isEmpty()) {
            storageScopeId = UUID.randomUUID().toString().replace("-", "");
        }
        if (internalStorageItems == null) {
            internalStorageItems = new LinkedHashMap<>();
        }
        if (previewActions == null) {
            previewActions = new ArrayList<>();
        }
        cleanupUnusedStorageItems();
    }

    /**
     * Collects every item this crate can point at: the crate item, and for each reward its display
     * item, alternative item and win items. It then lets the cleaner drop stored items outside
     * that set.
     */
    public void cleanupUnusedStorageItems() {
        List<Item> referencedItems = new ArrayList<>();
        referencedItems.add(item);
        if (registeredRewards != null) {
            for (CustomReward reward : registeredRewards) {
                referencedItems.add(reward.getDisplayItem());
                // A reward with no alternative adds a null entry rather than being skipped.
                referencedItems.add(reward.getAlternative() == null ? null : reward.getAlternative().getItem());
                if (reward.getWinItems() != null) {
                    referencedItems.addAll(reward.getWinItems());
                }
            }
        }
        ItemStorageCleaner.removeUnused(this, referencedItems);
    }

    /**
     * Call this after any change that affects reward validity or enabled state, so the next
     * getAvailableRewards rebuilds the cache.
     */
    public void invalidateRewardsCache() {
        cachedValidRewards = null;
    }

    /**
     * Callers cannot edit through this view, which keeps the cache and the registered flags from
     * being bypassed.
     */
    @Override
    public List<CustomReward> getRegisteredRewards() {
        return Collections.unmodifiableList(registeredRewards);
    }

    /**
     * Filters in two stages. Valid, enabled rewards are cached. Expiry is checked on every call,
     * because it changes with time without any edit. Example: of 3 rewards, 1 disabled gives a
     * cache of 2; if one of those has expired the call returns 1, and the cache still holds 2.
     */
    @Override
    public List<CustomReward> getAvailableRewards() {
        if (cachedValidRewards == null) {
            cachedValidRewards = registeredRewards.stream()
                    .filter(r -> r.isValid() && r.isEnabled())
                    .collect(Collectors.toList());
        }
        // Returns a new list on each call, so changing the result does not touch the cache.
        return cachedValidRewards.stream()
                .filter(r -> !r.isTimeLimitedExpired())
                .collect(Collectors.toList());
    }

    /**
     * Marks the reward before adding it and clears the cache so the reward can show up as
     * available.
     */
    public void addReward(CustomReward reward) {
        reward.markRegistered();
        registeredRewards.add(reward);
        invalidateRewardsCache();
    }

    /**
     * After removal the reward's items may no longer be referenced, so storage cleanup runs last,
     * once the list no longer holds it.
     */
    public void removeReward(CustomReward reward) {
        reward.unmarkRegistered();
        registeredRewards.remove(reward);
        invalidateRewardsCache();
        cleanupUnusedStorageItems();
    }

    /**
     * Throws on null. The previous identifier goes to oldIdentifier, and dirtyIdentifier flags the
     * rename.
     */
    public void setIdentifier(String newIdentifier) {
        this.oldIdentifier = identifier;
        // Spaces become underscores and color codes are stripped, so "My Crate" becomes
        // "My_Crate".
        this.identifier = ChatColor.stripColor(newIdentifier.replace(" ", "_"));
        this.dirtyIdentifier = true;
    }

    public XMaterial getBlockMaterial() {
        return blockType.getMaterial();
    }

    @Override
    public EngineType getEngineType() {
        return engineData.getType();
    }

    @Override
    public CostEngineType getCostEngineType() {
        return openCostEngine;
    }

    @Override
    public CustomReward getRewardByIdentifier(String identifier) {
        return registeredRewards.stream().filter(r -> r.getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
    }

    /**
     * An empty menu name turns the preview menu off. The name must not be null.
     */
    public boolean isPreviewMenuEnabled() {
        return !this.rewardsMenuName.isEmpty();
    }

    public boolean hasPreviewActions() {
        return !this.previewActions.isEmpty();
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }
    
    /**
     * True if any phase in any opening animation runs in the world. Null entries and entries
     * without a phase are skipped, and an empty list gives false.
     */
    public boolean hasAnyWorldAnimationPhase() {
        if (openingAnimations == null) return false;
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) return false;
        return animations.stream()
                .flatMap(a -> a.map().values().stream())
                .filter(p -> p != null && p.getPhase() != null)
                .anyMatch(p -> p.getPhase().getEnvironment() == AnimationEnvironment.WORLD);
    }

    /**
     * Only the open phase of the first animation is checked, and it counts only when its
     * environment is GUI.
     */
    public boolean hasVirtualOpenPhase() {
        if (openingAnimations == null) return false;
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) return false;
        OpeningPhase open = animations.get(0).getOpenPhase();
        return open != null && open.getPhase() != null
                && open.getPhase().getEnvironment() == AnimationEnvironment.GUI;
    }

    /**
     * The lite edition caps win rewards at 5, and other editions at 30.
     */
    private static int maxWinRewardsCeiling() {
        return Crates.getPlugin().getEdition() == Edition.LITE ? 5 : 30;
    }

    /**
     * Example: the default stored 0 reads as 1, and a stored 50 reads as 30, or 5 in the lite
     * edition.
     */
    public int getMaxWinRewards() {
        return MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    /**
     * Clamps on write too, so the stored value stays within the current edition's range.
     */
    public void setMaxWinRewards(int maxWinRewards) {
        this.maxWinRewards = MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    /**
     * Makes a deep copy. Nested settings objects, rewards and idle effects are cloned, and the
     * collections are new instances, so editing the clone does not change this crate. The reward
     * cache starts empty.
     */
    @Override
    public Configuration clone() {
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
        clone.previewActions = previewActions == null ? new ArrayList<>() : new ArrayList<>(previewActions);
        clone.keyRequired = keyRequired;
        clone.linkedKeysIds = linkedKeysIds == null ? new HashSet<>() : new HashSet<>(linkedKeysIds);
        clone.broadcastMessage = broadcastMessage == null ? new ArrayList<>() : new ArrayList<>(broadcastMessage);
        clone.maxWinRewards = maxWinRewards;
        clone.rewardsMode = rewardsMode;
        clone.registeredRewards = registeredRewards == null ? new ArrayList<>() : registeredRewards.stream().map(CustomReward::clone).collect(Collectors.toList());
        clone.cachedValidRewards = null;
        clone.guaranteedRewardType = guaranteedRewardType;
        clone.rerolling = rerolling == null ? null : rerolling.clone();
        clone.extraSettings = extraSettings == null ? null : extraSettings.clone();
        // The clone gets its own storage scope, so its item references are moved over to it
        String newScopeId = UUID.randomUUID().toString().replace("-", "");
        clone.storageScopeId = newScopeId;
        clone.internalStorageItems = new LinkedHashMap<>();
        // Keys stay the same and each stack is cloned. This requires internalStorageItems to be
        // non-null, which onLoad and the constructors ensure.
        for (Map.Entry<String, ItemStack> entry : internalStorageItems.entrySet()) {
            clone.internalStorageItems.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        }
        // The clone's reward items still name this crate's scope until they are remapped to
        // newScopeId.
        remapStorageReferences(clone, storageScopeId, newScopeId);
        copyLoadedModulesTo(clone);
        return clone;
    }

    /**
     * Changes the scope id without touching the stored items map, then points this crate's own
     * item references at the new id.
     */
    public void regenerateStorageScopeId() {
        String oldScope = storageScopeId;
        storageScopeId = UUID.randomUUID().toString().replace("-", "");
        remapStorageReferences(this, oldScope, storageScopeId);
    }

    /**
     * Does nothing when there is no old scope or the id did not change. It walks the same items as
     * cleanupUnusedStorageItems, and only CustomItem instances are rewritten.
     */
    private static void remapStorageReferences(CrateType type, String oldScope, String newScope) {
        if (oldScope == null || oldScope.equals(newScope)) return;
        if (type.registeredRewards != null) {
            for (CustomReward reward : type.registeredRewards) {
                remapItem(reward.getDisplayItem(), oldScope, newScope);
                remapItem(reward.getAlternative() == null ? null : reward.getAlternative().getItem(), oldScope, newScope);
                if (reward.getWinItems() != null) {
                    for (Item item : reward.getWinItems()) remapItem(item, oldScope, newScope);
                }
            }
        }
        if (type.item instanceof CustomItem) {
            CustomItem.unsafe().remapScope((CustomItem) type.item, oldScope, newScope);
        }
    }

    /**
     * Takes Object so that null values and items that are not CustomItem pass through with no
     * effect.
     */
    private static void remapItem(Object item, String oldScope, String newScope) {
        if (item instanceof CustomItem) {
            CustomItem.unsafe().remapScope((CustomItem) item, oldScope, newScope);
        }
    }

    /**
     * Both indexes must be within the list, or Collections.swap throws IndexOutOfBoundsException.
     */
    public void swapRewards(int fromIndex, int toIndex) {
        Collections.swap(registeredRewards, fromIndex, toIndex);
    }
}
