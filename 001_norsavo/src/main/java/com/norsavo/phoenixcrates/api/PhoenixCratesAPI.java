/*
 * Keeps one static CratesPlugin provider that can be set only once, through the Unsafe accessor.
 */
package com.norsavo.phoenixcrates.api;

public class PhoenixCratesAPI {

    private static final Unsafe UNSAFE = new Unsafe();

    private static CratesPlugin PROVIDER;

    public static Unsafe unsafe() {
        return UNSAFE;
    }

    public static class Unsafe {

        public void setPluginInstance(CratesPlugin newProvider) {
            // A second call throws even with the same instance, but passing null leaves the
            // provider unset, so a later call can still set it.
            if (PROVIDER != null) {
                throw new IllegalStateException("Provider is already set and cannot be changed.");
            }
            PROVIDER = newProvider;
        }

    }

}
