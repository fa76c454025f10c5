package com.norsavo.phoenixcrates.api.sdk.plugin.commands;

import java.util.List;

/**
 * A top-level command with its aliases and the nodes (subcommands) it dispatches to.
 */
public interface Command {

    String getName();

    String getDescription();

    List<String> getAliases();

    List<? extends Node<?>> getNodes();
}
