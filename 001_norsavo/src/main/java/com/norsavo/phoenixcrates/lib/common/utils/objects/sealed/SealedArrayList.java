/*
 * ArrayList that rejects changes while a sealed flag is set, and the flag starts true. add,
 * addAll, remove(Object), removeAll and set each check the flag through Validate.isTrue, so a call
 * on a sealed list throws IllegalArgumentException. Contents are changed by clearing the flag for
 * a moment, as the copying constructor and modifySafe do.
 */
package com.norsavo.phoenixcrates.lib.common.utils.objects.sealed;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;

public class SealedArrayList<V> extends ArrayList<V> {
    private static final long serialVersionUID = 582113598043164068L;
    protected boolean sealed = true;

    /**
     * A null source leaves an empty, sealed list. The flag must be cleared first because each
     * copied element goes through the guarded add.
     */
    public SealedArrayList(Collection<V> list) {
        if(list != null) {
            sealed = false;
            for(V value : list) {
                add(value);
            }
            sealed = true;
        }
    }

    @Override
    public boolean add(V value) {
        Validate.isTrue(!sealed, "ArrayList sealed");
        return super.add(value);
    }

    @Override
    public boolean addAll(Collection<? extends V> l) {
        Validate.isTrue(!sealed, "ArrayList sealed");
        return super.addAll(l);
    }

    @Override
    public boolean remove(Object value) {
        Validate.isTrue(!sealed, "ArrayList sealed");
        return super.remove(value);
    }

    @Override
    public boolean removeAll(Collection<?> l) {
        Validate.isTrue(!sealed, "ArrayList sealed");
        return super.removeAll(l);
    }

    @Override
    public V set(int index, V value) {
        Validate.isTrue(!sealed, "ArrayList sealed");
        return super.set(index, value);
    }

    /**
     * Clears the flag only while the runnable runs, then seals the list again and returns this for
     * chaining.
     */
    public SealedArrayList<V> modifySafe(Runnable runnable) {
        sealed = false;
        runnable.run();
        sealed = true;
        return this;
    }

    public boolean isSealed() {
        return sealed;
    }

    public SealedArrayList() {}

}
