/*
 * Marker type with no methods, extended by ObjectValueModifier.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers;

public interface ObjectModifier {
}
