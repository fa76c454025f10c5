/*
 * Registers one-time data migrations for the plugin folder, each under a numeric or string
 * identifier, and hands them to the PluginPatcher base. Most patches load every .yml file in one
 * subfolder with Bukkit's YamlConfiguration, change or move keys, and save each file in place.
 * translationPatch wraps that loop for the translations folder and passes each file with its
 * language code to a callback. The migrations move messages.yml into the English translation file,
 * clear item lists of virtual rewards, remove stale translation keys, turn milestone rewards into
 * ordinary rewards, split crate keys into their own files, pack hologram lines into one data
 * string and copy the shared hologram style into each crate.
 */
package com.norsavo.phoenixcrates.patches;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.patcher.PluginPatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.BiConsumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class CratesPatches extends PluginPatcher<PhoenixCrates> {

	public CratesPatches(PhoenixCrates plugin) {
		super(plugin);
	}

	@Override
	public void onLoad() {
		// Copies values from messages.yml into the English translation file, then renames
		// messages.yml to old_messages.yml so its contents stay on disk.
		addPatch(1L, () -> {
			File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
			if (messagesFile.exists()) {
				TranslatableFile file = new TranslatableFile(plugin, Locale.ENGLISH, "translations/translations.en.yml");
				// The bundled English translation keys decide which paths are copied. Values found
				// in messages.yml are written under the "en." prefix of the translation file on
				// disk.
				NavigableMap<String, String[]> translations = file.fetchTranslations();
				File targetFile = new File(plugin.getDataFolder(), "translations/translations.en.yml");
				YamlConfiguration target = YamlConfiguration.loadConfiguration(targetFile);
				YamlConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);
				boolean updateTargetYaml = false;
				for (Map.Entry<String, String[]> entry : translations.entrySet()) {
					// Keys under editor are skipped and keep their bundled values.
					if (entry.getKey().startsWith("editor")) continue;
					Object object = messages.get(entry.getKey());
					// When a labels key has no value, the same path with every "labels" replaced
					// by "words" is tried, so "labels.yes" falls back to "words.yes".
					if (object == null && entry.getKey().startsWith("labels"))
						object = messages.get(entry.getKey().replace("labels", "words"));
					if (object != null) {
						target.set("en." + entry.getKey(), object);
						updateTargetYaml = true;
					}
				}
				// The target file is rewritten only when at least one value was copied.
				if (updateTargetYaml) {
					target.save(targetFile);
				}
				messagesFile.renameTo(new File(plugin.getDataFolder(), "old_messages.yml"));
			}
		});
		
		addPatch(2L, () -> {
			File dataFolder = new File(plugin.getDataFolder(), "crates");
			if (dataFolder.exists()) {
				File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						// For each reward flagged virtual, its item list is replaced with an empty
						// list. The file is saved whenever it has a rewards entry, even if no
						// reward was virtual. A save error is logged and the loop moves on to the
						// next file.
						if (config.contains("rewards")) {
							ConfigurationSection section = config.getConfigurationSection("rewards");
							for (String key : section.getKeys(false)) {
								if (config.getBoolean("rewards." + key + ".virtual")) {
									config.set("rewards." + key + ".items", new ArrayList<>());
								}
							}
							try {
								config.save(file);
							} catch (IOException e) {
								Crates.getLogger().error("Error running patch", e);
							}
						}
					}
				}
			}
		});
		
		// translationPatch runs this callback once per translation file and saves every file
		// afterwards, whether or not the key was there.
		addPatch(3L, translationPatch((config, lang) -> {
			if (config.contains(lang + ".crate-key-taken")) {
				config.set(lang + ".crate-key-taken", null);
			}
		}));
		
		addPatch("2025.05.16-10:16", translationPatch((config, lang) -> {
			if (config.contains(lang + ".editor.crate.delete.description")) {
				config.set(lang + ".editor.crate.delete.description", null);
			}
		}));
		
		// Removes reward.unlocked and reward.locked from every menu file; setting a path to null
		// deletes it in YamlConfiguration.
		addPatch("2025.05.21-19:58", () -> {
			File menusFolder = new File(plugin.getDataFolder(), "menus");
			if (menusFolder.exists()) {
				File[] files = menusFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						config.set("reward.unlocked", null);
						config.set("reward.locked", null);
						config.save(file);
					}
				}
			}
		});
		
		addPatch("2025.05.22-16:06", () -> {
			File cratesFolder = new File(plugin.getDataFolder(), "crates");
			if (cratesFolder.exists()) {
				File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						// current-milestone is matched case-insensitively. A missing value, or
						// anything other than sequential or repetitive, maps to DISABLED, and the
						// result is written as guaranteed-reward-type.
						String milestoneType = config.getString("current-milestone");
						if (milestoneType == null) milestoneType = "disabled";
						GuaranteedRewardType type = GuaranteedRewardType.DISABLED;
						
						switch (milestoneType.toLowerCase()) {
							case "sequential":
								type = GuaranteedRewardType.SEQUENTIAL;
								break;
							case "repetitive":
								type = GuaranteedRewardType.REPETITIVE;
								break;
						}
						
						config.set("guaranteed-reward-type", type.name());
						// counter ends as the highest numeric reward key, and keys that do not
						// parse are skipped. It stays -1 when none parse. With rewards 0, 1, 5 and
						// abc it ends at 5, so the first moved milestone reward goes to rewards.6.
						// With no numeric keys, the first one goes to rewards.0.
						int counter = -1;
						
						ConfigurationSection rewardsSection = config.getConfigurationSection("rewards");
						if (rewardsSection != null) {
							for (String key : rewardsSection.getKeys(false)) {
								try {
									counter = Math.max(counter, Integer.parseInt(key));
								} catch (Exception ignored) {
								}
							}
						}
						
						// Only the milestone group for the chosen type is read, for example
						// milestones.sequential. For DISABLED this is milestones.disabled.
						String milestoneRewardsKey = "milestones." + type.name().toLowerCase();
						
						ConfigurationSection milestonesSection = config.getConfigurationSection(milestoneRewardsKey);
						if (milestonesSection != null) {
							for (String key : milestonesSection.getKeys(false)) {
								String milestoneSectionKey = milestoneRewardsKey + "." + key;
								int milestone = config.getInt(milestoneSectionKey + ".milestone");
								// A milestone of zero or below is stored in guaranteed-win as -1.
								// A missing milestone reads as 0, so it also becomes -1.
								if (milestone <= 0) milestone = -1;
								
								ConfigurationSection oldSection = config.getConfigurationSection(milestoneSectionKey + ".reward");
								if (oldSection != null) {
									counter++;
									ConfigurationSection newSection = config.createSection("rewards." + counter);
									// getKeys(true) walks every nested path, so the whole reward
									// subtree is copied. The moved reward gets percentage 0, and
									// the old milestone entry is deleted.
									for (String childKey : oldSection.getKeys(true)) {
										newSection.set(childKey, oldSection.get(childKey));
									}
									newSection.set("guaranteed-win", milestone);
									newSection.set("percentage", 0);
									config.set(milestoneSectionKey, null);
								}
							}
						}
						
						config.save(file);
					}
				}
			}
		});
		
		addPatch("2025.06.25-17:25", () -> {
			File cratesFolder = new File(plugin.getDataFolder(), "crates");
			File keysFolder = new File(plugin.getDataFolder(), "keys");
			
			// Create keys folder if it doesn't exist
			if (!keysFolder.exists()) {
				keysFolder.mkdirs();
			}
			
			if (cratesFolder.exists()) {
				File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						// For each crate, the key section is copied into
						// keys/key_<identifier>.yml. Defaults are enabled true, virtual false and
						// glow true, and the display name comes from the key item via
						// BukkitUtil.extractName.
						String id = config.getString("identifier");
						
						ConfigurationSection keySection = config.getConfigurationSection("key");
						
						File keyFile = new File(keysFolder, "key_" + id + ".yml");
						YamlConfiguration keyConfig = YamlConfiguration.loadConfiguration(keyFile);
						keyConfig.set("identifier", id);
						keyConfig.set("enabled", keySection.getBoolean("enabled", true));
						keyConfig.set("display-name", BukkitUtil.extractName(keySection.getItemStack("item", null)));
						keyConfig.set("virtual", keySection.getBoolean("virtual", false));
						keyConfig.set("glow", keySection.getBoolean("glow", true));
						keyConfig.set("item", keySection.get("item"));
						keyConfig.save(keyFile);
						
						// The crate then drops its key section. Its old enabled flag becomes
						// key-required, and it links to the new key through the crate's own
						// identifier.
						config.set("key", null);
						config.set("key-required", keySection.getBoolean("enabled", true));
						config.set("linked-keys-ids", Lists.newArrayList(id));
						config.save(file);
					}
				}
			}
		});
		
		addPatch("2025.07.04-15:58", () -> {
			// Only logs a warning and changes no files.
			plugin.getLogger().warn("Testing patch and backup system");
		});
		
		addPatch("2025.09.11-12:32", translationPatch((config, lang) -> {
			if (config.contains(lang + ".plans")) {
				config.set(lang + ".plans", null);
			}
			if (config.contains(lang + ".editor.edit-opening-animation.select-phase.description")) {
				config.set(lang + ".editor.edit-opening-animation.select-phase.description", null);
			}
		}));
		
		addPatch("2025.11.06-16:01", () -> {
			File cratesFolder = new File(plugin.getDataFolder(), "crates");
			File keysFolder = new File(plugin.getDataFolder(), "keys");
			
			// Create keys folder if it doesn't exist
			if (!keysFolder.exists()) {
				keysFolder.mkdirs();
			}
			
			if (cratesFolder.exists()) {
				File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						// Only crates with hologram.lines are rewritten. Lines A and B become
						// hologram.data "INTERNAL;{[A;B]}", and the old list is removed.
						if (config.contains("hologram.lines")) {
							List<String> lines = config.getStringList("hologram.lines");
							config.set("hologram.lines", null);
							config.set("hologram.data", "INTERNAL;{[" + String.join(";", lines) + "]}");
							config.save(file);
						}
					}
				}
			}
		});
		
		addPatch("2026.08.25-18:20", () -> {
			File templatesFile = new File(plugin.getDataFolder(), "templates.yml");
			if (!templatesFile.exists()) return;
			
			YamlConfiguration templates = YamlConfiguration.loadConfiguration(templatesFile);
			// Each style value falls back to a fixed default when templates.yml lacks it.
			// LinkedHashMap keeps the keys in insertion order for writing.
			Map<String, Object> style = new LinkedHashMap<>();
			style.put("line-gap", templates.getDouble("hologram.line-gap", 0.3D));
			style.put("billboard", templates.getString("hologram.billboard", HologramProperties.DEFAULT_BILLBOARD.name()));
			style.put("text-opacity", templates.getInt("hologram.text-opacity", 255));
			style.put("see-through", templates.getBoolean("hologram.see-through", false));
			style.put("shadow", templates.getBoolean("hologram.shadow", true));
			style.put("background-color", templates.getString("hologram.background-color", "0,0,0,0"));
			style.put("scale", templates.getDouble("hologram.scale", 1.0D));
			
			File cratesFolder = new File(plugin.getDataFolder(), "crates");
			int migrated = 0;
			if (cratesFolder.exists()) {
				File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						// Crates without a hologram section are skipped. In the others, only
						// missing style keys are added, so values a crate already sets are kept.
						// migrated counts the crates saved.
						if (!config.contains("hologram")) continue;
						for (Map.Entry<String, Object> entry : style.entrySet()) {
							String path = "hologram." + entry.getKey();
							if (!config.contains(path)) config.set(path, entry.getValue());
						}
						config.save(file);
						migrated++;
					}
				}
			}
			
			// templates.yml is deleted after the loop, and the log message depends on whether the
			// delete succeeded.
			if (templatesFile.delete()) {
				plugin.getLogger().info("Hologram style moved from templates.yml into " + migrated
						+ " crate(s), each crate now owns its own style in the editor. templates.yml was removed.");
			} else {
				plugin.getLogger().warn("Hologram style moved from templates.yml into " + migrated
						+ " crate(s), but templates.yml could not be deleted. It is no longer read and can be removed by hand.");
			}
		});
	}

	/**
	 * Wraps a per-file edit into a runner over every .yml in translations. The language code is
	 * the file name with "translations." and ".yml" removed, so translations.en.yml gives "en" and
	 * de.yml gives "de".
	 */
	private PatchRunner translationPatch(BiConsumer<YamlConfiguration, String> consumer) {
		return () -> {
			File translationsFolder = new File(plugin.getDataFolder(), "translations");
			if (translationsFolder.exists()) {
				File[] files = translationsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
				if (files != null) {
					for (File file : files) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
						String lang = file.getName().replace("translations.", "")
								.replace(".yml", "");
						consumer.accept(config, lang);
						config.save(file);
					}
				}
			}
		};
	}
}
