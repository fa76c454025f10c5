// Stand-in for the Bukkit API: BannerMeta.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {
    List<Pattern> getPatterns();

    void setPatterns(List<Pattern> patterns);

    void addPattern(Pattern pattern);

    Pattern getPattern(int i);

    Pattern removePattern(int i);

    void setPattern(int i, Pattern pattern);

    int numberOfPatterns();

    @Override
    BannerMeta clone();
}
