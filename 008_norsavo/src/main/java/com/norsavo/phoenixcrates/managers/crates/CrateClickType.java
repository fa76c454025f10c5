/*
 * Names which mouse button triggers a crate action and tests a click against it; NONE matches no
 * click.
 */
package com.norsavo.phoenixcrates.managers.crates;

public enum CrateClickType {
    LEFT, RIGHT, BOTH, NONE;

    public boolean matches(boolean leftClick) {
        switch (this) {
            case LEFT: return leftClick;
            case RIGHT: return !leftClick;
            case BOTH: return true;
            default: return false;
        }
    }
}
