package com.norsavo.phoenixcrates.lib.common.nms.interfaces;

import org.bukkit.event.Listener;

/**
 * Listens to the running server's events and raises the plug-in's version-independent events
 * (interfaces.events) for them. One implementation per server version, loaded by ClassNMSLoader.
 */
public interface ListenerAdapter extends Listener {
}
