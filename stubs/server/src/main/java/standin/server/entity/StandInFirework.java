// Stand-in server: a firework rocket; detonate() removes it.
package standin.server.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class StandInFirework extends StandInEntity implements Firework {
    private FireworkMeta meta;
    private boolean detonated;

    public StandInFirework(World world, Location location, EntityType type) {
        super(world, location, type);
        this.height = 0.25;
        this.width = 0.25;
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        if (meta == null) meta = (FireworkMeta) Bukkit.getItemFactory().getItemMeta(Material.FIREWORK_ROCKET);
        return (FireworkMeta) meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = (FireworkMeta) meta.clone();
    }

    @Override
    public void detonate() {
        // The rocket is removed at once with no explosion, where the server lets it explode on its
        // next tick.
        detonated = true;
        remove();
    }

    @Override
    public boolean isDetonated() {
        return detonated;
    }
}
