// Stand-in server: a boss bar; players it is shown to see "[bossbar to Steve] title".
package standin.server;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the title on a StandInPlayer when the bar is shown to it, when the title changes or when
 * the bar becomes visible again. Colour, style, progress and flags are only stored, and removing a
 * player records nothing, unlike CraftBukkit, which sends each change to the players.
 */
public class StandInBossBar implements BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public StandInBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags.addAll(Arrays.asList(flags));
    }

    private void show(Player player) {
        if (visible && player instanceof StandInPlayer) ((StandInPlayer) player).record("bossbar", title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        boolean changed = title == null ? this.title != null : !title.equals(this.title);
        this.title = title;
        if (changed) for (Player player : players) show(player);
    }

    @Override
    public BarColor getColor() {
        return color;
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
    }

    @Override
    public BarStyle getStyle() {
        return style;
    }

    @Override
    public void setStyle(BarStyle style) {
        this.style = style;
    }

    @Override
    public void removeFlag(BarFlag flag) {
        flags.remove(flag);
    }

    @Override
    public void addFlag(BarFlag flag) {
        flags.add(flag);
    }

    @Override
    public boolean hasFlag(BarFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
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
            show(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public void setVisible(boolean visible) {
        boolean show = visible && !this.visible;
        this.visible = visible;
        if (show) for (Player player : players) show(player);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
