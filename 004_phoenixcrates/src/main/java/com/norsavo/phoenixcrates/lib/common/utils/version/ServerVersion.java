/*
 * Lists the supported server internals versions in ascending order and resolves which one is
 * running when the class initializes. Each constant carries its minor Minecraft number, used for
 * client version mapping and MINECRAFT_VERSION, plus an optional package name override.
 * isGreaterEqualThan and isBetween compare by declaration order, so new constants must be inserted
 * in sequence.
 */
package com.norsavo.phoenixcrates.lib.common.utils.version;

public enum ServerVersion {
    v1_8_R3(8),
    v1_9_R2(9),
    v1_10_R1(10),
    v1_11_R1(11),
    v1_12_R1(12),
    v1_13_R3(13),
    v1_14_R1(14),
    v1_15_R1(15),
    v1_16_R1(16),
    v1_16_R2(16),
    v1_16_R3(16),
    v1_17_R1(17),
    v1_18_R1(18),
    v1_18_R2(18),
    v1_19_R1(19, "v1_19_R1"),
    v1_19_R2(19, "v1_19_R1"),
    v1_19_R3(19, "v1_19_R1"),
    v1_19_R4(19, "v1_19_R2"),
    v1_19_R5(19, "v1_19_R3"),
    v1_20_R1(20, "v1_20_R1"),
    v1_20_R2(20, "v1_20_R1"),
    v1_20_R3(20, "v1_20_R2"),
    v1_20_R4(20, "v1_20_R3"),
    v1_20_R6(20, "v1_20_R4"),
    v1_21_R1(21, "v1_21_R1"),
    v1_21_R2(21, "v1_21_R2"),
    v1_21_R3(21, "v1_21_R3"),
    v1_21_R4(21, "v1_21_R3"),
    v1_21_R5(21, "v1_21_R4"),
    v1_21_R6(21, "v1_21_R5"),
    v1_21_R7(21, "v1_21_R5"),
    v1_21_R9(21, "v1_21_R6"),
    v1_21_R10(21, "v1_21_R6"),
    v1_21_R11(21, "v1_21_R7");
    /**
     * Holds only the minor version: v1_16_R3 has 16, so several constants share a value.
     */
    private final int numeric;

    /**
     * Null for constants built with the one-argument constructor. getPackageName then falls back
     * to the running server's NMS version.
     */
    private String packageName;

    public String getPackageName() {
        return this.packageName == null ? VersionUtils.extractNMSVersion() : this.packageName;
    }

    /**
     * Looked up once with valueOf on the NMS version name. It is null when that name matches no
     * constant.
     */
    private static final ServerVersion CURRENT_VERSION = extractCurrentVersion();

    public static final int MINECRAFT_VERSION = CURRENT_VERSION.getNumeric();

    public ClientVersion toClientVersion() {
        // Every constant has a numeric from 8 to 21 and each of those has a case, so the trailing
        // null is reached only for values outside this table.
        switch (this.numeric) {
            case 8:
                return ClientVersion.v1_8;
            case 9:
                return ClientVersion.v1_9;
            case 10:
                return ClientVersion.v1_10;
            case 11:
                return ClientVersion.v1_11;
            case 12:
                return ClientVersion.v1_12;
            case 13:
                return ClientVersion.v1_13;
            case 14:
                return ClientVersion.v1_14;
            case 15:
                return ClientVersion.v1_15;
            case 16:
                return ClientVersion.v1_16;
            case 17:
                return ClientVersion.v1_17;
            case 18:
                return ClientVersion.v1_18;
            case 19:
                return ClientVersion.v1_19;
            case 20:
                return ClientVersion.v1_20;
            case 21:
                return ClientVersion.v1_21;
        }
        return null;
    }

    public String displayName() {
        // Example: v1_16_R3 becomes "1_16_R3" and then "1.16.R3". The R is at index 5, so cutting
        // at index 4 drops the dot before it and returns "1.16".
        String name = name().substring(1).replace("_", ".");
        int index;
        if ((index = name.indexOf("R")) != -1) {
            return name.substring(0, index - 1);
        }

        return name;
    }

    private static ServerVersion extractCurrentVersion() {
        String nmsVersionName = VersionUtils.extractNMSVersion();

        try {
            // valueOf needs the exact constant name, so an unlisted revision is unsupported rather
            // than mapped to a nearby version.
            return valueOf(nmsVersionName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isValid() {
        return CURRENT_VERSION != null;
    }

    /**
     * Gets current server version.
     *
     * @throws IllegalStateException if current version is not supported
     * @return if this version is supported, returns a non null version. Otherwise throws an exception
     */
    public static ServerVersion getCurrent() {
        if (CURRENT_VERSION == null)
            throw new IllegalStateException("This plugin does not support \"" + VersionUtils.extractNMSVersion() + "\" version. Notify plugin author [ExampleDev] about this error.");
        return CURRENT_VERSION;
    }

    public static boolean isGreaterEqualThan(ServerVersion other) {
        // Compares ordinals, not numerics, so v1_16_R2 counts as greater than v1_16_R1 although
        // both are 16. On an unsupported server, getCurrent throws IllegalStateException.
        return getCurrent().ordinal() >= other.ordinal();
    }

    public static boolean isBetween(ServerVersion from, ServerVersion to) {
        // Both ends of the range are inclusive.
        return from.ordinal() <= getCurrent().ordinal() && getCurrent().ordinal() <= to.ordinal();
    }

    public int getNumeric() {
        return numeric;
    }

    ServerVersion(final int numeric, final String packageName) {
        this.numeric = numeric;
        this.packageName = packageName;
    }

    ServerVersion(final int numeric) {
        this.numeric = numeric;
    }
}
