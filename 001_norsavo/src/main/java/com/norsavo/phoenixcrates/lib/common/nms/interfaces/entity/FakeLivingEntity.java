package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.CustomPathfinder;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.Pathfinder;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding.WrappedPathfinder;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.entity.LivingEntity;

/**
 * Represents a fake living entity in the server, extending the functionality of {@link FakeEntity}.
 * This interface provides methods for managing attributes, AI, pathfinders, and other properties
 * of a living entity.
 */
public interface FakeLivingEntity extends FakeEntity {

    /**
     * Sets the yaw (horizontal rotation) of the fake entity's head.
     *
     * @param yaw The yaw value to set.
     * @return The updated FakeLivingEntity instance.
     */
    FakeLivingEntity setHeadYaw(float yaw);

    /**
     * Retrieves an attribute of the living entity based on the specified attribute type.
     *
     * @param value The type of the attribute to retrieve.
     * @return The {@link Attribute} associated with the specified type.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default Attribute getAttribute(AttributeType value) {
        // Each default in this interface throws an unchecked NotImplementedException.
        // Version-specific classes override only what that version supports, so callers elsewhere
        // must expect the exception at runtime rather than at compile time.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Enables or disables AI for this living entity.
     *
     * @param ai True to enable AI, false to disable it.
     * @return The {@link FakeLivingEntity} instance for method chaining.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default FakeLivingEntity setAI(boolean ai) {
        // Unlike the FakeEntity setters, this returns FakeLivingEntity, so a chain can continue
        // with living-entity methods. On versions without an override, the chain stops here with
        // the exception.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Retrieves the associated Bukkit {@link LivingEntity}.
     *
     * @return The associated Bukkit LivingEntity.
     */
    @Override
    LivingEntity getBukkitEntity();

    /**
     * Adds a pathfinder to the living entity. In order to add properly a custom pathfinder use
     * {@link #addCustomPathfinder} instead.
     *
     * @param pathfinder The pathfinder to add.
     * @param priority   The priority of the pathfinder.
     * @param target     True to add it to the target pathfinders, false for the default pathfinders.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default void addPathfinder(final Pathfinder pathfinder, final int priority, final boolean target) {
        // The target flag selects between two separate goal sets. Adding with true and removing
        // with false touches different sets and leaves the pathfinder in place.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Removes a pathfinder from the living entity.
     *
     * @param pathfinder The pathfinder to remove.
     * @param target     True to remove it from the target pathfinders, false from the default pathfinders.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default void removePathfinder(final Pathfinder pathfinder, boolean target) {
        // The target argument must match the one used when the pathfinder was added.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Clears all pathfinders of the given pathfinding type (default and target) from the living entity.
     *
     * @param target True to clear the target pathfinders, false to clear the default pathfinders.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default void clearPathfinders(boolean target) {
        // This clears only the one set selected by target. Clearing both needs two calls.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Adds a custom pathfinder to the living entity.
     *
     * @param pathfinder The custom pathfinder to add.
     * @param priority   The priority of the pathfinder.
     * @param target     True to add it to the target pathfinders, false for the default pathfinders.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default void addCustomPathfinder(final CustomPathfinder pathfinder, final int priority, final boolean target) {
        // Custom pathfinders go through this method rather than addPathfinder. The priority and
        // target arguments have the same meaning in both methods.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Retrieves a set of wrapped pathfinders based on the specified pathfinding type (default and target).
     *
     * @param target True to retrieve target pathfinders, false to retrieve default pathfinders.
     * @return A set of {@link WrappedPathfinder} instances.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default Set<WrappedPathfinder> getGoals(final boolean target) {
        // Returns every registered goal in the chosen set, whether it is running or not. Use
        // getRunningGoals for only the active ones.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Retrieves a list of currently running pathfinders based on the specified pathfinding type (default and target).
     *
     * @param target True to retrieve running target pathfinders, false to retrieve running default pathfinders.
     * @return A collection of currently running {@link WrappedPathfinder} instances.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default Collection<WrappedPathfinder> getRunningGoals(final boolean target) {
        // Same set selection as getGoals, limited to goals that are currently running.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Sets a specific flag for the pathfinder, enabling or disabling it based on the provided pathfinding type (default and target).
     *
     * @param flag    The flag to set. (See available flags under {@link Pathfinder.PathfinderFlag}).
     * @param target  True to set the flag for target pathfinders, false for default pathfinders.
     * @param enabled True to enable the flag, false to disable it.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default void setFlag(final Pathfinder.PathfinderFlag flag, final boolean target, final boolean enabled) {
        // The flag changes only the set chosen by target. The other set keeps its own state.
        throw new NotImplementedException("Not implemented on this version");
    }
}
