package com.norsavo.phoenixcrates.lib.common.utils.version;

import org.bukkit.Bukkit;

/**
 * Finds out which server the plug-in runs on.
 */
public final class VersionUtils {

    private static String nmsVersion;

    private VersionUtils() {
    }

    /**
     * The plug-in's name of the running version, one of the ServerVersion constants' names.
     * Up to 1.18 it is the CraftBukkit package (e.g. "v1_16_R3"). From 1.19 on several releases
     * share a CraftBukkit package, so the name is made from the release: "v1_19_R&lt;patch + 1&gt;",
     * "v1_20_R1" to "v1_20_R3" for 1.20 to 1.20.2, "v1_20_R4" for 1.20.3/1.20.4, "v1_20_R6" for
     * 1.20.5/1.20.6, "v1_21_R&lt;patch&gt;" (1.21 and 1.21.1 give R1, 1.21.8 gives R7); releases numbered
     * after the year ("26.1") give "v26_R1".
     */
    public static String extractNMSVersion() {
        if (nmsVersion == null) {
            nmsVersion = resolveNMSVersion();
        }
        return nmsVersion;
    }

    private static String resolveNMSVersion() {
        String craftPackage = Bukkit.getServer().getClass().getPackage().getName();
        String craftVersion = craftPackage.substring(craftPackage.lastIndexOf('.') + 1);

        // "1.20.1-R0.1-SNAPSHOT" gives 1, 20 and 1
        String[] release = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        int major = Integer.parseInt(release[0]);
        int minor = release.length > 1 ? Integer.parseInt(release[1]) : 0;
        int patch = release.length > 2 ? Integer.parseInt(release[2]) : 0;

        if (major != 1) {
            return "v" + major + "_R" + Math.max(1, minor);
        }
        if (minor < 19 && craftVersion.startsWith("v")) {
            return craftVersion;
        }
        int revision;
        switch (minor) {
            case 19:
                revision = patch + 1;
                break;
            case 20:
                revision = patch <= 2 ? patch + 1 : patch <= 4 ? 4 : 6;
                break;
            default:
                revision = patch == 8 ? 7 : Math.max(1, patch);
                break;
        }
        return "v1_" + minor + "_R" + revision;
    }

    /**
     * Whether the server is Folia, which runs regions on their own threads and has no single main
     * thread.
     */
    public static boolean isFoliaServer() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
