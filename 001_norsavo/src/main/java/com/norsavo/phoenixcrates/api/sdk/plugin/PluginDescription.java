/*
 * Exposes a plugin's descriptive metadata, including the names of the plugins it depends on,
 * soft-depends on and loads before.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin;

import java.util.List;

public interface PluginDescription {

    String getName();

    List<String> getDepend();

    List<String> getSoftDepend();

    List<String> getLoadBefore();

    String getVersion();

    String getDescription();

    List<String> getAuthors();

    String getWebsite();
}
