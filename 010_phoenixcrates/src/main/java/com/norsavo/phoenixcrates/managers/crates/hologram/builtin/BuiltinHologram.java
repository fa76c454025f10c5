/*
 * Manages a crate's built-in text hologram. It reads the configured lines, substitutes the crate
 * name once, and installs a per-player parser that fills cooldown and virtual key placeholders
 * before general placeholder expansion. When the hologram properties are hidden, no hologram is
 * created and each other method returns without effect. The virtual key id list is built lazily
 * and cleared by refresh, which then re-renders the lines.
 */
package com.norsavo.phoenixcrates.managers.crates.hologram.builtin;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.hologram.CrateHologram;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class BuiltinHologram extends CrateHologram {

    /**
     * Stays null when the hologram is hidden.
     */
    private Hologram hologram;
    private List<String> rawLines;
    /**
     * Lazily built cache; volatile so a list set or cleared on one thread is seen by others, and
     * null means rebuild on next use.
     */
    private volatile List<String> virtualKeyIds;

    public BuiltinHologram(Crate crate) {
        super(crate);
        // A missing lines entry becomes an empty list.
        this.rawLines = crate.getType().getHologramProperties().get("lines", List.class);

        if (rawLines == null) {
            rawLines = new ArrayList<>();
        }

        // Returning here leaves hologram null, which turns every other method into a no-op.
        if (crate.getType().getHologramProperties().isHidden()) {
            return;
        }

        initHologram();
    }

    private void initHologram() {
        // Spawns first, then sets style, range, lines and parser, and only then registers with the
        // hologram service.
        hologram = new Hologram(PhoenixCrates.getLegacyInstance());
        hologram.spawn(crate.getHologramLocation());
        applyStyle();
        hologram.setDespawnRange(Crates.getConfiguration().getCratesRenderRadius());
        // %name% is replaced once, with the display name formatted for no player; per-player
        // placeholders are left for the parser.
        hologram.setLines(Translations.r(rawLines, "%name%", crate.getType().getFormattedDisplayName(null)));
        hologram.setParser((player, lines) -> {
            if (lines.length == 0) {
                return lines;
            }

            // Scans the lines first so player data is looked up only when one of the two
            // placeholders appears.
            boolean usesCooldown = false;
            boolean usesVirtualKeys = false;
            for (String line : lines) {
                if (line != null) {
                    usesCooldown |= line.contains("%cooldown%");
                    usesVirtualKeys |= line.contains("%virtual_keys%");
                }
            }
            // Only an already cached record is used; without one, cooldown shows "?" and the key
            // count stays "?".
            PlayerData playerRecord = (usesCooldown || usesVirtualKeys)
                    ? Crates.getPlayersManager().getPlayerIfCached(player, false)
                    : null;

            String displayCooldown = "";
            if (usesCooldown) {
                // A crate with no cooldown shows the no-cooldown label; otherwise zero remaining
                // seconds shows the over message and anything else shows the formatted time left.
                if (crate.getType().getOpenCooldownSeconds() == 0) {
                    displayCooldown = Translations.t("labels.no-cooldown")[0];
                } else if (playerRecord == null) {
                    displayCooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", "?")[0];
                } else {
                    int seconds = PlayerData.cooldownSecondsLeft(playerRecord.getCrateCooldownRemaining(crate.getType(), System.currentTimeMillis()));
                    if (seconds == 0) {
                        displayCooldown = Translations.t("crate.cooldown-display.over")[0];
                    } else {
                        displayCooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", TimeUtil.formatSecondsShort(seconds))[0];
                    }
                }
            }

            Object virtualKeysCount = "?";
            if (usesVirtualKeys && playerRecord != null) {
                // Sums the player's count for each virtual key of this crate, e.g. two virtual
                // keys held 3 and 2 times give 5.
                int count = 0;
                for (String keyId : virtualKeyIds()) {
                    count += playerRecord.getVirtualKeys(keyId);
                }
                virtualKeysCount = count;
            }

            // Fills both placeholders first, then runs general placeholder expansion for the
            // player.
            return Placeholders.setPlaceholders(
                    Translations.r(lines,
                            "%cooldown%", displayCooldown,
                            "%virtual_keys%", virtualKeysCount),
                    player);
        });
        Services.getHologramService().addHologram(hologram);
    }

    @Override
    public void applyStyle() {
        if (hologram == null) {
            return;
        }
        crate.getType().getHologramProperties().applyStyle(hologram);
        hologram.refreshStyle();
    }

    @Override
    public void show(Player player) {
        if (hologram == null) {
            return;
        }
        hologram.show(player);
    }

    @Override
    public void hide(Player player) {
        if (hologram == null) {
            return;
        }
        hologram.hide(player);
    }

    @Override
    public void moveTo(Location location) {
        if (hologram == null) {
            return;
        }
        hologram.teleport(location);
    }

    @Override
    public void refresh() {
        if (hologram == null) {
            return;
        }
        // Clearing the cache makes the next render rebuild the key list, picking up key changes.
        virtualKeyIds = null;
        hologram.refreshLines();
    }

    private List<String> virtualKeyIds() {
        // Reads the field once into a local, so a concurrent refresh setting it to null cannot
        // make this return null.
        List<String> ids = virtualKeyIds;
        if (ids == null) {
            ids = new ArrayList<>();
            for (Key key : KeyFacade.getCrateKeys(crate.getType())) {
                if (key.isVirtual()) {
                    ids.add(key.getIdentifier());
                }
            }
            virtualKeyIds = ids;
        }
        return ids;
    }

    @Override
    public void despawn() {
        if (hologram == null) {
            return;
        }
        // Despawns before unregistering from the hologram service.
        hologram.despawn();
        Services.getHologramService().removeHologram(hologram);
    }
}
