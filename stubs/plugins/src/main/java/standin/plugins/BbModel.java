// Stand-in helper shared by the model plug-in stand-ins (ModelEngine, BetterModel): what they read of a Blockbench
// .bbmodel file: its animations (name, length in seconds, loop mode once/hold/loop) and the size of an element named
// "hitbox" (Blockbench sizes are in pixels, 16 to a block).
package standin.plugins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class BbModel {

    public static final class Animation {
        public final String name;
        public final double length;
        /** ONCE, HOLD or LOOP. */
        public final String loop;

        Animation(String name, double length, String loop) {
            this.name = name;
            this.length = length;
            this.loop = loop;
        }
    }

    /** The file name in lower case, without ".bbmodel". */
    public final String id;
    public final Map<String, Animation> animations = new LinkedHashMap<>();
    /** Hitbox width and height in blocks; NaN when the model has no hitbox element. */
    public double hitboxWidth = Double.NaN;
    public double hitboxHeight = Double.NaN;

    private BbModel(String id) {
        this.id = id;
    }

    /** The models of a folder, sorted by file name; unreadable files are reported through the callback and skipped. */
    public static Map<String, BbModel> readFolder(File folder, java.util.function.BiConsumer<File, Exception> failed) {
        Map<String, BbModel> models = new LinkedHashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".bbmodel"));
        if (files == null) return models;
        Arrays.sort(files);
        for (File file : files) {
            try {
                BbModel model = read(file);
                models.put(model.id, model);
            } catch (IOException | RuntimeException e) {
                failed.accept(file, e);
            }
        }
        return models;
    }

    public static BbModel read(File file) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BbModel model = new BbModel(file.getName().substring(0, file.getName().length() - ".bbmodel".length()).toLowerCase(Locale.ROOT));
        if (root.has("animations")) {
            for (JsonElement element : root.getAsJsonArray("animations")) {
                JsonObject animation = element.getAsJsonObject();
                String name = animation.get("name").getAsString();
                model.animations.put(name, new Animation(name,
                        animation.has("length") ? animation.get("length").getAsDouble() : 0D,
                        (animation.has("loop") ? animation.get("loop").getAsString() : "once").toUpperCase(Locale.ROOT)));
            }
        }
        if (root.has("elements")) {
            for (JsonElement element : root.getAsJsonArray("elements")) {
                JsonObject cube = element.getAsJsonObject();
                if (cube.has("name") && cube.get("name").getAsString().equalsIgnoreCase("hitbox")) {
                    JsonArray from = cube.getAsJsonArray("from");
                    JsonArray to = cube.getAsJsonArray("to");
                    model.hitboxWidth = Math.max(Math.abs(to.get(0).getAsDouble() - from.get(0).getAsDouble()),
                            Math.abs(to.get(2).getAsDouble() - from.get(2).getAsDouble())) / 16D;
                    model.hitboxHeight = Math.abs(to.get(1).getAsDouble() - from.get(1).getAsDouble()) / 16D;
                }
            }
        }
        return model;
    }

    public boolean hasHitbox() {
        return !Double.isNaN(hitboxHeight);
    }
}
