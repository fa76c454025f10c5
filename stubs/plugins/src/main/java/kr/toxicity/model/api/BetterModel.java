// Stand-in for the BetterModel API. The project names no BetterModel type (it reaches BetterModel only through its own
// hook), so this is the small API that hook calls: the loaded models by name, and whether loading is over.
package kr.toxicity.model.api;

import kr.toxicity.model.api.data.renderer.ModelRenderer;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BetterModel {

    private static final Map<String, ModelRenderer> MODELS = new ConcurrentHashMap<>();
    private static volatile boolean ready;

    private BetterModel() {
    }

    public static Optional<ModelRenderer> model(String name) {
        return name == null ? Optional.empty() : Optional.ofNullable(MODELS.get(name));
    }

    public static Set<String> modelKeys() {
        return Collections.unmodifiableSet(MODELS.keySet());
    }

    /** True once the models are loaded (PluginEndReloadEvent has been fired). */
    public static boolean isReady() {
        return ready;
    }

    /** Used by the plug-in when it (re)loads its models. */
    public static void load(Map<String, ModelRenderer> models) {
        ready = false;
        MODELS.clear();
        MODELS.putAll(models);
        ready = true;
    }

    public static void unload() {
        ready = false;
        MODELS.clear();
    }
}
