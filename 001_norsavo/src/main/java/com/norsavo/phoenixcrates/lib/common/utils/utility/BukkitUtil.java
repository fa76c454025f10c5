/*
 * Static helpers for Bukkit servers: thread-aware task dispatch that also handles Folia,
 * teleporting a player who carries passengers, angle and facing conversions, colour translation,
 * and a nearby-player lookup.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.version.VersionUtils;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class BukkitUtil {

    /**
     * Runs the task inline only on a non-Folia server's primary thread. Otherwise it hands the
     * task to the plugin scheduler, and while the plugin is disabled the task is dropped with a
     * log line instead.
     */
    public static void runSync(ServerPlugin plugin, Runnable runnable) {
        if(!VersionUtils.isFoliaServer() && Bukkit.isPrimaryThread()) {
            runnable.run();
        } else {
            if(plugin.isEnabled()) {
                plugin.getScheduler().runSync(runnable);
            } else {
                plugin.getLogger().info("BukkitUtil#runSync runnable ignored when disabling.");
            }
        }
    }

    /**
     * On Folia the task is always scheduled with the location, even from the primary thread, and
     * without the disabled check. Elsewhere this behaves like the overload above.
     */
    public static void runSync(ServerPlugin plugin, Location location, Runnable runnable) {
        if(VersionUtils.isFoliaServer()) {
            plugin.getScheduler().runSync(location, runnable);
            return;
        }

        if(Bukkit.isPrimaryThread()) {
            runnable.run();
        } else {
            if(plugin.isEnabled()) {
                plugin.getScheduler().runSync(runnable);
            } else {
                plugin.getLogger().info("BukkitUtil#runSync runnable ignored when disabling.");
            }
        }
    }

    /**
     * Passengers are dismounted before teleporting. On server versions whose Player lacks
     * getPassengers, the NoSuchMethodError is swallowed and the teleport still happens.
     */
    public static boolean teleportPlayer(Player player, Location location) {
        try {
            List<Entity> passengers = player.getPassengers();

            if (!passengers.isEmpty()) {
                for (Entity passenger : passengers) {
                    passenger.leaveVehicle();
                }
            }
        } catch (NoSuchMethodError ignored) {}
        return player.teleport(location);
    }

    public static EulerAngle createEulerAngleFromRad(float xRad, float yRad, float zRad) {
        return new EulerAngle(Math.toDegrees(xRad), Math.toDegrees(yRad), Math.toDegrees(zRad));
    }

    public static EulerAngle createEulerAngleFromRad(double xRad, double yRad, double zRad) {
        return new EulerAngle(Math.toDegrees(xRad), Math.toDegrees(yRad), Math.toDegrees(zRad));
    }

    public static BlockFace calculateBlockFace(float yaw) {
        BlockFace[] axis = new BlockFace[]{BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
                BlockFace.WEST};
        // Rounds the yaw to the nearest quarter turn and masks with 3 to wrap into 0..3, negatives
        // included. Yaw 100 gives 1, which is EAST. Yaw -90 gives -1 & 3 = 3, which is WEST. Yaw
        // 225 gives round(2.5) = 3, also WEST.
        return axis[Math.round(yaw / 90F) & 0x3];
    }

    public static String translateColorCodes(String rawMessage) {
        // Null becomes an empty string; '&' codes become section-sign colour codes.
        if(rawMessage == null) return "";
        return ChatColor.translateAlternateColorCodes('&', rawMessage);
    }

    /**
     * Air and items without meta fall back to the humanized material name. Any other item gets its
     * display name prefixed with the gray colour code.
     */
    public static @Deprecated String extractName(ItemStack itemStack) {
        if (itemStack.getType() == Material.AIR || itemStack.getItemMeta() == null)
            return StringUtil.humanize(itemStack.getType());
        return "§7" + ItemBuilder.of(itemStack).getDisplayName();
    }

    /**
     * Only the four cardinal faces map to distinct yaws; any other face yields 0.
     */
    public static double calculateYaw(BlockFace face) {
        switch (face) {
        case SOUTH:
            return 180.0;
        case WEST:
            return 90.0;
        case NORTH:
            return 0.0;
        case EAST:
            return -90.0;
        default:
            return 0.0;
        }
    }

    public static List<Player> getNearbyPlayers(Location location, double radius) {
        org.apache.commons.lang.Validate.isTrue(radius > 0, "Radius need to be higher than 0");
        // Comparing squared distances avoids a square root: a radius of 5 accepts players within a
        // distanceSquared of 25.
        double squareRadius = radius * radius;

        List<Player> players = new ArrayList<>();
        World world = location.getWorld();

        for(Player player : Bukkit.getOnlinePlayers()) {
            Location playerLocation = player.getLocation();

            // The world check comes first because Bukkit's distanceSquared throws when the two
            // locations are in different worlds.
            if(world.equals(playerLocation.getWorld()) && playerLocation.distanceSquared(location) <= squareRadius) {
                players.add(player);
            }
        }

        return players;
    }

    /**
     * Double % 1 keeps the fractional part with its sign, so 3.0 gives false and -2.5 gives -0.5,
     * which is true.
     */
    public static boolean hasDecimal(Vector vector) {
        return vector.getX() % 1 != 0 || vector.getY() % 1 != 0 || vector.getZ() % 1 != 0;
    }

    public static boolean hasDecimal(Location vector) {
        return vector.getX() % 1 != 0 || vector.getY() % 1 != 0 || vector.getZ() % 1 != 0;
    }

}
