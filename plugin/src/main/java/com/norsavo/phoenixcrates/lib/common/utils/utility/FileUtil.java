package com.norsavo.phoenixcrates.lib.common.utils.utility;

/**
 * File name parts.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * "crate.yml" gives "crate"; a name without a dot is returned as is.
     */
    public static String getNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot <= 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * "crate.yml" gives "yml"; a name without a dot gives "".
     */
    public static String getExtensionWithoutName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
