/*
 * Maps each supported server internals package name to a major version number and, for newer
 * releases, the package name to load version-specific code from. It then resolves the running
 * server's constant once, when the class is initialised. The static checks compare constants by
 * declaration order, so the order of the constants is itself a rule.
 */
package com.norsavo.phoenixcrates.lib.common.utils.version;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@AllArgsConstructor
@RequiredArgsConstructor
public enum ServerVersion {

    /**
     * Constants must stay in ascending release order, because isGreaterEqualThan and isBetween
     * compare ordinals; v1_16_R1 and v1_16_R3 share numeric 16 yet still rank differently.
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
     * The second argument overrides the package name, and several constants share one package; for
     * example, v1_19_R1 through v1_19_R3 all resolve to "v1_19_R1".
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
    v1_21_R11(21, "v1_21_R7"),

    v26_R1(26, "v26_R1");

    private final int numeric;

    /**
     * Stays null for constants built with the one-argument constructor, which Lombok generates for
     * the final field only.
     */
    private String packageName;

    private static final ServerVersion CURRENT_VERSION = extractCurrentVersion();

    public static final int MINECRAFT_VERSION = CURRENT_VERSION.getNumeric();

    /**
     * Constants without an explicit package fall back to the package name detected on the running
     * server.
     */
    public String getPackageName() {
        return packageName == null ? VersionUtils.extractNMSVersion() : packageName;
    }

    public ClientVersion toClientVersion() {
        switch (numeric) {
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
            case 26:
                return ClientVersion.v26_1;
            default:
                return null;
        }
    }

    /**
     * Example: v1_16_R3 becomes "1.16.R3", where "R" sits at index 5, so the text before the
     * preceding dot gives "1.16"; v26_R1 gives "26".
     */
    public String displayName() {
        String name = name().substring(1).replace("_", ".");
        int index = name.indexOf("R");

        if (index != -1)
            return name.substring(0, index - 1);
        else
            return name;
    }

    /**
     * Returns null instead of throwing when the detected name matches no constant, so isValid can
     * report the case.
     */
    private static ServerVersion extractCurrentVersion() {
        String nmsVersionName = VersionUtils.extractNMSVersion();
        try {
            return valueOf(nmsVersionName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isValid() {
        return CURRENT_VERSION != null;
    }

    public static ServerVersion getCurrent() {
        if (CURRENT_VERSION == null)
            throw new IllegalStateException("This plugin does not support \"" + VersionUtils.extractNMSVersion() + "\" version. Notify plugin author [ExampleDev] about this error.");

        return CURRENT_VERSION;
    }

    /**
     * Compares declaration order rather than numeric, and throws IllegalStateException through
     * getCurrent on an unsupported server.
     */
    public static boolean isGreaterEqualThan(ServerVersion version) {
        return getCurrent().ordinal() >= version.ordinal();
    }

    /**
     * Inclusive at both ends; for example, older v1_16_R1 and newer v1_16_R3 accept all three 1.16
     * constants.
     */
    public static boolean isBetween(ServerVersion older, ServerVersion newer) {
        return older.ordinal() <= getCurrent().ordinal() && getCurrent().ordinal() <= newer.ordinal();
    }
}
