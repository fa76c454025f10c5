/*
 * Pages a supplied list of values through a PaginatedContainerFrame using a
 * PaginatedContainerConfiguration. The constructor builds PaginationSettings from the configured
 * slots and alignment, registers builders for the fill, previous-page and next-page items, and
 * loads the first list from the supplier. onRender draws the static configured items and then
 * hands over to the frame, which calls the subclass's onRenderItem for each paged value. load
 * starts an optional repeating task whose tick pulls a fresh list; unload cancels that task and
 * clears the reference.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy;

import com.google.common.base.Supplier;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.PaginatedContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.PaginatedContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.lib.common.utils.translation.TranslationProvider;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public abstract class ConfigurablePaginatedLayout<T> extends PaginatedContainerFrame<T> {

    private final PaginatedContainerConfiguration configuration;
    private final Supplier<List<T>> itemsSupplier;
    private final ActionsFactory actionsFactory;
    private BukkitTask task;

    public ConfigurablePaginatedLayout(JavaPlugin plugin, TranslationProvider translationProvider, PaginatedContainerConfiguration configuration, Supplier<List<T>> itemsSupplier, ActionsFactory actionsFactory) {
        // The pagination slot set and alignment tell the frame where paged values go.
        super(plugin, translationProvider, new PaginationSettings(configuration.getPagination().getSlots(), configuration.getPagination().getAlignItems()));
        this.configuration = configuration;
        this.itemsSupplier = itemsSupplier;
        this.actionsFactory = actionsFactory;

        PaginatedContainerConfiguration.PaginationConfiguration pagination = configuration.getPagination();
        // These configuration objects are read once here and captured by the item builders below.
        ContainerItemsConfiguration.NonSlotItemConfiguration fallbackItem = pagination.getFillItem();
        ContainerItemsConfiguration.ItemConfiguration previousItem = pagination.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = pagination.getNextItem();

        // The fill item gets material, model data, name, lore and optional glow only. It has no
        // slots or click action, and unlike configured items it gets no amount and no reset-code
        // substitution for an empty name.
        setFallbackItem((ctx, item) -> {
            item
                    .withItem(fallbackItem.getMaterial())
                    .withCustomModelData(fallbackItem.getCustomModelData())
                    .withDisplayName(fallbackItem.getDisplayName())
                    .withLore(fallbackItem.getLore())
            ;

            if (fallbackItem.isGlow()) item.withGlow();
        });

        // The previous-page item uses its configured slots, and a click runs its configured
        // actions for the viewer of the render context.
        setPreviousPageItem((ctx, item) -> {
            item
                    .withSlots(previousItem.getSlot().asArray())
                    .withItem(previousItem.getMaterial())
                    .withCustomModelData(previousItem.getCustomModelData())
                    .withDisplayName(previousItem.getDisplayName())
                    .withLore(previousItem.getLore())
                    .whenClick(__ -> ActionsFacade.executeSerializedActions(this.actionsFactory, this.plugin, previousItem.getActions(), ctx.getViewer()))
            ;

            if (previousItem.isGlow()) item.withGlow();
        });

        // Built the same way as the previous-page item, from the next-item configuration.
        setNextPageItem((ctx, item) -> {
            item
                    .withSlots(nextItem.getSlot().asArray())
                    .withItem(nextItem.getMaterial())
                    .withCustomModelData(nextItem.getCustomModelData())
                    .withDisplayName(nextItem.getDisplayName())
                    .withLore(nextItem.getLore())
                    .whenClick(__ -> ActionsFacade.executeSerializedActions(this.actionsFactory, this.plugin, nextItem.getActions(), ctx.getViewer()))
            ;

            if (nextItem.isGlow()) item.withGlow();
        });

        // The supplier is called during construction, so it must already be able to produce the
        // list at that point.
        setItems(this.itemsSupplier.get());
    }

    public void load() {
        ContainerConfiguration.SettingsConfigurationMenu settings = configuration.getSettings();
        if (!configuration.getSettings().isRefreshEnabled())
            return;

        // Delay and period are both the refresh rate in ticks, the same as in ConfigurableLayout.
        task = Bukkit.getScheduler().runTaskTimer(getPlugin(), this::tick, settings.getRefreshRate(), settings.getRefreshRate());
    }

    public void unload() {
        if (task != null) {
            task.cancel();
            // Clearing the reference makes a second unload do nothing, and getTask returns null
            // afterwards.
            task = null;
        }
    }

    /**
     * Swaps in a fresh list from the supplier through setItems.
     */
    public void tick() {
        setItems(itemsSupplier.get());
    }

    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(configuration.getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(configuration.getSettings().getRows()));
        ActionsFacade.executeSerializedActions(actionsFactory, plugin, configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    @Override
    protected int getNeededRows(ContainerView view) {
        // The row count comes only from the configuration and does not depend on how many values
        // there are.
        return configuration.getSettings().getRows();
    }

    @Override
    public void onRender(RenderViewContext context) {
        for (ContainerItemsConfiguration.ItemConfiguration item : configuration.getItems().values()) {
            // Unlike ConfigurableLayout, actions here run for the player in the click context.
            Consumer<ClickViewContext> consumer = ctx -> ActionsFacade.executeSerializedActions(actionsFactory, plugin, item.getActions(), ctx.getViewer());

            String displayName = item.getDisplayName();
            List<String> lore = item.getLore();

            if (displayName.length() == 0)
                displayName = "§r";

            // A negative first slot fills every container slot, with one setSlot call per index.
            if (item.getSlot().getFirst() < 0) {
                for (int i = 0; i < context.getContainerType().getSize(); i++) {
                    VirtualItem virtualItem = new VirtualItem()
                            .withItem(item.getMaterial())
                            .withAmount(item.getAmount())
                            .withCustomModelData(item.getCustomModelData())
                            .withDisplayName(displayName)
                            .withLore(lore);
                    if (item.isGlow()) virtualItem.withGlow();
                    context.setSlot(i, virtualItem.getItemBuilder(), consumer);
                }
            } else {
                // Explicit slots share a single VirtualItem that places itself into all of them in
                // one render call.
                VirtualItem virtualItem = new VirtualItem()
                        .withSlots(item.getSlot().asArray())
                        .withItem(item.getMaterial())
                        .withAmount(item.getAmount())
                        .withCustomModelData(item.getCustomModelData())
                        .withDisplayName(displayName)
                        .withLore(lore)
                        .whenClick(consumer);
                if (item.isGlow()) virtualItem.withGlow();
                virtualItem.render(context);
            }
        }

        // The frame renders after the static items are placed.
        super.onRender(context);
    }

    /**
     * Subclasses fill in the item for each paged value; index is passed along with the value.
     */
    @Override
    public abstract void onRenderItem(PaginatedContainerView view, int index, VirtualItem item, T value);

    public PaginatedContainerConfiguration getConfiguration() {
        return configuration;
    }

    public Supplier<List<T>> getItemsSupplier() {
        return itemsSupplier;
    }

    public ActionsFactory getActionsFactory() {
        return actionsFactory;
    }

    public BukkitTask getTask() {
        return task;
    }
}
