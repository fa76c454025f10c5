package com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.goal;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.Pathfinder;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.SpeedModifier;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A Pathfinder implementation which makes an entity follow a player,
 * with configurable start and stop distances.
 */
@SuppressWarnings("unused")
public final class PathfinderFollowPlayer extends Pathfinder implements SpeedModifier {

    private Player player;
    private double speedMod;
    private float stopDist, startDist;
    private boolean canFly;

    /**
     * <p>The constructor for the follow Player pathfinder, which takes the mob, player
     * and the start and stop distances. The speed modifier defaults to 1.0.</p>
     *
     * @param entity the entity
     * @param player the player to follow
     * @param startDistance the min distance the pathfinder will start at
     * @param stopDistance the distance the pathfinder will try to stop at
     */
    public PathfinderFollowPlayer(@NotNull FakeLivingEntity entity, Player player,
                                  float startDistance, float stopDistance) {
        // Chains to the next constructor with speed 1.0, which in turn sets flying to true, so
        // both defaults live in one place.
        this(entity, player, 1.0D, startDistance, stopDistance);
    }

    /**
     * <p>The constructor for the follow Player pathfinder, which takes the mob, player,
     * speed mod and the start and stop distances. Flying defaults to true.</p>
     *
     * @param entity the entity
     * @param player the player to follow
     * @param speedMod the speed modifier
     * @param startDistance the min distance the pathfinder will start at
     * @param stopDistance the distance the pathfinder will try to stop at
     */
    public PathfinderFollowPlayer(@NotNull FakeLivingEntity entity, Player player, double speedMod,
                                  float startDistance, float stopDistance) {
        // Flying defaults to true here; use the six-argument constructor to disable it.
        this(entity, player, speedMod, startDistance, stopDistance, true);
    }

    /**
     * <p>The constructor for the follow Player pathfinder, which takes the mob, player,
     * speed mod and the start and stop distances.</p>
     *
     * <p>You can also choose if the entity is allowed to fly or not.</p>
     *
     * @param entity the entity
     * @param player the player to follow
     * @param speedMod the speed modifier
     * @param startDistance the min distance the pathfinder will start at
     * @param stopDistance the distance the pathfinder will try to stop at
     * @param fly should the entity fly to follow the player
     */
    public PathfinderFollowPlayer(@NotNull FakeLivingEntity entity, Player player, double speedMod,
                                  float startDistance, float stopDistance, boolean fly) {
        // Neither distance is range-checked, and nothing keeps startDistance and stopDistance in
        // any order relative to each other. Player and speedMod are stored as given too.
        super(entity);
        this.player = player;
        this.speedMod = speedMod;
        this.stopDist = stopDistance;
        this.startDist = startDistance;
        this.canFly = fly;
    }

    /**
     * Gets the start path distance.
     * @return the start path distance
     */
    public float getStartDistance() {
        return startDist;
    }

    /**
     * Gets the stop distance.
     * @return the stop distance
     */
    public float getStopDistance() {
        return stopDist;
    }

    /**
     * Sets the start path distance.
     * @param start the start distance
     */
    public void setStartDistance(float start) {
        // Stored without validation; the getter returns whatever was last set.
        this.startDist = start;
    }

    /**
     * Sets the stop path distance.
     * @param stop the stop distance
     */
    public void setStopDistance(float stop) {
        this.stopDist = stop;
    }

    /**
     * Can the entity path fly (move in air).
     * @return can it fly
     */
    public boolean canFly() {
        return canFly;
    }

    /**
     * Sets if this entity can path to positions in the air by flying.
     * @param fly the fly state
     */
    public void setCanFly(boolean fly) {
        this.canFly = fly;
    }

    @Override
    public double getSpeedModifier() {
        return speedMod;
    }

    /**
     * Replaces the value set in the constructor, including the 1.0 default.
     */
    @Override
    public void setSpeedModifier(double mod) {
        this.speedMod = mod;
    }

    /**
     * A new array is built on each call, so a caller changing the returned array does not change
     * this goal's flags. This goal claims both MOVEMENT and LOOKING.
     */
    @Override
    public Pathfinder.PathfinderFlag @NotNull [] getFlags() {
        return new Pathfinder.PathfinderFlag[] {Pathfinder.PathfinderFlag.MOVEMENT, Pathfinder.PathfinderFlag.LOOKING};
    }

    @Override
    public String getInternalName() {
        // A fixed string, the same for every instance regardless of player or distances.
        return "PathfinderGoalFollowPlayer";
    }

    public Player getPlayer() {
        return player;
    }
}
