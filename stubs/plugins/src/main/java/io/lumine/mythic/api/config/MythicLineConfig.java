// Stand-in for the MythicMobs API: one configuration line (a drop line such as "pcrates:key vote 1").
package io.lumine.mythic.api.config;

public interface MythicLineConfig {

    String getLine();
}
