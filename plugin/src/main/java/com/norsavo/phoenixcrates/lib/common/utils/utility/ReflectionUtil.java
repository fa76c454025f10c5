/*
 * Reads or writes a field declared directly on owner; getDeclaredField does not search
 * superclasses. Reflective failures are rethrown as IllegalStateException naming the field and
 * class.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.lang.reflect.Field;

/**
 * Access to private fields.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static Object getField(Class<?> owner, String name, Object target) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // For a static field the target is ignored, so null works.
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read field " + name + " of " + owner.getName(), e);
        }
    }

    public static void setField(Class<?> owner, String name, Object target, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A value of the wrong type throws IllegalArgumentException, which is not caught here.
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot write field " + name + " of " + owner.getName(), e);
        }
    }
}
