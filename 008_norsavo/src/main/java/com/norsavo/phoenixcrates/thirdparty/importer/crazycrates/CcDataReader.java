/*
 * Turns a CrazyCrates data file into player, key and global-win entries of a MigrationPlan, and
 * notes problems on the MigrationReport. read loads the file once and fills one UUID-keyed
 * LinkedHashMap, first from the Players section and then from Offline-Players, so both sections
 * add into a single PlannedPlayer per UUID, kept in first-seen order. Only players that are not
 * empty reach the plan. Prize pulls are then added as global wins. Key modes are chosen last,
 * because that step scans the virtual keys of players already added to the plan.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlayer;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedRewardProgress;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads a CrazyCrates {@code data.yml}: per-player virtual keys, physical keys held for offline
 * players and global prize pulls. {@code Offline-Players} entries keyed by the owner's UUID merge into
 * the same {@link PlannedPlayer} their {@code Players} record builds.
 */
public final class CcDataReader {

    private final File folder;
    private final MigrationReport report;

    public CcDataReader(File folder, MigrationReport report) {
        this.folder = folder;
        this.report = report;
    }

    public void read(MigrationPlan plan) {
        File dataFile = new File(folder, "data.yml");
        // Without a data file the missing path is noted and the plan is left untouched; no section
        // is read.
        if (!dataFile.isFile()) {
            report.note("player-data-missing", "%path%", dataFile.getPath());
            return;
        }

        YamlConfiguration data = CcConfigReader.load(dataFile);

        // Players is read before Offline-Players, so a UUID found in both keeps the Name from
        // Players, because player() ignores the name for an existing entry.
        Map<UUID, PlannedPlayer> players = new LinkedHashMap<>();
        readPlayers(data.getConfigurationSection("Players"), players);
        readOfflinePlayers(data.getConfigurationSection("Offline-Players"), players);

        for (PlannedPlayer player : players.values()) {
            if (!player.isEmpty()) {
                plan.getPlayers().add(player);
            }
        }

        readPulls(data.getConfigurationSection("Prizes"), plan);
        // This must follow the loop above, since chooseKeyModes reads plan.getPlayers() rather
        // than the local map.
        chooseKeyModes(plan);
    }

    private void readPlayers(ConfigurationSection section, Map<UUID, PlannedPlayer> players) {
        if (section == null) {
            return;
        }

        for (String uuidKey : section.getKeys(false)) {
            UUID uuid = parse(uuidKey);
            ConfigurationSection node = section.getConfigurationSection(uuidKey);
            // Keys that are not UUIDs, or that hold a plain value instead of a section, are
            // skipped without a note.
            if (uuid == null || node == null) {
                continue;
            }

            PlannedPlayer player = player(players, uuid, node.getString("Name"));

            for (String key : node.getKeys(false)) {
                // Every positive integer child of a player node counts as virtual keys for the
                // crate it names, so "Basic: 3" adds 3 under fileId("Basic"). Name and tracking
                // fail isInt and are passed over.
                if (node.isInt(key) && node.getInt(key) > 0) {
                    player.getVirtualKeys().merge(CcConfigReader.fileId(key), node.getInt(key), Integer::sum);
                }
            }

            ConfigurationSection tracking = node.getConfigurationSection("tracking");
            if (tracking != null) {
                for (String crate : tracking.getKeys(false)) {
                    // total-crates is a sum over all crates and not a crate of its own. Zero or
                    // non-numeric counts read as 0 and are skipped.
                    if (!crate.equals("total-crates") && tracking.getInt(crate) > 0) {
                        player.getOpenings().merge(CcConfigReader.fileId(crate), tracking.getInt(crate), Integer::sum);
                    }
                }
            }
        }
    }

    private void readOfflinePlayers(ConfigurationSection section, Map<UUID, PlannedPlayer> players) {
        if (section == null) {
            return;
        }

        int nameOnly = 0;
        for (String key : section.getKeys(false)) {
            ConfigurationSection node = section.getConfigurationSection(key);
            UUID uuid = parse(key);
            // Non-section entries are dropped before the UUID check, so they are never counted as
            // name-only.
            if (node == null) {
                continue;
            }
            if (uuid == null) {
                // Entries keyed by name rather than UUID are only counted.
                nameOnly++;
                continue;
            }

            // Passing null keeps the name from a Players record; a UUID seen only here is created
            // without a name.
            PlannedPlayer player = player(players, uuid, null);

            for (String id : node.getKeys(false)) {
                // These amounts add onto the same virtual-key map readPlayers filled, so 2 keys
                // under Players plus 3 here give 5.
                if (node.isInt(id) && node.getInt(id) > 0) {
                    player.getVirtualKeys().merge(CcConfigReader.fileId(id), node.getInt(id), Integer::sum);
                }
            }

            ConfigurationSection physical = node.getConfigurationSection("Physical");
            if (physical != null) {
                for (String id : physical.getKeys(false)) {
                    // Physical keys held for an offline owner go to pending keys, not to virtual
                    // stock.
                    if (physical.getInt(id) > 0) {
                        player.getPendingKeys().merge(CcConfigReader.fileId(id), physical.getInt(id), Integer::sum);
                    }
                }
            }
        }

        if (nameOnly > 0) {
            report.note("cc-player-name-only", "%amount%", nameOnly);
        }
    }

    /** Global wins are per crate/reward with no player: they become the all-time counter. */
    private static void readPulls(ConfigurationSection section, MigrationPlan plan) {
        if (section == null) {
            return;
        }

        for (String crateKey : section.getKeys(false)) {
            ConfigurationSection prizes = section.getConfigurationSection(crateKey);
            if (prizes == null) {
                continue;
            }

            String crateId = CcConfigReader.fileId(crateKey);
            for (String rewardKey : prizes.getKeys(false)) {
                // The count is read by path, for example "Legendary.Pulls", and defaults to 0, so
                // rewards without a positive count add nothing.
                int pulls = prizes.getInt(rewardKey + ".Pulls", 0);
                if (pulls > 0) {
                    plan.getGlobalWins().add(new PlannedRewardProgress(
                            crateId,
                            CcConfigReader.rewardId(crateId, rewardKey),
                            pulls,
                            0L
                    ));
                }
            }
        }
    }

    /**
     * A key becomes virtual when any player holds virtual stock of it; otherwise it stays physical.
     */
    private void chooseKeyModes(MigrationPlan plan) {
        boolean anyVirtual = false;
        for (PlannedPlayer player : plan.getPlayers()) {
            for (Map.Entry<String, Integer> entry : player.getVirtualKeys().entrySet()) {
                PlannedKey key = plan.getKey(entry.getKey());
                // Keys the plan does not define are ignored. A single player holding a positive
                // amount is enough to switch that key to virtual.
                if (key != null && entry.getValue() > 0) {
                    key.setVirtual(true);
                    anyVirtual = true;
                }
            }
        }

        // One note covers the whole import, and it is only written when the plan holds any keys.
        if (!plan.getKeys().isEmpty()) {
            report.note(anyVirtual ? "cc-keys-virtual" : "cc-keys-physical");
        }
    }

    /**
     * Get-or-create: the name is used only when the entry is first made.
     */
    private static PlannedPlayer player(Map<UUID, PlannedPlayer> players, UUID uuid, String name) {
        PlannedPlayer player = players.get(uuid);
        if (player != null) {
            return player;
        }

        player = new PlannedPlayer(uuid, name);
        players.put(uuid, player);
        return player;
    }

    private static UUID parse(String value) {
        try {
            // Strings not in UUID form give null, which readPlayers skips and readOfflinePlayers
            // counts as name-only.
            return UUID.fromString(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
