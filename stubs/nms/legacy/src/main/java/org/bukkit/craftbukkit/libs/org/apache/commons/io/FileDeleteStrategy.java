// Stand-in for CraftBukkit's relocated copy of commons-io FileDeleteStrategy, compile-only: the members the plug-in's
// 1.14-1.17 NMSFactoryImpl call, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.libs.org.apache.commons.io;

import java.io.File;

public class FileDeleteStrategy {
    public static FileDeleteStrategy FORCE;

    public native boolean deleteQuietly(File file);
}
