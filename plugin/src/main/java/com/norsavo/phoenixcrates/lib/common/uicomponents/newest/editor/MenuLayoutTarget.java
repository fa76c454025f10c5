package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;

/**
 * One menu the layout editor can change: a working copy is edited and saved back as a whole.
 */
public interface MenuLayoutTarget {

    /**
     * The name shown to the editing player.
     */
    String getName();

    /**
     * A fresh copy of the menu's configuration, or null when it cannot be read.
     */
    ContainerConfiguration copy();

    void save(ContainerConfiguration configuration);
}
