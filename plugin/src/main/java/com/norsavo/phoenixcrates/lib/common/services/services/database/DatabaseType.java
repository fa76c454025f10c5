package com.norsavo.phoenixcrates.lib.common.services.services.database;

import java.util.Locale;

/**
 * The databases a provider can connect to.
 */
public enum DatabaseType {
    SQLITE,
    MYSQL,
    MARIADB;

    /**
     * The type named (any case); an unknown name throws IllegalArgumentException.
     */
    public static DatabaseType fromName(String name) {
        if (name == null) throw new IllegalArgumentException("No database type given");
        return valueOf(name.trim().toUpperCase(Locale.ENGLISH));
    }
}
