/*
 * Turns a container configuration into a menu layout whose title, size, static items and click
 * actions all come from configuration data. onOpen sets the title and size and runs the on-open
 * actions. onRender places each configured item and binds its serialized actions to clicks. The
 * optional refresh task started by load re-renders every current viewer at the configured rate
 * until unload cancels it. Subclasses supply onPrepare.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configurable;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public abstract class ConfigurableLayout extends ContainerLayout {
    protected final ContainerConfiguration configuration;
    protected final ActionsFactory actionsFactory;
    private Task task;

    public ConfigurableLayout(
            ServerPlugin plugin, PluginTranslationsProvider translationProvider,
            ContainerConfiguration configuration, ActionsFactory actionsFactory
    ) {
        // The configured title is passed to the parent as a literal, and onOpen sets the container
        // title again with colour codes translated.
        super(plugin, translationProvider, Translatable.literal(configuration.getSettings().getTitle()), null);
        this.configuration = configuration;
        this.actionsFactory = actionsFactory;
    }

    /**
     * Does nothing when refresh is disabled; otherwise it schedules tick with the refresh rate as
     * both the first delay and the period. Only the most recent task is kept in the field, so
     * unload can cancel only that one.
     */
    public void load() {
        var settings = configuration.getSettings();

        if (!configuration.getSettings().isRefreshEnabled())
            return;

        this.task = getPlugin().getScheduler().scheduleSync(this::tick, settings.getRefreshRate(), settings.getRefreshRate());
    }

    /**
     * The cancelled task stays in the field, so getTask still returns it after unload.
     */
    public void unload() {
        if (this.task != null)
            this.task.cancel();
    }

    protected void tick() {
        // Entries whose view is null are removed before the loop, so updateView is only reached
        // for existing views.
        getViewersContext().values().removeIf(Objects::isNull);

        for (var view : getViewersContext().values()) {
            if (view != null)
                updateView(view);
        }
    }

    @Override
    public abstract void onPrepare(ContainerView view);

    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(configuration.getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(configuration.getSettings().getRows()));

        // The actions run for the player opening the container, after the title and type are set.
        ActionsFacade.executeSerializedActions(actionsFactory, plugin, configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The parent renders first, so the configured items are placed afterward in the same pass.
        super.onRender(context);
        Player viewer = context.getViewer();

        for (ContainerItemsConfiguration.ItemConfiguration item : configuration.getItems().values()) {
            // The click handler runs the item's actions for the viewer captured at render time,
            // not for a player taken from the click context.
            Consumer<ClickViewContext> consumer = ctx -> ActionsFacade.executeSerializedActions(actionsFactory, plugin, item.getActions(), viewer);
            String displayName = item.getDisplayName();
            List<String> lore = item.getLore();

            // An empty name is replaced with the reset code, so the item shows a name with no
            // visible text.
            if (displayName.length() == 0) {
                displayName = "§r"; // invisible item name
            }

            // a negative slot fills the whole container
            if (item.getSlot().getFirst() < 0) {
                // Every slot from 0 up to the container's size gets its own VirtualItem with the
                // same look and the same click handler.
                for (int i = 0; i < context.getContainerType().getSize(); i++) {
                    VirtualItem virtualItem = new VirtualItem()
                            .withItem(item.getMaterial())
                            .withAmount(item.getAmount())
                            .withCustomModelData(item.getCustomModelData())
                            .withDisplayName(displayName)
                            .withLore(lore);

                    if (item.isGlow()) virtualItem.withGlow();
                    // Passing all ItemFlag values hides the attributes along with every other flag
                    // the platform defines.
                    if (item.isHideAttributes()) virtualItem.withFlag(ItemFlag.values());
                    context.setSlot(i, virtualItem.getItemBuilder(), consumer);
                }
                continue;
            }

            // Otherwise each listed slot gets a separately built item, and all of them share one
            // click handler.
            for (int slot : item.getSlot().asArray()) {
                VirtualItem virtualItem = new VirtualItem()
                        .withItem(item.getMaterial())
                        .withAmount(item.getAmount())
                        .withCustomModelData(item.getCustomModelData())
                        .withDisplayName(displayName)
                        .withLore(lore);

                if (item.isGlow()) virtualItem.withGlow();
                if (item.isHideAttributes()) virtualItem.withFlag(ItemFlag.values());
                context.setSlot(slot, virtualItem.getItemBuilder(), consumer);
            }
        }
    }

    public ContainerConfiguration getConfiguration() {
        return this.configuration;
    }

    public ActionsFactory getActionsFactory() {
        return this.actionsFactory;
    }

    public Task getTask() {
        return this.task;
    }
}
