// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): CraftLegacy, the legacy material
// support that plug-ins load up front. The stand-in server has no legacy materials, so loading it does nothing.
package org.bukkit.craftbukkit.v1_20_R1.legacy;

public final class CraftLegacy {

    private CraftLegacy() {
    }
}
