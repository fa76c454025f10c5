// Stand-in for the Cumulus forms API: a button image, a resource-pack path or a URL.
package org.geysermc.cumulus.util;

public final class FormImage {

    public enum Type { PATH, URL }

    private final Type type;
    private final String data;

    private FormImage(Type type, String data) {
        this.type = type;
        this.data = data;
    }

    public static FormImage of(Type type, String data) {
        return new FormImage(type, data);
    }

    public Type type() {
        return type;
    }

    public String data() {
        return data;
    }
}
