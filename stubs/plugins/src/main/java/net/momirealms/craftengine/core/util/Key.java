// Stand-in for the CraftEngine API: a namespaced id; its text form is "namespace:value".
package net.momirealms.craftengine.core.util;

public final class Key {

    private final String namespace;
    private final String value;

    public Key(String namespace, String value) {
        this.namespace = namespace;
        this.value = value;
    }

    /** "value" alone gets the "minecraft" namespace. */
    public static Key of(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Key("minecraft", id) : new Key(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + value;
    }
}
