/*
 * Each setter stores its argument in a field and each getter returns it, so a value that is set is
 * read back unchanged. Only progress is range-checked. The player list is kept free of duplicates
 * and is handed out as a copy.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * 1.8 has no boss bar API, so this bar only keeps its state: title, colour, style, progress,
 * players and visibility are stored and read back, and no client is shown anything.
 */
public class BossBarWrapperImpl implements BossBarWrapper {

    private final NMSFactory factory;
    /**
     * Holds each player at most once, because addPlayer checks contains first. Order is the order
     * in which players were first added.
     */
    private final List<Player> players = new ArrayList<>();
    /**
     * title, color and style stay null until they are set.
     */
    private String title;
    private BarColorWrapper color;
    private BarStyleWrapper style;
    /**
     * Progress starts full at 1.0 and visibility starts true, so a new bar reads as full and
     * shown.
     */
    private double progress = 1.0;
    private boolean visible = true;

    public BossBarWrapperImpl(NMSFactory factory) {
        this.factory = factory;
    }

    @Override
    public NMSFactory getNMSFactory() {
        return factory;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public BarColorWrapper getColor() {
        return color;
    }

    @Override
    public void setColor(BarColorWrapper color) {
        this.color = color;
    }

    @Override
    public BarStyleWrapper getStyle() {
        return style;
    }

    @Override
    public void setStyle(BarStyleWrapper style) {
        this.style = style;
    }

    /**
     * Same range as the Bukkit bar of later versions: 0.0 to 1.0, else IllegalArgumentException.
     */
    @Override
    public void setProgress(double progress) {
        // The value is checked before it is assigned, so a rejected value such as 1.5 leaves the
        // previous progress in place. The bounds 0.0 and 1.0 themselves are accepted.
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        // Removing a player who was never added does nothing.
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        // Returns a new list on each call, so callers can edit it without changing the bar.
        return new ArrayList<>(players);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
