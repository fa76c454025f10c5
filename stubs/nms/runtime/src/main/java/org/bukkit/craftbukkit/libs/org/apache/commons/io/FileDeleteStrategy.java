// Stand-in for the commons-io copy that CraftBukkit ships (org.bukkit.craftbukkit.libs.org.apache.commons.io, runtime):
// the strategy that deletes files and whole folders.
package org.bukkit.craftbukkit.libs.org.apache.commons.io;

import java.io.File;

public class FileDeleteStrategy {
    public static final FileDeleteStrategy FORCE = new FileDeleteStrategy();

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return whether it is gone
     */
    public boolean deleteQuietly(File file) {
        if (file == null) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteQuietly(child);
        }
        return file.delete() || !file.exists();
    }
}
