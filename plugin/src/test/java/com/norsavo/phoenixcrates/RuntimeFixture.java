/*
 * Builds a minimal PhoenixCrates object once per JVM, so that unit tests can run crate, key and
 * reward rules without starting the plug-in. Objects are made with Unsafe.allocateInstance, which
 * skips constructors, and their private fields are then filled by reflection. init must run before
 * player, data or crate, and the unit tests call it in @BeforeAll. The object is also stored in
 * the static INSTANCE field, so code that reads the singleton sees this fixture.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerPluginDescription;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/**
 * The crate rules on a stand-in server, without the plug-in's start-up: a plug-in object holding
 * only the players and crates managers those rules read, built without running constructors that
 * open databases or register listeners.
 */
final class RuntimeFixture {

    private static StandInServer server;
    /**
     * Counter added to player names so that every joined player gets a new name, even when tests
     * reuse a base name.
     */
    private static int players;
    static PhoenixCrates plugin;

    private RuntimeFixture() {
    }

    static synchronized void init() throws Exception {
        // The method is synchronized and returns early once the server is set, so calls from
        // several test classes after the first do nothing.
        if (server != null) return;
        // one stand-in server per test JVM, shared with the other tests
        server = TestServer.get();

        plugin = allocate(PhoenixCrates.class);
        // the premium edition is read from the plug-in's name
        ServerPluginDescription description = allocate(ServerPluginDescription.class);
        set(description, "name", "PhoenixCrates");
        set(plugin, "description", description);
        set(plugin, "playersManager", new PlayersManager(plugin));
        // The crates manager is allocated without its constructor and gets just three fields: the
        // plugin, an empty insertion-ordered set of types and a reward stats tracker. Any other
        // field keeps its default.
        CratesManager cratesManager = allocate(CratesManager.class);
        set(cratesManager, "plugin", plugin);
        set(cratesManager, "types", new LinkedHashSet<>());
        set(cratesManager, "globalRewardStatsTracker", new GlobalRewardStatsTracker(plugin));
        set(plugin, "cratesManager", cratesManager);
        set(null, PhoenixCrates.class.getDeclaredField("INSTANCE"), plugin);
    }

    /** A joined player with empty, cached crate data. */
    static StandInPlayer player(String name) {
        // The counter makes "Virtual" join as, say, "Virtual1", and a later call with the same
        // base gets the next number.
        StandInPlayer player = server.join(name + (++players));
        // The PlayerData is put straight into the players map, with -1 as its first argument, so
        // data() finds it without any load step.
        plugin.getPlayersManager().getPlayers().put(player.getUniqueId(), new PlayerData(-1, player.getUniqueId(), player.getName()));
        return player;
    }

    static PlayerData data(org.bukkit.entity.Player player) {
        // Returns null for a player that was not created through player().
        return plugin.getPlayersManager().getPlayers().get(player.getUniqueId());
    }

    static CustomReward reward(String identifier, double weight) {
        CustomReward reward = RewardFacade.buildDefault();
        reward.setIdentifier(identifier);
        reward.setWeight(weight);
        return reward;
    }

    static CrateType type(String identifier, CustomReward... rewards) {
        CrateType type = new CrateType();
        type.setIdentifier(identifier);
        for (CustomReward reward : rewards) type.addReward(reward);
        return type;
    }

    /** A crate of the type, not placed in any world. */
    static Crate crate(CrateType type) throws Exception {
        // Only manager and type are filled in, so any other field the crate rules read is still
        // null, 0 or false.
        Crate crate = allocate(Crate.class);
        set(crate, "manager", plugin.getCratesManager());
        set(crate, "type", type);
        return crate;
    }

    @SuppressWarnings("unchecked")
    private static <T> T allocate(Class<T> type) throws Exception {
        // The Unsafe instance is fetched and called by reflection, so the class needs no
        // compile-time reference to sun.misc.Unsafe.
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // The search walks up the superclasses because a field such as description may be declared
        // in a parent class. NoSuchFieldException is thrown only after every class up the chain
        // lacks the name.
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                set(target, type.getDeclaredField(name), value);
                return;
            } catch (NoSuchFieldException notHere) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void set(Object target, Field field, Object value) throws Exception {
        field.setAccessible(true);
        field.set(target, value);
    }
}
