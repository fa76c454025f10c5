/*
 * Defines four lifecycle steps that objects implement, plus static helpers that run one step
 * across many objects in the order they are passed.
 */
package com.norsavo.phoenixcrates.api.sdk.internal;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;

public interface LifecycleObject {

    void init() throws Exception;

    void load() throws Exception;

    void unload() throws Exception;

    void reload() throws Exception;

    /**
     * Objects are handled in argument order, and each is checked through Validate against being a
     * Plugin before its step runs. If a check or an init call throws, the loop stops and the
     * objects after it are never initialised.
     */
    static void massInit(LifecycleObject... objects) throws Exception {
        for (LifecycleObject object : objects) {
            Validate.isFalse(object instanceof Plugin, "Plugin not allowed");
            object.init();
        }
    }

    /**
     * Follows the same order and stop-at-first-failure rule as massInit, calling load instead.
     */
    static void massLoad(LifecycleObject... objects) throws Exception {
        for (LifecycleObject object : objects) {
            Validate.isFalse(object instanceof Plugin, "Plugin not allowed");
            object.load();
        }
    }

    /**
     * Same rule as massInit: an exception from one unload leaves all later objects still loaded.
     */
    static void massUnload(LifecycleObject... objects) throws Exception {
        for (LifecycleObject object : objects) {
            Validate.isFalse(object instanceof Plugin, "Plugin not allowed");
            object.unload();
        }
    }

    /**
     * Same rule as massInit, calling reload on each object in turn.
     */
    static void massReload(LifecycleObject... objects) throws Exception {
        for (LifecycleObject object : objects) {
            Validate.isFalse(object instanceof Plugin, "Plugin not allowed");
            object.reload();
        }
    }
}
