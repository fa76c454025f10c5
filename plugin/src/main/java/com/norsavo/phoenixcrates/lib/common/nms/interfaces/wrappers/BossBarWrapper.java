/*
 * Declares a boss bar's title, colour, style, progress, audience and visibility, with colour and
 * style given as the wrapper enums rather than server types, so one interface covers every
 * version's bar.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A boss bar shown to a set of players, made by NMSFactory.createBossBar.
 */
public interface BossBarWrapper {

    NMSFactory getNMSFactory();

    String getTitle();

    void setTitle(String title);

    BarColorWrapper getColor();

    void setColor(BarColorWrapper color);

    BarStyleWrapper getStyle();

    void setStyle(BarStyleWrapper style);

    /**
     * From 0 (empty) to 1 (full).
     */
    double getProgress();

    /**
     * Takes the same 0-to-1 scale that getProgress reports, so 0.5 shows a half-full bar.
     */
    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    /**
     * Lists the players the bar is shown to, the set addPlayer, removePlayer and removeAll change.
     */
    List<Player> getPlayers();

    boolean isVisible();

    void setVisible(boolean visible);
}
