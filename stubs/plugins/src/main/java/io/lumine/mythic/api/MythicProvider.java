// Stand-in for the MythicMobs API: the running MythicMobs (null while it is not loaded).
package io.lumine.mythic.api;

public final class MythicProvider {

    private static MythicPlugin plugin;

    private MythicProvider() {
    }

    public static MythicPlugin get() {
        return plugin;
    }

    public static void register(MythicPlugin plugin) {
        MythicProvider.plugin = plugin;
    }
}
