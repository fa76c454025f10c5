/*
 * Keeps one shared cache of menu configurations keyed by name and built from YAML files in the
 * plugin's menus folder. initialize must run before getInstance or reload; it creates the instance
 * and loads it, reload clears and refills the cache, and dispose clears it and drops the instance.
 * Loading first registers the two built-in defaults and then scans the folder, choosing a
 * configuration class from each file's settings.type. getConfiguration fails fast on an unknown
 * key.
 */
package com.norsavo.phoenixcrates.menus;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigFile;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.menus.crates.CratePreviewMenu;
import com.norsavo.phoenixcrates.menus.crates.CrateSelectRewardMenu;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

public class MenuFactory {

    /**
     * Null until initialize runs and again after dispose.
     */
    private static MenuFactory INSTANCE;

    public static MenuFactory getInstance() {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        return INSTANCE;
    }

    /**
     * Initializes the MenuFactory
     * <p>
     * If an instance already exists, it will do nothing.
     *
     * @param plugin The plugin instance
     * @throws Exception If an error occurs while initializing the factory
     */
    public static void initialize(PhoenixCrates plugin) throws Exception {
        // Repeated calls return early; use reload to read the files again.
        if(INSTANCE != null) {
            return;
        }

        // The instance is set before loading, so if load throws it stays set with whatever was
        // already cached, and a later initialize returns early.
        INSTANCE = new MenuFactory(plugin);
        INSTANCE.load();
    }

    /**
     * Disposes the MenuFactory if it exists.
     */
    public static void dispose() {
        if(INSTANCE == null) {
            return;
        }

        INSTANCE.unload();
        INSTANCE = null;
    }

    /**
     * Reloads the MenuFactory.
     *
     * @throws Exception If an error occurs while reloading the factory
     */
    public static void reload() throws Exception {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        // Clearing first matters because load skips keys already present; without it, edited files
        // would keep their old configurations and deleted files would stay cached.
        INSTANCE.unload();
        INSTANCE.load();
    }

    @Getter
    private final PhoenixCrates plugin;

    @Getter
    private final Map<String, ContainerConfiguration> configurations = new LinkedHashMap<>();

    public MenuFactory(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the menu configurations from the plugin's data folder.
     *
     * @throws Exception If an error occurs while loading the configurations
     */
    public void load() throws Exception {
        File menusFolder = new File(this.plugin.getDataFolder(), "menus");
        if(!menusFolder.exists()) {
            menusFolder.mkdirs();
        }

        // The defaults are cached before the scan, so their files, if found in the folder, are
        // skipped by the key check instead of being loaded a second time.
        loadDefaultRewardsPreviewConfiguration();
        loadCrateSelectRewardConfiguration();

        for(File file : menusFolder.listFiles()) {
            // Only regular files with a yml extension in any case pass: "shop.YML" is loaded,
            // while "shop.yaml" and subfolders are skipped.
            if(!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                continue;
            }

            // The key is the file name without its extension, so "shop.yml" is cached under
            // "shop".
            String key = FileUtil.getNameWithoutExtension(file.getName());
            if(this.configurations.containsKey(key)) {
                continue;
            }

            ConfigFile configFile = new ConfigFile(plugin, "menus/" + file.getName());
            Object rawType = configFile.get("settings.type");
            // A missing type becomes "UNKNOWN", which matches no case below. Other values are
            // turned into strings and compared case-sensitively.
            String type = rawType == null ? "UNKNOWN" : String.valueOf(rawType);

            ContainerConfiguration configuration = null;

            switch(type) {
                case "REWARDS_PREVIEW":
                    configuration = new CratePreviewMenu.CratePreviewMenuConfiguration();
                    break;
                case "SELECT_REWARD":
                    configuration = new CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration();
                    break;
                default:
                    // This continue applies to the for loop, so files of an unknown type are never
                    // cached.
                    continue;
            }

            // The configuration is processed from the same relative path that was read above. An
            // exception here stops the whole load and leaves the remaining files unread.
            new ConfigurationWorker(plugin,
                    configuration,
                    null,
                    "menus/" + file.getName()).validate();

            this.configurations.put(key, configuration);
        }
    }

    private void loadDefaultRewardsPreviewConfiguration() throws Exception {
        CratePreviewMenu.CratePreviewMenuConfiguration configuration = new CratePreviewMenu.CratePreviewMenuConfiguration();
        new ConfigurationWorker(this.plugin,
                configuration,
                null,
                "menus/default_rewards_preview.yml").validate();

        // The type is forced after validation, whatever settings.type the file contains.
        configuration.getSettings().setType("REWARDS_PREVIEW");
        configurations.put("default_rewards_preview", configuration);
    }

    private void loadCrateSelectRewardConfiguration() throws Exception {
        CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration configuration = new CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration();
        new ConfigurationWorker(this.plugin,
                configuration,
                null,
                "menus/default_select_reward.yml").validate();

        configuration.getSettings().setType("SELECT_REWARD");
        configurations.put("default_select_reward", configuration);
    }

    /**
     * Unloads the menu configurations, clearing the cache.
     */
    public void unload() {
        // Only the cache is cleared; the shared instance stays in place.
        this.configurations.clear();
    }

    @Deprecated
    public ContainerConfiguration getConfigurationOrNull(String key) {
        // Returns null for an unknown key instead of throwing.
        return this.configurations.get(key);
    }

    public ContainerConfiguration getConfiguration(String key) {
        // An unknown key throws a NullPointerException whose message names the key.
        return Objects.requireNonNull(this.configurations.get(key), "Configuration with key \"" + key + "\" not found");
    }
}
