package com.norsavo.phoenixcrates.lib.common.utils.configuration.parser;

/**
 * Post-processes each primitive value the reader converts.
 */
@FunctionalInterface
public interface ConfigurationFieldParser {

    Object parse(Object object);
}
