/*
 * Lists supported server builds in release order, each with a numeric minor version and an
 * optional package name, and resolves the running build once when the class loads. The static
 * initializer looks up the name from VersionUtils.extractNMSVersion(); getCurrent(),
 * isGreaterEqualThan and isBetween then answer from that constant.
 */
package com.norsavo.phoenixcrates.lib.common.utils.version;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ServerVersion {

    /**
     * Comparisons use ordinal, so constants must stay in release order; builds sharing a number,
     * like the three 1.16 entries, still compare apart.
     */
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

    /**
     * These pass an explicit package name, which several builds may share, e.g. v1_19_R1 to
     * v1_19_R3 all give "v1_19_R1".
     */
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

    ;

    private final int numeric;
    private String packageName;

    ServerVersion(int numeric) {
        this.numeric = numeric;
    }

    /**
     * The one-argument constructor leaves packageName null, so those constants return what
     * VersionUtils.extractNMSVersion() gives at call time.
     */
    public String getPackageName() {
        return packageName == null ? VersionUtils.extractNMSVersion() : packageName;
    }

    public ClientVersion toClientVersion() {
        return switch (numeric) {
            case 8 -> ClientVersion.v1_8;
            case 9 -> ClientVersion.v1_9;
            case 10 -> ClientVersion.v1_10;
            case 11 -> ClientVersion.v1_11;
            case 12 -> ClientVersion.v1_12;
            case 13 -> ClientVersion.v1_13;
            case 14 -> ClientVersion.v1_14;
            case 15 -> ClientVersion.v1_15;
            case 16 -> ClientVersion.v1_16;
            case 17 -> ClientVersion.v1_17;
            case 18 -> ClientVersion.v1_18;
            case 19 -> ClientVersion.v1_19;
            case 20 -> ClientVersion.v1_20;
            case 21 -> ClientVersion.v1_21;
            default -> null;
        };
    }

    public String displayName() {
        // Example: v1_16_R3 becomes "1.16.R3", "R" sits at index 5, and cutting at 4 also drops
        // the dot, giving "1.16".
        String displayName = name().substring(1).replace("_", ".");
        int index = displayName.indexOf("R");

        return displayName.substring(0, index != -1 ? index - 1 : displayName.length());
    }

    //
    // Static API
    //

    private static final ServerVersion CURRENT_VERSION;
    private static ServerVersion extractCurrentVersion() {
        String nmsVersionName = VersionUtils.extractNMSVersion();

        try {
            // A name with no matching constant makes valueOf throw; that case yields null, which
            // isValid() reports as false.
            return valueOf(nmsVersionName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static boolean isValid() {
        return CURRENT_VERSION != null;
    }

    public static ServerVersion getCurrent() {
        if (CURRENT_VERSION == null) {
            throw new IllegalStateException("This plugin does not support \"" + VersionUtils.extractNMSVersion() + "\" version. Notify plugin author [ExampleAuthor] about this error.");
        }

        return CURRENT_VERSION;
    }

    public static boolean isGreaterEqualThan(ServerVersion other) {
        return getCurrent().ordinal() >= other.ordinal();
    }

    public static boolean isBetween(ServerVersion from, ServerVersion to) {
        return from.ordinal() <= getCurrent().ordinal() && getCurrent().ordinal() <= to.ordinal();
    }

    public static final int MINECRAFT_VERSION;

    static {
        // Assigned first because MINECRAFT_VERSION reads it, e.g. 20 when the server runs
        // v1_20_R3.
        CURRENT_VERSION = extractCurrentVersion();
        MINECRAFT_VERSION = CURRENT_VERSION.getNumeric();
    }

}
