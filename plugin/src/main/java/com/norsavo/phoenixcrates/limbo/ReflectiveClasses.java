package com.norsavo.phoenixcrates.limbo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into classes that only some builds contain, so the caller needs no compile-time link to
 * them.
 */
public final class ReflectiveClasses {

    private ReflectiveClasses() {
    }

    /**
     * Invokes the public static no-argument method of the named class. Returns false when this
     * build does not contain the class; a class that is present but lacks such a method, or a
     * method that throws, fails with an IllegalStateException.
     */
    public static boolean invokeStaticNoArgs(String className, String methodName) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException notInThisBuild) {
            return false;
        }

        try {
            Method method = clazz.getMethod(methodName);
            if (!Modifier.isStatic(method.getModifiers()))
                throw new IllegalStateException(className + "." + methodName + "() is not static");
            method.invoke(null);
            return true;
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException(className + "." + methodName + "() failed", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not call " + className + "." + methodName + "()", exception);
        }
    }
}
