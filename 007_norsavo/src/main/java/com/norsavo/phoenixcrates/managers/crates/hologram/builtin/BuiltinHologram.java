/*
 * Builds one text hologram per crate from the crate type's configured "lines" and keeps it
 * registered with the shared hologram service. The constructor reads the lines and then calls
 * initHologram, which spawns the hologram, styles it, sets the lines and installs a per-player
 * parser before registering it. The parser fills %cooldown% and %virtual_keys% for each viewer
 * from that player's cached data. %name% is replaced only once, when the lines are set. The
 * remaining overrides hand their work to the hologram and do nothing while it is null.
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
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class BuiltinHologram extends CrateHologram {

    private Hologram hologram;
    /**
     * Raw configured lines, before %name% is replaced; an empty list when the type has no "lines"
     * property.
     */
    private List<String> rawLines;

    public BuiltinHologram(Crate crate) {
        super(crate);
        this.rawLines = crate.getType().getHologramProperties().get("lines", List.class);
        if (rawLines == null) {
            rawLines = new ArrayList<>();
        }

        // Runs last in the constructor because it needs both crate from the superclass and
        // rawLines.
        this.initHologram();
    }

    private void initHologram() {
        hologram = new Hologram(PhoenixCrates.getLegacyInstance());
        hologram.spawn(crate.getHologramLocation());

        // Called only after hologram is assigned, since applyStyle returns early while the field
        // is null.
        applyStyle();

        hologram.setDespawnRange(Crates.getConfiguration().getCratesRenderRadius());
        hologram.setLines(Translations.r(this.rawLines, "%name%", crate.getType().getFormattedDisplayName(null)));

        // Called with the viewer and the current lines, and returns the lines that viewer is
        // shown.
        hologram.setParser((player, lines) -> {
            // With no lines there is nothing to fill, so the player lookups are skipped.
            if (lines.length == 0) return lines;

            String cooldown;
            // A zero cooldown always shows the no-cooldown label, whatever the player's data
            // holds.
            if (crate.getType().getOpenCooldownSeconds() == 0) {
                cooldown = Translations.t("labels.no-cooldown")[0];
            } else {

                PlayerData playerData = Crates.getPlayersManager().getPlayerIfCached(player, false);

                // Without cached data the remaining time cannot be known, so the counting label
                // shows "?".
                if (playerData == null) {
                    cooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", "?")[0];
                } else {
                    // One extra second is added to the configured cooldown; with a 10 s cooldown
                    // and a last open at time 0, the end is 11000 ms.
                    long cooldownEnd = playerData.getCrateCooldown(crate.getType().getIdentifier()) + ((crate.getType().getOpenCooldownSeconds() + 1) * 1000L);
                    long remaining = Math.max(0, cooldownEnd - System.currentTimeMillis());

                    // Truncates to whole seconds: 1500 ms left gives 1 and shows the counting
                    // label, while 500 ms gives 0 and shows the over label.
                    int remainingTime = (int) (remaining / 1000.0);
                    if (remainingTime == 0) {
                        cooldown = Translations.t("crate.cooldown-display.over")[0];
                    } else {
                        cooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", TimeUtil.formatSecondsShort(remainingTime))[0];
                    }
                }
            }

            // Looked up again here because the earlier lookup is scoped to the cooldown branch.
            PlayerData playerData = Crates.getPlayersManager().getPlayerIfCached(player, false);
            int virtualKeys = 0;
            if (playerData != null) {
                // Adds up the player's balances for every virtual key of this crate type; physical
                // keys are not counted.
                for (Key key : KeyFacade.getCrateKeys(crate.getType())) {
                    if (key.isVirtual()) {
                        virtualKeys += playerData.getVirtualKeys(key.getIdentifier());
                    }
                }
            }

            return Placeholders.setPlaceholders(Translations.r(lines,
                    "%cooldown%", cooldown,
                    "%virtual_keys%", playerData == null ? "?" : virtualKeys
                ), player);
        });

        Services.getHologramService().addHologram(hologram);
    }

    @Override
    public void applyStyle() {
        if (hologram == null) return;

        HologramProperties properties = crate.getType().getHologramProperties();

        hologram.setLineGap(properties.getLineGap());
        hologram.setBillboard(properties.getBillboard());
        hologram.setTextOpacity(properties.getTextOpacity());
        hologram.setSeeThrough(properties.isSeeThrough());
        hologram.setShadow(properties.isShadow());

        hologram.setBackgroundColor(properties.getBackgroundColor());
        hologram.setScale((float) properties.getScale());
        // Pushes the values set above to the displayed hologram.
        hologram.refreshStyle();
    }

    @Override
    public void show(Player player) {
        if (hologram == null) return;
        hologram.show(player);
    }

    @Override
    public void hide(Player player) {
        if (hologram == null) return;
        hologram.hide(player);
    }

    @Override
    public void moveTo(Location location) {
        if (hologram == null) return;
        hologram.teleport(location);
    }

    @Override
    public void refresh() {
        if (hologram == null) return;
        hologram.refreshLines();
    }

    @Override
    public void despawn() {
        if (hologram == null) return;
        hologram.despawn();
        // Unregisters after despawning so the service no longer holds this hologram.
        Services.getHologramService().removeHologram(hologram);
    }
}
