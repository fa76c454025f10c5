/*
 * Holds one crate's settings, read from and written to configuration through the @ConfigField
 * paths, with legacy paths also accepted for renamed keys. Instances come from the no-argument
 * constructor, where field initializers supply the defaults, or from buildDefault and clone, which
 * go through the all-arguments constructor. onLoad then marks the crate registered and repairs
 * missing storage state. Rewards live in registeredRewards, with a lazily built list of the valid
 * ones; addReward and removeReward clear that list, while plain setters do not. Renames keep the
 * previous identifier plus a dirty flag until a caller resets it.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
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
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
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

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrateType extends Configuration implements com.norsavo.phoenixcrates.api.crate.CrateType, ItemStorageScope {

    /**
     * Starts at the clock time in milliseconds and is bumped each time a default identifier is
     * made. For example, with the counter at 1000 a new crate gets "crate_1000" and the counter
     * moves to 1001.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    private boolean registered = false;

    @ConfigField
    private boolean enabled = true;

    /**
     * Set by setIdentifier and left true until setDirtyIdentifier(false) is called; together with
     * oldIdentifier it lets a caller see both the previous and the current identifier after a
     * rename.
     */
    private boolean dirtyIdentifier;
    private String oldIdentifier;
    @ConfigField
    private String identifier = "crate_" + ID_COUNTER++;
    @ConfigField
    private String displayName = "&aCrate Example";
    @ConfigField(path = "block-material")
    private CrateBlockType blockType = new CrateBlockType(XMaterial.CHEST);
    @ConfigField(path = "engine")
    private EngineData engineData = new VanillaBlockEngineData();
    @ConfigField
    private double openMoneyCost = 0.0;
    @ConfigField(path = "open-cooldown")
    private int openCooldownSeconds = 0;
    @ConfigField(path = "simultaneous-openings")
    private boolean simultaneousOpeningsEnabled = true;
    @ConfigField(path = "preview-item")
    private boolean previewItemEnabled = false;
    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;
    @ConfigField(path = "permission.permission")
    private String permission = "phoenixcrates.crate.example";
    @ConfigField(path = "idle-effects", legacyPaths = "animation.idle-effects")
    private List<IdleEffect> idleEffects = Lists.newArrayList(
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
            new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.1, 2)),
            new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.0, 2))
    );
    @ConfigField(path = "opening-animation", legacyPaths = {"animation.opening-phases", "animation.opening-animations"})
    private OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper();
    @ConfigField(path = "hologram.lines", legacyPaths = "hologram")
    private List<String> hologramLines = Lists.newArrayList("&e&l%name%", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview"));
    @ConfigField(path = "hologram.offset")
    private double hologramOffset = 0.1;

    @ConfigField(path = "menus.rewards", legacyPaths = { "menus.preview", "preview-menu" })
    private String rewardsMenuName = "default_rewards_preview";
    @ConfigField(path = "menus.select-reward", legacyPaths = "menus.selective-reward")
    private String selectRewardMenuName = "default_select_reward";

    @ConfigField
    private boolean keyRequired = true;
    @ConfigField
    private Set<String> linkedKeysIds = new HashSet<>();

    @ConfigField(path = "broadcast.message", compact = true)
    private List<String> broadcastMessage = Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!");
    /**
     * Not given by any constructor, so it starts at 0 unless configuration or setMaxWinRewards
     * supplies it; the getter still passes it through the 1-to-5 clamp.
     */
    @ConfigField
    private int maxWinRewards;
    @ConfigField(path = "rewards-mode")
    private RewardsMode rewardsMode = RewardsMode.RANDOM;
    @ConfigField(path = "rewards")
    private List<CustomReward> registeredRewards = Lists.newArrayList();
    /**
     * Null means not built yet; getAvailableRewards fills it and invalidateRewardsCache resets it
     * to null.
     */
    private List<CustomReward> cachedValidRewards; // THIS LIST DOESN'T UPDATE AUTOMATICALLY!! IT NEEDS TO BE MANUALLY UPDATED!
    @ConfigField
    private GuaranteedRewardType guaranteedRewardType = GuaranteedRewardType.SEQUENTIAL;

    private CrateExtraSettings extraSettings = new CrateExtraSettings();

    /**
     * A dash-free random UUID keys this crate's internal item storage; clone keeps the same value,
     * while the constructors make a new one.
     */
    @LoadFirst
    @ConfigField(path = "internal-storage.scope-id")
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");
    /**
     * LinkedHashMap keeps items in insertion order; clone copies this map entry by entry instead
     * of sharing it.
     */
    @ConfigField(path = "internal-storage.items")
    private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * Builds an unregistered, enabled crate with stock values, taking a counter-based identifier
     * when none is given. The permission and display name are derived from the identifier: "vip"
     * gives permission "phoenixcrates.crate.vip" and a display name from StringUtil.capitalize.
     */
    public static CrateType buildDefault(String identifier) throws Exception {
        if (identifier == null) {
            identifier = "crate_" + ID_COUNTER++;
        }
        List<IdleEffect> idleEffects = Lists.newArrayList();
        // These idle effects match the field defaults except that the FLAME effect passes 2.0
        // where the field default passes 0.0 in the sixth argument.
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, (double)0.0f, (double)0.0f, (double)0.0f, (double)1.0f, 0.1, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, (double)0.0f, (double)0.0f, (double)0.0f, (double)2.0f, 0.1, 2)));
        idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, (double)0.0f, (double)0.0f, (double)0.0f, (double)0.0f, (double)0.0f, 2)));
        // Looks up three phases from the registry by type and id (pre-opening DEFAULT, opening
        // NONE, displaying DEFAULT), each .get() presuming the registry already has that phase.
        // Only the displaying phase gets colour data, white.
        OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()), new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()), new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE)));
        List<String> hologramLines = Lists.newArrayList("&e&l%name%", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview"));
        String displayName = StringUtil.capitalize(identifier);
        // Passes false for registered, zero money cost and cooldown, a 0.1 hologram offset and an
        // empty linked-key set; maxWinRewards is left at 0.
        return new CrateType(false, true, identifier, displayName, new CrateBlockType(XMaterial.CHEST), new VanillaBlockEngineData(), (double)0.0f, 0, true, false, false, "phoenixcrates.crate." + identifier, idleEffects, openingAnimations, hologramLines, 0.1, "default_rewards_preview", "default_select_reward", true, new HashSet<String>(), Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!"), RewardsMode.RANDOM, Lists.newArrayList(), GuaranteedRewardType.SEQUENTIAL);
    }

    /**
     * Stores each argument as given, so lists, sets and data objects are shared with the caller
     * rather than copied. oldIdentifier starts equal to identifier, so a new crate is not dirty.
     * The storage scope gets a fresh random id and an empty item map, whatever the field
     * initializers produced.
     */
    public CrateType(boolean registered, boolean enabled, String identifier, String displayName, CrateBlockType blockType, EngineData engineData, double openMoneyCost, int openCooldownSeconds, boolean simultaneousOpeningsEnabled, boolean previewItemEnabled, boolean permissionRequired, String permission, List<IdleEffect> idleEffects, OpeningAnimationWrapper openingAnimations, List<String> hologramLines, double hologramOffset, String rewardsMenuName, String selectRewardMenuName, boolean keyRequired, Set<String> linkedKeysIds, List<String> broadcastMessage, RewardsMode rewardsMode, List<CustomReward> registeredRewards, GuaranteedRewardType guaranteedRewardType) {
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
        this.permission = permission;
        this.idleEffects = idleEffects;
        this.openingAnimations = openingAnimations;
        this.hologramLines = hologramLines;
        this.hologramOffset = hologramOffset;
        this.rewardsMenuName = rewardsMenuName;
        this.selectRewardMenuName = selectRewardMenuName;
        this.keyRequired = keyRequired;
        this.linkedKeysIds = linkedKeysIds;
        this.broadcastMessage = broadcastMessage;
        this.rewardsMode = rewardsMode;
        this.registeredRewards = registeredRewards;
        this.guaranteedRewardType = guaranteedRewardType;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        this.internalStorageItems = new java.util.LinkedHashMap<>();
    }

    /**
     * Runs after configuration is read. It marks the crate registered and fills in the storage
     * state that a config lacking those keys would leave blank, so getStorageScopeId and
     * getInternalStorageItems return a usable value afterward.
     */
    @Override
    public void onLoad() {
        this.registered = true;
        if (this.storageScopeId == null || this.storageScopeId.trim().isEmpty()) {
            this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        }
        if (this.internalStorageItems == null) {
            this.internalStorageItems = new LinkedHashMap<>();
        }
    }

    /**
     * Forces the next getAvailableRewards call to refilter registeredRewards; call it after
     * changing rewards in any way other than addReward or removeReward.
     */
    public void invalidateRewardsCache() {
        this.cachedValidRewards = null;
    }

    @Override
    public List<CustomReward> getRegisteredRewards() {
        // A read-only view over the live list, so later addReward or removeReward calls show
        // through it.
        return Collections.unmodifiableList(registeredRewards);
    }

    /**
     * Synchronized because it rewrites the set. When there are several ids it keeps only the first
     * one in the set's iteration order, which for a HashSet is not insertion order, then returns
     * the same live set. For example, a set holding "a" and "b" comes back holding just one of
     * them. An empty set is returned untouched.
     */
    @Override
    public synchronized Set<String> getLinkedKeysIds() {
        if (linkedKeysIds.isEmpty()) {
            return linkedKeysIds;
        }

        String firstKeyId = new ArrayList<>(linkedKeysIds).get(0);
        linkedKeysIds.clear();
        linkedKeysIds.add(firstKeyId);
        return linkedKeysIds;
    }

    @Override
    public List<CustomReward> getAvailableRewards() {
        // Filters with CustomReward::isValid once and then returns the same list object on every
        // call until the cache is cleared; swapRewards and setRegisteredRewards leave an earlier
        // cached list in place.
        if (this.cachedValidRewards == null)
            this.cachedValidRewards = this.registeredRewards.stream().filter(CustomReward::isValid).collect(Collectors.toList());
        return cachedValidRewards;
    }

    /**
     * Marks the reward registered before adding it, then clears the cache so the new reward is
     * considered by the next getAvailableRewards call.
     */
    public void addReward(CustomReward reward) {
        reward.markRegistered();
        this.registeredRewards.add(reward);
        invalidateRewardsCache();
    }

    /**
     * Unmarks the reward even when the list does not hold it; List.remove uses equals, so only the
     * first equal element is removed.
     */
    public void removeReward(CustomReward reward) {
        reward.unmarkRegistered();
        this.registeredRewards.remove(reward);
        invalidateRewardsCache();
    }

    /**
     * Saves the current identifier as oldIdentifier, then replaces spaces with underscores before
     * stripping colour codes. For example, "My Crate" becomes "My_Crate". A null argument fails on
     * replace before any field changes.
     */
    public void setIdentifier(String newIdentifier) {
        this.oldIdentifier = this.identifier;
        this.identifier = ChatColor.stripColor(newIdentifier.replace(" ", "_"));
        this.dirtyIdentifier = true;
    }

    /**
     * Puts the raw display name on a throwaway dirt item, reads the name back through ItemBuilder
     * and applies the player's placeholders; the item itself is discarded.
     */
    public String getFormattedDisplayName(Player player) {
        RItemStack r = RItemStack.of(XMaterial.DIRT);
        r.displayName(Text.plain(this.displayName));
        return Placeholders.setPlaceholders(ItemBuilder.of(r.bukkit()).getDisplayName(), player);
    }

    public XMaterial getBlockMaterial() {
        return this.blockType.getMaterial();
    }

    @Override
    public EngineType getEngineType() {
        return this.engineData.getType();
    }

    @Override
    public CustomReward getRewardByIdentifier(String identifier) {
        // Matches case-insensitively and returns the first hit in list order, so "Diamond" finds a
        // reward with identifier "diamond". It returns null when nothing matches.
        return this.registeredRewards.stream().filter(r -> r.getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
    }

    public boolean isPreviewMenuEnabled() {
        // An empty menu name turns the preview off; any other name turns it on, even if no such
        // menu exists.
        return !this.rewardsMenuName.isEmpty();
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    /**
     * Reads through MathUtil.clamp with bounds 1 and 5, so the stored value is not returned
     * directly.
     */
    public int getMaxWinRewards() {
        return MathUtil.clamp(maxWinRewards, 1, 5);
    }

    /**
     * Stores the value after the same 1-to-5 clamp, so the getter and the stored field agree for
     * values set here.
     */
    public void setMaxWinRewards(int maxWinRewards) {
        this.maxWinRewards = MathUtil.clamp(maxWinRewards, 1, 5);
    }

    @Override
    public Configuration clone() {
        // Passes the current fields straight through, so the clone shares the reward list, idle
        // effects, hologram lines, key ids, block type and engine data with this crate. The
        // constructor resets oldIdentifier to the identifier and leaves maxWinRewards at 0 and the
        // rewards cache empty.
        CrateType clone = new CrateType(this.registered, this.enabled, this.identifier, this.displayName, this.blockType, this.engineData, this.openMoneyCost, this.openCooldownSeconds, this.simultaneousOpeningsEnabled, this.previewItemEnabled, this.permissionRequired, this.permission, this.idleEffects, this.openingAnimations, this.hologramLines, this.hologramOffset, this.rewardsMenuName, this.selectRewardMenuName, this.keyRequired, this.linkedKeysIds, this.broadcastMessage, this.rewardsMode, this.registeredRewards, this.guaranteedRewardType);
        // Overrides the fresh scope id the constructor made, so the clone points at the same
        // storage scope.
        clone.storageScopeId = this.storageScopeId;
        clone.internalStorageItems = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : internalStorageItems.entrySet()) {
            // Clones each ItemStack so edits to the clone's items do not reach this crate; null
            // values stay null.
            clone.internalStorageItems.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        }

        return clone;
    }

    public void swapRewards(int fromIndex, int toIndex) {
        // Reorders in place; Collections.swap throws IndexOutOfBoundsException for an index
        // outside the list. The rewards cache is not cleared here.
        Collections.swap(this.registeredRewards, fromIndex, toIndex);
    }

    public boolean isRegistered() {
        return this.registered;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isDirtyIdentifier() {
        return this.dirtyIdentifier;
    }

    public String getOldIdentifier() {
        return this.oldIdentifier;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public CrateBlockType getBlockType() {
        return this.blockType;
    }

    @Override
    public EngineData getEngineData() {
        return this.engineData;
    }

    @Override
    public double getOpenMoneyCost() {
        return this.openMoneyCost;
    }

    @Override
    public int getOpenCooldownSeconds() {
        return this.openCooldownSeconds;
    }

    @Override
    public boolean isSimultaneousOpeningsEnabled() {
        return this.simultaneousOpeningsEnabled;
    }

    @Override
    public boolean isPreviewItemEnabled() {
        return this.previewItemEnabled;
    }

    @Override
    public boolean isPermissionRequired() {
        return this.permissionRequired;
    }

    @Override
    public String getPermission() {
        return this.permission;
    }

    /**
     * Returns the live list, so a caller's edits change this crate's effects directly.
     */
    public List<IdleEffect> getIdleEffects() {
        return this.idleEffects;
    }

    public OpeningAnimationWrapper getOpeningAnimations() {
        return this.openingAnimations;
    }

    @Override
    public List<String> getHologramLines() {
        return this.hologramLines;
    }

    @Override
    public double getHologramOffset() {
        return this.hologramOffset;
    }

    @Override
    public String getRewardsMenuName() {
        return this.rewardsMenuName;
    }

    @Override
    public String getSelectRewardMenuName() {
        return this.selectRewardMenuName;
    }

    @Override
    public boolean isKeyRequired() {
        return this.keyRequired;
    }

    @Override
    public List<String> getBroadcastMessage() {
        return this.broadcastMessage;
    }

    public RewardsMode getRewardsMode() {
        return this.rewardsMode;
    }

    /**
     * May be null, since it returns the raw cache without building it; use getAvailableRewards to
     * get a filled list.
     */
    public List<CustomReward> getCachedValidRewards() {
        return this.cachedValidRewards;
    }

    @Override
    public GuaranteedRewardType getGuaranteedRewardType() {
        return this.guaranteedRewardType;
    }

    public CrateExtraSettings getExtraSettings() {
        return this.extraSettings;
    }

    @Override
    public String getStorageScopeId() {
        return this.storageScopeId;
    }

    @Override
    public Map<String, ItemStack> getInternalStorageItems() {
        // Returns the live map, not a copy.
        return this.internalStorageItems;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Callers reset this to false once a rename has been dealt with; nothing in this class clears
     * it.
     */
    public void setDirtyIdentifier(boolean dirtyIdentifier) {
        this.dirtyIdentifier = dirtyIdentifier;
    }

    public void setOldIdentifier(String oldIdentifier) {
        this.oldIdentifier = oldIdentifier;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setBlockType(CrateBlockType blockType) {
        this.blockType = blockType;
    }

    public void setEngineData(EngineData engineData) {
        this.engineData = engineData;
    }

    public void setOpenMoneyCost(double openMoneyCost) {
        this.openMoneyCost = openMoneyCost;
    }

    public void setOpenCooldownSeconds(int openCooldownSeconds) {
        this.openCooldownSeconds = openCooldownSeconds;
    }

    public void setSimultaneousOpeningsEnabled(boolean simultaneousOpeningsEnabled) {
        this.simultaneousOpeningsEnabled = simultaneousOpeningsEnabled;
    }

    public void setPreviewItemEnabled(boolean previewItemEnabled) {
        this.previewItemEnabled = previewItemEnabled;
    }

    public void setPermissionRequired(boolean permissionRequired) {
        this.permissionRequired = permissionRequired;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setIdleEffects(List<IdleEffect> idleEffects) {
        this.idleEffects = idleEffects;
    }

    public void setOpeningAnimations(OpeningAnimationWrapper openingAnimations) {
        this.openingAnimations = openingAnimations;
    }

    public void setHologramLines(List<String> hologramLines) {
        this.hologramLines = hologramLines;
    }

    public void setHologramOffset(double hologramOffset) {
        this.hologramOffset = hologramOffset;
    }

    public void setRewardsMenuName(String rewardsMenuName) {
        this.rewardsMenuName = rewardsMenuName;
    }

    public void setSelectRewardMenuName(String selectRewardMenuName) {
        this.selectRewardMenuName = selectRewardMenuName;
    }

    public void setKeyRequired(boolean keyRequired) {
        this.keyRequired = keyRequired;
    }

    /**
     * Replaces the set without trimming it; getLinkedKeysIds trims it to one id on its next call.
     */
    public void setLinkedKeysIds(Set<String> linkedKeysIds) {
        this.linkedKeysIds = linkedKeysIds;
    }

    public void setBroadcastMessage(List<String> broadcastMessage) {
        this.broadcastMessage = broadcastMessage;
    }

    public void setRewardsMode(RewardsMode rewardsMode) {
        this.rewardsMode = rewardsMode;
    }

    /**
     * Swaps in a new list without clearing the cached valid rewards, so call
     * invalidateRewardsCache afterward. The list must allow add and remove for addReward,
     * removeReward and swapRewards to work.
     */
    public void setRegisteredRewards(List<CustomReward> registeredRewards) {
        this.registeredRewards = registeredRewards;
    }

    /**
     * Sets the cache directly; getAvailableRewards returns this list as-is until the cache is
     * cleared.
     */
    public void setCachedValidRewards(List<CustomReward> cachedValidRewards) {
        this.cachedValidRewards = cachedValidRewards;
    }

    public void setGuaranteedRewardType(GuaranteedRewardType guaranteedRewardType) {
        this.guaranteedRewardType = guaranteedRewardType;
    }

    public void setExtraSettings(CrateExtraSettings extraSettings) {
        this.extraSettings = extraSettings;
    }

    public void setStorageScopeId(String storageScopeId) {
        this.storageScopeId = storageScopeId;
    }

    public void setInternalStorageItems(Map<String, ItemStack> internalStorageItems) {
        this.internalStorageItems = internalStorageItems;
    }

    /**
     * Field initializers supply every default here: a counter-based identifier, a random storage
     * scope id and the stock effects, holograms and messages.
     */
    public CrateType() {
    }
}
