// Stand-in server: an interaction entity (an invisible box that receives clicks).
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;

public class StandInInteraction extends StandInEntity implements Interaction {
    private float interactionWidth = 1;
    private float interactionHeight = 1;
    private boolean responsive;

    public StandInInteraction(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public float getInteractionWidth() {
        return interactionWidth;
    }

    @Override
    public void setInteractionWidth(float width) {
        this.interactionWidth = width;
        this.width = width;
    }

    @Override
    public float getInteractionHeight() {
        return interactionHeight;
    }

    @Override
    public void setInteractionHeight(float height) {
        this.interactionHeight = height;
        this.height = height;
    }

    @Override
    public boolean isResponsive() {
        return responsive;
    }

    @Override
    public void setResponsive(boolean response) {
        this.responsive = response;
    }
}
