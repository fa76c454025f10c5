// Stand-in for the ModelEngine plug-in (name "ModelEngine", reports R4.0.9): loads the models of
// blueprints/*.bbmodel in its data folder one tick after start (model id = file name in lower case; the animations'
// name/length/loop and the size of an element named "hitbox" are read), fires ModelRegistrationEvent around it, ticks
// the animations of live models, and offers the console command
// `meg interact <player> <attack|interact|interact_on>` (the player hits or uses the nearest model within 6 blocks)
// and `meg reload`. Nothing is drawn.
package com.ticxo.modelengine.core;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.entity.Hitbox;
import com.ticxo.modelengine.api.events.BaseEntityInteractEvent;
import com.ticxo.modelengine.api.events.ModelRegistrationEvent;
import com.ticxo.modelengine.api.generator.ModelGenerator;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.BbModel;

public class ModelEngine extends JavaPlugin {

    private static final double INTERACT_RANGE = 6D;
    private static ModelEngine instance;

    public static ModelEngine getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        ModelEngineAPI.setAPI(new ModelEngineAPI());
        if (getCommand("meg") != null) {
            getCommand("meg").setExecutor((sender, command, label, args) -> command(sender, args));
        }
        Bukkit.getScheduler().runTask(this, this::loadModels);
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            ModelEngineAPI api = ModelEngineAPI.getAPI();
            if (api != null) {
                api.getModeledEntities().forEach(entity -> entity.getModels().values().forEach(model -> model.tick()));
            }
        }, 1L, 1L);
    }

    @Override
    public void onDisable() {
        ModelEngineAPI.setAPI(null);
        instance = null;
    }

    private void loadModels() {
        ModelEngineAPI api = ModelEngineAPI.getAPI();
        api.getModelGenerator().setInitialized(false);
        Bukkit.getPluginManager().callEvent(new ModelRegistrationEvent(ModelGenerator.Phase.PRE_IMPORT));
        api.getModelRegistry().clear();
        // Only the model id, the animations and a hitbox element are taken from each file here,
        // while ModelEngine itself also builds the models' bones and generates a resource pack
        // from them.
        BbModel.readFolder(new File(getDataFolder(), "blueprints"),
                (file, e) -> getLogger().warning("Could not load model " + file.getName() + ": " + e.getMessage()))
                .values().forEach(model -> api.getModelRegistry().register(blueprint(model)));
        Bukkit.getPluginManager().callEvent(new ModelRegistrationEvent(ModelGenerator.Phase.IMPORT));
        api.getModelGenerator().setInitialized(true);
        getLogger().info("Loaded " + api.getModelRegistry().getKeys().size() + " models");
        Bukkit.getPluginManager().callEvent(new ModelRegistrationEvent(ModelGenerator.Phase.FINISHED));
    }

    private static ModelBlueprint blueprint(BbModel model) {
        Map<String, BlueprintAnimation> animations = new LinkedHashMap<>();
        model.animations.values().forEach(animation -> animations.put(animation.name,
                new com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation(animation.name, animation.length,
                        BlueprintAnimation.LoopMode.valueOf(animation.loop))));
        // eye height as for living entities: 0.85 of the height
        Hitbox hitbox = model.hasHitbox()
                ? new com.ticxo.modelengine.api.generator.Hitbox(model.hitboxWidth, model.hitboxHeight, model.hitboxHeight * 0.85D)
                : null;
        return new ModelBlueprint(model.id, animations, hitbox);
    }

    private boolean command(CommandSender sender, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            loadModels();
            sender.sendMessage("ModelEngine reloaded");
            return true;
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("interact")) {
            Player player = Bukkit.getPlayerExact(args[1]);
            BaseEntityInteractEvent.Action action;
            try {
                action = BaseEntityInteractEvent.Action.valueOf(args[2].toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                action = null;
            }
            if (player == null || action == null) {
                sender.sendMessage("usage: meg interact <online player> <attack|interact|interact_on>");
                return true;
            }
            ModeledEntity nearest = null;
            double best = INTERACT_RANGE * INTERACT_RANGE;
            Location eye = player.getLocation();
            for (ModeledEntity entity : ModelEngineAPI.getAPI().getModeledEntities()) {
                Location at = entity.getBase().getLocation();
                if (at == null || at.getWorld() == null || !at.getWorld().equals(eye.getWorld())) continue;
                double distance = at.distanceSquared(eye);
                if (distance <= best) {
                    best = distance;
                    nearest = entity;
                }
            }
            if (nearest == null) {
                sender.sendMessage("no model within " + (int) INTERACT_RANGE + " blocks of " + player.getName());
                return true;
            }
            Bukkit.getPluginManager().callEvent(new BaseEntityInteractEvent(player, nearest.getBase(), action, EquipmentSlot.HAND));
            sender.sendMessage(player.getName() + " " + action + " model " + String.join(",", nearest.getModels().keySet()));
            return true;
        }
        sender.sendMessage("usage: meg reload | meg interact <player> <attack|interact|interact_on>");
        return true;
    }
}
