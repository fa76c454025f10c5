/*
 * Builds a paged menu from a paginated container configuration and a supplier of entries. The
 * constructor turns the pagination section into page slot settings, a fill item and previous and
 * next page items, and it pulls the first entry list. onOpen sets the title and rows and runs the
 * on-open actions. onRender draws the static configured items before the parent draws the page,
 * and subclasses render each entry through onRenderItem. When refresh is enabled, load schedules
 * tick to pull a new list from the supplier at the configured rate, and unload stops it.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configurable;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.PaginatedContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

@Deprecated
public abstract class ConfigurablePaginatedLayout<T> extends PaginatedContainerFrame<T> {
    private final PaginatedContainerConfiguration configuration;
    private final Supplier<List<T>> itemsSupplier;
    private final ActionsFactory actionsFactory;
    private Task task;

    public ConfigurablePaginatedLayout(
            ServerPlugin plugin, PluginTranslationsProvider translationProvider,
            PaginatedContainerConfiguration configuration, Supplier<List<T>> itemsSupplier,
            ActionsFactory actionsFactory
    ) {
        // The pagination slots, alignment and direction decide where page entries go, and they are
        // read from the configuration only once, here.
        super(plugin, translationProvider, new PaginationSettings(configuration.getPagination().getSlots(), configuration.getPagination().getAlignItems(), configuration.getPagination().getDirectionItems()));
        this.configuration = configuration;
        this.itemsSupplier = itemsSupplier;
        this.actionsFactory = actionsFactory;

        PaginatedContainerConfiguration.PaginationConfiguration pagination = configuration.getPagination();
        ContainerItemsConfiguration.NonSlotItemConfiguration fallbackItem = pagination.getFillItem();
        ContainerItemsConfiguration.ItemConfiguration previousItem = pagination.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = pagination.getNextItem();

        // The fill item gets material, model data, name, lore and glow, but no slots, amount or
        // click handler are set on it here.
        setFallbackItem((ctx, item) -> {
            item.withItem(fallbackItem.getMaterial())
                    .withCustomModelData(fallbackItem.getCustomModelData())
                    .withDisplayName(fallbackItem.getDisplayName())
                    .withLore(fallbackItem.getLore());
            if (fallbackItem.isGlow())
                item.withGlow();
        });

        // The previous and next items take their slots from configuration and run their configured
        // actions for the viewer of the render context.
        setPreviousPageItem((ctx, item) -> {
            item.withSlots(previousItem.getSlot().asArray())
                    .withItem(previousItem.getMaterial())
                    .withCustomModelData(previousItem.getCustomModelData())
                    .withDisplayName(previousItem.getDisplayName())
                    .withLore(previousItem.getLore())
                    .whenClick(click -> ActionsFacade.executeSerializedActions(
                            this.actionsFactory,
                            this.plugin,
                            previousItem.getActions(),
                            ctx.getViewer()
                    ));

            if (previousItem.isGlow())
                item.withGlow();
        });

        setNextPageItem((ctx, item) -> {
            item.withSlots(nextItem.getSlot().asArray())
                    .withItem(nextItem.getMaterial())
                    .withCustomModelData(nextItem.getCustomModelData())
                    .withDisplayName(nextItem.getDisplayName())
                    .withLore(nextItem.getLore())
                    .whenClick(click -> ActionsFacade.executeSerializedActions(
                            this.actionsFactory,
                            this.plugin,
                            nextItem.getActions(),
                            ctx.getViewer()
                    ));

            if (nextItem.isGlow())
                item.withGlow();
        });

        // The supplier is already called during construction, before any subclass constructor body
        // runs, so it must not depend on state that the subclass sets up.
        setItems(this.itemsSupplier.get());
    }

    /**
     * Returns early when refresh is off; otherwise the refresh rate is used as both the initial
     * delay and the repeat period of tick.
     */
    public void load() {
        var settings = configuration.getSettings();

        if (!configuration.getSettings().isRefreshEnabled())
            return;

        this.task = getPlugin().getScheduler().scheduleSync(this::tick, settings.getRefreshRate(), settings.getRefreshRate());
    }

    /**
     * Clearing the field after cancelling lets load start a new task later, and getTask returns
     * null while stopped.
     */
    public void unload() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    /**
     * Being public, it can also be called outside the schedule; it only replaces the entry list
     * through setItems.
     */
    public void tick() {
        setItems(this.itemsSupplier.get());
    }

    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(this.configuration.getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(this.configuration.getSettings().getRows()));

        ActionsFacade.executeSerializedActions(this.actionsFactory, this.plugin, this.configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    /**
     * The row count comes from configuration regardless of the view or the number of entries.
     */
    @Override
    protected int getNeededRows(ContainerView view) {
        return this.configuration.getSettings().getRows();
    }

    @Override
    public void onRender(RenderViewContext context) {
        for (ContainerItemsConfiguration.ItemConfiguration item : this.configuration.getItems().values()) {
            // The actions run for the player found in the click context.
            Consumer<ClickViewContext> consumer = ctx -> ActionsFacade.executeSerializedActions(this.actionsFactory, this.plugin, item.getActions(), ctx.getViewer());
            String displayName = item.getDisplayName();
            List<String> lore = item.getLore();

            if (displayName.length() == 0) {
                displayName = "§r"; // invisible item name
            }

            // a negative slot fills the whole container
            if (item.getSlot().getFirst() < 0) {
                // The fill case sets each slot from 0 to the container size directly, each with
                // its own VirtualItem.
                for (int i = 0; i < context.getContainerType().getSize(); i++) {
                    VirtualItem virtualItem = new VirtualItem()
                            .withItem(item.getMaterial())
                            .withAmount(item.getAmount())
                            .withCustomModelData(item.getCustomModelData())
                            .withDisplayName(displayName)
                            .withLore(lore);
                    if (item.isGlow())
                        virtualItem.withGlow();
                    context.setSlot(i, virtualItem.getItemBuilder(), consumer);
                }
                continue;
            }

            // Otherwise one VirtualItem carries all the listed slots and the click handler, and
            // render places it into the context.
            VirtualItem virtualItem = new VirtualItem()
                    .withSlots(item.getSlot().asArray())
                    .withItem(item.getMaterial())
                    .withAmount(item.getAmount())
                    .withCustomModelData(item.getCustomModelData())
                    .withDisplayName(displayName)
                    .withLore(lore).whenClick(consumer);
            if (item.isGlow()) virtualItem.withGlow();
            virtualItem.render(context);
        }
        // The parent runs last, so whatever the paginated frame draws comes after the configured
        // static items.
        super.onRender(context);
    }

    /**
     * Subclasses describe here how one entry of type T appears as the item in the given slot.
     */
    @Override
    public abstract void onRenderItem(ContainerView view, int slot, VirtualItem item, T value);

    public PaginatedContainerConfiguration getConfiguration() {
        return this.configuration;
    }

    public Supplier<List<T>> getItemsSupplier() {
        return this.itemsSupplier;
    }

    public ActionsFactory getActionsFactory() {
        return this.actionsFactory;
    }

    public Task getTask() {
        return this.task;
    }
}
