// Stand-in for the Bukkit API: base potion kinds (current names, plus the older names of 1.20 and before).
package org.bukkit.potion;

public enum PotionType {
    WATER, MUNDANE, THICK, AWKWARD, NIGHT_VISION, LONG_NIGHT_VISION, INVISIBILITY, LONG_INVISIBILITY, LEAPING,
    LONG_LEAPING, STRONG_LEAPING, FIRE_RESISTANCE, LONG_FIRE_RESISTANCE, SWIFTNESS, LONG_SWIFTNESS, STRONG_SWIFTNESS,
    SLOWNESS, LONG_SLOWNESS, STRONG_SLOWNESS, WATER_BREATHING, LONG_WATER_BREATHING, HEALING, STRONG_HEALING, HARMING,
    STRONG_HARMING, POISON, LONG_POISON, STRONG_POISON, REGENERATION, LONG_REGENERATION, STRONG_REGENERATION,
    STRENGTH, LONG_STRENGTH, STRONG_STRENGTH, WEAKNESS, LONG_WEAKNESS, LUCK, TURTLE_MASTER, LONG_TURTLE_MASTER,
    STRONG_TURTLE_MASTER, SLOW_FALLING, LONG_SLOW_FALLING, WIND_CHARGED, WEAVING, OOZING, INFESTED,
    UNCRAFTABLE, JUMP, SPEED, INSTANT_HEAL, INSTANT_DAMAGE, REGEN;

    /** The main effect of this potion (null for water, mundane, thick, awkward and uncraftable). */
    public PotionEffectType getEffectType() {
        String base = name().replaceFirst("^(LONG|STRONG)_", "");
        switch (base) {
            case "WATER":
            case "MUNDANE":
            case "THICK":
            case "AWKWARD":
            case "UNCRAFTABLE":
                return null;
            case "SWIFTNESS":
                return PotionEffectType.SPEED;
            case "LEAPING":
            case "JUMP":
                return PotionEffectType.JUMP_BOOST;
            case "HEALING":
            case "INSTANT_HEAL":
                return PotionEffectType.INSTANT_HEALTH;
            case "HARMING":
                return PotionEffectType.INSTANT_DAMAGE;
            case "REGEN":
                return PotionEffectType.REGENERATION;
            case "TURTLE_MASTER":
                return PotionEffectType.SLOWNESS;
            default:
                return PotionEffectType.getByName(base);
        }
    }

    /** The plain potion of the effect (water for null). */
    public static PotionType getByEffect(PotionEffectType effectType) {
        if (effectType == null) return WATER;
        for (PotionType type : values()) {
            if (!type.name().startsWith("LONG_") && !type.name().startsWith("STRONG_") && effectType.equals(type.getEffectType())) return type;
        }
        return null;
    }
}
