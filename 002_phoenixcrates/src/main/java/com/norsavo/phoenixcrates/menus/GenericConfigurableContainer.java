/*
 * A configurable menu layout built from a container configuration and wired to the plugin's
 * translation provider and action factory. Before each item is shown, its display name and every
 * lore line get placeholders resolved for the viewer. Because the context's viewer is used on
 * every render, two players opening the same menu can see different text.
 */
package com.norsavo.phoenixcrates.menus;

import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.stream.Collectors;

public class GenericConfigurableContainer extends ConfigurableLayout {
    public GenericConfigurableContainer(ServerPlugin plugin, ContainerConfiguration configuration) {
        super(plugin, Translations.getProvider(), configuration, Actions.getFactory());
    }

    /**
     * No preparation step; the view is left as the base layout builds it.
     */
    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        // Builds a new list of resolved lines and passes it to withLore rather than changing the
        // existing lore list in place.
        item.withLore(
                item.getLore().stream()
                        .map(text -> Placeholders.setPlaceholders(text, context.getViewer()))
                        .collect(Collectors.toList())
        );
    }
}
