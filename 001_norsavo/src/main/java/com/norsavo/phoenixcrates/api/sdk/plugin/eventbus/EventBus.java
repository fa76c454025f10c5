/*
 * Contract for registering consumers per event class and triggering events to them.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin.eventbus;

import java.util.function.Consumer;

public interface EventBus {
  <T> void subscribe(Class<T> eventClass, Consumer<T> consumer);

  <T> void trigger(T event);
}
