package com.norsavo.phoenixcrates.api.sdk.plugin.eventbus;

import com.norsavo.phoenixcrates.api.sdk.internal.Wrappable;

/**
 * Marker interface for event wrapper objects.
 * <p>
 * This interface serves as a base type for various event wrappers that encapsulate
 * specific event types in the plugin system. Implementations of this interface
 * provide specialized handling for different kinds of events.
 *
 * @see com.norsavo.phoenixcrates.sdk.api.plugin.eventbus.EventBus
 */
public interface EventWrapper extends Wrappable {}
