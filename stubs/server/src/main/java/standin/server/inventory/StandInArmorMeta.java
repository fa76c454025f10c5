// Stand-in server: the meta of an armour piece.
package standin.server.inventory;

import org.bukkit.inventory.meta.ArmorMeta;

public class StandInArmorMeta extends StandInItemMeta implements ArmorMeta {
    @Override
    public String getMetaType() {
        return "ARMOR";
    }

    @Override
    public StandInArmorMeta clone() {
        return (StandInArmorMeta) super.clone();
    }
}
