// Stand-in for the CustomCrates API: weighted entries, iterated in the order they were added.
package xyz.ufactions.customcrates.libs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RandomizableList<T> implements Iterable<RandomizableList.Entry<T>> {

    private final List<Entry<T>> entries = new ArrayList<>();

    public void add(T object, double weight) {
        entries.add(new Entry<>(object, weight));
    }

    @Override
    public Iterator<Entry<T>> iterator() {
        return entries.iterator();
    }

    public static class Entry<T> {
        private final T object;
        private final double weight;

        Entry(T object, double weight) {
            this.object = object;
            this.weight = weight;
        }

        public T getObject() {
            return object;
        }

        public double getWeight() {
            return weight;
        }
    }
}
