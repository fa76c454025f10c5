/*
 * Parses a version tag once into its runs of digits and compares them as numbers, padding the
 * shorter list with zeros. equals and hashCode follow the same rule, so versions that are equal
 * also hash alike.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A version tag ("2.4.1", "v2.4.1-SNAPSHOT") ordered by its numbers: "2.10" is newer than "2.9",
 * and "2.4" equals "2.4.0".
 */
public class ProductVersion implements Comparable<ProductVersion> {

    private final String tag;
    private final int[] numbers;

    public ProductVersion(String tag) {
        this.tag = tag == null ? "" : tag;
        this.numbers = parse(this.tag);
    }

    /**
     * The tag as given.
     */
    public String get() {
        return tag;
    }

    private static int[] parse(String tag) {
        List<Integer> parts = new ArrayList<>();
        // The tag is split at runs of non-digits: "v2.4.1-SNAPSHOT" gives "", "2", "4" and "1",
        // and the leading empty part is skipped, so letters never count. A tag without any digits
        // yields no numbers and equals "0".
        for (String part : tag.split("[^0-9]+")) {
            if (part.isEmpty()) continue;
            try {
                parts.add(Integer.parseInt(part));
            } catch (NumberFormatException tooLong) {
                // A run of digits too long for an int becomes Integer.MAX_VALUE, so it still sorts
                // above any smaller number.
                parts.add(Integer.MAX_VALUE);
            }
        }
        return parts.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public int compareTo(ProductVersion other) {
        int length = Math.max(numbers.length, other.numbers.length);
        for (int i = 0; i < length; i++) {
            int mine = i < numbers.length ? numbers[i] : 0;
            int theirs = i < other.numbers.length ? other.numbers[i] : 0;
            if (mine != theirs) return Integer.compare(mine, theirs);
        }
        return 0;
    }

    /**
     * Above 0 when the first version is newer, below 0 when older, 0 when equal.
     */
    public static int compare(String first, String second) {
        return new ProductVersion(first).compareTo(new ProductVersion(second));
    }

    public boolean isNewerThan(ProductVersion other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductVersion && compareTo((ProductVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zeros are dropped, so "2.4" and "2.4.0", which compare as equal, also get the
        // same hash.
        int length = numbers.length;
        while (length > 0 && numbers[length - 1] == 0) length--;
        return java.util.Arrays.hashCode(java.util.Arrays.copyOf(numbers, length));
    }

    @Override
    public String toString() {
        return tag;
    }
}
