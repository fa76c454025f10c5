/*
 * Defines one configurable crate type. Its fields are read from and written to configuration
 * paths, with older paths still accepted, and hold the crate's item, block, costs, menus,
 * animations, rewards and per-crate item storage. Reward changes go through add and remove methods
 * that keep a lazily built list of valid, enabled rewards in step, and removal also prunes storage
 * entries no longer referenced. Every crate owns a storage scope id: cloning or regenerating it
 * gives a new id and remaps the scope inside the crate's custom items and rewards, so a copy never
 * points at another crate's storage. onLoad runs after loading to mark the crate registered, fill
 * in collections and ids that came back null or blank, and prune unused storage.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationEnvironment;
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
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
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

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
@NoArgsConstructor
public class CrateType extends Configuration implements com.norsavo.phoenixcrates.api.crate.CrateType, ItemStorageScope {

    /**
     * Seeded from the clock when the class loads and raised once per default identifier, so two
     * crates built in one run get different names; a counter starting at T yields "crate_T", then
     * "crate_T+1".
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    /**
     * Reads the crate id from an item's NBT, trying the namespaced tag first and falling back to
     * the bare "crate-type" tag; returns null when neither tag is present, and throws at once on a
     * null item.
     */
    public static String extractKey(ItemStack item) {
        java.util.Objects.requireNonNull(item);
        ItemBuilder builder = ItemBuilder.of(item);
        String value = builder.getNbtTagString("phoenixcrates:crate-type");
        if (value == null)
            value = builder.getNbtTagString("crate-type");
        return value;
    }

    @Setter
    private boolean registered = false;

    @Setter
    @ConfigField
    private boolean enabled = true;

    /**
     * Set by setIdentifier so code that saves or re-indexes crates can tell a rename happened and
     * find the previous id in oldIdentifier.
     */
    @Setter
    private boolean dirtyIdentifier;
    @Setter
    private String oldIdentifier;

    @ConfigField
    private String identifier = "crate_" + CrateType.ID_COUNTER++;

    /**
     * Default display item for new crates; its custom name also serves as the display name through
     * getDisplayName.
     */
    @ConfigField
    private BaseItem item = BaseItem.from(Material.CHEST).setCustomName(Ui.hex("&#CCFF00", "&a") + "Example Crate")
            .setCustomLore("&7This is an example crate, you can edit it as you wish!", "",
                    "&eUse this crate to get awesome rewards!");

    @ConfigField
    private String displayName;
    @Setter
    @ConfigField(path = "block-material")
    private CrateBlockType blockType = new CrateBlockType(Material.CHEST);
    @Setter
    @ConfigField(path = "engine")
    private EngineData engineData = new VanillaBlockEngineData();
    @Setter
    @ConfigField(path = "open-cost.engine")
    private CostEngineType openCostEngine = CostEngineType.VAULT;
    /**
     * The legacy path lets configs written with the flat "open-money-cost" key still load into the
     * nested cost section.
     */
    @Setter
    @ConfigField(path = "open-cost.amount", legacyPaths = "open-money-cost")
    private double openMoneyCost = 0.0;
    @Setter
    @ConfigField(path = "open-cost.currency")
    private String openCostCurrency = "";
    @Setter
    @ConfigField(path = "open-cost.key-skips-cost")
    private boolean keySkipsCost;
    @Setter
    @ConfigField(path = "open-cooldown")
    private int openCooldownSeconds = 0;
    @Setter
    @ConfigField(path = "simultaneous-openings")
    private boolean simultaneousOpeningsEnabled = true;
    @Setter
    @ConfigField(path = "preview-item")
    private boolean previewItemEnabled = false;
    @Setter
    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;
    @Setter
    @ConfigField(path = "permission.permission")
    private String permission = "phoenixcrates.crate.example";
    /**
     * Three default idle effects are built here, so a fresh crate shows particles before any
     * configuration is edited.
     */
    @Setter
    @ConfigField(path = "idle-effects", legacyPaths = "animation.idle-effects")
    private List<IdleEffect> idleEffects = Lists.newArrayList(new IdleEffect[]{new IdleEffect(IdleEffectType.DEFAULT,
            new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
            new IdleEffect(IdleEffectType.DEFAULT,
                    new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.1, 2)),
            new IdleEffect(IdleEffectType.STAR,
                    new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.0, 2))});
    @Setter
    @ConfigField(path = "opening-animation", legacyPaths = {"animation.opening-phases", "animation.opening-animations"})
    private OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper();
    @Setter
    @ConfigField(path = "hologram")
    private HologramProperties hologramProperties = new HologramProperties();
    @Setter
    @ConfigField(path = "menus.rewards", legacyPaths = {"menus.preview", "preview-menu"})
    private String rewardsMenuName = "default_rewards_preview";
    @Setter
    @ConfigField(path = "menus.select-reward", legacyPaths = "menus.selective-reward")
    private String selectRewardMenuName = "default_select_reward";
    @Setter
    @ConfigField(path = "menus.rerolls", legacyPaths = "reroll.menu-name")
    private String rerollsMenuName = "default_crate_reroll";
    @Setter
    @ConfigField(path = "menus.preview-actions", compact = true)
    private List<String> previewActions = new ArrayList<>();
    @Setter
    @ConfigField
    private boolean keyRequired = true;
    @Setter
    @ConfigField(path = "keys-per-opening")
    private int keysPerOpening = 1;
    /**
     * Left at zero unless configured, while the width defaults to one block.
     */
    @Setter
    @ConfigField(path = "hitbox-height")
    private double hitboxHeight;
    @Setter
    @ConfigField(path = "hitbox-width")
    private double hitboxWidth = 1.0;
    @Setter
    @ConfigField
    private Set<String> linkedKeysIds = new HashSet<>();
    @Setter
    @ConfigField
    private boolean allowOpenCommand = false;
    @Setter
    @ConfigField(path = "broadcast.message", compact = true)
    private List<String> broadcastMessage = Lists.newArrayList(new String[]{"&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!"});
    /**
     * Stored raw; both the getter and the setter clamp it to the edition ceiling, so a configured
     * zero reads back as 1.
     */
    @ConfigField
    private int maxWinRewards;
    @Setter
    @ConfigField(path = "rewards-mode")
    private RewardsMode rewardsMode = RewardsMode.RANDOM;
    /**
     * Lombok's getter is suppressed because the hand-written getter returns a read-only view;
     * change the list only through addReward, addRewardAfter, removeReward or swapRewards.
     */
    @Getter(AccessLevel.NONE)
    @Setter
    @ConfigField(path = "rewards")
    private List<CustomReward> registeredRewards = Lists.newArrayList();
    /**
     * Null means stale: getAvailableRewards rebuilds it from registeredRewards on its next call.
     */
    @Setter
    private List<CustomReward> cachedValidRewards;
    @Setter
    @ConfigField
    private GuaranteedRewardType guaranteedRewardType = GuaranteedRewardType.SEQUENTIAL;
    @Setter
    @ConfigField(path = "reroll")
    private CrateRerolling rerolling = new CrateRerolling();
    @Setter
    @ConfigField
    private CrateExtraSettings extraSettings = new CrateExtraSettings();

    @Setter
    @ConfigField(path = "cooldown-display")
    private CrateCooldownDisplaySettings cooldownDisplay = new CrateCooldownDisplaySettings();
    @Setter
    @ConfigField(path = "clicks.open")
    private CrateClickType openClick = CrateClickType.RIGHT;
    @Setter
    @ConfigField(path = "clicks.preview")
    private CrateClickType previewClick = CrateClickType.LEFT;

    @Setter
    @ConfigField(path = "event-actions")
    private EventActionsSettings eventActions = new EventActionsSettings();

    @Setter
    @ConfigField(path = "group")
    private String group = "";

    /**
     * Marked LoadFirst, and given a random 32-character hex id (a UUID with dashes removed) when a
     * crate is first built.
     */
    @Setter
    @LoadFirst
    @ConfigField(path = "internal-storage.scope-id")
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");

    /**
     * Insertion-ordered map of stored item stacks for this crate's scope; onLoad and removeReward
     * prune entries no rewards or crate item refer to any more.
     */
    @Setter
    @ConfigField(path = "internal-storage.items")
    private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * Delegates to the hologram properties, so it throws if hologramProperties is null.
     */
    public void setHologramOffset(double hologramOffset) {
        getHologramProperties().setOffset(hologramOffset);
    }

    /**
     * Recreates the settings when they are null, for example after loading a config without that
     * section, so callers never get null.
     */
    public CrateCooldownDisplaySettings getCooldownDisplay() {
        if (cooldownDisplay == null) cooldownDisplay = new CrateCooldownDisplaySettings();
        return cooldownDisplay;
    }

    public EventActionsSettings getEventActions() {
        if (eventActions == null) eventActions = new EventActionsSettings();
        return eventActions;
    }

    /**
     * Fields not passed here keep their initializer defaults. oldIdentifier equals identifier and
     * dirtyIdentifier stays false, so the crate does not count as renamed. A new scope id and
     * empty storage map are created instead of being taken from a caller.
     */
    public CrateType(boolean registered, boolean enabled, String identifier, String displayName, CrateBlockType blockType, EngineData engineData, double openMoneyCost,
                     int openCooldownSeconds, boolean simultaneousOpeningsEnabled, boolean previewItemEnabled, boolean permissionRequired, String permission,
                     boolean allowOpenCommand, List<IdleEffect> idleEffects, OpeningAnimationWrapper openingAnimations, HologramProperties hologramProperties,
                     String rewardsMenuName, String selectRewardMenuName, boolean keyRequired, Set<String> linkedKeysIds,
                     List<String> broadcastMessage, RewardsMode rewardsMode, List<CustomReward> registeredRewards,
                     GuaranteedRewardType guaranteedRewardType, CrateRerolling rerolling, CrateExtraSettings extraSettings) {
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

    /**
     * Placeholders are filled for the given player on each call; nothing is cached.
     */
    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    @Override
    public String getDisplayName() {
        // While an item is set its display name wins over the stored field, which is used only
        // when item is null.
        return item == null ? displayName : item.getDisplayName();
    }

    public String getPlainDisplayName() {
        final String name = getDisplayName();
        // Ampersand codes are first turned into section codes so stripColor can remove them;
        // "&aGold Crate " becomes "Gold Crate".
        final String plain = name == null ? "" : ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', name)).trim();
        // A null name, or one made only of colour codes and spaces, falls back to the identifier
        // so a label is always shown.
        return plain.isEmpty() ? getIdentifier() : plain;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        // Keeps the field and the item's custom name in sync, because getDisplayName reads from
        // the item when one exists.
        if (item != null) item.setCustomName(displayName);
    }

    public void setItem(BaseItem item) {
        this.item = item;
        // Copies the custom name, or the item's display name when it has none, so the field is
        // still filled if the item is later set to null.
        if (item != null)
            displayName = item.getCustomName() != null ? item.getCustomName() : item.getDisplayName();
    }

    @Override
    public ItemStack createItemStack() {
        // Requires item to be non-null.
        final RItemStack rItem = RItemStack.of(item.build());
        final String humanizedKey = StringUtil.humanize(this.identifier);
        // Each %crate% in the lore is replaced with the humanized identifier, not the display
        // name.
        List<String> updatedLore = item.getLore().stream().map(lore -> lore.replace("%crate%", humanizedKey)).collect(Collectors.toList());
        rItem.lore(Text.plain(updatedLore));
        rItem.flags(Constants.ITEM_FLAGS);
        final ItemBuilder builder = ItemBuilder.of(rItem.bukkit());
        // The identifier is tagged last, after lore and flags are applied, so the returned stack
        // carries the crate id in its NBT.
        builder.setNbtTag("phoenixcrates:crate", identifier);
        return builder.build();
    }

    @Override
    public void onLoad() {
        registered = true;

        // Covers configs saved before storage scopes existed, or with a blank id, by minting a new
        // one.
        if (storageScopeId == null || storageScopeId.trim().isEmpty())
            storageScopeId = UUID.randomUUID().toString().replace("-", "");

        if (internalStorageItems == null)
            internalStorageItems = new LinkedHashMap<>();

        if (previewActions == null)
            previewActions = new ArrayList<>();

        if (group == null)
            group = "";

        // Runs last, after the collections above are no longer null, so the cleaner sees a
        // complete state.
        cleanupUnusedStorageItems();
    }

    public void cleanupUnusedStorageItems() {
        // The list may hold nulls: a missing alternative adds null, and item itself may be null.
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
        // Any storage entry in this crate's scope that none of the collected items refers to is
        // dropped.
        ItemStorageCleaner.removeUnused(this, referencedItems);
    }

    public void invalidateRewardsCache() {
        this.cachedValidRewards = null;
    }

    @Override
    public List<CustomReward> getRegisteredRewards() {
        // Read-only view of the live list, so later changes to the crate still show through it.
        return Collections.unmodifiableList(registeredRewards);
    }

    @Override
    public List<CustomReward> getAvailableRewards() {
        // Validity and enabled state are cached because they change only when rewards are edited,
        // which clears the cache.
        if (cachedValidRewards == null) {
            cachedValidRewards = registeredRewards.stream()
                    .filter(reward -> reward.isValid() && reward.isEnabled())
                    .collect(Collectors.toList());
        }

        // Expiry depends on the current time, so it is checked again on every call; the caller
        // gets a new list each time.
        return cachedValidRewards.stream()
                .filter(reward -> !reward.isTimeLimitedExpired())
                .collect(Collectors.toList());
    }

    public void addReward(CustomReward reward) {
        // The reward is marked registered before insertion, and the cache is cleared afterwards so
        // the new reward appears in getAvailableRewards.
        reward.markRegistered();
        registeredRewards.add(reward);
        invalidateRewardsCache();
    }

    public void addRewardAfter(CustomReward anchor, CustomReward reward) {
        reward.markRegistered();
        // Found with indexOf, which uses equals; an anchor that is not in the list puts the reward
        // at the end.
        int index = registeredRewards.indexOf(anchor);
        if (index < 0) registeredRewards.add(reward);
        else registeredRewards.add(index + 1, reward);
        invalidateRewardsCache();
    }

    public void removeReward(CustomReward reward) {
        reward.unmarkRegistered();
        registeredRewards.remove(reward);
        invalidateRewardsCache();
        // Cleanup runs after the reward is removed so its items no longer count as referenced and
        // their storage entries can be freed.
        cleanupUnusedStorageItems();
    }

    public void setIdentifier(String newIdentifier) {
        // The previous id is saved before overwriting; "My Crate" becomes "My_Crate". Only
        // section-sign colour codes are stripped, not ampersand codes, and a null argument throws.
        this.oldIdentifier = this.identifier;
        this.identifier = ChatColor.stripColor(newIdentifier.replace(" ", "_"));
        this.dirtyIdentifier = true;
    }

    public String getGroup() {
        // Treats a null group as empty, so hasGroup is false both for null and for "".
        return group == null ? "" : group;
    }

    public boolean hasGroup() {
        return !getGroup().isEmpty();
    }

    public Material getBlockMaterial() {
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
    public int getKeysPerOpening() {
        // Never less than 1, so the arithmetic below never multiplies by zero or divides by it.
        return Math.max(1, keysPerOpening);
    }

    /** Keys required to start {@code openings} openings. */
    public int getKeysForOpenings(int openings) {
        // Asking for zero or fewer openings costs as much as one; 3 openings at 2 keys each need 6
        // keys.
        return Math.max(1, openings) * getKeysPerOpening();
    }

    /** Whole openings represented by {@code keys} held, with the crate's ratio applied. */
    public int getOpeningsForKeys(int keys) {
        // Integer division drops leftover keys: 7 keys at 2 per opening give 3 openings, and
        // negative counts give 0.
        return Math.max(0, keys) / getKeysPerOpening();
    }

    @Override
    public CustomReward getRewardByIdentifier(String identifier) {
        // Case-insensitive match that returns the first hit in list order, or null if nothing
        // matches.
        return registeredRewards.stream()
                .filter(r -> r.getIdentifier().equalsIgnoreCase(identifier))
                .findFirst()
                .orElse(null);
    }

    public boolean isPreviewMenuEnabled() {
        // An empty menu name turns the preview off; the name is expected to be non-null.
        return !rewardsMenuName.isEmpty();
    }

    public boolean hasPreviewActions() {
        return !previewActions.isEmpty();
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    /**
     * Whether any opening animation phase runs in the world environment.
     */
    public boolean hasAnyWorldAnimationPhase() {
        // No animations, or an empty list, means no world phase.
        if (openingAnimations == null) {
            return false;
        }
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) {
            return false;
        }
        // Every phase of every animation is checked, and entries that are null or hold no phase
        // are skipped.
        return animations.stream()
                .flatMap(animation -> animation.map().values().stream())
                .filter(phase -> phase != null && phase.getPhase() != null)
                .anyMatch(phase -> phase.getPhase().getEnvironment() == AnimationEnvironment.WORLD);
    }

    /**
     * Whether the open phase of the first {@link OpeningAnimation} runs in the GUI environment.
     */
    public boolean hasVirtualOpenPhase() {
        if (openingAnimations == null) {
            return false;
        }
        List<OpeningAnimation> animations = openingAnimations.list();
        if (animations.isEmpty()) {
            return false;
        }
        // Only the first animation's open phase is looked at; the others do not affect the result.
        OpeningPhase openPhase = animations.get(0).getOpenPhase();
        return openPhase != null && openPhase.getPhase() != null
                && openPhase.getPhase().getEnvironment() == AnimationEnvironment.GUI;
    }

    /**
     * Upper bound for how many rewards a single opening can reveal: 5 on the Lite edition, 30 otherwise.
     */
    private static int maxWinRewardsCeiling() {
        // The edition is read from the running plugin on each call, so the ceiling follows the
        // active edition.
        return Crates.getPlugin().getEdition() == Edition.LITE ? 5 : 30;
    }

    public int getMaxWinRewards() {
        // A stored 0 gives 1, and 50 gives 5 on Lite or 30 otherwise.
        return MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    public void setMaxWinRewards(int maxWinRewards) {
        // Clamping on write as well means the stored value is already within range for later
        // reads.
        this.maxWinRewards = MathUtil.clamp(maxWinRewards, 1, maxWinRewardsCeiling());
    }

    @Override
    public Configuration clone() {
        // Starts from a default crate and overwrites its fields, so any field not copied below
        // keeps the new crate's default value.
        CrateType clone = new CrateType();

        clone.registered = this.registered;
        clone.enabled = this.enabled;
        clone.dirtyIdentifier = this.dirtyIdentifier;
        clone.oldIdentifier = this.oldIdentifier;
        clone.identifier = this.identifier;
        clone.displayName = this.displayName;
        // Nested settings are cloned so that edits to the copy do not reach this crate; plain
        // values and enums are assigned directly.
        clone.blockType = this.blockType == null ? null : this.blockType.clone();
        clone.engineData = this.engineData == null ? null : this.engineData.clone();
        clone.openCostEngine = this.openCostEngine;
        clone.openMoneyCost = this.openMoneyCost;
        clone.keySkipsCost = this.keySkipsCost;
        clone.openCostCurrency = this.openCostCurrency;
        clone.allowOpenCommand = this.allowOpenCommand;
        clone.openCooldownSeconds = this.openCooldownSeconds;
        clone.simultaneousOpeningsEnabled = this.simultaneousOpeningsEnabled;
        clone.previewItemEnabled = this.previewItemEnabled;
        clone.permissionRequired = this.permissionRequired;
        clone.permission = this.permission;
        clone.idleEffects = this.idleEffects == null
                ? new ArrayList<>()
                : this.idleEffects.stream().map(IdleEffect::clone).collect(Collectors.toList());
        clone.openingAnimations = this.openingAnimations == null ? null : this.openingAnimations.clone();
        clone.hologramProperties = this.hologramProperties == null ? null : this.hologramProperties.clone();
        clone.rewardsMenuName = this.rewardsMenuName;
        clone.selectRewardMenuName = this.selectRewardMenuName;
        clone.rerollsMenuName = this.rerollsMenuName;
        clone.previewActions = this.previewActions == null ? new ArrayList<>() : new ArrayList<>(this.previewActions);
        clone.keyRequired = this.keyRequired;
        clone.keysPerOpening = this.keysPerOpening;
        clone.hitboxHeight = this.hitboxHeight;
        clone.hitboxWidth = this.hitboxWidth;
        clone.linkedKeysIds = this.linkedKeysIds == null ? new HashSet<>() : new HashSet<>(this.linkedKeysIds);
        clone.broadcastMessage = this.broadcastMessage == null ? new ArrayList<>() : new ArrayList<>(this.broadcastMessage);
        clone.maxWinRewards = this.maxWinRewards;
        clone.rewardsMode = this.rewardsMode;
        // Rewards are cloned one by one and the cache is left null, so the copy rebuilds its
        // available list from its own rewards.
        clone.registeredRewards = this.registeredRewards == null
                ? new ArrayList<>()
                : this.registeredRewards.stream().map(CustomReward::clone).collect(Collectors.toList());
        clone.cachedValidRewards = null;
        clone.guaranteedRewardType = this.guaranteedRewardType;
        clone.rerolling = this.rerolling == null ? null : this.rerolling.clone();
        clone.extraSettings = this.extraSettings == null ? null : this.extraSettings.clone();
        clone.cooldownDisplay = this.cooldownDisplay == null ? new CrateCooldownDisplaySettings() : this.cooldownDisplay.clone();
        clone.openClick = this.openClick;
        clone.previewClick = this.previewClick;
        clone.eventActions = this.eventActions == null ? new EventActionsSettings() : this.eventActions.copy();
        clone.group = this.group;
        // The copy gets its own scope and a copy of each stored stack under the same key, so the
        // two crates' storage is kept apart.
        final String newScopeId = UUID.randomUUID().toString().replace("-", "");
        clone.storageScopeId = newScopeId;
        clone.internalStorageItems = new LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : this.internalStorageItems.entrySet())
            clone.internalStorageItems.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        // Points the copied rewards and the copy's item at the new scope; the originals keep the
        // old scope.
        remapStorageReferences(clone, this.storageScopeId, newScopeId);

        // Carries this crate's loaded module state over to the copy before it is returned.
        copyLoadedModulesTo(clone);
        return clone;
    }

    /** Mints a fresh storage scope id and remaps references to it. */
    public void regenerateStorageScopeId() {
        // The old id is kept so the remap can find references to it; the storage map keys stay as
        // they are.
        final String oldScope = this.storageScopeId;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        remapStorageReferences(this, oldScope, this.storageScopeId);
    }

    private static void remapStorageReferences(CrateType type, String oldScope, String newScope) {
        // Does nothing when there was no old scope or the id did not change.
        if (oldScope == null || oldScope.equals(newScope)) return;
        if (type.registeredRewards != null)
            for (CustomReward reward : type.registeredRewards) {
                // Covers the same items cleanupUnusedStorageItems collects: each display item,
                // each alternative item and each win item.
                remapItem(reward.getDisplayItem(), oldScope, newScope);
                remapItem(reward.getAlternative() == null ? null : reward.getAlternative().getItem(), oldScope, newScope);
                if (reward.getWinItems() != null)
                    for (Item item : reward.getWinItems())
                        remapItem(item, oldScope, newScope);
            }
        // Only CustomItem instances carry a scope; other item kinds are passed over.
        if (type.item instanceof CustomItem)
            CustomItem.unsafe().remapScope((CustomItem) type.item, oldScope, newScope);
    }

    private static void remapItem(Object item, String oldScope, String newScope) {
        // Accepts Object so null and non-custom items pass without any checks by the caller.
        if (item instanceof CustomItem)
            CustomItem.unsafe().remapScope((CustomItem) item, oldScope, newScope);
    }

    public void swapRewards(int fromIndex, int toIndex) {
        // Indices must be inside the list, otherwise Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(registeredRewards, fromIndex, toIndex);
    }

}
