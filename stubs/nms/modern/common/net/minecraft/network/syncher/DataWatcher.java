// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): DataWatcher, only the members the plug-in calls.
package net.minecraft.network.syncher;

import java.util.List;

public class DataWatcher {
    public List<Object> b() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public List<Object> c() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
