package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums;

/**
 * What an animation does at its end. The adapters convert by constant name, so the names match
 * ModelEngine's loop modes.
 */
public enum MegLoopMode {
    ONCE,
    HOLD,
    LOOP
}
