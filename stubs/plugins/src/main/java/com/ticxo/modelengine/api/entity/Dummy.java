// Stand-in for the ModelEngine API: an entity-less base a model can be attached to; it only has a place and
// rotations. R3 used it without a type argument.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.api.entity.data.DummyEntityData;
import com.ticxo.modelengine.api.entity.data.IEntityData;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Dummy<T> implements BaseEntity<T> {

    private final UUID uuid = UUID.randomUUID();
    private final T original;
    private final DummyEntityData data = new DummyEntityData();
    private final RangeManager rangeManager = new RangeManager();
    private Location location;
    private float yBodyRot;
    private float yHeadRot;
    private float xHeadRot;

    public Dummy() {
        this(null);
    }

    public Dummy(T original) {
        this.original = original;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public T getOriginal() {
        return original;
    }

    @Override
    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    public void setLocation(Location location) {
        this.location = location == null ? null : location.clone();
    }

    public void setYBodyRot(float rotation) {
        this.yBodyRot = rotation;
    }

    public void setYHeadRot(float rotation) {
        this.yHeadRot = rotation;
    }

    public void setXHeadRot(float rotation) {
        this.xHeadRot = rotation;
    }

    public float getYBodyRot() {
        return yBodyRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public float getXHeadRot() {
        return xHeadRot;
    }

    public RangeManager getRangeManager() {
        return rangeManager;
    }

    @Override
    public void setRenderRadius(int radius) {
        rangeManager.setRenderDistance(radius);
    }

    /** R4: always spawn the model for the player (true) or stop forcing it. */
    public void setForceViewing(Player player, boolean flag) {
        // Only the player's id is recorded here, in the range manager and the tracked data;
        // ModelEngine also spawns the model on that player's client or removes it from it.
        if (flag) {
            data.getTracked().removeForcedHidden(player.getUniqueId());
            rangeManager.forceSpawn(player);
        } else {
            rangeManager.removePlayer(player);
        }
    }

    /** R4: never show the model to the player (true) or show it again. */
    public void setForceHidden(Player player, boolean flag) {
        if (flag) {
            rangeManager.removePlayer(player);
            data.getTracked().addForcedHidden(player.getUniqueId());
        } else {
            data.getTracked().removeForcedHidden(player.getUniqueId());
        }
    }

    @Override
    public IEntityData getData() {
        return data;
    }

    @Override
    public LookController getLookController() {
        return new LookController() {
            @Override
            public void lookAt(double x, double y, double z) {
                if (location == null) return;
                double dx = x - location.getX();
                double dy = y - location.getY();
                double dz = z - location.getZ();
                // Minecraft yaw: 0 faces +Z, 90 faces -X; pitch is positive looking down
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                // The computed angles are only stored in the rotation fields; in ModelEngine the
                // model's head turns for the players who see it.
                setYHeadRot(yaw);
                setXHeadRot(pitch);
            }

            @Override
            public void setPitch(float pitch) {
                setXHeadRot(pitch);
            }

            @Override
            public void setBodyYaw(float yaw) {
                setYBodyRot(yaw);
            }

            @Override
            public void setHeadYaw(float yaw) {
                setYHeadRot(yaw);
            }
        };
    }
}
