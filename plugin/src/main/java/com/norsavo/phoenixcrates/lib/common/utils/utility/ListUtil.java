package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * List limits.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /**
     * The first max elements; a max below 1 means no limit.
     */
    public static <T> List<T> cap(List<T> list, int max) {
        if (max < 1 || list.size() <= max) return list;
        return new ArrayList<>(list.subList(0, max));
    }
}
