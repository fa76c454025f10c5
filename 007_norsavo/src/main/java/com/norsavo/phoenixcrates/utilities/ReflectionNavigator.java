/*
 * Walks an object graph by reflection one step at a time, where each field or method step replaces
 * the held object with its result. For example, of(x).field("a").method("b") ends holding the
 * result of calling b on x.a. setField writes into the current object without moving the chain.
 * The typed getters then cast whatever object is currently held.
 */
package com.norsavo.phoenixcrates.utilities;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReflectionNavigator {

    /**
     * The current position in the chain, replaced by method() and field() but left unchanged by
     * setField().
     */
    private Object instance;

    private ReflectionNavigator(Object instance) {
        this.instance = instance;
    }

    public static ReflectionNavigator of(Object instance) {
        return new ReflectionNavigator(instance);
    }

    // Tries each name in order and invokes the first method that succeeds
    public ReflectionNavigator method(String[] methodNames, Object... args) {
        Exception lastException = null;
        for (String methodName : methodNames) {
            try {
                // The lookup uses the runtime class of the current object, so a null instance
                // throws NullPointerException here, which is not caught.
                Method method = findMethod(instance.getClass(), methodName, args);
                method.setAccessible(true);
                // A void method returns null here, so any later step in the chain fails on the
                // null.
                instance = method.invoke(instance, args);
                return this;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // An InvocationTargetException, thrown when a found method itself throws, also
                // moves on to the next name. Only the last failure is kept as the cause.
                lastException = e;
            }
        }

        throw new RuntimeException("Error invoking methods: " + String.join(", ", methodNames) + " for object " + (instance == null ? null : instance.getClass()), lastException);
    }

    public ReflectionNavigator method(String methodName, Object... args) {
        return method(new String[]{methodName}, args);
    }

    public ReflectionNavigator field(String fieldName) {
        try {
            // getDeclaredField looks only at the runtime class itself, unlike findMethod, which
            // also searches superclasses.
            Field field = instance.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            instance = field.get(instance);
            return this;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException("Error accessing field: " + fieldName + " for object " + (instance == null ? null : instance.getClass()), e);
        }
    }

    public ReflectionNavigator setField(String fieldName, Object value) {
        try {
            Field field = instance.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
            return this;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException("Error setting field: " + fieldName + " for object " + (instance == null ? null : instance.getClass()), e);
        }
    }

    public Object get() {
        return instance;
    }

    public int getInteger() {
        // This is an unboxing cast: a null instance throws NullPointerException, and a different
        // boxed type throws ClassCastException.
        return (Integer) instance;
    }

    public double getDouble() {
        return (Double) instance;
    }

    public String getString() {
        return (String) instance;
    }

    public boolean getBoolean() {
        return (Boolean) instance;
    }

    public List list() {
        if (instance instanceof Set) {
            // A Set is copied in its iteration order, while a List is returned as the same object.
            return new ArrayList<>((Set<?>) instance);
        }
        return (List) instance;
    }

    // Walks up the class hierarchy, matching by name and parameter count only
    private static Method findMethod(Class<?> clazz, String methodName, Object... args) throws NoSuchMethodException {
        while (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                // When overloads share the same arity, whichever one getDeclaredMethods lists
                // first is chosen. Argument types are never compared.
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method;
                }
            }
            clazz = clazz.getSuperclass();
        }
        throw new NoSuchMethodException("Method not found: " + methodName);
    }

    public Iterable<?> iterable() {
        return (Iterable<?>)instance;
    }
}
