/*
 * Holds an add-on's metadata in the same shape as a plugin description, so code that reads a
 * PluginDescription can treat add-ons the same way. Every field is final and set once in the
 * constructor. The list getters never return null, but the string getters may.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin.addons;

import com.norsavo.phoenixcrates.api.sdk.plugin.PluginDescription;

import java.util.Collections;
import java.util.List;

/**
 * What an add-on's addon.yml says about it: name, main class, version and the optional
 * dependencies, description, authors and website.
 */
public class AddonDescription implements PluginDescription {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final String description;
    private final List<String> authors;
    private final String website;

    public AddonDescription(String name, String main, String version, List<String> depend, List<String> softDepend,
                            String description, List<String> authors, String website) {
        this.name = name;
        this.main = main;
        this.version = version;
        // A null list becomes the shared empty list. Otherwise a read-only view of the caller's
        // list is kept rather than a copy, so later changes the caller makes to that list still
        // show through.
        this.depend = depend == null ? Collections.emptyList() : Collections.unmodifiableList(depend);
        this.softDepend = softDepend == null ? Collections.emptyList() : Collections.unmodifiableList(softDepend);
        this.description = description;
        this.authors = authors == null ? Collections.emptyList() : Collections.unmodifiableList(authors);
        this.website = website;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The main class named in addon.yml. Unlike the other getters, it is not part of
     * PluginDescription.
     */
    public String getMain() {
        return main;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public List<String> getDepend() {
        return depend;
    }

    @Override
    public List<String> getSoftDepend() {
        return softDepend;
    }

    /**
     * The constructor takes no load-before list, so this is always empty.
     */
    @Override
    public List<String> getLoadBefore() {
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    @Override
    public String getWebsite() {
        return website;
    }
}
