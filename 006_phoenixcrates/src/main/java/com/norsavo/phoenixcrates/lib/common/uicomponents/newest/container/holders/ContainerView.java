/*
 * Holds one player's view of a container as a Bukkit inventory holder, with the viewer, inventory,
 * title, click consumers, cancel flags, a string-keyed metadata store and an event bus. All
 * metadata access locks on the metadata map, which has no setter, so the lock object is not
 * replaced from outside. Keys written as persistent are also tracked in a separate set. updateView
 * hands the view back to its container, which either redraws it or opens it.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.events.EventBus;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

@Getter
@Setter
public class ContainerView implements InventoryHolder {

    protected AbstractContainer container;
    protected final Player viewer;
    protected ContainerType containerType;
    protected String containerTitle;
    protected Inventory inventory;
    protected Consumer<ClickViewContext>[] consumers = new Consumer[0];
    protected boolean cancelOnContainerClick = true, cancelOnOtherInventoryClick = true;
    @Setter(AccessLevel.NONE)
    private Map<String, Object> metadata = new HashMap<>();
    /**
     * Only setMetadata adds to this set, and a later call with persistent false does not unmark a
     * key that is already marked.
     */
    @Setter(AccessLevel.NONE)
    private Set<String> persistentMetadataKeys = new HashSet<>();
    @Setter(AccessLevel.NONE)
    private EventBus<ContainerView> eventBus = new EventBus<>();

    public ContainerView(AbstractContainer container, Player viewer) {
        this.container = container;
        this.viewer = viewer;
    }

    public Object getMetadata(String key) {
        synchronized (this.metadata) {
            return this.metadata.get(key);
        }
    }

    /**
     * Returns null for an absent or null-mapped key. A value of another type fails Validate with
     * IllegalArgumentException; for example, a stored Integer asked for as String gives "Cannot
     * cast Integer to String".
     */
    public <T> T getMetadataOrNull(String key, Class<T> clazz) {
        synchronized (this.metadata) {
            Object data = this.metadata.get(key);
            if (data == null) return null;
            Validate.isTrue(clazz.isInstance(data), String.format(
                    "Cannot cast %s to %s",
                    data.getClass().getSimpleName(),
                    clazz.getSimpleName()
            ));
            return clazz.cast(data);
        }
    }

    /**
     * A key mapped to null counts as absent; the supplier's value is then stored as persistent
     * metadata and returned. On a hit the supplier still runs, once for the type check and again
     * for the message text. The stored value must be an instance of the class of the supplier's
     * result.
     */
    public <T> T computeMetadataIfAbsent(String key, Supplier<T> supplier) {
        synchronized (this.metadata) {
            Object data = this.metadata.get(key);
            if (data == null) {
                T newValue = supplier.get();
                // setMetadata locks the same map again, which works because Java monitors are
                // reentrant.
                this.setMetadata(key, newValue, true);
                return newValue;
            }
            Validate.isTrue(supplier.get().getClass().isInstance(data), String.format(
                    "Cannot cast %s to %s",
                    data.getClass().getSimpleName(),
                    (supplier.get()).getClass().getSimpleName()
            ));
            return (T) data;
        }
    }

    /**
     * Stricter than getMetadataOrNull: an absent or null-mapped key fails with "Data is null"
     * instead of returning null.
     */
    public <T> T getMetadata(String key, Class<T> clazz) {
        synchronized (this.metadata) {
            Object data = this.metadata.get(key);
            Validate.isTrue(data != null, "Data is null");
            Validate.isTrue(clazz.isInstance(data), String.format(
                    "Cannot cast %s to %s",
                    data.getClass().getSimpleName(),
                    clazz.getSimpleName()
            ));
            return clazz.cast(data);
        }
    }

    /**
     * The default fills in for a missing or null value, and its runtime class sets the expected
     * type. A stored value with a null default throws NullPointerException at
     * defaultObject.getClass().
     */
    public <T> T getMetadata(String key, T defaultObject) {
        synchronized (this.metadata) {
            Object data = this.metadata.get(key);
            if (data == null && defaultObject == null) return null;

            if (data != null) {
                Validate.isTrue(defaultObject.getClass().isInstance(data), String.format(
                        "Cannot cast %s to %s",
                        data.getClass().getSimpleName(),
                        defaultObject.getClass().getSimpleName()
                ));
            }

            return (T) (data == null ? defaultObject : data);
        }
    }

    public void setMetadata(String key, Object value, boolean persistent) {
        synchronized (this.metadata) {
            this.metadata.put(key, value);
            if (persistent) this.persistentMetadataKeys.add(key);
        }
    }

    public Object removeMetadata(String key) {
        synchronized (this.metadata) {
            Object removed = this.metadata.remove(key);
            if (removed != null) {
                this.persistentMetadataKeys.remove(key);
            }
            return removed;
        }
    }

    /**
     * Returns true even for a key stored with a null value, which the getters treat as absent.
     */
    public boolean containsMetadata(String key) {
        synchronized (this.metadata) {
            return this.metadata.containsKey(key);
        }
    }

    public ServerPlugin getPlugin() {
        return container.getPlugin();
    }

    /**
     * Whether the viewer's UUID is already in the container's viewer context decides between
     * redrawing this view in place and opening it fresh.
     */
    public void updateView() {
        if (container.getViewersContext().containsKey(viewer.getUniqueId())) {
            container.updateView(this);
        } else {
            container.open(this);
        }
    }

}
