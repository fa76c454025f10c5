/*
 * Builds a five-row editor inventory for a crate whose engine data is ModelEngine data, where a
 * player picks a model and its animations and nudges scale, phase start delays and hitbox size by
 * clicking. The constructor checks the engine data type, then setup places each item with a click
 * handler that changes the shared ModelEngineEngineData or the CrateType in place. Every change
 * ends in save, which persists or registers the crate type and then redraws this page or reopens
 * it. Model and animation pickers are SelectOptionMenu pages filled from the ModelEngine hook, and
 * their back action returns here.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import static com.norsavo.phoenixcrates.internal.Translations.r;
import static com.norsavo.phoenixcrates.internal.Translations.t;

/**
 * Legacy ModelEngine configuration page.
 */
@Deprecated
public class EditorCrateModelEngineEngineMenu extends CustomInventory {

    /**
     * Edited in place by the click handlers; save persists this same instance, so the parent
     * editor sees the changes without copying.
     */
    private final CrateType crateType;
    /**
     * Supplies the plugin for the constructor, is reopened by the go-back button, and is passed on
     * to the cooldown display entry.
     */
    private final EditorFacade.EditorLayout parent;

    /**
     * The title is built from the humanized engine type name before validation runs, because the
     * super call must come first; the page has 5 rows.
     */
    public EditorCrateModelEngineEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(
                parent.getPlugin(),
                t("editor.titles.crate.engine", "%crate%", StringUtil.humanize(crateType.getEngineType().getName()))[0],
                5
        );

        // Throws IllegalArgumentException unless the engine data is ModelEngineEngineData, which
        // is what lets setup cast it without a further check.
        Validate.isTrue(crateType.getEngineData() instanceof ModelEngineEngineData);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§r").build();
        fillBottomBorder(glass);

        // The go-back item sits in the last row (getRows()) and returns to the parent layout
        // without saving anything.
        setItem(5, getRows(), ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]),
                e -> parent.open(player));

        // Delegates the cooldown display settings to EditorCrateCooldownDisplayLayout, handing it
        // the same crate type and parent.
        setItem(8, 3,
                EditorCrateCooldownDisplayLayout.entryItem(),
                e -> EditorCrateCooldownDisplayLayout.openEntry(crateType, parent, player));

        // Read once per setup; every handler below closes over this same object, and the lore
        // texts show the values it held when the item was built.
        ModelEngineEngineData data = (ModelEngineEngineData) crateType.getEngineData();

        // A model id equal to "empty" in any letter case is shown as "?????" instead of the raw
        // id.
        setItem(2, 2, ItemBuilder.of(Material.SLIME_BALL)
                .setDisplayName(t("editor.crate-engine.model-engine.model-name.title")[0])
                .setLore(t("editor.crate-engine.model-engine.model-name.description",
                        "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())), e -> {
            // Only a plain left click opens the model picker; right clicks and shift clicks do
            // nothing here.
            if(!e.isLeftClick()) return;
            if(e.isShiftClick()) return;

            ModelEngineHook pluginHook = getModelEngineHook();
            // When no ModelEngine hook is available the click is ignored and nothing is saved.
            if(pluginHook == null) return;
            List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
            // One paper option per model key reported by the hook, with the key shown in green as
            // its name.
            for (String model : pluginHook.modelKeys()) {
                options.add(new SelectOptionMenu.OptionItem<>(model, Material.PAPER, r("&a%name%", "%name%", model),
                        Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
            }
            SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                    plugin,
                    getTitle(),
                    options,
                    3,
                    menuName -> {
                        // Only the model id changes; the animation fields keep their old names
                        // even if the new model lacks them.
                        data.setModelId(menuName);
                        save(player);
                    }
            );
            // Back from the picker reopens this page without saving.
            optionSelector.setBackConsumer(__ -> open(player));
            optionSelector.open(player);
        });

        setItem(2, 3, ItemBuilder.of(Material.ARMOR_STAND)
                .setDisplayName(t("editor.crate-engine.model-engine.scale.title")[0])
                .setLore(t("editor.crate-engine.model-engine.scale.description")), e -> {
            // Left adds 0.1 (1 with shift), right subtracts the same; any other click leaves the
            // value unchanged but still saves.
            double scale = data.getScale();
            if(e.isLeftClick()) {
                scale += e.isShiftClick() ? 1 : 0.1;
            } else if(e.isRightClick()) {
                scale -= e.isShiftClick() ? 1 : 0.1;
            }
            // Rounds to one decimal and clamps to 0.1..10: 1.0 plus 0.1 gives 11.000000000000002
            // after scaling, rounding to 11 and so to 1.1; shift-right from 0.5 gives -0.5, raised
            // to 0.1; shift-left from 9.5 gives 10.5, capped at 10.
            data.setScale(Math.min(10, Math.max(0.1, Math.round(scale * 10) / 10.0)));
            save(player);
        });


        setItem(4, 2, ItemBuilder.of(Material.REDSTONE)
                .setDisplayName(t("editor.crate-engine.model-engine.idle-animation.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.idle-animation.description",
                        "%animation%", animationDisplay(data.getIdleAnimation())))), e -> {
            // Left click lists animations of the current model; right click clears the idle
            // animation to "none".
            if (e.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                // Needs a blueprint for the current model id, so no animation can be picked until
                // a known model is set.
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                            r("&a%name%", "%name%", animation),
                            Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                }
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                        plugin, getTitle(), options, 3, menuName -> {
                    data.setIdleAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> open(player));
                optionSelector.open(player);
            } else if (e.isRightClick()) {
                // The literal "none" is what animationDisplay turns into the translated none
                // label.
                data.setIdleAnimation("none");
                save(player);
            }
        });

        // Same left-pick, right-clear pattern as the idle animation, applied to the first phase.
        setItem(5, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName(t("editor.crate-engine.model-engine.first-phase.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.first-phase.description",
                        "%animation%", animationDisplay(data.getFirstPhaseAnimation())))), e -> {
            if (e.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                            r("&a%name%", "%name%", animation),
                            Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                }
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                        plugin, getTitle(), options, 3, menuName -> {
                    data.setFirstPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> open(player));
                optionSelector.open(player);
            } else if (e.isRightClick()) {
                data.setFirstPhaseAnimation("none");
                save(player);
            }
        });

        // Same pattern for the second phase animation.
        setItem(6, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName(t("editor.crate-engine.model-engine.second-phase.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.second-phase.description",
                        "%animation%", animationDisplay(data.getSecondPhaseAnimation())))), e -> {
            if (e.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                            r("&a%name%", "%name%", animation),
                            Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                }
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                        plugin, getTitle(), options, 3, menuName -> {
                    data.setSecondPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> open(player));
                optionSelector.open(player);
            } else if (e.isRightClick()) {
                data.setSecondPhaseAnimation("none");
                save(player);
            }
        });

        // Same pattern for the third phase animation.
        setItem(7, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName(t("editor.crate-engine.model-engine.third-phase.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.third-phase.description",
                        "%animation%", animationDisplay(data.getThirdPhaseAnimation())))), e -> {
            if (e.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                            r("&a%name%", "%name%", animation),
                            Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                }
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                        plugin, getTitle(), options, 3, menuName -> {
                    data.setThirdPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> open(player));
                optionSelector.open(player);
            } else if (e.isRightClick()) {
                data.setThirdPhaseAnimation("none");
                save(player);
            }
        });

        // Same pattern for the close animation.
        setItem(8, 2, ItemBuilder.of(Material.REDSTONE)
                .setDisplayName(t("editor.crate-engine.model-engine.close-animation.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.close-animation.description",
                        "%animation%", animationDisplay(data.getCloseAnimation())))), e -> {
            if (e.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                            r("&a%name%", "%name%", animation),
                            Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                }
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(
                        plugin, getTitle(), options, 3, menuName -> {
                    data.setCloseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> open(player));
                optionSelector.open(player);
            } else if (e.isRightClick()) {
                data.setCloseAnimation("none");
                save(player);
            }
        });

        setItem(5, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName(t("editor.crate-engine.model-engine.first-phase-delay.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.first-phase-delay.description",
                        "%delay%", Constants.DECIMAL1_FORMAT.get().format(data.getFirstPhaseStartDelay())))), e -> {
            // Left adds 0.1 (1 with shift), right subtracts it; the result is floored at 0 with no
            // upper bound and no rounding, while the lore formats it to one decimal.
            double offset = data.getFirstPhaseStartDelay();
            if (e.isLeftClick()) {
                offset += e.isShiftClick() ? 1 : 0.1;
            } else if (e.isRightClick()) {
                offset -= e.isShiftClick() ? 1 : 0.1;
            }
            data.setFirstPhaseStartDelay(Math.max(offset, 0));
            save(player);
        });

        setItem(6, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName(t("editor.crate-engine.model-engine.second-phase-delay.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.second-phase-delay.description",
                        "%delay%", Constants.DECIMAL1_FORMAT.get().format(data.getSecondPhaseStartDelay())))), e -> {
            // Same stepping and floor at 0 as the first phase delay, for the second phase.
            double offset = data.getSecondPhaseStartDelay();
            if (e.isLeftClick()) {
                offset += e.isShiftClick() ? 1 : 0.1;
            } else if (e.isRightClick()) {
                offset -= e.isShiftClick() ? 1 : 0.1;
            }
            data.setSecondPhaseStartDelay(Math.max(offset, 0));
            save(player);
        });

        setItem(7, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName(t("editor.crate-engine.model-engine.third-phase-delay.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.model-engine.third-phase-delay.description",
                        "%delay%", Constants.DECIMAL1_FORMAT.get().format(data.getThirdPhaseStartDelay())))), e -> {
            // Same stepping and floor at 0, for the third phase.
            double offset = data.getThirdPhaseStartDelay();
            if (e.isLeftClick()) {
                offset += e.isShiftClick() ? 1 : 0.1;
            } else if (e.isRightClick()) {
                offset -= e.isShiftClick() ? 1 : 0.1;
            }
            data.setThirdPhaseStartDelay(Math.max(offset, 0));
            save(player);
        });

        // A plain pane with no click handler, filling that slot in the grid.
        setItem(3, 2, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).setDisplayName("§r").build());

        setItem(3, 3, ItemBuilder.of(Material.SCAFFOLDING)
                .setDisplayName(t("editor.crate-engine.vanilla-model.hitbox-height.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.hitbox-height.description",
                        "%value%", Constants.DECIMAL1_FORMAT.get().format(crateType.getHitboxHeight())))), e -> {
            // Steps by hitboxStep (0.5, or 1 with shift) and clamps to 0..10: at 0.3 a right click
            // gives -0.2, clamped to 0.
            crateType.setHitboxHeight(MathUtil.clamp(crateType.getHitboxHeight() + hitboxStep(e), 0, 10));
            save(player);
        });
        setItem(4, 3, ItemBuilder.of(Material.STICK)
                .setDisplayName(t("editor.crate-engine.vanilla-model.hitbox-width.title")[0])
                .setLore(Lists.newArrayList(t("editor.crate-engine.vanilla-model.hitbox-width.description",
                        "%value%", Constants.DECIMAL1_FORMAT.get().format(crateType.getHitboxWidth())))), e -> {
            // Same steps as height but the lower bound is 0.5: at 1.0 a shift-right click gives 0,
            // raised to 0.5.
            crateType.setHitboxWidth(MathUtil.clamp(crateType.getHitboxWidth() + hitboxStep(e), 0.5, 10));
            save(player);
        });
    }

    /**
     * Returns the signed hitbox change for a click: +0.5 or +1 on left, -0.5 or -1 on right, 0 for
     * any other click, which still saves the unchanged value.
     */
    private static double hitboxStep(InventoryClickEvent event) {
        double step = event.isShiftClick() ? 1 : 0.5;
        if (event.isLeftClick()) return step;
        return event.isRightClick() ? -step : 0;
    }

    /**
     * Maps null, blank or "none" (any case) to the translated none label; any other name is shown
     * unchanged.
     */
    private static String animationDisplay(String animation) {
        return animation == null || animation.trim().isEmpty() || animation.equalsIgnoreCase("none")
            ? t("labels.none")[0]
            : animation;
    }

    /**
     * Shared end of every edit: writes the crate type through CratesManager, then refreshes what
     * the player sees; any exception, including one from reopening, reports the error to the
     * player and closes the inventory.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            // An unregistered crate type is registered, with true passed, rather than saved, so
            // the first edit of a new type adds it to the manager.
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }
            // After a picker selection the player is viewing the picker, not this page, so the
            // else branch reopens this page and returns them here with fresh lore.
            if(getViewers().contains(player)) {
                updateInventorySync(player);
            } else {
                open(player);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Looks up the ModelEngine hook from the plugin's registry; an IllegalStateException from the
     * lookup becomes null, which every caller treats as a reason to ignore the click.
     */
    private ModelEngineHook getModelEngineHook() {
        try {
            return Crates.getPlugin().getHookRegistry().getHook(ModelEngineHook.class);
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    @Override
    public void open(Player player) {
        // Opens with an EditorHolderWrapper around this menu as the holder, and the back actions
        // and save reopen through this override, so they use that same holder.
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }
}
