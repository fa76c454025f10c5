/*
 * Drives a chest menu, keeping one ContainerView for each viewer keyed by player UUID. Subclasses
 * supply onInitialize, onOpen and onRender; the slot, click and close hooks do nothing unless
 * overridden. Opening runs on the async service: it checks the viewer is online, rebinds the view
 * to this container, clears non-persistent metadata, and lets onOpen cancel or set the type and
 * title. It then renders into a new inventory and opens it on the main thread. updateView reruns
 * the initialise and render steps into the view's existing inventory on the caller's thread.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Getter
public abstract class AbstractContainer {

    protected final ServerPlugin plugin;

    /**
     * A concurrent map is used because the async open task, the sync scheduler task and updateView
     * callers all write it.
     */
    protected final Map<UUID, ContainerView> viewersContext = new ConcurrentHashMap<>();

    public AbstractContainer(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public abstract void onInitialize(ContainerView view);

    public abstract void onOpen(OpenViewContext context);

    public abstract void onRender(RenderViewContext context);

    public void onRenderSlot(RenderViewContext context, VirtualItem virtualItem) {

    }

    public void onClick(ClickViewContext context) {

    }

    public void onClose(CloseViewContext context) {

    }

    public void open(Player player) {
        open(new ContainerView(this, player));
    }

    public void open(ContainerView context) {

        // Created on the calling thread so its stack records where open was requested; it becomes
        // the cause of any failure inside the async task.
        Exception originalException = new Exception();

        Utilities.getAsyncService().execute(() -> {
            try {
                if (!Utilities.isPlayerOnline(context.getViewer())) {
                    return;
                }

                // The view may still belong to another container; dropping it there stops that
                // container from updating a view that is moving here.
                context.getContainer().getViewersContext().remove(context.getViewer().getUniqueId());

                context.setContainer(this);

                // These copies are taken before clearing, so a cancelled open can put every old
                // value back with its original persistence flag.
                final Map<String, Object> oldMetadata = new HashMap<>(context.getMetadata());
                final Set<String> oldPersistentKeys = new HashSet<>(context.getPersistentMetadataKeys());

                clearNonPersistentMetadata(context);

                onInitialize(context);

                final OpenViewContext openContext = new OpenViewContext(this, context);
                onOpen(openContext);

                if (openContext.isCancelled()) {
                    for (Map.Entry<String, Object> entry : oldMetadata.entrySet()) {
                        context.setMetadata(entry.getKey(), entry.getValue(), oldPersistentKeys.contains(entry.getKey()));
                    }

                    return;
                }

                // Type and title are read back from the open context, so onOpen decides the
                // inventory's shape and name.
                context.setContainerType(openContext.getContainerType());
                context.setContainerTitle(openContext.getContainerTitle());

                final RenderViewContext renderViewContext = new RenderViewContext(this, context);
                // The inventory exists before onRender runs; onRender only fills the context's
                // slot array.
                final Inventory inventory = renderViewContext.prepareInventory(context);

                onRender(renderViewContext);

                // Empty slots are skipped because the inventory is new. Each filled slot passes
                // through onRenderSlot before being written.
                for (int i = 0; i < renderViewContext.getSlots().length; i++) {
                    if (renderViewContext.getSlots()[i] != null) {

                        final VirtualItem virtualItem = new VirtualItem().withSlot(i).withItem(renderViewContext.getSlots()[i]);

                        onRenderSlot(renderViewContext, virtualItem);
                        virtualItem.render(inventory);
                    }
                }

                context.setInventory(inventory);
                context.setConsumers(renderViewContext.getConsumers());

                // The view is registered before the main-thread hand-off and put again once the
                // inventory is open.
                viewersContext.put(context.getViewer().getUniqueId(), context);

                plugin.getScheduler().runSync(() -> {
                    context.getViewer().openInventory(inventory);

                    viewersContext.put(context.getViewer().getUniqueId(), context);
                });

            } catch (Exception e) {
                e.initCause(originalException);
                plugin.getLogger().error("Error opening container", e);
            }
        });

    }

    public void updateViews() {
        // Iterates over a copy because updateView removes each entry and puts it back.
        for (ContainerView viewContext : new ArrayList<>(viewersContext.values())) {
            updateView(viewContext);
        }

    }

    public void updateView(Player player) {
        ContainerView viewContext = viewersContext.get(player.getUniqueId());

        if (viewContext != null) {
            updateView(viewContext);
        }
    }

    /**
     * This needs a view that was opened before, since it writes into context.getInventory()
     * instead of building a new one.
     */
    public void updateView(ContainerView context) {
        clearNonPersistentMetadata(context);

        viewersContext.remove(context.getViewer().getUniqueId());

        onInitialize(context);

        final RenderViewContext renderViewContext = new RenderViewContext(this, context);

        onRender(renderViewContext);

        for (int i = 0; i < renderViewContext.getSlots().length; i++) {

            if (renderViewContext.getSlots()[i] == null) {
                // Slots left empty are set to air so items from the previous render disappear.
                context.getInventory().setItem(i, new ItemStack(Material.AIR));
                continue;
            }

            final VirtualItem renderedItem = new VirtualItem().withSlot(i).withItem(renderViewContext.getSlots()[i]);

            onRenderSlot(renderViewContext, renderedItem);
            renderedItem.render(context.getInventory());
        }

        viewersContext.put(context.getViewer().getUniqueId(), context);
        context.setConsumers(renderViewContext.getConsumers());

        // Resends the changed contents to the player's client.
        context.getViewer().updateInventory();
    }

    protected void clearNonPersistentMetadata(ContainerView context) {
        // The key set is copied because removeMetadata changes the map during the loop.
        for (String key : new HashSet<>(context.getMetadata().keySet())) {
            if (!context.getPersistentMetadataKeys().contains(key)) {
                context.removeMetadata(key);
            }
        }
    }
}
