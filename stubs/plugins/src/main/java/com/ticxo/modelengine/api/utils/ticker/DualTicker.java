// Stand-in for the ModelEngine API: runs tasks on the server thread after a delay in ticks.
package com.ticxo.modelengine.api.utils.ticker;

import com.ticxo.modelengine.core.ModelEngine;

import org.bukkit.Bukkit;

public final class DualTicker {

    private DualTicker() {
    }

    public static void queueDelayedSyncTask(Runnable task, int delay) {
        Bukkit.getScheduler().runTaskLater(ModelEngine.getInstance(), task, delay);
    }
}
