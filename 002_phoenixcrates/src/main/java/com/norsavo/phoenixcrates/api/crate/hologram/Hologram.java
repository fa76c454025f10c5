/*
 * Contract for a hologram tied to a crate instance. It can be shown to or hidden from each player,
 * moved, refreshed and despawned.
 */
package com.norsavo.phoenixcrates.api.crate.hologram;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface Hologram {

    CrateInstance getCrate();

    void show(Player player);

    void hide(Player player);

    void moveTo(Location location);

    void refresh();

    void despawn();

}
