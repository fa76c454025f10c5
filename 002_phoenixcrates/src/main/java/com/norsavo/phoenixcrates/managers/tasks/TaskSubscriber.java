/*
 * Contract for work that LocationTaskBus ticks at a block location until it reports finished.
 */
package com.norsavo.phoenixcrates.managers.tasks;

import org.bukkit.Location;

public interface TaskSubscriber {

    Location getLocation();

    void tick();

    boolean isFinished();
}
