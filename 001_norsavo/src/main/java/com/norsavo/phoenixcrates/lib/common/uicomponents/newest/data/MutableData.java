/*
 * A named value that can be mirrored into a ContainerView's metadata under "components.value."
 * plus its key. sync prefers a value already in the view over the one held here.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;

public class MutableData<T> {
    private final String key;

    private T data;

    public static <T> MutableData<T> syncData(ContainerView view, String key, T data) {
        return new MutableData<>(key, data).sync(view);
    }

    @Deprecated
    public MutableData(String key, T data) {
        this.key = key;
        this.data = data;
    }

    public T get() {
        return data;
    }

    public void set(T data) {
        this.data = data;
    }

    /**
     * With key "amount", a view holding 5 and a local 1, data becomes 5; with nothing in the view
     * and a local 3, 3 is stored as persistent; if both are null nothing is stored.
     */
    public MutableData<T> sync(ContainerView view) {
        String metadataKey = "components.value." + key;
        Object metadata = view.getMetadata(metadataKey);
        if(metadata != null) {
            // If the metadata exists, we get the value from the metadata rather than the one from the object
            //noinspection unchecked
            data = (T) metadata;
        } else if(data != null) {
            view.setMetadata("components.value." + key, data, true);
        }

        return this;
    }

    /**
     * data starts null here, so sync can only pull a value from the view.
     */
    public MutableData(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
