// Stand-in for the BetterModel API: a loaded model, which places trackers (model instances) in the world.
package kr.toxicity.model.api.data.renderer;

import kr.toxicity.model.api.tracker.DummyTracker;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

public class ModelRenderer {

    private final String name;
    /** Animation lengths in seconds, by name. */
    private final Map<String, Float> animationLengths;
    /** Loop modes by animation name: ONCE, HOLD or LOOP. */
    private final Map<String, String> animationLoops;
    private final double height;

    public ModelRenderer(String name, Map<String, Float> animationLengths, Map<String, String> animationLoops, double height) {
        this.name = name;
        this.animationLengths = animationLengths;
        this.animationLoops = animationLoops;
        this.height = height;
    }

    public String name() {
        return name;
    }

    public Set<String> animationKeys() {
        return Collections.unmodifiableSet(animationLengths.keySet());
    }

    /** Length in seconds; 0 for an unknown animation. */
    public float animationLength(String animation) {
        return animationLengths.getOrDefault(animation, 0F);
    }

    public String animationLoop(String animation) {
        return animationLoops.getOrDefault(animation, "ONCE");
    }

    /** The model's hitbox height in blocks; 0 when the model has no hitbox. */
    public double height() {
        return height;
    }

    public DummyTracker create(Location location) {
        return new DummyTracker(this, location);
    }
}
