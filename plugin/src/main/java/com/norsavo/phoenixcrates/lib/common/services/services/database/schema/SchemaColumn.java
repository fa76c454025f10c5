package com.norsavo.phoenixcrates.lib.common.services.services.database.schema;

/**
 * A column as the database reports it: name, type name and size.
 */
public class SchemaColumn {

    private final String name;
    private final String type;
    private final int size;

    public SchemaColumn(String name, String type, int size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }
}
