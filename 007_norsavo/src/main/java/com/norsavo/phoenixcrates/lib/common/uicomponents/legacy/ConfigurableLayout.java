/*
 * Builds a menu from a ContainerConfiguration. The constructor gives CustomLayout the configured
 * title. onOpen sets the colored title and the row count and runs the on-open actions. onRender
 * places each configured item into its slots with a click handler that runs that item's actions.
 * load starts a repeating Bukkit task, only when refresh is enabled, and each run re-renders every
 * current viewer; unload cancels that task. The task field and the viewers map are shared between
 * tick and the rendering path.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.translation.TranslationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class ConfigurableLayout extends CustomLayout {

    protected final ContainerConfiguration configuration;

    protected final ActionsFactory actionsFactory;

    private BukkitTask task;

    public ConfigurableLayout(JavaPlugin plugin, TranslationProvider translationProvider, ContainerConfiguration configuration, ActionsFactory actionsFactory) {
        // The raw configured title goes to the superclass as a literal translation; onOpen later
        // replaces it with the color-translated version.
        super(plugin, translationProvider, Translatable.literal(configuration.getSettings().getTitle()), null);
        this.configuration = configuration;
        this.actionsFactory = actionsFactory;
    }

    /**
     * Each call schedules a new task and overwrites the stored reference that unload cancels.
     */
    public void load() {
        ContainerConfiguration.SettingsConfigurationMenu settings = configuration.getSettings();
        if (!configuration.getSettings().isRefreshEnabled())
            return;

        // The delay and the period are both the refresh rate in ticks. With a rate of 20, the
        // first run comes after 20 ticks and the next ones every 20 ticks after that.
        task = Bukkit.getScheduler().runTaskTimer(getPlugin(), this::tick, settings.getRefreshRate(), settings.getRefreshRate());
    }

    public void unload() {
        // task is not cleared, so getTask still returns the cancelled task afterwards.
        if (task != null)
            task.cancel();
    }

    protected void tick() {
        // Removing through values() deletes whole map entries whose view is null.
        getViewersContext().values().removeIf(Objects::isNull);

        // Iterates over a copy so that updateView can change the viewers map without a
        // ConcurrentModificationException.
        for (ContainerView view : new ArrayList<>(getViewersContext().values())) {
            if (view == null) continue;
            updateView(view);
        }
    }

    @Override
    public void onPrepare(ContainerView view) {
        super.onPrepare(view);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(configuration.getSettings().getTitle()));
        // The configured row count picks the container type, for example 3 rows gives a 27-slot
        // container.
        context.setContainerType(ContainerType.fromRows(configuration.getSettings().getRows()));
        ActionsFacade.executeSerializedActions(actionsFactory, plugin, configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player viewer = context.getViewer();

        for (ContainerItemsConfiguration.ItemConfiguration item : configuration.getItems().values()) {
            // Actions run for the player being rendered, captured here, and not for the context
            // passed to the click.
            Consumer<ClickViewContext> consumer = ctx -> ActionsFacade.executeSerializedActions(actionsFactory, plugin, item.getActions(), viewer);

            String displayName = item.getDisplayName();
            List<String> lore = item.getLore();

            // An empty name is swapped for the reset color code, which gives a non-empty name that
            // shows as blank.
            if (displayName.length() == 0)
                displayName = "§r";

            // A negative first slot means fill every slot: with 27 slots the item goes into
            // indices 0 to 26.
            if (item.getSlot().getFirst() < 0) {
                for (int i = 0; i < context.getContainerType().getSize(); i++) {
                    VirtualItem virtualItem = new VirtualItem()
                            .withItem(item.getMaterial())
                            .withAmount(item.getAmount())
                            .withCustomModelData(item.getCustomModelData())
                            .withDisplayName(displayName)
                            .withLore(lore);

                    if (item.isGlow()) virtualItem.withGlow();
                    // Passing every ItemFlag hides all item flags, attributes included.
                    if (item.isHideAttributes()) virtualItem.withFlag(ItemFlag.values());

                    context.setSlot(i, virtualItem.getItemBuilder(), consumer);
                }
            } else {
                // Otherwise one VirtualItem is built and placed for each configured slot.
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
    }

    public ContainerConfiguration getConfiguration() {
        return configuration;
    }

    public ActionsFactory getActionsFactory() {
        return actionsFactory;
    }

    public BukkitTask getTask() {
        return task;
    }
}
