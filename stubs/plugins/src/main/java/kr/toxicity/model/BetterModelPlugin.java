// Stand-in for the BetterModel plug-in (name "BetterModel"): loads the models of models/*.bbmodel in its data folder one
// tick after start (see standin.plugins.BbModel), then fires PluginEndReloadEvent, and ticks the placed models'
// animations.
package kr.toxicity.model;

import kr.toxicity.model.api.BetterModel;
import kr.toxicity.model.api.data.renderer.ModelRenderer;
import kr.toxicity.model.api.event.PluginEndReloadEvent;
import kr.toxicity.model.api.tracker.DummyTracker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.BbModel;

public class BetterModelPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Bukkit.getScheduler().runTask(this, () -> {
            Map<String, ModelRenderer> models = new LinkedHashMap<>();
            BbModel.readFolder(new File(getDataFolder(), "models"),
                    (file, e) -> getLogger().warning("Could not load model " + file.getName() + ": " + e.getMessage()))
                    .values().forEach(model -> {
                        Map<String, Float> lengths = new LinkedHashMap<>();
                        Map<String, String> loops = new LinkedHashMap<>();
                        model.animations.values().forEach(animation -> {
                            lengths.put(animation.name, (float) animation.length);
                            loops.put(animation.name, animation.loop);
                        });
                        // Only animation lengths, loop modes and the hitbox height are kept from
                        // each file, whereas BetterModel itself also builds the bones and a
                        // resource pack from every model it loads.
                        models.put(model.id, new ModelRenderer(model.id, lengths, loops, model.hasHitbox() ? model.hitboxHeight : 0D));
                    });
            BetterModel.load(models);
            getLogger().info("Loaded " + models.size() + " models");
            Bukkit.getPluginManager().callEvent(new PluginEndReloadEvent());
        });
        Bukkit.getScheduler().runTaskTimer(this, () -> DummyTracker.open().forEach(DummyTracker::tick), 1L, 1L);
    }

    @Override
    public void onDisable() {
        DummyTracker.open().forEach(DummyTracker::close);
        BetterModel.unload();
    }
}
