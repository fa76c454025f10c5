/*
 * Single-method modifier that maps a value to a replacement value of the same type.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers;

public interface ObjectValueModifier<T> extends ObjectModifier {

    public T process(T value);
}
