// Stand-in for the Minecraft server type DataWatcher of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

public class DataWatcher {
    public native <T> void set(DataWatcherObject<T> object, T value);
}
