// Stand-in server: the meta of dyeable leather armour (its colour).
package standin.server.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class StandInLeatherArmorMeta extends StandInArmorMeta implements LeatherArmorMeta {
    private Color color = ItemMetas.DEFAULT_LEATHER_COLOR;

    @Override
    public String getMetaType() {
        return "LEATHER_ARMOR";
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? ItemMetas.DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public StandInLeatherArmorMeta clone() {
        return (StandInLeatherArmorMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!ItemMetas.DEFAULT_LEATHER_COLOR.equals(color)) {
            // Written as an RGB int here, where Bukkit's server stores the Color object itself.
            map.put("color", color.asRGB());
        }
        return map;
    }

    @Override
    public void readSpecific(Map<String, Object> map) {
        color = map.get("color") instanceof Number ? Color.fromRGB(((Number) map.get("color")).intValue())
                : ItemMetas.DEFAULT_LEATHER_COLOR;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(color, ((StandInLeatherArmorMeta) obj).color);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(color);
    }
}
