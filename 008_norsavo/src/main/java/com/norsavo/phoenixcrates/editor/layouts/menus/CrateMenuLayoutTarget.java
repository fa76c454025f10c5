/*
 * Lets the generic layout editor read and write one named menu configuration held by MenuFactory.
 * It supplies a display name, a copy to edit, and a save that replaces the stored configuration
 * under the same name.
 */
package com.norsavo.phoenixcrates.editor.layouts.menus;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor.LayoutElements;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor.MenuLayoutTarget;
import com.norsavo.phoenixcrates.menus.MenuFactory;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CrateMenuLayoutTarget implements MenuLayoutTarget {

    /**
     * Key of the configuration inside MenuFactory; every method looks the menu up by it.
     */
    private final String menu;

    @Override
    public String getName() {
        final String name = LayoutElements.humanize(this.menu);
        // Append the raw name when the humanized one is not unique
        for (String other : MenuFactory.getInstance().getConfigurations().keySet())
            if (!other.equals(this.menu) && LayoutElements.humanize(other).equals(name))
                return name + " (" + this.menu + ")";
        return name;
    }

    @Override
    public ContainerConfiguration copy() {
        try {
            return MenuFactory.getInstance().copy(this.menu);
        } catch (Exception ex) {
            MenuFactory.getInstance().getPlugin().getLogger().error("Could not read " + MenuFactory.getInstance().pathOf(this.menu) + " for the layout editor", ex);
            // Returns null when the configuration cannot be read, after logging the file path from
            // pathOf.
            return null;
        }
    }

    @Override
    public void save(ContainerConfiguration configuration) {
        MenuFactory.getInstance().replace(this.menu, configuration);
    }

}
