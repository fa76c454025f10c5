package com.norsavo.phoenixcrates.sdk.platforms.server.internal;

/**
 * Facts about the server the plugin runs on.
 */
public final class ServerUtilities {

    private static Boolean folia;

    private ServerUtilities() {
    }

    /**
     * Whether the server is Folia (its regionized server class is present).
     */
    public static boolean isFoliaServer() {
        if (folia == null) {
            boolean present;
            try {
                Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }
            folia = present;
        }
        return folia;
    }
}
