// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): a world; its handle is the NMS WorldServer, and it\n// makes the NMS entities of the plug-in's fake entities.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.Set;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

import standin.server.StandInServer;
import standin.server.StandInWorld;
import standin.server.entity.StandInArmorStand;
import standin.server.entity.StandInBlockDisplay;
import standin.server.entity.StandInEntity;
import standin.server.entity.StandInInteraction;
import standin.server.entity.StandInItem;
import standin.server.entity.StandInItemDisplay;
import standin.server.entity.StandInLivingEntity;
import standin.server.entity.StandInTextDisplay;

public class CraftWorld extends StandInWorld {
    /**
     * Entity types without a body of their own that are not living.
     */
    private static final Set<String> NOT_LIVING = Set.of("LIGHTNING", "LIGHTNING_BOLT", "PRIMED_TNT", "TNT", "ENDER_CRYSTAL",
            "END_CRYSTAL", "FALLING_BLOCK", "ARROW", "SNOWBALL", "EGG", "ITEM_FRAME", "ENDER_SIGNAL", "EYE_OF_ENDER",
            "SPLASH_POTION", "POTION", "THROWN_EXP_BOTTLE", "EXPERIENCE_BOTTLE", "LEASH_HITCH", "LEASH_KNOT", "FIREBALL",
            "EXPERIENCE_ORB", "BOAT", "MINECART", "PAINTING");

    private final WorldServer handle = new WorldServer(this);

    public CraftWorld(StandInServer server, String name) {
        super(server, name);
    }

    public WorldServer getHandle() {
        return handle;
    }

    /**
     * Makes the NMS entity of a type at a location, not yet added to the world.
     */
    public Entity createEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        // Unlike CraftBukkit, whose createEntity takes an entity class and throws
        // IllegalArgumentException for a class it cannot spawn, this stub takes an EntityType and
        // returns an entity for every type: a type whose entity class is null becomes a plain
        // Entity when its name is in NOT_LIVING, and a mob otherwise.
        if (type.getEntityClass() != null) {
            StandInEntity view = createEntity(type.getEntityClass(), at);
            if (view instanceof StandInArmorStand stand) return new EntityArmorStand(handle, stand);
            if (view instanceof StandInItem item) return new EntityItem(handle, item);
            if (view instanceof StandInTextDisplay display) return new Display.TextDisplay(handle, display);
            if (view instanceof StandInItemDisplay display) return new Display.ItemDisplay(handle, display);
            if (view instanceof StandInBlockDisplay display) return new Display.BlockDisplay(handle, display);
            if (view instanceof StandInInteraction interaction) return new Interaction(handle, interaction);
            if (view instanceof StandInLivingEntity living) return new EntityInsentient(handle, living);
            return new Entity(handle, view);
        }
        if (NOT_LIVING.contains(type.name())) return new Entity(handle, new StandInEntity(this, at, type));
        return new EntityInsentient(handle, new StandInLivingEntity(this, at, type));
    }
}
