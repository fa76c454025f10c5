// Stand-in server: block data; heads/signs/banners are Rotatable, logs and pillars Orientable, chests/stairs/wall heads etc. Directional.
package standin.server.world;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Rotatable;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Picks a data kind from the material's name in of, which parse, clone and setType use; parse
 * hands each key and value to setProperty, and properties gives them back for getAsString, equals
 * and merge.
 */
public class StandInBlockData implements BlockData {
    private static final Set<BlockFace> HORIZONTAL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
    private static final Set<BlockFace> ALL_SIX = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);

    protected final Material material;

    public StandInBlockData(Material material) {
        this.material = material;
    }

    /** Block data of the material, with the property kind its name implies. */
    public static StandInBlockData of(Material material) {
        // A material these name lists miss gets plain data with no properties, even where its
        // Bukkit data has states.
        String name = material.name();
        if (!name.contains("WALL") && !name.contains("HANGING") && !name.contains("PISTON")
                && (name.endsWith("_HEAD") || name.endsWith("_SKULL") || name.endsWith("_SIGN") || name.endsWith("_BANNER"))) {
            return new Rotating(material);
        }
        if (name.endsWith("_LOG") || name.endsWith("_WOOD") || name.endsWith("_STEM") || name.endsWith("_HYPHAE")
                || name.endsWith("BASALT") || name.endsWith("_PILLAR") || name.endsWith("FROGLIGHT") || name.endsWith("BAMBOO_BLOCK")
                || name.equals("HAY_BLOCK") || name.equals("BONE_BLOCK") || name.equals("DEEPSLATE") || name.equals("CHAIN")) {
            return new Axial(material);
        }
        if (name.endsWith("CHEST") || name.endsWith("FURNACE") || name.equals("SMOKER") || name.equals("DISPENSER") || name.equals("DROPPER")
                || name.equals("OBSERVER") || name.endsWith("PISTON") || name.equals("BARREL") || name.contains("_WALL_")
                || name.endsWith("_STAIRS") || name.endsWith("_DOOR") || name.endsWith("_TRAPDOOR") || name.endsWith("_FENCE_GATE")
                || name.endsWith("SHULKER_BOX") || name.equals("LECTERN") || name.equals("LOOM") || name.equals("STONECUTTER")
                || name.equals("GRINDSTONE") || name.endsWith("ANVIL") || name.equals("CARVED_PUMPKIN") || name.equals("JACK_O_LANTERN")
                || name.equals("BEEHIVE") || name.equals("BEE_NEST") || name.equals("END_ROD") || name.endsWith("LIGHTNING_ROD")
                || name.endsWith("_BED") || name.equals("REPEATER") || name.equals("COMPARATOR") || name.equals("LADDER")
                || name.endsWith("_BUTTON") || name.equals("LEVER") || name.equals("TRIPWIRE_HOOK") || name.endsWith("GLAZED_TERRACOTTA")
                || name.endsWith("CAMPFIRE") || name.equals("DECORATED_POT") || name.equals("VAULT") || name.equals("CHISELED_BOOKSHELF")
                || name.endsWith("COMMAND_BLOCK") || name.equals("BELL") || name.equals("HOPPER")) {
            boolean sixWays = name.endsWith("SHULKER_BOX") || name.equals("OBSERVER") || name.endsWith("PISTON") || name.equals("DISPENSER")
                    || name.equals("DROPPER") || name.equals("END_ROD") || name.endsWith("LIGHTNING_ROD") || name.equals("BARREL")
                    || name.endsWith("COMMAND_BLOCK");
            return new Facing(material, sixWays ? ALL_SIX : HORIZONTAL);
        }
        return new StandInBlockData(material);
    }

    /** Reads "minecraft:name[key=value,...]" (facing, axis and rotation are understood). */
    public static StandInBlockData parse(String data) {
        String text = data.trim().toLowerCase(Locale.ROOT);
        String props = "";
        int bracket = text.indexOf('[');
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + data);
            props = text.substring(bracket + 1, text.length() - 1);
            text = text.substring(0, bracket);
        }
        Material material = Material.matchMaterial(text);
        if (material == null) throw new IllegalArgumentException("Could not parse data: " + data);
        StandInBlockData result = of(material);
        for (String pair : props.split(",")) {
            if (pair.isBlank()) continue;
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) throw new IllegalArgumentException("Could not parse data: " + data);
            result.setProperty(kv[0].trim(), kv[1].trim());
        }
        return result;
    }

    /**
     * Unknown keys are dropped without error here, while Bukkit rejects an unknown property when
     * parsing; only facing, axis and rotation exist in this stub.
     */
    protected void setProperty(String key, String value) {
    }

    protected Map<String, String> properties() {
        return new LinkedHashMap<>();
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder text = new StringBuilder(material.getKey().toString());
        Map<String, String> props = properties();
        if (!props.isEmpty()) {
            text.append('[');
            props.forEach((k, v) -> text.append(k).append('=').append(v).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }

    @Override
    public BlockData merge(BlockData data) {
        // Every property of data is copied, defaults included, since properties always lists them;
        // Bukkit copies only the properties set explicitly in the parsed string.
        if (data.getMaterial() != material) throw new IllegalArgumentException("Data not created via string parsing");
        StandInBlockData merged = (StandInBlockData) clone();
        if (data instanceof StandInBlockData) ((StandInBlockData) data).properties().forEach(merged::setProperty);
        return merged;
    }

    @Override
    public boolean matches(BlockData data) {
        // Plain equality here; Bukkit's matches, for parsed data, ignores states that were not set
        // explicitly.
        return equals(data);
    }

    @Override
    public BlockData clone() {
        StandInBlockData copy = of(material);
        properties().forEach(copy::setProperty);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData && ((StandInBlockData) o).material == material && ((StandInBlockData) o).properties().equals(properties());
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, properties());
    }

    @Override
    public String toString() {
        return "BlockData{" + getAsString() + "}";
    }

    /** Block data facing one of the allowed faces. */
    public static class Facing extends StandInBlockData implements Directional {
        private final Set<BlockFace> faces;
        private BlockFace facing = BlockFace.NORTH;

        public Facing(Material material, Set<BlockFace> faces) {
            super(material);
            this.faces = faces;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            if (!faces.contains(facing)) throw new IllegalArgumentException("Invalid face, only " + faces + " are allowed for this property!");
            this.facing = facing;
        }

        @Override
        public Set<BlockFace> getFaces() {
            return EnumSet.copyOf(faces);
        }

        @Override
        protected void setProperty(String key, String value) {
            if (key.equals("facing")) setFacing(BlockFace.valueOf(value.toUpperCase(Locale.ROOT)));
        }

        @Override
        protected Map<String, String> properties() {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("facing", facing.name().toLowerCase(Locale.ROOT));
            return map;
        }
    }

    /** Block data along one axis. */
    public static class Axial extends StandInBlockData implements Orientable {
        private Axis axis = Axis.Y;

        public Axial(Material material) {
            super(material);
        }

        @Override
        public Axis getAxis() {
            return axis;
        }

        @Override
        public void setAxis(Axis axis) {
            if (axis == null) throw new IllegalArgumentException("Axis cannot be null");
            this.axis = axis;
        }

        @Override
        public Set<Axis> getAxes() {
            return EnumSet.allOf(Axis.class);
        }

        @Override
        protected void setProperty(String key, String value) {
            if (key.equals("axis")) setAxis(Axis.valueOf(value.toUpperCase(Locale.ROOT)));
        }

        @Override
        protected Map<String, String> properties() {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("axis", axis.name().toLowerCase(Locale.ROOT));
            return map;
        }
    }

    /** Block data turned to one of the sixteen compass directions. */
    public static class Rotating extends StandInBlockData implements Rotatable {
        private static final BlockFace[] ROTATIONS = {BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST, BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST,
                BlockFace.WEST, BlockFace.WEST_NORTH_WEST, BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST, BlockFace.NORTH,
                BlockFace.NORTH_NORTH_EAST, BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST, BlockFace.EAST, BlockFace.EAST_SOUTH_EAST,
                BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST};
        private BlockFace rotation = BlockFace.SOUTH;

        public Rotating(Material material) {
            super(material);
        }

        @Override
        public BlockFace getRotation() {
            return rotation;
        }

        @Override
        public void setRotation(BlockFace rotation) {
            for (BlockFace allowed : ROTATIONS) {
                if (allowed == rotation) {
                    this.rotation = rotation;
                    return;
                }
            }
            throw new IllegalArgumentException("Illegal rotation " + rotation);
        }

        @Override
        protected void setProperty(String key, String value) {
            // An out-of-range number is masked, not rejected: "rotation=17" gives 17 & 15 = 1,
            // SOUTH_SOUTH_WEST, where Bukkit refuses values outside 0 to 15.
            if (key.equals("rotation")) setRotation(ROTATIONS[Integer.parseInt(value) & 15]);
        }

        @Override
        protected Map<String, String> properties() {
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = 0; i < ROTATIONS.length; i++) if (ROTATIONS[i] == rotation) map.put("rotation", String.valueOf(i));
            return map;
        }
    }
}
