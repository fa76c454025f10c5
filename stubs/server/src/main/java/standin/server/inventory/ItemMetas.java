// Stand-in server: which meta each material gets, meta conversion, and the plain-map form of metas.
package standin.server.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ItemMetas {
    public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    private ItemMetas() {
    }

    /** The kind of meta a material carries, by the names of the game's items. */
    static Supplier<StandInItemMeta> kindOf(Material type) {
        String name = type.name();
        if (name.equals("PLAYER_HEAD") || name.endsWith("_HEAD") || name.endsWith("_SKULL") || name.equals("SKULL_ITEM")
                || name.equals("SKULL")) {
            return StandInSkullMeta::new;
        }
        if (name.startsWith("LEATHER_") && isArmor(name) || name.equals("LEATHER_HORSE_ARMOR") || name.equals("WOLF_ARMOR")) {
            return StandInLeatherArmorMeta::new;
        }
        if (isArmor(name)) {
            return StandInArmorMeta::new;
        }
        if (name.equals("POTION") || name.equals("SPLASH_POTION") || name.equals("LINGERING_POTION")
                || name.equals("TIPPED_ARROW")) {
            return StandInPotionMeta::new;
        }
        // Written and writable books get the same meta kind here, while CraftBukkit gives written
        // books a separate signed-book meta that serializes with the meta-type BOOK_SIGNED.
        if (name.equals("WRITTEN_BOOK") || name.equals("WRITABLE_BOOK")) {
            return StandInBookMeta::new;
        }
        if (name.equals("FIREWORK_ROCKET")) {
            return StandInFireworkMeta::new;
        }
        if (name.endsWith("_BANNER")) {
            return StandInBannerMeta::new;
        }
        if (name.equals("ENCHANTED_BOOK")) {
            return StandInEnchantmentStorageMeta::new;
        }
        if (name.endsWith("_SPAWN_EGG")) {
            return StandInSpawnEggMeta::new;
        }
        // Every other material, such as FILLED_MAP, FIREWORK_STAR, COMPASS or CROSSBOW, gets the
        // plain meta in this stub, while CraftBukkit gives those their own kinds (MapMeta,
        // FireworkEffectMeta, CompassMeta, CrossbowMeta).
        return StandInItemMeta::new;
    }

    private static boolean isArmor(String name) {
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    /** A new empty meta for the material, or null for air (air carries no meta). */
    public static ItemMeta create(Material type) {
        return type == null || type.isAir() ? null : kindOf(type).get();
    }

    /** A meta fits a material when it is the plain kind or the material's own kind. */
    public static boolean isApplicable(ItemMeta meta, Material type) {
        if (meta == null || type == null || type.isAir()) {
            return false;
        }
        return meta.getClass() == StandInItemMeta.class || meta.getClass() == kindOf(type).get().getClass();
    }

    /** The meta converted to the material's kind (the common parts are kept). */
    public static ItemMeta asMetaFor(ItemMeta meta, Material type) {
        if (meta == null || type == null || type.isAir()) {
            return null;
        }
        StandInItemMeta target = kindOf(type).get();
        if (target.getClass() == meta.getClass()) {
            return meta.clone();
        }
        target.copyCommonFrom((StandInItemMeta) meta);
        return target;
    }

    /** Whether a meta holds nothing beyond what a new one of its kind holds. */
    public static boolean isEmpty(ItemMeta meta) {
        try {
            return meta.equals(meta.getClass().getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static Map<String, Object> serialize(ItemMeta meta) {
        return meta.serialize();
    }

    /** A meta from the map {@link #serialize} wrote (its "meta-type" picks the kind). */
    public static ItemMeta deserialize(Map<String, Object> map) {
        String type = String.valueOf(map.getOrDefault("meta-type", "UNSPECIFIC"));
        StandInItemMeta meta;
        switch (type) {
            case "SKULL":
                meta = new StandInSkullMeta();
                break;
            case "LEATHER_ARMOR":
            case "COLORABLE_ARMOR":
                meta = new StandInLeatherArmorMeta();
                break;
            case "ARMOR":
                meta = new StandInArmorMeta();
                break;
            case "POTION":
                meta = new StandInPotionMeta();
                break;
            case "BOOK":
            case "BOOK_SIGNED":
                meta = new StandInBookMeta();
                break;
            case "FIREWORK":
                meta = new StandInFireworkMeta();
                break;
            case "BANNER":
                meta = new StandInBannerMeta();
                break;
            case "ENCHANTED":
                meta = new StandInEnchantmentStorageMeta();
                break;
            case "SPAWN_EGG":
                meta = new StandInSpawnEggMeta();
                break;
            // A meta-type this switch does not list quietly becomes a plain meta here, whereas
            // CraftBukkit rejects a meta-type it does not know with an IllegalArgumentException.
            default:
                meta = new StandInItemMeta();
        }
        meta.readCommon(map);
        meta.readSpecific(map);
        return meta;
    }

    /** A copy of a serialized map where every nested serializable object is itself a plain map. */
    public static Object toPlain(Object value) {
        if (value instanceof ConfigurationSerializable) {
            return toPlain(((ConfigurationSerializable) value).serialize());
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, entry) -> copy.put(String.valueOf(key), toPlain(entry)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object entry : (List<?>) value) {
                copy.add(toPlain(entry));
            }
            return copy;
        }
        return value;
    }

    /** Persistent data as a map of key to {type, value}, so that the primitive types survive YAML. */
    static Map<String, Object> writeContainer(StandInPersistentDataContainer container) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (NamespacedKey key : container.getKeys()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            Object value = rawValue(container, key);
            if (value instanceof StandInPersistentDataContainer) {
                entry.put("type", "container");
                entry.put("value", writeContainer((StandInPersistentDataContainer) value));
            } else {
                entry.put("type", typeName(value));
                entry.put("value", toList(value));
            }
            map.put(key.toString(), entry);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static void readContainer(Map<String, Object> map, StandInPersistentDataContainer container) {
        map.forEach((name, raw) -> {
            NamespacedKey key = NamespacedKey.fromString(name);
            if (key == null || !(raw instanceof Map)) {
                return;
            }
            Map<String, Object> entry = (Map<String, Object>) raw;
            Object value = entry.get("value");
            switch (String.valueOf(entry.get("type"))) {
                case "byte":
                    container.set(key, PersistentDataType.BYTE, ((Number) value).byteValue());
                    break;
                case "short":
                    container.set(key, PersistentDataType.SHORT, ((Number) value).shortValue());
                    break;
                case "int":
                    container.set(key, PersistentDataType.INTEGER, ((Number) value).intValue());
                    break;
                case "long":
                    container.set(key, PersistentDataType.LONG, ((Number) value).longValue());
                    break;
                case "float":
                    container.set(key, PersistentDataType.FLOAT, ((Number) value).floatValue());
                    break;
                case "double":
                    container.set(key, PersistentDataType.DOUBLE, ((Number) value).doubleValue());
                    break;
                case "string":
                    container.set(key, PersistentDataType.STRING, String.valueOf(value));
                    break;
                case "byte[]": {
                    List<Number> list = (List<Number>) value;
                    byte[] array = new byte[list.size()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = list.get(i).byteValue();
                    }
                    container.set(key, PersistentDataType.BYTE_ARRAY, array);
                    break;
                }
                case "int[]":
                    container.set(key, PersistentDataType.INTEGER_ARRAY,
                            ((List<Number>) value).stream().mapToInt(Number::intValue).toArray());
                    break;
                case "long[]":
                    container.set(key, PersistentDataType.LONG_ARRAY,
                            ((List<Number>) value).stream().mapToLong(Number::longValue).toArray());
                    break;
                case "container": {
                    StandInPersistentDataContainer child = new StandInPersistentDataContainer();
                    readContainer((Map<String, Object>) value, child);
                    container.set(key, PersistentDataType.TAG_CONTAINER, child);
                    break;
                }
                default:
                    break;
            }
        });
    }

    private static Object rawValue(StandInPersistentDataContainer container, NamespacedKey key) {
        for (PersistentDataType<?, ?> type : List.of(PersistentDataType.BYTE, PersistentDataType.SHORT,
                PersistentDataType.INTEGER, PersistentDataType.LONG, PersistentDataType.FLOAT, PersistentDataType.DOUBLE,
                PersistentDataType.STRING, PersistentDataType.BYTE_ARRAY, PersistentDataType.INTEGER_ARRAY,
                PersistentDataType.LONG_ARRAY, PersistentDataType.TAG_CONTAINER)) {
            if (container.has(key, type)) {
                return container.get(key, type);
            }
        }
        return null;
    }

    private static String typeName(Object value) {
        if (value instanceof Byte) {
            return "byte";
        }
        if (value instanceof Short) {
            return "short";
        }
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Long) {
            return "long";
        }
        if (value instanceof Float) {
            return "float";
        }
        if (value instanceof Double) {
            return "double";
        }
        if (value instanceof byte[]) {
            return "byte[]";
        }
        if (value instanceof int[]) {
            return "int[]";
        }
        if (value instanceof long[]) {
            return "long[]";
        }
        return "string";
    }

    private static Object toList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof byte[]) {
            for (byte b : (byte[]) value) {
                list.add((int) b);
            }
            return list;
        }
        if (value instanceof int[]) {
            for (int i : (int[]) value) {
                list.add(i);
            }
            return list;
        }
        if (value instanceof long[]) {
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    static Map<String, Object> writeEffect(PotionEffect effect) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("effect", effect.getType().getKey().toString());
        map.put("duration", effect.getDuration());
        map.put("amplifier", effect.getAmplifier());
        map.put("ambient", effect.isAmbient());
        map.put("has-particles", effect.hasParticles());
        map.put("has-icon", effect.hasIcon());
        return map;
    }

    static PotionEffect readEffect(Map<String, Object> map) {
        PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.fromString(String.valueOf(map.get("effect"))));
        if (type == null) {
            return null;
        }
        return new PotionEffect(type, ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue(),
                Boolean.TRUE.equals(map.get("ambient")), !Boolean.FALSE.equals(map.get("has-particles")),
                !Boolean.FALSE.equals(map.get("has-icon")));
    }
}
