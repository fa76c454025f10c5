// Stand-in for the holograms sibling plug-in's API: the holograms by identifier.
package com.norsavo.phoenixholograms.api;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Location;

public interface HologramsService {

    Collection<String> getIdentifiers();

    boolean exists(String identifier);

    Optional<HologramHandle> getHandle(String identifier);

    /** A new hologram saved with the plug-in's holograms; fails when the identifier is taken. */
    HologramHandle createPersistent(String identifier, Location location);
}
