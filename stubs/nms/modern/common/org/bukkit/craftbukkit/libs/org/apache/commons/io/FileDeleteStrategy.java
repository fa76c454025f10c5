// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): FileDeleteStrategy, only the members the plug-in calls.
package org.bukkit.craftbukkit.libs.org.apache.commons.io;

import java.io.File;

public class FileDeleteStrategy {
    public static FileDeleteStrategy FORCE;

    public boolean deleteQuietly(File file) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
