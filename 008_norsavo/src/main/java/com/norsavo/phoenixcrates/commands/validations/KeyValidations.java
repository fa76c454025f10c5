/*
 * Supplies two reusable checks for command parameters that resolve to a Key: one rejects a missing
 * key, the other rejects an existing one, and both put the user's raw "key" input into a
 * translated error.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

import java.util.Objects;

public class KeyValidations {

  /**
   * A null element means no key matched the input, and the typed text fills %identifier%.
   */
  public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_ABSENT = (context, element) -> {
    if (Objects.isNull(element)) throw new ParameterValidationException(Translatable.key("key-dont-exist", "%identifier%", context.getParameterInput("key")));
  };
  /**
   * Fails on any non-null Key, the reverse of the check above.
   */
  public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_PRESENT = (context, element) -> {
    if (!Objects.isNull(element)) throw new ParameterValidationException(Translatable.key("crate-type-already-exist", "%identifier%", context.getParameterInput("key")));
  };
}
