package com.norsavo.phoenixcrates.api.sdk.plugin.commands.parameters;

/**
 * A declared parameter of a command node.
 */
public interface Parameter {

    String getName();

    Class<?> getType();

    boolean isOptional();
}
