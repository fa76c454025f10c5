/*
 * Keeps the server's crate types and the placed crate blocks in memory and keeps them in step with
 * their YAML files. Each type file in the crates folder is loaded into a CachedCrateType, which
 * pairs the type with its own ConfigurationWorker. Placed crates are keyed by CrateLocation, and
 * their positions live in a shared locations configuration grouped by type identifier. The order
 * of work is: open the workers, load the types, then build the crates from the locations, because
 * each crate looks up its type by identifier. Type saves go through a shared async queue, and
 * crate placement and removal must run on the main thread.
 */
package com.norsavo.phoenixcrates.managers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.configurations.adapters.EngineDataConfigAdapter;
import com.norsavo.phoenixcrates.configurations.adapters.OpeningAnimationConfigAdapter;
import com.norsavo.phoenixcrates.configurations.adapters.OpeningAnimationsListConfigAdapter;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.configurations.crates.CratesLocationsConfiguration;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.listeners.CratesListener;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.CachedCrateType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class CratesManager implements com.norsavo.phoenixcrates.api.managers.CratesManager {
  private final PhoenixCrates plugin;
  /**
   * A LinkedHashSet keeps registration order, so the list methods below return types in the order
   * they were loaded or registered.
   */
  private final Set<CachedCrateType> types;
  /**
   * A concurrent map, so it can be read by stream scans while crates are added or removed; it is
   * keyed by the serialized block position of each placed crate.
   */
  private final Map<CrateLocation, Crate> crates;
  /**
   * A shared queue that saves the per-type configuration files handed to it by saveCrateType.
   */
  private final AsyncQueueMultiWorker filesWorker;
  private final CratesLocationsConfiguration locationsConfiguration;
  private final AsyncQueueConfigurationWorker locationsWorker;

  public CratesManager(PhoenixCrates plugin) {
    this.types = new LinkedHashSet<>();
    this.crates = new ConcurrentHashMap<>();
    this.plugin = plugin;

    // Initializing configuration worker
    this.filesWorker = new AsyncQueueMultiWorker(plugin);

    // Initializing locations.yml
    this.locationsConfiguration = new CratesLocationsConfiguration();
    // Binds the locations configuration object to locations.yml; loadCratesFromFile and the
    // add/remove helpers read and write that object's map.
    this.locationsWorker =
        new AsyncQueueConfigurationWorker(plugin, this.locationsConfiguration, null,
            "locations.yml");
  }

  /**
   * The order matters: the workers must be open before any configuration is loaded, and types must
   * exist before crates can resolve their type identifiers.
   */
  public void load() throws Exception {
    this.filesWorker.open();

    this.locationsWorker.open();
    this.locationsWorker.validate();

    this.loadTypesFromFile();
    this.loadCratesFromFile();

    // Only load registers the listener; reload skips this step, so the listener from the first
    // load keeps serving the rebuilt state.
    this.plugin.getEventBus().registerListener(new CratesListener(this));
  }

  /**
   * Tears everything down through unload, then repeats the load sequence against fresh files.
   */
  public void reload() throws Exception {
    this.unload();

    this.filesWorker.open();

    this.locationsWorker.open();
    this.locationsWorker.validate();

    this.loadTypesFromFile();
    this.loadCratesFromFile();
  }

  public void unload() throws Exception {
    // Crates are unloaded before the workers close and before the maps are cleared, so each crate
    // can still reach its type and its state while it shuts down.
    for (Crate crate : this.crates.values()) {
      crate.unload(false);
    }
    this.locationsWorker.close();
    this.filesWorker.close();


    this.crates.clear();
    this.types.clear();
  }

  @Override
  public List<CrateType> getRegisteredTypes() {
    // Lists every cached type, both enabled and disabled, in registration order.
    return this.types.stream().map(CachedCrateType::getType).collect(Collectors.toList());
  }


  @Override
  public int countRegisteredTypes() {
    return this.types.size();
  }

  @Override
  public List<CrateType> getCrateTypes() {
    // Same as getRegisteredTypes, except that disabled types are dropped.
    return this.types.stream().map(CachedCrateType::getType).filter(CrateType::isEnabled)
        .collect(Collectors.toList());
  }

  @Override
  public Set<String> getCratesIdentifier() {
    // Collects the identifiers into a set, keeping their original letter case.
    return this.types.stream().map(c -> c.getType().getIdentifier()).collect(Collectors.toSet());
  }

  @Override
  public CrateType getTypeByIdentifier(String key) {
    // Matches case-insensitively and returns the first hit, or null when no type matches; for
    // example, "EXAMPLE1" finds the type "example1".
    return this.types.stream().map(CachedCrateType::getType)
        .filter(t -> t.getIdentifier().equalsIgnoreCase(key)).findFirst().orElse(null);
  }

  @Override
  public Crate getCrateByBlock(Block block) {
    // Scans every placed crate linearly and returns null when no crate sits on the block.
    return this.crates.values().stream().filter(c -> c.getBlock().equals(block)).findFirst()
        .orElse(null);
  }

  @Override
  public List<CrateOpeningSession> getPlayerOpeningSessions(Player player) {
    // Goes through the session maps of all crates and keeps the sessions stored under the player's
    // UUID, so one player can get sessions from several crates.
    return this.crates.values().stream()
        .flatMap(c -> c.getCurrentSessions().entrySet().stream()) // pega entries dentro da coleção
        .filter(entry -> entry.getKey().equals(player.getUniqueId())) // filtra pela key (UUID do jogador)
        .map(Map.Entry::getValue) // pega o valor (CrateOpeningSession)
        .collect(Collectors.toList());
  }

  public List<Crate> getCratesByType(CrateType type) {
    // Compares by type equality, so crates are found by the CrateType object rather than by
    // identifier text.
    return this.crates.values().stream().filter(c -> c.getType().equals(type))
        .collect(Collectors.toList());
  }

  /**
   * After an identifier rename, the location list under the old identifier is dropped, and each
   * crate of this type is re-added under the new identifier without a separate save. The locations
   * file is written once at the end.
   */
  public void saveCrateType(CrateType type) throws Exception {
    if (type.isDirtyIdentifier()) {
      this.locationsConfiguration.getLocations().remove(type.getOldIdentifier());
      for (Crate crate : this.getCratesByType(type))
        this.addCrateFromConfiguration(crate, false);
      type.setDirtyIdentifier(false);
    }

    // Live crates reread their type only when it is enabled; a disabled type leaves them as they
    // are.
    if (type.isEnabled())
      this.reloadCratesByType(type);

    // The type must already be registered under its current identifier; otherwise the lookup
    // yields null and there is no worker to queue.
    this.filesWorker
        .queueSave(this.getCachedCrateTypeOrNull(type.getIdentifier()).getConfigurationWorker());

    this.locationsWorker.save();
  }

  public CachedCrateType getCachedCrateTypeOrNull(String identifier) {
    // The lookup locks on the types set while it streams and matches the identifier
    // case-insensitively.
    synchronized (this.types) {
      return this.types.stream().filter(c -> c.getType().getIdentifier().equalsIgnoreCase(identifier))
          .findFirst().orElse(null);
    }
  }

  /**
   * A duplicate identifier, compared case-insensitively, makes this return at once, leaving the
   * existing type in place and not marking the new one as registered.
   */
  public void registerCrateType(CrateType crateType, boolean createFile) throws Exception {

    if (this.getCachedCrateTypeOrNull(crateType.getIdentifier()) != null)
      return;

    // The type is cached before saving, because saveCrateType looks up its worker through the
    // cache.
    this.types.add(this.createCache(crateType, crateType.getIdentifier()));
    if (createFile)
      this.saveCrateType(crateType);
    crateType.markRegistered();
  }

  @Deprecated
  private CachedCrateType createCache(CrateType crateType, String fileName) throws ErrorException {
    ConfigurationWorker configurationWorker =
        new ConfigurationWorker(this.plugin, crateType, "crate.yml", "crates/" + fileName + ".yml");
    configurationWorker.registerAdapter(new EngineDataConfigAdapter());
    configurationWorker.registerAdapter(new BaseItemAdapter());
    configurationWorker.registerAdapter(new OpeningAnimationConfigAdapter());
    configurationWorker.registerAdapter(new OpeningAnimationsListConfigAdapter());
    return new CachedCrateType(configurationWorker, crateType);
  }

  public void unregisterCrateType(CrateType crateType, boolean eraseFile) {
    // An unknown type is ignored, so unregistering twice is harmless.
    CachedCrateType cache = this.getCachedCrateTypeOrNull(crateType.getIdentifier());
    if (cache == null)
      return;

    crateType.unmarkRegistered();

    this.types.remove(cache);

    // Removing garbage
    for (Crate crate : new ArrayList<>(this.crates.values())) {
      if (crate.getType().equals(crateType)) {
        crate.unload(true);
        this.crates.remove(CrateLocation.from(crate.getLocation()), crate);
      }
    }

    // This drops only the in-memory location list; it does not save the locations file.
    this.locationsConfiguration.getLocations().remove(crateType.getIdentifier());

    if (eraseFile)
      cache.getConfigurationWorker().getConfigurationFile().delete();
  }

  /**
   * The crate is loaded before it is published in the map, so other lookups never see a crate that
   * has not loaded; its position is then recorded and a locations save is queued.
   */
  public void createCrate(Crate crate, boolean updateBlock) throws Exception {
    Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");
    crate.load(updateBlock);

    this.crates.put(CrateLocation.from(crate.getLocation()), crate);
    this.addCrateFromConfiguration(crate, true);
  }

  /**
   * This mirrors createCrate: it unloads the crate, removes it from the map only if it is still
   * mapped there, then removes its stored position and queues a save.
   */
  public void destroyCrate(Crate crate) throws Exception {
    Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");
    crate.unload(true);

    this.crates.remove(CrateLocation.from(crate.getLocation()), crate);
    this.removeCrateFromConfiguration(crate, true);
  }

  /**
   * Adds the crate's position to its type's list in the locations configuration. For example, the
   * first crate of "example1" creates a one-element list, a second position is appended, and
   * repeating an existing position leaves the list as it is, going by CrateLocation equality.
   */
  private void addCrateFromConfiguration(Crate crate, boolean save) throws Exception {
    String typeIdentifier = crate.getType().getIdentifier();
    List<CrateLocation> locations = this.locationsConfiguration.getLocations().get(typeIdentifier);
    CrateLocation location = this.toConfiguration(crate.getLocation(), crate.getFacingDirection());

    if (locations == null) {
      locations = Lists.newArrayList(location);
    } else if (!locations.contains(location)) {
      locations.add(location);
    }

    // The list is put back every time, so a newly created list actually lands in the map; an
    // existing list is simply replaced by itself.
    this.locationsConfiguration.getLocations().put(typeIdentifier, locations);

    if (save) {
      this.locationsWorker.queueSave();
    }
  }

  /**
   * A missing list for the type is skipped. Removing the last position leaves an empty list under
   * the identifier rather than removing the key.
   */
  private void removeCrateFromConfiguration(Crate crate, boolean save) throws Exception {
    String typeIdentifier = crate.getType().getIdentifier();
    List<CrateLocation> locations = this.locationsConfiguration.getLocations().get(typeIdentifier);

    if (locations != null)
      locations.remove(this.toConfiguration(crate.getLocation(), crate.getFacingDirection()));

    if (save) {
      this.locationsWorker.queueSave();
    }
  }

  /**
   * Keeps the world name, block coordinates and facing. Bukkit floors each coordinate, so x = 10.7
   * is stored as 10 and z = -3.2 as -4.
   */
  public CrateLocation toConfiguration(Location location, FacingDirection face) {
    return new CrateLocation(location.getWorld().getName(), location.getBlockX(),
        location.getBlockY(), location.getBlockZ(), face);
  }

  /**
   * An exception from one crate stops the reload of the remaining crates of that type, and the
   * error is logged rather than thrown.
   */
  public void reloadCratesByType(CrateType type) {
    try {
      for (Crate crate : this.getCratesByType(type))
        crate.reload();
    } catch (Exception e) {
      Crates.getLogger().error("Error reloading crates by type", e);
    }
  }

  /**
   * Rebuilds every crate from the stored locations while leaving the types as they are;
   * loadCratesFromFile clears the map before refilling it.
   */
  public void recreateCrates() {
    for (Crate crate : this.crates.values())
      crate.unload(false);
    this.loadCratesFromFile();
  }

  /**
   * Starts from an empty type set, so calling this again never leaves stale types behind.
   */
  private synchronized void loadTypesFromFile() throws Exception {
    this.types.clear();

    File cratesFolder = new File(this.plugin.getDataFolder(), "crates");

    // Example types are written only when the folder is missing or fully empty. A folder that
    // holds only non-yml files goes to the else branch and loads no types.
    if (!cratesFolder.exists() || cratesFolder.listFiles().length == 0) {
      cratesFolder.mkdirs();

      // Each example is registered with createFile set to true, so saveCrateType writes its YAML
      // file. The animation phases come from the registry through Optional.get, which throws if a
      // phase id is missing from the registry.
      this.registerCrateType(new CrateType(true, true, "example1", "&eExample #1",
              new CrateBlockType(XMaterial.CHEST), new VanillaBlockEngineData(), 0, 0, true, false,
              false, "phoenixcrates.crate.example1",
              Lists.newArrayList(
                  new IdleEffect(IdleEffectType.DEFAULT,
                      new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)),
                  new IdleEffect(IdleEffectType.DEFAULT,
                      new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)),
                  new IdleEffect(IdleEffectType.STAR,
                      new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0.1,
                          2))),
              new OpeningAnimationList(
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "CRACK").get(), new EmptyOpeningPhaseData()),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "BALL").get(), new EmptyOpeningPhaseData()),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "SMOKE_SPIRAL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))
              ),
              Lists.newArrayList("&e&l%name% Crate", "",
                  Ui.smallCaps("&aRight &7Click to Open"),
                  Ui.smallCaps("&cLeft &7Click to Preview")),
              0, "default_rewards_preview", "default_select_reward", true,
              Sets.newHashSet("example1"),
              "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
              RewardsMode.RANDOM, Lists.newArrayList(CrateFacade.buildDefault(true)),
              GuaranteedRewardType.DISABLED),
          true);

      // This is built the same way as the first example, with different idle particles and
      // animation phases.
      this.registerCrateType(new CrateType(true, true, "example2", "&eExample #2",
              new CrateBlockType(XMaterial.CHEST), new VanillaBlockEngineData(), 0, 0, true, false,
              false, "phoenixcrates.crate.example2",
              Lists.newArrayList(
                  new IdleEffect(IdleEffectType.DEFAULT,
                      new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE, 0, 0, 0, 1, 0.1, 2)),
                  new IdleEffect(IdleEffectType.DEFAULT,
                      new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0, 0, 0, 0, 0.1, 2)),
                  new IdleEffect(IdleEffectType.STAR,
                      new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 3, 0, 0, 0, 1))),
              new OpeningAnimationList(
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040"))),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "HELIX").get(), new EmptyOpeningPhaseData())
              ),
              Lists.newArrayList("&e&l%name% Crate", "",
                  Ui.smallCaps("&aRight &7Click to Open"),
                  Ui.smallCaps("&cLeft &7Click to Preview")),
              0, "default_rewards_preview", "default_select_reward", true,
              Sets.newHashSet("example2"),
              "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
              RewardsMode.RANDOM, Lists.newArrayList(CrateFacade.buildDefault(true)),
              GuaranteedRewardType.DISABLED),
          true);

      // This third example is built the same way, with different idle effects and phase choices.
      this.registerCrateType(new CrateType(true, true, "example3", "&eExample #3",
              new CrateBlockType(XMaterial.CHEST), new VanillaBlockEngineData(), 0, 0, true, false,
              false, "phoenixcrates.crate.example3",
              Lists.newArrayList(
                  new IdleEffect(IdleEffectType.SQUARE,
                      new IdleEffectData(ParticleEffect.REDSTONE, Color.BLUE, 0, 3, 0, 0, 0.1, 2)),
                  new IdleEffect(IdleEffectType.DEFAULT,
                      new IdleEffectData(ParticleEffect.CRIT, Color.WHITE, 0, 0, 0, 1, 0.1, 2)),
                  new IdleEffect(IdleEffectType.SQUARE,
                      new IdleEffectData(ParticleEffect.DRIP_WATER, Color.WHITE, 0, 3, 0, 0, 0, 2))),
              new OpeningAnimationList(
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                  new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))
              ),
              Lists.newArrayList("&e&l%name% Crate", "",
                  Ui.smallCaps("&aRight &7Click to Open"),
                  Ui.smallCaps("&cLeft &7Click to Preview")),
              0, "default_rewards_preview", "default_select_reward", true,
              Sets.newHashSet("example3"),
              "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
              RewardsMode.RANDOM, Lists.newArrayList(CrateFacade.buildDefault(true)),
              GuaranteedRewardType.DISABLED),
          true);
    } else {
      // The counter counts only yml files, because other entries are skipped before it is
      // incremented.
      int i = 0;
      for (File file : Objects.requireNonNull(cratesFolder.listFiles())) {
        if (!file.isFile())
          continue;

        if (!FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml"))
          continue;

        String fileName = FileUtil.getNameWithoutExtension(file.getName());

        // Only the first five yml files are loaded, and the sixth and later ones get a console
        // message instead. Which files count as the first five depends on the order that listFiles
        // returns.
        if (++i > 5)
          Bukkit.getConsoleSender().sendMessage(
              ChatColor.RED + "Crate \""
                  + fileName + "\" was not loaded. Maximum amount (5) allowed exceeded for the lite version."
          );
        else {
          // The type starts empty, and its fields come from the file when the worker loads it; the
          // file name, not a field, decides the path.
          CrateType crateType = new CrateType();

          CachedCrateType cachedCrateType = this.createCache(crateType, fileName);
          // Unlike registerCrateType, this path neither checks for a duplicate identifier nor
          // saves the file.
          cachedCrateType.getConfigurationWorker().load();
          crateType.markRegistered();
          this.types.add(cachedCrateType);
        }
      }
    }
  }

  /**
   * Rebuilds the crate map from the locations configuration, skipping unknown or disabled types
   * and unloaded worlds, and each skip is logged except the disabled ones.
   */
  private synchronized void loadCratesFromFile() {
    this.crates.clear();

    // For each crate type and crate location...
    for (Map.Entry<String, List<CrateLocation>> entry : this.locationsConfiguration.getLocations()
        .entrySet()) {
      // Loading type
      CrateType type = this.getTypeByIdentifier(entry.getKey());
      if (type == null) {
        Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \""
            + entry.getKey() + "\"!");
        continue;
      }

      if (!type.isEnabled())
        continue;

      // The try covers the whole location loop of one type, so a failing crate stops the rest of
      // that type's crates, while the other types still load.
      try {
        // For each crate location...
        for (CrateLocation serializedLocation : entry.getValue()) {
          World world = Bukkit.getWorld(serializedLocation.getWorld());
          if (world == null) {
            Crates.getLogger().warn("There was an attempt to add a crate with an invalid world: \""
                + serializedLocation.getWorld() + "\"!");
            continue;
          }

          // This skips a position that appears more than once in the stored lists, so only one
          // crate is built there.
          if (this.crates.containsKey(serializedLocation))
            continue;

          // The stored block coordinates become the location's doubles, and the facing is passed
          // on separately to the crate.
          Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(),
              serializedLocation.getZ());
          Crate crate = new Crate(this, type, location, serializedLocation.getFace());
          // The crate loads without updating its block, since the block is already expected to
          // exist in the world.
          crate.load(false);
          this.crates.put(serializedLocation, crate);
        }
      } catch (Exception ex) {
        Crates.getLogger().error("Error loading crate", ex);
      }
    }
  }

  public PhoenixCrates getPlugin() {
    return plugin;
  }

  /**
   * Returns the live map itself, so callers see later changes and their own changes affect it.
   */
  public Map<CrateLocation, Crate> getCrates() {
    return crates;
  }

  public AsyncQueueMultiWorker getFilesWorker() {
    return filesWorker;
  }

  public CratesLocationsConfiguration getLocationsConfiguration() {
    return locationsConfiguration;
  }

  /**
   * Exposes the worker tied to locations.yml; any save through it writes the shared locations
   * configuration.
   */
  public AsyncQueueConfigurationWorker getLocationsWorker() {
    return locationsWorker;
  }

  private Set<CachedCrateType> getTypes() {
    return types;
  }


}
