/*
 * Wraps a scheduler task handle so SDK callers can cancel it without seeing the compatibility
 * layer's types.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.components;

import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.TaskImplementation;

import org.jetbrains.annotations.NotNull;

public class ServerTask implements Task {

    private TaskImplementation<Void> task;

    public ServerTask(@NotNull TaskImplementation<Void> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        this.task.cancel();
    }

}
