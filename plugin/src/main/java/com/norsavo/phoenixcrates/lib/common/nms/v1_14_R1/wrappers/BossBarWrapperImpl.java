/*
 * Adapts a Bukkit boss bar to BossBarWrapper by forwarding each call to the held bar. The wrapper
 * enums and Bukkit's BarColor and BarStyle are matched by constant name with valueOf, in both
 * directions. A constant that exists on only one side throws IllegalArgumentException.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.wrappers;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;

import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarWrapperImpl implements BossBarWrapper {

    private final NMSFactory factory;
    /**
     * The wrapper holds no state besides this bar, so any change made to the bar elsewhere is
     * visible here.
     */
    private final BossBar bossbar;

    public BossBarWrapperImpl(NMSFactory factory, BossBar bossbar) {
        this.factory = factory;
        this.bossbar = bossbar;
    }

    @Override
    public NMSFactory getNMSFactory() {
        return factory;
    }

    @Override
    public String getTitle() {
        return bossbar.getTitle();
    }

    @Override
    public void setTitle(String title) {
        bossbar.setTitle(title);
    }

    @Override
    public BarColorWrapper getColor() {
        // For example, a bar set to BarColor.BLUE reads back as BarColorWrapper.BLUE.
        return BarColorWrapper.valueOf(bossbar.getColor().name());
    }

    @Override
    public void setColor(BarColorWrapper color) {
        bossbar.setColor(BarColor.valueOf(color.name()));
    }

    @Override
    public BarStyleWrapper getStyle() {
        return BarStyleWrapper.valueOf(bossbar.getStyle().name());
    }

    @Override
    public void setStyle(BarStyleWrapper style) {
        // For example, BarStyleWrapper.SEGMENTED_20 gives BarStyle.SEGMENTED_20.
        bossbar.setStyle(BarStyle.valueOf(style.name()));
    }

    @Override
    public void setProgress(double progress) {
        // Bukkit accepts progress between 0.0 (empty) and 1.0 (full).
        bossbar.setProgress(progress);
    }

    @Override
    public double getProgress() {
        return bossbar.getProgress();
    }

    @Override
    public void addPlayer(Player player) {
        bossbar.addPlayer(player);
    }

    @Override
    public void removePlayer(Player player) {
        bossbar.removePlayer(player);
    }

    @Override
    public void removeAll() {
        bossbar.removeAll();
    }

    @Override
    public List<Player> getPlayers() {
        return bossbar.getPlayers();
    }

    @Override
    public void setVisible(boolean visible) {
        bossbar.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return bossbar.isVisible();
    }
}
