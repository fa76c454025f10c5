/*
 * Declares an empty deprecated class with no members.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable;

@Deprecated
public class EditableComponentFactory {
}
