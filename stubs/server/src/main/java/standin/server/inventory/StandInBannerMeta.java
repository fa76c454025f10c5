// Stand-in server: the meta of a banner (its patterns).
package standin.server.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.inventory.meta.BannerMeta;

public class StandInBannerMeta extends StandInItemMeta implements BannerMeta {
    private List<Pattern> patterns = new ArrayList<>();

    @Override
    public String getMetaType() {
        return "BANNER";
    }

    @Override
    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    @Override
    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    @Override
    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    @Override
    public Pattern getPattern(int i) {
        return patterns.get(i);
    }

    @Override
    public Pattern removePattern(int i) {
        return patterns.remove(i);
    }

    @Override
    public void setPattern(int i, Pattern pattern) {
        patterns.set(i, pattern);
    }

    @Override
    public int numberOfPatterns() {
        return patterns.size();
    }

    @Override
    public StandInBannerMeta clone() {
        StandInBannerMeta copy = (StandInBannerMeta) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!patterns.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Pattern pattern : patterns) {
                // Each pattern is written as a "COLOR;TYPE" string here, whereas CraftBukkit
                // stores the Pattern objects themselves, each serialized as its own map.
                list.add(pattern.getColor().name() + ";" + pattern.getPattern().name());
            }
            map.put("patterns", list);
        }
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSpecific(Map<String, Object> map) {
        patterns = new ArrayList<>();
        if (map.get("patterns") instanceof List) {
            for (Object entry : (List<Object>) map.get("patterns")) {
                String[] parts = String.valueOf(entry).split(";", 2);
                patterns.add(new Pattern(DyeColor.valueOf(parts[0]), PatternType.valueOf(parts[1])));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && patterns.equals(((StandInBannerMeta) obj).patterns);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + patterns.hashCode();
    }
}
