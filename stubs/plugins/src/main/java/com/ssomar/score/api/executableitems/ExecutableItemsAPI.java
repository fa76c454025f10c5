// Stand-in for the ExecutableItems API: the entry to its item manager.
package com.ssomar.score.api.executableitems;

import com.ssomar.score.api.executableitems.load.ExecutableItemsManagerInterface;

public final class ExecutableItemsAPI {

    private static final ExecutableItemsManagerInterface MANAGER = new ExecutableItemsManagerInterface();

    private ExecutableItemsAPI() {
    }

    public static ExecutableItemsManagerInterface getExecutableItemsManager() {
        return MANAGER;
    }
}
