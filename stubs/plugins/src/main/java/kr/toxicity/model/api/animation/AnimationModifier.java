// Stand-in for the BetterModel API: how an animation is played: as the model file says, once, held on its last
// frame, or looped.
package kr.toxicity.model.api.animation;

public final class AnimationModifier {

    public enum Type { PLAY_ONCE, HOLD_ON_LAST, LOOP }

    public static final AnimationModifier DEFAULT = new AnimationModifier(null);
    public static final AnimationModifier PLAY_ONCE = new AnimationModifier(Type.PLAY_ONCE);
    public static final AnimationModifier HOLD_ON_LAST = new AnimationModifier(Type.HOLD_ON_LAST);
    public static final AnimationModifier LOOP = new AnimationModifier(Type.LOOP);

    private final Type type;

    private AnimationModifier(Type type) {
        this.type = type;
    }

    /** Null: the model file's own loop mode. */
    public Type type() {
        return type;
    }
}
