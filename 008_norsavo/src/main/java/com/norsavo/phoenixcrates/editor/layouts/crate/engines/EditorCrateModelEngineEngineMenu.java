/*
 * Builds a chest menu that edits the ModelEngine settings of one crate type: model id, scale, idle
 * and close animations, three opening-phase animations and three phase start delays. Every click
 * handler changes the same ModelEngineEngineData object taken from the crate type. Each then calls
 * save, which stores or registers the crate type and redraws or reopens this menu, so the lore
 * shows the new values. Models and animations are picked in a SelectOptionMenu filled from the
 * ModelEngine hook, whose back action returns here. If the hook cannot be obtained, the picker
 * clicks do nothing.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateModelEngineEngineMenu extends CustomInventory {

    /**
     * Crate type whose engine data is edited in place; save persists this object.
     */
    private final CrateType crateType;
    /**
     * Layout reopened by the go-back button.
     */
    private final EditorFacade.EditorLayout parent;

    /**
     * The title is the editor crate-engine translation with the humanized engine type name put in
     * place of %crate%. The menu has five rows, and the last row holds the border and the back
     * button.
     */
    public EditorCrateModelEngineEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(parent.getPlugin(), Translations.t("editor.titles.crate.engine", "%crate%", StringUtil.humanize(crateType.getEngineType().getName()))[0], 5);
        // Fails with IllegalArgumentException when the crate type's engine data is not ModelEngine
        // data. This guards the cast done in setup.
        Validate.isTrue(crateType.getEngineData() instanceof ModelEngineEngineData);
        this.crateType = crateType;
        this.parent = parent;
    }

    /**
     * Runs each time the menu is drawn, so every lore line is rebuilt from the current data
     * values.
     */
    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§r")
                .build();
        // Black glass with a reset-only name fills the bottom border, leaving the back button to
        // sit on top of it.
        fillBottomBorder(glass);

        // Goes back to the parent layout without saving anything; edits made here were already
        // saved click by click.
        setItem(5, getRows(), ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), event -> parent.open(player));

        // Read once per setup; every handler below writes to this same object, so crateType sees
        // the changes before save is called.
        ModelEngineEngineData data = (ModelEngineEngineData) crateType.getEngineData();
        // A model id of "empty", in any letter case, is shown as question marks in the lore.
        setItem(2, 2, ItemBuilder.of(Material.SLIME_BALL)
                        .setDisplayName(Translations.t("editor.crate-engine.model-engine.model-name.title")[0])
                        .setLore(Translations.t("editor.crate-engine.model-engine.model-name.description", "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())),
                event -> {
                    // Only a plain left click opens the model picker; shift-left and right clicks
                    // leave the model unchanged.
                    if (event.isLeftClick()) {
                        if (event.isShiftClick()) return;
                        // A null hook means ModelEngine is not available, and the click is dropped
                        // with no message.
                        ModelEngineHook pluginHook = getModelEngineHook();
                        if (pluginHook == null) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        // One paper option per model key; the option's value is the key itself, so
                        // the picked key is stored as the model id as-is.
                        for (String model : pluginHook.modelKeys()) {
                            options.add(new SelectOptionMenu.OptionItem<>(model, Material.PAPER, Translations.r("&a%name%", "%name%", model), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        // The picker reuses this menu's title. Picking a model stores it and
                        // saves, and save then reopens this menu because the player is no longer
                        // viewing it.
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    data.setModelId(menuName);
                                    save(player);
                                });
                        // Backing out of the picker returns here with the model id untouched.
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    }
                });

        setItem(2, 3, ItemBuilder.of(Material.ARMOR_STAND)
                .setDisplayName(Translations.t("editor.crate-engine.model-engine.scale.title")[0])
                .setLore(Translations.t("editor.crate-engine.model-engine.scale.description")),
                event -> {
                    // Left adds and right subtracts, 0.1 per click or 1 with shift. Other click
                    // types only re-round and save the current value.
                    double scale = data.getScale();
                    if (event.isLeftClick()) {
                        scale += event.isShiftClick() ? 1 : 0.1;
                    } else if (event.isRightClick()){
                        scale -= event.isShiftClick() ? 1 : 0.1;
                    }
                    // Rounds to one decimal so that float error does not build up, then clamps to
                    // 0.1 to 10. For example, 0.3 + 0.1 = 0.4000000000000001 is stored as 0.4, and
                    // 1.0 with shift-right gives 0.0, which is raised to 0.1.
                    data.setScale(Math.min(10, Math.max(0.1, Math.round(scale * 10) / 10d)));
                    save(player);
                });

        setItem(4, 2, ItemBuilder.of(Material.REDSTONE)
                .setDisplayName("§aIdle Animation")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to define the idle animation for this model.",
                                "",
                                "&fCurrent Animation: &7%animation%",
                                "",
                                "&6Left-Click: &eEdit animation.",
                                "&6Right-Click: &eRemove animation."

                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getIdleAnimation())
                ),
                event -> {
                    // The animation picker opens only when the hook exists and has a blueprint for
                    // the current model id, because the animation keys are read from that model.
                    if (event.isLeftClick()) {
                        ModelEngineHook pluginHook = getModelEngineHook();
                        if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        // Lists only animations of the currently stored model, so changing the
                        // model later can leave an animation name that the new model does not
                        // have.
                        for (String animation : pluginHook.animationKeys(data.getModelId())) {
                            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    // Stores the picked animation name and saves, which reopens
                                    // this menu with the updated lore.
                                    data.setIdleAnimation(menuName);
                                    save(player);
                                });
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    } else if (event.isRightClick()) {
                        // Right-click clears the idle animation by storing the literal "none", not
                        // null.
                        data.setIdleAnimation("none");
                        save(player);
                    }
                });

        setItem(5, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName("§aFirst Opening Phase")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the first phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%",
                                "",
                                "&6Left-Click: &eEdit animation.",
                                "&6Right-Click: &eRemove animation."

                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getFirstPhaseAnimation())
                ),
                event -> {
                    // Same rule as the other pickers: nothing happens without the hook and a
                    // blueprint for the stored model.
                    if (event.isLeftClick()) {
                        ModelEngineHook pluginHook = getModelEngineHook();
                        if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        for (String animation : pluginHook.animationKeys(data.getModelId())) {
                            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    data.setFirstPhaseAnimation(menuName);
                                    save(player);
                                });
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    } else if (event.isRightClick()) {
                        // Clears the first-phase animation by storing "none".
                        data.setFirstPhaseAnimation("none");
                        save(player);
                    }
                });

        setItem(6, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName("§aSecond Opening Phase")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the first phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%",
                                "",
                                "&6Left-Click: &eEdit animation.",
                                "&6Right-Click: &eRemove animation."

                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getSecondPhaseAnimation())
                ),
                event -> {
                    // The second-phase picker follows the same steps and requires the hook and a
                    // blueprint for the stored model.
                    if (event.isLeftClick()) {
                        ModelEngineHook pluginHook = getModelEngineHook();
                        if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        for (String animation : pluginHook.animationKeys(data.getModelId())) {
                            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    data.setSecondPhaseAnimation(menuName);
                                    save(player);
                                });
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    } else if (event.isRightClick()) {
                        // Clears the second-phase animation by storing "none".
                        data.setSecondPhaseAnimation("none");
                        save(player);
                    }
                });

        setItem(7, 2, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .setDisplayName("§aThird Opening Phase")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the third phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%",
                                "",
                                "&6Left-Click: &eEdit animation.",
                                "&6Right-Click: &eRemove animation."

                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getThirdPhaseAnimation())
                ),
                event -> {
                    if (event.isLeftClick()) {
                        ModelEngineHook pluginHook = getModelEngineHook();
                        // Without the hook or a blueprint for the stored model, the third-phase
                        // picker does not open.
                        if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        for (String animation : pluginHook.animationKeys(data.getModelId())) {
                            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    data.setThirdPhaseAnimation(menuName);
                                    save(player);
                                });
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    } else if (event.isRightClick()) {
                        // Clears the third-phase animation by storing "none".
                        data.setThirdPhaseAnimation("none");
                        save(player);
                    }
                });

        setItem(8, 2, ItemBuilder.of(Material.REDSTONE)
                        .setDisplayName("§aClose Animation")
                        .setLore(
                                Translations.r(Lists.newArrayList(
                                        "&7By clicking here you will be able",
                                        "&7to define the idle animation for this model.",
                                        "",
                                        "&fCurrent Animation: &7%animation%",
                                        "",
                                        "&6Left-Click: &eEdit animation.",
                                        "&6Right-Click: &eRemove animation."

                                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getCloseAnimation())
                        ),
                event -> {
                    if (event.isLeftClick()) {
                        ModelEngineHook pluginHook = getModelEngineHook();
                        // The close-animation picker likewise needs the hook and a blueprint for
                        // the current model.
                        if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) return;
                        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                        for (String animation : pluginHook.animationKeys(data.getModelId())) {
                            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))));
                        }
                        SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin,
                                getTitle(),
                                options,
                                3,
                                menuName -> {
                                    data.setCloseAnimation(menuName);
                                    save(player);
                                });
                        optionSelector.setBackConsumer(ignored -> open(player));
                        optionSelector.open(player);
                    } else if (event.isRightClick()) {
                        // Clears the close animation by storing "none".
                        data.setCloseAnimation("none");
                        save(player);
                    }
                });

        setItem(5, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName("§aFirst Phase Start Delay")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to set the delay the phase animation will wait to start.",
                                "",
                                "&e&nThis delay don't apply to the model",
                                "&e&nanimation and only the phase animation.",
                                "",
                                "&fStart Delay: &7%delay%s",
                                "",
                                "&6Left-Click: &eAdd 0.1.",
                                "&6Shift + Left-Click: &eAdd 1.",
                                "&6Right-Click: &eRemove 0.1.",
                                "&6Shift + Right-Click: &eRemove 1."

                        ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getFirstPhaseStartDelay()))
                ),
                event -> {
                    // Delay in seconds. Left adds and right subtracts, 0.1 or 1 with shift.
                    double offset = data.getFirstPhaseStartDelay();
                    if (event.isLeftClick()) {
                        offset += event.isShiftClick() ? 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offset -= event.isShiftClick() ? 1 : 0.1;
                    }
                    // The delay is floored at 0 and has no upper bound. It is not rounded, so the
                    // lore's one-decimal format hides small float error. For example, 0.5 with
                    // shift-right gives -0.5, which is stored as 0.
                    data.setFirstPhaseStartDelay(Math.max(offset, 0));
                    save(player);
                });

        setItem(6, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName("§aSecond Phase Start Delay")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to set the delay the phase animation will wait to start.",
                                "",
                                "&e&nThis delay don't apply to the model",
                                "&e&nanimation and only the phase animation.",
                                "",
                                "&fStart Delay: &7%delay%s",
                                "",
                                "&6Left-Click: &eAdd 0.1.",
                                "&6Shift + Left-Click: &eAdd 1.",
                                "&6Right-Click: &eRemove 0.1.",
                                "&6Shift + Right-Click: &eRemove 1."

                        ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getSecondPhaseStartDelay()))
                ),
                event -> {
                    double offset = data.getSecondPhaseStartDelay();
                    if (event.isLeftClick()) {
                        offset += event.isShiftClick() ? 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offset -= event.isShiftClick() ? 1 : 0.1;
                    }
                    // Same floor at 0 for the second phase delay; going below zero stores 0.
                    data.setSecondPhaseStartDelay(Math.max(offset, 0));
                    save(player);
                });

        setItem(7, 3, ItemBuilder.of(Material.CLOCK)
                .setDisplayName("§aThird Phase Start Delay")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to set the delay the phase animation will wait to start.",
                                "",
                                "&e&nThis delay don't apply to the model",
                                "&e&nanimation and only the phase animation.",
                                "",
                                "&fStart Delay: &7%delay%s",
                                "",
                                "&6Left-Click: &eAdd 0.1.",
                                "&6Shift + Left-Click: &eAdd 1.",
                                "&6Right-Click: &eRemove 0.1.",
                                "&6Shift + Right-Click: &eRemove 1."

                        ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getThirdPhaseStartDelay()))
                ),
                event -> {
                    double offset = data.getThirdPhaseStartDelay();
                    if (event.isLeftClick()) {
                        offset += event.isShiftClick() ? 1 : 0.1;
                    } else if (event.isRightClick()) {
                        offset -= event.isShiftClick() ? 1 : 0.1;
                    }
                    // Same floor at 0 for the third phase delay.
                    data.setThirdPhaseStartDelay(Math.max(offset, 0));
                    save(player);
                });
    }

    /**
     * Persists the crate type and then refreshes the view. A crate type that is not yet registered
     * is registered here instead of saved.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
            // If the player is still looking at this menu, the items are redrawn in place.
            // Otherwise, for example after a picker, this menu is opened again.
            if (getViewers().contains(player)) updateInventorySync(player);
            else open(player);
        } catch (Exception e) {
            // Any failure while saving or redrawing is reported to the player, and the inventory
            // is closed so that stale values are not shown.
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Returns null when the hook registry throws IllegalStateException for ModelEngineHook.
     * Callers treat null as "ignore the click".
     */
    private ModelEngineHook getModelEngineHook() {
        try {
            return Crates.getPlugin().getHookRegistry().getHook(ModelEngineHook.class);
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    /**
     * Opens the menu inside the editor's holder wrapper rather than a plain inventory holder.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }

}
