// Stand-in for the BetterModel API: a model placed at a location, not following any entity. It keeps who it is
// spawned for or hidden from and the animations playing (advanced by the plug-in every tick). Nothing is drawn.
package kr.toxicity.model.api.tracker;

import kr.toxicity.model.api.animation.AnimationModifier;
import kr.toxicity.model.api.data.renderer.ModelRenderer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class DummyTracker {

    private static final Set<DummyTracker> OPEN = ConcurrentHashMap.newKeySet();

    private final ModelRenderer renderer;
    private final Location location;
    private final Set<UUID> viewers = ConcurrentHashMap.newKeySet();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Map<String, Playing> playing = new LinkedHashMap<>();
    private float scale = 1F;
    private boolean closed;

    private static final class Playing {
        final String mode;
        final float length;
        final Runnable whenRemoved;
        float time;

        Playing(String mode, float length, Runnable whenRemoved) {
            this.mode = mode;
            this.length = length;
            this.whenRemoved = whenRemoved;
        }
    }

    public DummyTracker(ModelRenderer renderer, Location location) {
        this.renderer = renderer;
        this.location = location.clone();
        OPEN.add(this);
    }

    /** The trackers not closed yet; the plug-in ticks them. */
    public static Set<DummyTracker> open() {
        return OPEN;
    }

    public ModelRenderer renderer() {
        return renderer;
    }

    public Location location() {
        return location.clone();
    }

    public void scale(float scale) {
        this.scale = scale;
    }

    public float scale() {
        return scale;
    }

    public void spawn(Player player) {
        viewers.add(player.getUniqueId());
    }

    public void remove(Player player) {
        viewers.remove(player.getUniqueId());
        hidden.remove(player.getUniqueId());
    }

    public void hide(Player player) {
        hidden.add(player.getUniqueId());
    }

    public void show(Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean isSpawned(Player player) {
        return viewers.contains(player.getUniqueId()) && !hidden.contains(player.getUniqueId());
    }

    /**
     * Starts an animation; whenRemoved runs once it ends or is stopped. False when the model has no such animation or
     * the tracker is closed.
     */
    public synchronized boolean animate(String animation, AnimationModifier modifier, Runnable whenRemoved) {
        if (closed || !renderer.animationKeys().contains(animation)) {
            return false;
        }
        String mode = modifier.type() == null ? renderer.animationLoop(animation)
                : modifier.type() == AnimationModifier.Type.PLAY_ONCE ? "ONCE"
                : modifier.type() == AnimationModifier.Type.HOLD_ON_LAST ? "HOLD" : "LOOP";
        Playing previous = playing.put(animation, new Playing(mode, renderer.animationLength(animation), whenRemoved));
        if (previous != null && previous.whenRemoved != null) previous.whenRemoved.run();
        return true;
    }

    public synchronized boolean isPlaying(String animation) {
        return playing.containsKey(animation);
    }

    public synchronized void stopAnimation(String animation) {
        Playing stopped = playing.remove(animation);
        if (stopped != null && stopped.whenRemoved != null) stopped.whenRemoved.run();
    }

    /** One server tick (1/20 s): ONCE animations end at their length, HOLD stays on the last frame, LOOP starts over. */
    public synchronized void tick() {
        Iterator<Playing> iterator = playing.values().iterator();
        while (iterator.hasNext()) {
            Playing animation = iterator.next();
            animation.time += 0.05F;
            if (animation.time < animation.length) continue;
            if (animation.mode.equals("LOOP")) {
                animation.time = animation.length <= 0 ? 0 : animation.time % animation.length;
            } else if (animation.mode.equals("HOLD")) {
                animation.time = animation.length;
            } else {
                iterator.remove();
                if (animation.whenRemoved != null) animation.whenRemoved.run();
            }
        }
    }

    public synchronized void close() {
        closed = true;
        playing.clear();
        viewers.clear();
        OPEN.remove(this);
    }

    public boolean isClosed() {
        return closed;
    }
}
