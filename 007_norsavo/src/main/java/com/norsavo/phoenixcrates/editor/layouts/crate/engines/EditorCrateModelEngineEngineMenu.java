/*
 * Builds a five-row chest menu for editing a crate type whose engine data is ModelEngine data. It
 * covers the model id, its scale, the animations played while idle, in each of three opening
 * phases and on close, and a start delay for each phase. setup places one button per setting, and
 * every click handler changes one field of the captured engine data and then calls save. save
 * persists the crate type and then refreshes or reopens this menu for the player. Model and
 * animation choices go through a SelectOptionMenu filled from the ModelEngine hook, and without
 * that hook those buttons do nothing.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Chest menu tied to one crate type; it must be built with a crate type whose engine data is
 * ModelEngineEngineData, and the feather button leads back to the parent editor layout.
 */
@Deprecated
public class EditorCrateModelEngineEngineMenu extends CustomInventory {

    /**
     * Crate type being edited; its engine data is what the buttons change, and save either
     * persists it or registers it.
     */
    private final CrateType crateType;
    /**
     * Layout reopened by the go-back button; it also supplies the plugin that this menu is created
     * with.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateModelEngineEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is the translated crate engine title with %crate% replaced by the humanized
        // engine type name; the final argument gives the menu five rows.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.engine", "%crate%", StringUtil.humanize(crateType.getEngineType().getName()))[0], 5);
        // Throws IllegalArgumentException for any other engine data, so the cast in setup holds
        // for the data present when the menu is built.
        Validate.isTrue(crateType.getEngineData() instanceof ModelEngineEngineData);

        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The reset colour code as the name keeps the filler pane without a visible label; the
        // panes fill the bottom border behind the back button.
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r").build();
        fillBottomBorder(glass);

        // Back button at column 5 of the last row; it opens the parent layout, and changes already
        // persisted by save stay in place.
        this.setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), event -> parent.open(player));


        // Read once per setup; every handler below captures and mutates this same object, and the
        // lore values are taken from it at setup time.
        ModelEngineEngineData data = (ModelEngineEngineData) crateType.getEngineData();
        // Model picker; the lore shows ????? while the model id is the word empty in any case,
        // otherwise it shows the id itself.
        this.setItem(2, 2, ItemBuilder.of(XMaterial.SLIME_BALL).setDisplayName(Translations.t("editor.crate-engine.model-engine.model-name.title")[0])
                .setLore(Translations.t("editor.crate-engine.model-engine.model-name.description", "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())), event -> {
            // Only a plain left click opens the picker; shift-left returns early, and right clicks
            // match neither branch, so they neither change nor save anything.
            if (event.isLeftClick()) {
                if (event.isShiftClick()) {
                    return;
                }

                ModelEngineHook pluginHook = getModelEngineHook();
                // The lookup yields null when the hook registry throws IllegalStateException, so
                // without ModelEngine the click is ignored silently.
                if (pluginHook == null) {
                    return;
                }

                // One paper option per model key that the hook reports; an empty key set gives a
                // selector with no options.
                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String model : pluginHook.modelKeys()) {
                    options.add(new SelectOptionMenu.OptionItem<>(model, XMaterial.PAPER, Translations.r("&a%name%", "%name%", model), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                // Choosing an option stores its key as the model id and saves; if the player is
                // not a viewer of this menu at that moment, save opens it again.
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    data.setModelId(menuName);
                    save(player);
                });
                // Backing out of the selector reopens this menu with nothing changed.
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            }
        });

        // Scale button: a left click adds, a right click subtracts, and shift makes the step 1.0
        // instead of 0.1.
        this.setItem(2, 3, ItemBuilder.of(XMaterial.ARMOR_STAND).setDisplayName(Translations.t("editor.crate-engine.model-engine.scale.title")[0])
                .setLore(Translations.t("editor.crate-engine.model-engine.scale.description")), event -> {
            // Starts from the stored scale; a click that is neither left nor right keeps the value
            // but still rounds it, clamps it and saves.
            double scale = data.getScale();
            if (event.isLeftClick()) {
                scale += event.isShiftClick() ? 1.0 : 0.1;
            } else if (event.isRightClick()) {
                scale -= event.isShiftClick() ? 1.0 : 0.1;
            }

            // Rounds to one decimal and then clamps to 0.1..10.0. For example, 0.2 minus 0.1 gives
            // 0.1, 0.5 minus 1.0 gives -0.5 and is raised to 0.1, and 9.5 plus 1.0 gives 10.5 and
            // is capped at 10.0. The rounding also removes binary drift such as
            // 0.30000000000000004 from 0.2 + 0.1.
            data.setScale(Math.min(10.0, Math.max(0.1, (Math.round((scale * 10.0)) / 10.0))));
            save(player);
        });

        // Only define idle for model
        this.setItem(4, 2, ItemBuilder.of(XMaterial.REDSTONE).setDisplayName("§aIdle Animation")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to define the idle animation for this model.",
                        "",
                        "&fCurrent Animation: &7%animation%",
                        "",
                        "&6Left-Click: &eEdit animation.",
                        "&6Right-Click: &eRemove animation."
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getIdleAnimation())), event -> {
            // A left click lists the current model's animations so one can be picked; a right
            // click clears the idle animation by storing the word none. The lore shows None when
            // the model id is none in any case, otherwise the stored idle animation.
            if (event.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                // Needs both the hook and a blueprint for the current model id; otherwise the
                // animation keys are never queried and the click does nothing.
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) {
                    return;
                }

                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                // The options come from the model id read at click time, so choosing a different
                // model first changes this list.
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, XMaterial.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                // The selected key becomes the idle animation and is saved; save then syncs or
                // reopens this menu.
                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    data.setIdleAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            } else if (event.isRightClick()) {
                // none is the cleared value used by all the animation buttons; it is saved
                // straight away with no confirmation.
                data.setIdleAnimation("none");
                save(player);
            }
        });

        // Phase 1
        this.setItem(5, 2, ItemBuilder.of(XMaterial.GLOWSTONE_DUST).setDisplayName("§aFirst Opening Phase")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the first phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%",
                        "",
                        "&6Left-Click: &eEdit animation.",
                        "&6Right-Click: &eRemove animation."
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getFirstPhaseAnimation())), event -> {
            // First opening phase button; it follows the same flow as the idle button but reads
            // and writes the first phase animation.
            if (event.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) {
                    return;
                }

                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, XMaterial.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    // Stores the chosen key for phase one only; the other phases and the idle
                    // animation keep their own values.
                    data.setFirstPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            } else if (event.isRightClick()) {
                // A right click resets only the first phase animation to none.
                data.setFirstPhaseAnimation("none");
                save(player);
            }
        });

        // Phase 2
        this.setItem(6, 2, ItemBuilder.of(XMaterial.GLOWSTONE_DUST).setDisplayName("§aSecond Opening Phase")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the first phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%",
                        "",
                        "&6Left-Click: &eEdit animation.",
                        "&6Right-Click: &eRemove animation."
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getSecondPhaseAnimation())), event -> {
            // Second phase button; same flow, writing the second phase animation.
            if (event.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) {
                    return;
                }

                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, XMaterial.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    data.setSecondPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            } else if (event.isRightClick()) {
                // A right click resets only the second phase animation to none.
                data.setSecondPhaseAnimation("none");
                save(player);
            }
        });

        // Phase 3
        this.setItem(7, 2, ItemBuilder.of(XMaterial.GLOWSTONE_DUST).setDisplayName("§aThird Opening Phase")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the third phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%",
                        "",
                        "&6Left-Click: &eEdit animation.",
                        "&6Right-Click: &eRemove animation."
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getThirdPhaseAnimation())), event -> {
            // Third phase button; same flow, writing the third phase animation.
            if (event.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) {
                    return;
                }

                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, XMaterial.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    data.setThirdPhaseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            } else if (event.isRightClick()) {
                // A right click resets only the third phase animation to none.
                data.setThirdPhaseAnimation("none");
                save(player);
            }
        });

        // Close
        this.setItem(8, 2, ItemBuilder.of(XMaterial.REDSTONE).setDisplayName("§aClose Animation")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to define the idle animation for this model.",
                        "",
                        "&fCurrent Animation: &7%animation%",
                        "",
                        "&6Left-Click: &eEdit animation.",
                        "&6Right-Click: &eRemove animation."
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getCloseAnimation())), event -> {
            // Close animation button; same flow, writing the close animation.
            if (event.isLeftClick()) {
                ModelEngineHook pluginHook = getModelEngineHook();
                if (pluginHook == null || !pluginHook.hasBlueprint(data.getModelId())) {
                    return;
                }

                List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                for (String animation : pluginHook.animationKeys(data.getModelId())) {
                    options.add(new SelectOptionMenu.OptionItem<>(animation, XMaterial.PAPER, Translations.r("&a%name%", "%name%", animation), Translations.r(Lists.newArrayList(
                            "",
                            "&6Left-Click: &eSelect model."
                    ))));
                }

                SelectOptionMenu<String> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, 3, menuName -> {
                    data.setCloseAnimation(menuName);
                    save(player);
                });
                optionSelector.setBackConsumer(__ -> this.open(player));
                optionSelector.open(player);
            } else if (event.isRightClick()) {
                // A right click clears the close animation to none.
                data.setCloseAnimation("none");
                save(player);
            }
        });

        // Start delay phases
        this.setItem(5, 3, ItemBuilder.of(XMaterial.CLOCK).setDisplayName("§aFirst Phase Start Delay")
                .setLore(Translations.r(Lists.newArrayList(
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
                ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getFirstPhaseStartDelay()))), event -> {
            // First phase start delay, in seconds as the lore suffix shows: a left click adds, a
            // right click subtracts, and shift makes the step 1.0 instead of 0.1.
            double offset = data.getFirstPhaseStartDelay();
            if (event.isLeftClick()) {
                offset += event.isShiftClick() ? 1.0 : 0.1;
            } else if (event.isRightClick()) {
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            }

            // Only floored at zero, with no rounding and no upper bound, unlike scale. For
            // example, 0.3 minus 1.0 gives -0.7, which is stored as 0.0. The lore formats the
            // value through DECIMAL1_FORMAT.
            data.setFirstPhaseStartDelay(Math.max(offset, 0.0));
            save(player);
        });

        this.setItem(6, 3, ItemBuilder.of(XMaterial.CLOCK).setDisplayName("§aSecond Phase Start Delay")
                .setLore(Translations.r(Lists.newArrayList(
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
                ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getSecondPhaseStartDelay()))), event -> {
            // Same stepping as the first phase delay, applied to the second phase.
            double offset = data.getSecondPhaseStartDelay();
            if (event.isLeftClick()) {
                offset += event.isShiftClick() ? 1.0 : 0.1;
            } else if (event.isRightClick()) {
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            }

            // Floored at zero, with no cap, like the first phase delay.
            data.setSecondPhaseStartDelay(Math.max(offset, 0.0));
            save(player);
        });

        this.setItem(7, 3, ItemBuilder.of(XMaterial.CLOCK).setDisplayName("§aThird Phase Start Delay")
                .setLore(Translations.r(Lists.newArrayList(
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
                ), "%delay%", Constants.DECIMAL1_FORMAT.format(data.getThirdPhaseStartDelay()))), event -> {
            // Same stepping, applied to the third phase delay.
            double offset = data.getThirdPhaseStartDelay();
            if (event.isLeftClick()) {
                offset += event.isShiftClick() ? 1.0 : 0.1;
            } else if (event.isRightClick()) {
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            }

            // Floored at zero, with no cap, like the other phase delays.
            data.setThirdPhaseStartDelay(Math.max(offset, 0.0));
            save(player);
        });
    }

    /**
     * Persists the crate type and refreshes the player's view: a registered crate type is saved,
     * and an unregistered one is registered through the manager with the flag true.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }

            // A player already viewing this menu gets its items updated in place; otherwise, for
            // example after picking in the option selector, the menu is opened again.
            if (this.getViewers().contains(player)) {
                this.updateInventorySync(player);
            } else {
                this.open(player);
            }
        } catch (Exception e) {
            // Any exception from saving, registering or refreshing is reported to the player, and
            // their inventory is then closed.
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Returns the registered ModelEngine hook, or null when the registry throws
     * IllegalStateException; the callers treat null as the integration being unavailable.
     */
    private ModelEngineHook getModelEngineHook() {
        try {
            return Crates.getPlugin().getHookRegistry().getHook(ModelEngineHook.class);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    public void open(Player player) {
        // Opens with an EditorHolderWrapper around this menu as the holder argument.
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }

}
