/*
 * Holds one player's state for a container frame: the inventory shown, its type and title, click
 * consumers, two cancel-on-click flags and a string-keyed metadata map. It exposes that inventory
 * through Bukkit's InventoryHolder interface. Metadata reads and writes lock on the map itself.
 * Keys written with persistent set to true are also recorded in a second set, which removeMetadata
 * clears again. updateView hands work back to the frame, which either refreshes this view or opens
 * the frame for the viewer anew.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

public class ContainerView implements InventoryHolder {

    protected ContainerFrame container;
    protected final Player viewer;
    protected ContainerType containerType;
    protected String containerTitle;
    protected Inventory inventory;
    /**
     * Starts as an empty array, so getConsumers returns null only if setConsumers was given null.
     */
    protected Consumer<ClickViewContext>[] consumers = new Consumer[0];
    protected boolean cancelOnContainerClick = true;
    protected boolean cancelOnOtherInventoryClick = true;
    private final Map<String, Object> metadata = new HashMap<>();
    /**
     * Keys are added here by setMetadata when persistent is true, and removed by removeMetadata
     * when a value was actually present.
     */
    private Set<String> persistentMetadataKeys = new HashSet<>();

    public ContainerView(ContainerFrame container, Player viewer) {
        this.container = container;
        this.viewer = viewer;
    }

    /**
     * Returns null when the key is absent; setMetadata never stores null, because a null value
     * removes the key instead.
     */
    public Object getMetadata(String key) {
        synchronized (metadata) {
            return metadata.get(key);
        }
    }

    /**
     * Lenient typed read: a missing key gives null, but a present value of the wrong type makes
     * Validate.isTrue throw IllegalArgumentException, with a message naming both classes.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadataOrNull(String key, Class<T> clazz) {
        synchronized (metadata) {
            Object data = metadata.get(key);
            if (data == null) return null;
            Validate.isTrue(clazz.isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(),
                    clazz.getSimpleName()));
            return (T) data;
        }
    }

    /**
     * Strict typed read: unlike getMetadataOrNull, a missing key also throws
     * IllegalArgumentException, and the message quotes the key.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> clazz) {
        synchronized (metadata) {
            Object data = metadata.get(key);
            Validate.isTrue(data != null, "Data for key \"" + key + "\" is null");
            Validate.isTrue(clazz.isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(),
                    clazz.getSimpleName()));
            return (T) data;
        }
    }

    /**
     * The runtime class of defaultObject is the type checked against. For example,
     * getMetadata("page", 1) returns a stored Integer 3 as 3, returns 1 when nothing is stored,
     * and throws when a String is stored.
     */
    public <T> T getMetadata(String key, T defaultObject) {
        synchronized (metadata) {
            Object data = metadata.get(key);
            if (data == null && defaultObject == null) return null;
            if (data != null) Validate.isTrue(defaultObject.getClass().isInstance(data), String.format("Cannot cast %s to %s", data.getClass().getSimpleName(),
                    defaultObject.getClass().getSimpleName()));
            return data == null ? defaultObject : (T) data;
        }
    }

    /**
     * Passing null deletes the entry. persistent=false does not unmark a key that was marked
     * earlier.
     */
    public void setMetadata(String key, Object value, boolean persistent) {
        synchronized (metadata) {
            if (value == null) metadata.remove(key);
            else {
                metadata.put(key, value);
                if (persistent) persistentMetadataKeys.add(key);
            }
        }
    }

    /**
     * The persistent marker is dropped only when a value was removed, so a key with no value keeps
     * any marker it had.
     */
    public Object removeMetadata(String key) {
        synchronized (metadata) {
            Object removed = metadata.remove(key);
            if (removed != null) persistentMetadataKeys.remove(key);
            return removed;
        }
    }

    public boolean containsMetadata(String key) {
        synchronized (metadata) {
            return metadata.containsKey(key);
        }
    }

    public JavaPlugin getPlugin() {
        return container.getPlugin();
    }

    /**
     * The frame's viewers context is keyed by player UUID. A viewer already present gets this view
     * re-rendered; otherwise the frame opens a fresh view for the player.
     */
    public void updateView() {
        if (container.getViewersContext().containsKey(viewer.getUniqueId())) container.updateView(this);
        else container.open(viewer);
    }

    public ContainerFrame getContainer() {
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
     * Returns the backing map itself, so changes made through it skip the lock taken by the
     * metadata methods above.
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * This is the live set, not a copy.
     */
    public Set<String> getPersistentMetadataKeys() {
        return persistentMetadataKeys;
    }

    public void setContainer(ContainerFrame container) {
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
}
