/*
 * Holds one crate's settings. Fields tagged @ConfigField are bound by the Configuration base to
 * their config paths, and older files are still read through legacyPaths. buildDefault builds a
 * fresh crate through the all-args constructor with nearly the same values as the field defaults.
 * Rewards live in one list, and a lazily built cache holds only the valid ones; addReward and
 * removeReward clear that cache. The key item is built lazily and rebuilt when the key is flagged
 * dirty; it is stamped with an NBT tag holding the crate identifier, and extractKey reads that tag
 * back.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.guaranteedrewards.GuaranteedRewardType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateKey;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.RewardsMode;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@Getter
@Setter
@NoArgsConstructor
public class CrateType extends Configuration implements com.norsavo.phoenixcrates.api.crate.CrateType {

	/**
	 * With a null identifier a time-based one is used, e.g. "random_identifier_" followed by the
	 * current epoch milliseconds.
	 */
	public static CrateType buildDefault(String identifier) throws Exception {
		if (identifier == null)
			identifier = "random_identifier_" + System.currentTimeMillis();

		List<IdleEffect> idleEffects = Lists.newArrayList();
		idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)));
		idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)));
		idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)));

		// Each get() assumes the phase id is known for its phase type; the third phase carries a
		// white colour, while the first two carry no data.
		OpeningAnimationList openingAnimations = new OpeningAnimationList(
				new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.FIRST, "DEFAULT").get(), new EmptyOpeningPhaseData()),
				new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.SECOND, "NONE").get(), new EmptyOpeningPhaseData()),
				new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.THIRD, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
		);

		List<String> hologramLines = Lists.newArrayList(
				"&e&l%name% Crate",
				"",
				"&7Right-Click to Open!",
				"&7Left-Click to Preview!"
		);

		// The capitalised identifier becomes both the crate's display name and the prefix of the
		// key item's name.
		String displayName = StringUtil.capitalize(identifier);
		// Arguments follow the constructor's order: not registered, enabled, no money cost, no
		// cooldown, simultaneous openings allowed, no preview item, and no permission required,
		// though the node "phoenixcrates.crate.<identifier>" is filled in. maxWinRewards is not a
		// constructor parameter, so it stays 0 and is read back as 1.
		return new CrateType(
				false,
				true,
				identifier,
				displayName,
				new CrateBlockType(XMaterial.CHEST),
				new VanillaBlockEngineData(),
				0,
				0,
				true,
				false,
				false,
				"phoenixcrates.crate." + identifier,
				idleEffects,
				openingAnimations,
				hologramLines,
				0,
				"default_rewards_preview",
				"default_select_reward",
				new CrateKey(true, false, true, ItemBuilder.of(Material.TRIPWIRE_HOOK).setDisplayName("§a" + displayName + " Key").setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!").build()),
				"&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
				RewardsMode.RANDOM,
				Lists.newArrayList(),
				GuaranteedRewardType.SEQUENTIAL
		);
	}

	/**
	 * The namespaced tag written by getKeyItemStack is checked first, then the bare "crate-type"
	 * tag. The result is null when neither is present, and a null item throws before any lookup.
	 */
	public static String extractKey(ItemStack item) {
		Objects.requireNonNull(item);
		ItemBuilder builder = ItemBuilder.of(item);
		String value = builder.getNbtTagString("phoenixcrates:crate-type");
		if (value == null)
			value = builder.getNbtTagString("crate-type");
		return value;
	}

	/**
	 * Not stored in config; onLoad and markRegistered set it, and unmarkRegistered clears it.
	 */
	private boolean registered = false;
	@ConfigField private boolean enabled = true;
	/**
	 * Set by setIdentifier so callers can tell that the identifier changed since construction;
	 * nothing here resets it.
	 */
	private boolean dirtyIdentifier;
	/**
	 * Holds the identifier from before the latest setIdentifier call, or the constructor's
	 * identifier if it was never called.
	 */
	private String oldIdentifier;
	@ConfigField private String identifier = "random_identifier_" + System.currentTimeMillis();
	@ConfigField private String displayName = "&aCrate Example";
	@ConfigField(path = "block-material") private CrateBlockType blockType = new CrateBlockType(XMaterial.CHEST);
	@ConfigField(path = "engine") private EngineData engineData = new VanillaBlockEngineData();
	@ConfigField private double openMoneyCost = 0;
	@ConfigField(path = "open-cooldown") private int openCooldownSeconds = 0; // CD in seconds
	@ConfigField(path = "simultaneous-openings") private boolean simultaneousOpeningsEnabled = true;
	@ConfigField(path = "preview-item") private boolean previewItemEnabled = false;
	@ConfigField(path = "permission.required") private boolean permissionRequired = false;
	@ConfigField(path = "permission.permission") private String permission = "phoenixcrates.crate.example";

	@ConfigField(path = "animation.idle-effects") private List<IdleEffect> idleEffects = Lists.newArrayList(
			new IdleEffect(
				IdleEffectType.DEFAULT,
				new IdleEffectData(
					ParticleEffect.REDSTONE,
					Color.RED,
					0,
					0,
					0,
					1,
					0.1,
					2
				)
			),
			new IdleEffect(
				IdleEffectType.DEFAULT,
				new IdleEffectData(
					ParticleEffect.FLAME,
					Color.WHITE,
					0,
					0,
					0,
					0,
					0.1,
					2
				)
			),
			new IdleEffect(
				IdleEffectType.STAR,
				new IdleEffectData(
						ParticleEffect.SMOKE_NORMAL,
						Color.WHITE,
						0,
						0,
						0,
						0,
						0,
						2
				)
			)
	);

	/**
	 * "animation.opening-animations" is the current path and "animation.opening-phases" is read as
	 * a legacy fallback. Unlike buildDefault, the field default is an empty animation list.
	 */
	@ConfigField(legacyPaths = "animation.opening-phases", path = "animation.opening-animations") private OpeningAnimationList openingAnimations = new OpeningAnimationList();
	@ConfigField(path = "hologram.lines", legacyPaths = "hologram") private List<String> hologramLines = Lists.newArrayList(
			"&e&l%name% Crate",
			"",
			"&7Right-Click to Open!",
			"&7Left-Click to Preview!"
	);
	@ConfigField(path = "hologram.offset") private double hologramOffset = 0;
	@ConfigField(path = "menus.rewards", legacyPaths = {"menus.preview", "preview-menu"}) private String rewardsMenuName = "default_rewards_preview";
	@ConfigField(path = "menus.select-reward", legacyPaths = "menus.selective-reward") private String selectRewardMenuName = "default_select_reward";
	/**
	 * Field initializers run in declaration order, so displayName already holds "&aCrate Example"
	 * when this key name is built.
	 */
	@ConfigField private CrateKey key = new CrateKey(true, false, true,
			ItemBuilder.of(Material.TRIPWIRE_HOOK)
					.setDisplayName("§a" + displayName + " Key")
					.setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!")
					.build()
	);
	/**
	 * Cached result of getKeyItemStack; it has no setter so it can only be replaced by a rebuild
	 * there.
	 */
	@Setter(AccessLevel.NONE) private ItemStack keyItemStack;

	@ConfigField(path = "broadcast.message") private String broadcastMessage = "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!";
	/**
	 * Raw value may be anything the config holds; getMaxWinRewards clamps it on every read.
	 */
	@ConfigField private int maxWinRewards;
	@ConfigField(path = "rewards-mode") private RewardsMode rewardsMode = RewardsMode.RANDOM;
	@ConfigField(path = "rewards") private List<CrateReward> registeredRewards = Lists.newArrayList();
	/**
	 * Null means stale; getAvailableRewards rebuilds it on the next read.
	 */
	private List<CrateReward> cachedValidRewards;
	@ConfigField private GuaranteedRewardType guaranteedRewardType = GuaranteedRewardType.SEQUENTIAL;
	private CrateExtraSettings extraSettings = new CrateExtraSettings();

	/**
	 * oldIdentifier starts equal to identifier, so a new instance has no pending rename.
	 * keyItemStack, maxWinRewards and extraSettings are not set here and keep their field
	 * defaults.
	 */
	public CrateType(boolean registered, boolean enabled, String identifier, String displayName, CrateBlockType blockType, EngineData engineData, double openMoneyCost, int openCooldownSeconds, boolean simultaneousOpeningsEnabled, boolean previewItemEnabled, boolean permissionRequired, String permission, List<IdleEffect> idleEffects, OpeningAnimationList openingAnimations, List<String> hologramLines, double hologramOffset, String rewardsMenuName, String selectRewardMenuName, CrateKey key, String broadcastMessage, RewardsMode rewardsMode, List<CrateReward> registeredRewards, GuaranteedRewardType guaranteedRewardType) {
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
		this.key = key;
		this.broadcastMessage = broadcastMessage;
		this.rewardsMode = rewardsMode;
		this.registeredRewards = registeredRewards;
		this.guaranteedRewardType = guaranteedRewardType;
	}

	/**
	 * A null player is accepted, which is how getKeyItemStack fills %crate% without a viewer.
	 */
	public String getFormattedDisplayName(@Nullable Player player) {
		return Placeholders.setPlaceholders(displayName, player);
	}

	@Override
	public void onLoad() {
		this.registered = true;
	}

	public void invalidateRewardsCache() {
		this.cachedValidRewards = null;
	}

	/**
	 * Read-only view, so membership changes must go through addReward and removeReward, which also
	 * clear the valid-rewards cache.
	 */
	public List<CrateReward> getRegisteredRewards() {
		return Collections.unmodifiableList(registeredRewards);
	}

	/**
	 * Filters by CrateReward::isValid only when the cache is empty. A reward whose validity
	 * changes later stays in or out of the result until invalidateRewardsCache is called.
	 */
	public List<CrateReward> getAvailableRewards() {
		if (cachedValidRewards == null)
			cachedValidRewards = registeredRewards.stream().filter(CrateReward::isValid).collect(Collectors.toList());
		return cachedValidRewards;
	}

	/**
	 * The reward is flagged registered before it joins the list, then the cache is dropped so the
	 * next getAvailableRewards call sees it.
	 */
	public void addReward(CrateReward reward) {
		reward.markRegistered();
		registeredRewards.add(reward);
		invalidateRewardsCache();
	}

	/**
	 * unmarkRegistered runs even if the reward is not in the list; removal uses equals and drops
	 * only the first match.
	 */
	public void removeReward(CrateReward reward) {
		reward.unmarkRegistered();
		registeredRewards.remove(reward);
		invalidateRewardsCache();
	}

	/**
	 * Spaces become underscores and colour codes are stripped, e.g. "Rare Crate" becomes
	 * "Rare_Crate". The previous value moves to oldIdentifier, so two calls in a row keep only the
	 * last one before.
	 */
	public void setIdentifier(String newIdentifier) {
		this.oldIdentifier = identifier;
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

	/**
	 * An empty menu name turns the preview menu off.
	 */
	public boolean isPreviewMenuEnabled() {
		return !rewardsMenuName.isEmpty();
	}

	public void markRegistered() {
		registered = true;
	}

	public void unmarkRegistered() {
		registered = false;
	}

	/**
	 * Rebuilds when nothing is cached or the key was flagged dirty, then clears the flag. The name
	 * and lore are passed through Translations, with %crate% in the lore replaced by the display
	 * name, resolved with no player. The identifier is written to the NBT tag that extractKey
	 * reads. A glowing key gets Unbreaking I, and all item flags are added, which hides the
	 * enchantment line.
	 */
	@Override
	public ItemStack getKeyItemStack() {
		if (keyItemStack == null || key.dirty) {
			ItemBuilder builder = ItemBuilder.of(key.getRawItemStack());
			builder.setDisplayName(Translations.r(builder.getDisplayName()));
			builder.setLore(builder.getLore().stream().map(l -> Translations.r(l, "%crate%", getFormattedDisplayName(null))).collect(Collectors.toList()));
			builder.setNbtTag("phoenixcrates:crate-type", identifier);
			if (key.isGlowing())
				builder.addEnchant(Enchantment.DURABILITY, 1);
			builder.addItemFlags(ItemFlag.values());

			keyItemStack = builder.build();
			key.dirty = false;
		}
		// A clone is returned so callers cannot change the cached stack.
		return keyItemStack.clone();
	}

	/**
	 * Compared without case; the first match in list order wins, and null is returned when none
	 * match.
	 */
	public CrateReward getRewardByIdentifier(String identifier) {
		return registeredRewards.stream().filter(r -> r.getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
	}

	/**
	 * Clamped to 1..5 on read, e.g. a stored 0 reads as 1 and a stored 9 reads as 5.
	 */
	public int getMaxWinRewards() {
		return MathUtil.clamp(maxWinRewards, 1, 5);
	}

	/**
	 * Clamped on write as well, so the stored value stays within 1..5 once set here.
	 */
	public void setMaxWinRewards(int maxWinRewards) {
		this.maxWinRewards = MathUtil.clamp(maxWinRewards, 1, 5);
	}

	/**
	 * Shallow: the lists, key, engine data and block type are the same objects as in this crate,
	 * so changing the clone's rewards list also changes this one's. dirtyIdentifier, maxWinRewards
	 * and the extra settings are not carried over.
	 */
	@Override
	public Configuration clone() {
		return new CrateType(
			registered,
			enabled,
			identifier,
			displayName,
			blockType,
			engineData,
			openMoneyCost,
			openCooldownSeconds,
			simultaneousOpeningsEnabled,
			previewItemEnabled,
			permissionRequired,
			permission,
			idleEffects,
			openingAnimations,
			hologramLines,
			hologramOffset,
			rewardsMenuName,
			selectRewardMenuName,
			key,
			broadcastMessage,
			rewardsMode,
			registeredRewards,
			guaranteedRewardType
		);
	}

	/**
	 * Reorders the backing list in place; an index outside 0..size-1 makes Collections.swap throw
	 * IndexOutOfBoundsException.
	 */
	public void swapRewards(int fromIndex, int toIndex) {
		Collections.swap(registeredRewards, fromIndex, toIndex);
	}
}
