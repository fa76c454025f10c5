/*
 * Empty marker type for the plugin instance that is passed to PhoenixCratesAPI's unsafe setter.
 */
package com.norsavo.phoenixcrates.api;

public interface CratesPlugin {
}
