/*
 * A per-player view of an AbstractContainer that Bukkit can use as an inventory holder. It carries
 * the viewer, the shown inventory with its type and title, the click consumers and two
 * cancellation flags, all set from outside through setters. It also keeps a string-keyed metadata
 * map; every keyed metadata accessor locks on that map, and setMetadata can mark a key persistent
 * in a separate set. updateView hands work back to the container, refreshing this view or
 * reopening the container for the viewer.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ContainerView implements InventoryHolder {
    protected AbstractContainer container;
    protected final Player viewer;
    protected ContainerType containerType;
    protected String containerTitle;
    protected Inventory inventory;
    /**
     * Starts as an empty array rather than null, so code looping over getConsumers finds nothing
     * until setConsumers is called; the unchecked cast is needed because a generic array cannot be
     * created directly.
     */
    protected Consumer<ClickViewContext>[] consumers = (Consumer<ClickViewContext>[]) (new Consumer[0]);
    /**
     * Both cancellation flags start as true and change only through their setters.
     */
    protected boolean cancelOnContainerClick = true;
    protected boolean cancelOnOtherInventoryClick = true;
    private Map<String, Object> metadata = new HashMap<>();
    /**
     * Keys that setMetadata marked persistent; removeMetadata drops a key from here only when it
     * removed a non-null value.
     */
    private Set<String> persistentMetadataKeys = new HashSet<>();

    public ContainerView(AbstractContainer container, Player viewer) {
        this.container = container;
        this.viewer = viewer;
    }

    /**
     * The cast is not checked here, so a wrong T only fails with ClassCastException where the
     * caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key) {
        synchronized (metadata) {
            return (T) metadata.get(key);
        }
    }

    /**
     * Returns null for a missing key or a stored null; otherwise Validate.isTrue throws
     * IllegalArgumentException "Cannot cast X to Y" when the value is not an instance of clazz.
     */
    public <T> T getMetadataOrNull(String key, Class<T> clazz) {
        synchronized (metadata) {
            Object data = metadata.get(key);

            if(data == null) {
                return null;
            }

            Validate.isTrue(clazz.isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(), clazz.getSimpleName()));
            return clazz.cast(data);
        }
    }

    /**
     * When the key is set, the supplier is still called, because the runtime class of its result
     * is what the stored value is checked against; a stored ArrayList fails against a supplier
     * returning LinkedList.
     */
    public <T> T computeMetadataIfAbsent(String key, Supplier<T> supplier) {
        synchronized (metadata) {
            Object data = metadata.get(key);

            if (data == null) {
                T newValue = supplier.get();
                // The nested synchronized block in setMetadata re-enters the lock this thread
                // already holds, and the new value is always stored as persistent.
                setMetadata(key, newValue, true);
                return newValue;
            }

            Validate.isTrue(supplier.get().getClass().isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(), supplier.get().getClass().getSimpleName()));

            return (T) data;
        }
    }

    /**
     * Unlike getMetadataOrNull, a missing or null value throws IllegalArgumentException "Data is
     * null".
     */
    public <T> T getMetadata(String key, Class<T> clazz) {
        synchronized (metadata) {
            Object data = metadata.get(key);

            Validate.isTrue(data != null, "Data is null");
            Validate.isTrue(clazz.isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(), clazz.getSimpleName()));

            return clazz.cast(data);
        }
    }

    /**
     * The stored value must be an instance of the default's runtime class: stored Integer 5 with
     * default 0 returns 5, while stored "x" with default 0 throws.
     */
    public <T> T getMetadata(String key, T defaultObject) {
        synchronized (metadata) {
            Object data = metadata.get(key);

            if(data == null && defaultObject == null) {
                return null;
            }

            if(data != null) {
                Validate.isTrue(defaultObject.getClass().isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(), defaultObject.getClass().getSimpleName()));
            }

            return data == null ? defaultObject : (T) data;
        }
    }

    /**
     * Passing false never clears an earlier persistent mark, so a key once marked stays persistent
     * until removeMetadata removes a non-null value.
     */
    public void setMetadata(String key, Object value, boolean persistent) {
        synchronized (metadata) {
            metadata.put(key, value);

            if (persistent) {
                persistentMetadataKeys.add(key);
            }
        }
    }

    public Object removeMetadata(String key) {
        synchronized (metadata) {
            Object removed = metadata.remove(key);
            if(removed != null) {
                persistentMetadataKeys.remove(key);
            }

            return removed;
        }
    }

    /**
     * True even for a key stored with a null value, which the getters treat as absent.
     */
    public boolean containsMetadata(String key) {
        synchronized (metadata) {
            return metadata.containsKey(key);
        }
    }

    public ServerPlugin getPlugin() {
        return container.getPlugin();
    }

    /**
     * Updates this view if the viewer is still viewing the container, otherwise opens the container for the viewer.
     */
    public void updateView() {
        // The container's viewer contexts are keyed by player UUID; a viewer no longer listed gets
        // the container opened again instead of this view refreshed.
        if (container.getViewersContext().containsKey(viewer.getUniqueId())) {
            container.updateView(this);
        } else {
            container.open(viewer);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public AbstractContainer getContainer() {
        return container;
    }

    public Player getViewer() {
        return viewer;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public String getContainerTitle() {
        return containerTitle;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Consumer<ClickViewContext>[] getConsumers() {
        return consumers;
    }

    public boolean isCancelOnContainerClick() {
        return cancelOnContainerClick;
    }

    public boolean isCancelOnOtherInventoryClick() {
        return cancelOnOtherInventoryClick;
    }

    /**
     * Hands out the map itself, so changes through it affect this view; other callers can share
     * the lock by synchronizing on the returned map.
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public Set<String> getPersistentMetadataKeys() {
        return persistentMetadataKeys;
    }

    public void setContainer(AbstractContainer container) {
        this.container = container;
    }

    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType;
    }

    public void setContainerTitle(String containerTitle) {
        this.containerTitle = containerTitle;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setConsumers(Consumer<ClickViewContext>[] consumers) {
        this.consumers = consumers;
    }

    public void setCancelOnContainerClick(boolean cancelOnContainerClick) {
        this.cancelOnContainerClick = cancelOnContainerClick;
    }

    public void setCancelOnOtherInventoryClick(boolean cancelOnOtherInventoryClick) {
        this.cancelOnOtherInventoryClick = cancelOnOtherInventoryClick;
    }
    // </editor-fold>
}
