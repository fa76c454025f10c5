// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): an interaction entity (an invisible clickable box);\n// its size and response are those of its Bukkit view.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.server.level.WorldServer;

import standin.server.entity.StandInInteraction;

public class Interaction extends Entity {

    public Interaction(WorldServer world, StandInInteraction bukkitEntity) {
        super(world, bukkitEntity);
    }

    @Override
    protected void describe(Map<String, Object> values) {
        super.describe(values);
        StandInInteraction interaction = (StandInInteraction) getBukkitEntity();
        values.put("width", interaction.getInteractionWidth());
        values.put("height", interaction.getInteractionHeight());
        values.put("responsive", interaction.isResponsive());
    }
}
