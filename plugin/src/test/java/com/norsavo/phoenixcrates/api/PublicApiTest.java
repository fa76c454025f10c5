/*
 * Exercises the public API the way another plug-in would: PhoenixCratesAPI, the CratesPlugin view,
 * managers, player data layers, rewards, animation phases, model engines, holograms, events,
 * add-ons and cost engines. MigrationFixture.start starts the plug-in once. A crate of type
 * example1 is then placed at 4, 70, 4 in the first world. The plugin and placed fields hold this
 * shared state for the later tests. Most checks use assertSame against the started plugin, so they
 * pass only when the API returns those same objects. The tests that install a player data layer,
 * an animation phase or a model engine remove it again before they finish.
 */
package com.norsavo.phoenixcrates.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.OpeningAnimationHandler;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseRunner;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModel;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelEngine;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelSpawn;
import com.norsavo.phoenixcrates.api.crate.hologram.HologramEngine;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliveryEvent;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.player.PlayerData;
import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.thirdparty.MigrationFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The public API as another plug-in uses it, from the same JVM as the running Lite edition: the
 * static facade, managers, player data and its storage layer, rewards, animations, model engines,
 * holograms, events, add-ons and cost engines.
 */
class PublicApiTest {

    /**
     * The instance MigrationFixture.start returned; the API accessors are compared against it by
     * identity.
     */
    private static PhoenixCrates plugin;
    /**
     * Block of the crate placed in start; getCrateByBlock looks it up in two tests.
     */
    private static Block placed;

    @BeforeAll
    static void start() throws Exception {
        plugin = MigrationFixture.start();
        World world = MigrationFixture.server.getWorlds().get(0);
        placed = world.getBlockAt(4, 70, 4);
        // Fully qualified because the simple name CrateType refers to the API interface imported
        // above.
        com.norsavo.phoenixcrates.managers.crates.CrateType type = plugin.getCratesManager().getTypeByIdentifier("example1");
        plugin.getCratesManager().createCrate(new Crate(plugin.getCratesManager(), type, placed.getLocation(), com.norsavo.phoenixcrates.internal.FacingDirection.NORTH), true);
    }

    @Test
    void staticFacadeGivesThePlugin() {
        // The static facade returns the running instance and its crates manager itself.
        assertSame(plugin, PhoenixCratesAPI.getPluginInstance());
        assertSame(plugin.getCratesManager(), PhoenixCratesAPI.getCratesManager());
        // The started edition reports no Premium; the OPENING phases are already registered at
        // start.
        assertFalse(PhoenixCratesAPI.isPremium());
        assertFalse(PhoenixCratesAPI.getAnimationsRegistry().getPhases(PhaseType.OPENING).isEmpty());
    }

    @Test
    void pluginInterfaceGivesTheManagers() {
        // The CratesPlugin interface view hands out the same key and player managers as the plugin
        // class.
        CratesPlugin api = PhoenixCratesAPI.getPluginInstance();
        assertSame(plugin.getKeysManager(), api.getKeysManager());
        assertSame(plugin.getPlayersManager(), api.getPlayersManager());
    }

    @Test
    void cratesManagerFindsTypesAndPlacedCrates() {
        CrateType type = PhoenixCratesAPI.getCratesManager().getTypeByIdentifier("example1");
        assertTrue(PhoenixCratesAPI.getCratesManager().getCratesIdentifier().contains("example1"));
        // Finds the crate placed in start; its type is the same object the manager returns for
        // "example1".
        CrateInstance crate = PhoenixCratesAPI.getCratesManager().getCrateByBlock(placed);
        assertSame(type, crate.getType());
    }

    @Test
    void keysManagerFindsKeys() {
        assertTrue(PhoenixCratesAPI.getKeysManager().getKeysIdentifier().contains("example1"));
        // The example1 key from the first start is a physical key.
        assertFalse(PhoenixCratesAPI.getKeysManager().getKeyByIdentifier("example1").isVirtual());
    }

    @Test
    void customPlayerDataLayerIsAsked() throws Exception {
        List<UUID> asked = new ArrayList<>();
        // Records each UUID it is asked for, then passes every call on to the next layer. next
        // stays null until setNextLayer is called, so the fetch below works only if installing
        // this layer links it to a following layer.
        PlayerDataLayer layer = new PlayerDataLayer() {
            private PlayerDataLayer next;

            @Override
            public CompletableFuture<? extends PlayerDbModel> fetchByUniqueId(UUID uniqueId) {
                asked.add(uniqueId);
                return next.fetchByUniqueId(uniqueId);
            }

            @Override
            public <T extends PlayerDbModel> CompletableFuture<T> insert(T playerData) {
                return next.insert(playerData);
            }

            @Override
            public <T extends PlayerDbModel> CompletableFuture<Void> update(T playerData) {
                return next.update(playerData);
            }

            @Override
            public void setNextLayer(PlayerDataLayer next) {
                this.next = next;
            }

            @Override
            public PlayerDataLayer getNextLayer() {
                return next;
            }
        };
        // Installed before the fetch so the request passes through this layer.
        PhoenixCratesAPI.getPlayersManager().setPlayerDataLayer(layer);
        try {
            OfflinePlayer player = MigrationFixture.server.getOfflinePlayer("LayerTest");
            UUID id = player.getUniqueId();
            // Waits at most 10 s; a TimeoutException fails the test.
            PlayerData data = PhoenixCratesAPI.getPlayersManager().fetchPlayerDataAsync(player).get(10, TimeUnit.SECONDS);
            // Cast to the implementation class to read getUniqueId.
            assertEquals(id, ((com.norsavo.phoenixcrates.managers.players.PlayerData) data).getUniqueId());
            // Exactly one request, for this player: the fetch went through the custom layer once.
            assertEquals(List.of(id), asked);
        } finally {
            // Runs even when an assertion fails, so the custom layer is not left installed for the
            // later tests.
            PhoenixCratesAPI.getPlayersManager().setPlayerDataLayer(null);
        }
    }

    @Test
    void rewardsAreReadThroughTheApi() {
        CrateType type = PhoenixCratesAPI.getCratesManager().getTypeByIdentifier("example1");
        // First registered reward of example1; the expected weight 100.0 and one required key come
        // from the example files written at first start.
        Reward reward = type.getRegisteredRewards().get(0);
        assertSame(reward, type.getRewardByIdentifier(reward.getIdentifier()));
        assertEquals(100.0, reward.getWeight());
        assertEquals(1, reward.getRequiredKeys());
    }

    @Test
    void customAnimationPhaseIsRegistered() {
        // Display item and runner are null; only registering, looking up and unregistering are
        // checked, so createRunner is never called.
        AnimationPhase phase = new AnimationPhase() {
            @Override public PhaseType getType() { return PhaseType.OPENING; }
            @Override public String getId() { return "API_TEST"; }
            @Override public String getDisplayName() { return "Api test"; }
            @Override public ItemStack getDisplayItem() { return null; }
            @Override public boolean isVersionCompatible() { return true; }
            @Override public String getRequiredVersion() { return null; }
            @Override public PhaseRunner createRunner(OpeningAnimationHandler handler, AnimationProperties properties) { return null; }
        };
        PhoenixCratesAPI.getAnimationsRegistry().registerPhase(phase);
        // getPhaseById returns an Optional, empty once the phase is unregistered.
        assertSame(phase, PhoenixCratesAPI.getAnimationsRegistry().getPhaseById(PhaseType.OPENING, "API_TEST").orElse(null));
        PhoenixCratesAPI.getAnimationsRegistry().unregisterPhase(phase);
        assertTrue(PhoenixCratesAPI.getAnimationsRegistry().getPhaseById(PhaseType.OPENING, "API_TEST").isEmpty());
    }

    @Test
    void externalModelEngineBecomesAnEngineType() {
        // Reports ready at once and runs whenReady callbacks straight away; spawn is never called
        // here.
        CrateModelEngine engine = new CrateModelEngine() {
            @Override public @NotNull String getName() { return "apitest"; }
            @Override public boolean isReady() { return true; }
            @Override public void whenReady(@NotNull Runnable callback) { callback.run(); }
            @Override public @NotNull Collection<String> getModelIds() { return List.of("chest"); }
            @Override public @NotNull Collection<String> getAnimationIds(@NotNull String modelId) { return List.of(); }
            @Override public boolean hasModel(@NotNull String modelId) { return true; }
            @Override public CrateModel spawn(@NotNull CrateModelSpawn spawn) { return null; }
        };
        // Registering under the plug-in from getOriginal adds an EngineType named after getName,
        // "apitest".
        CrateModelEngine.register(plugin.getOriginal(), engine);
        // Null when no EngineType has the name, which assertNotNull reports.
        EngineType type = EngineType.values().stream().filter(t -> t.getName().equals("apitest")).findFirst().orElse(null);
        assertNotNull(type);
        assertTrue(type.isInstalled());
        CrateModelEngine.unregister(engine);
        // The same EngineType object reports not installed after unregistering.
        assertFalse(type.isInstalled());
    }

    @Test
    void placedCrateHasItsHologram() {
        CrateInstance crate = PhoenixCratesAPI.getCratesManager().getCrateByBlock(placed);
        assertNotNull(crate.getHologram());
        // The built-in hologram engine; the first line still holds the color codes and the %name%
        // placeholder.
        assertEquals(HologramEngine.BUILTIN, crate.getType().getHologramProperties().getEngine());
        assertEquals("&e&l%name%", crate.getType().getHologramLines().get(0));
    }

    @Test
    void keyGrantFiresItemDeliveryEvent() {
        List<ItemDeliveryEvent> events = new ArrayList<>();
        // Registered against the plug-in and never removed; it collects every ItemDeliveryEvent
        // from here on.
        MigrationFixture.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDelivery(ItemDeliveryEvent event) {
                events.add(event);
            }
        }, plugin.getOriginal());
        MigrationFixture.server.join("Receiver");
        // join() waits until the player's data is loaded, before the command runs.
        plugin.getPlayersManager().fetchPlayerDataAsync(MigrationFixture.server.getPlayer("Receiver")).join();

        // Two example1 keys given from the console; await waits for the first event instead of
        // checking right after dispatch.
        MigrationFixture.server.dispatchCommand(MigrationFixture.server.getConsoleSender(), "phoenixcrates giveKey example1 Receiver 2");
        MigrationFixture.await(() -> !events.isEmpty());

        assertEquals(ItemDeliverySource.KEY_GRANT, events.get(0).getSource());
        assertEquals("Receiver", events.get(0).getPlayer().getName());
    }

    @Test
    void thirdPartyAddonJarIsLoaded() throws Exception {
        // Contains only addon.yml; its main class TestAddon is on the test class path, so the jar
        // needs no class files.
        File jar = new File(plugin.getDataFolder(), "addons/api-test.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("addon.yml"));
            // Descriptor of name, version and main class, written as UTF-8 text.
            out.write(("name: ApiTest\nversion: 1.0\nmain: " + TestAddon.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // initAddon reads the jar and returns true; loadAddon then receives the add-on looked up
        // by the name from the descriptor.
        assertTrue(plugin.getAddonRegistry().initAddon(jar));
        plugin.getAddonRegistry().loadAddon(plugin.getAddonRegistry().getAddon("ApiTest"));
        assertTrue(plugin.getAddonRegistry().isAddonEnabled("ApiTest"));
        // Both lifecycle hooks ran.
        assertTrue(TestAddon.loaded && TestAddon.enabled);
    }

    @Test
    void costEngineIsReadThroughTheApi() {
        CrateType type = PhoenixCratesAPI.getCratesManager().getTypeByIdentifier("example1");
        // The cost engine type example1 is expected to use.
        assertEquals("VAULT", type.getCostEngineType().getName());
    }

    /** A third-party add-on (the jar's addon.yml names it; the test class path supplies it). */
    public static class TestAddon extends Addon {
        /**
         * Static so the test reads them through the class, with no reference to the instance the
         * registry holds.
         */
        static boolean loaded;
        static boolean enabled;

        @Override public void onLoad() { loaded = true; }
        @Override public void onEnable() { enabled = true; }
        @Override public void onDisable() { enabled = false; }
    }
}
