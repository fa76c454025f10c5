// Stand-in for the MythicMobs API: one entry of a drop table, made from its line.
package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.config.MythicLineConfig;

public abstract class Drop {

    private final String line;
    private final MythicLineConfig config;

    protected Drop(String line, MythicLineConfig config) {
        this.line = line;
        this.config = config;
    }

    public String getLine() {
        return line;
    }

    public MythicLineConfig getConfig() {
        return config;
    }
}
