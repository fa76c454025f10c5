package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.slf4j.Logger;
import com.norsavo.phoenixcrates.lib.slf4j.LoggerFactory;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngineData;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelProvider;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Generated;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorCrateBetterModelEngineMenu extends EditorFacade.EditorLayout {

    @Generated
    private static final Logger log = LoggerFactory.getLogger(EditorCrateBetterModelEngineMenu.class);
    private final CrateType crateType;

    public EditorCrateBetterModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.engines.bettermodel"), parent);

        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        BetterModelEngineData data = (BetterModelEngineData) this.crateType.getEngineData();

        this.addComponent(view, new SimpleComponent(SlotCompound.from(2, 2), createData(Material.SLIME_BALL, t("editor.crate-engine.better-model.model-name.title")[0],
                        t("editor.crate-engine.model-engine.model-name.description", "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("select")),
                        context -> {
                            if (context.isShiftClick()) {
                                return;
                            }
                            if (!Crates.isBetterModelInstalled()) {
                                throw new IllegalStateException("BetterModel not available");
                            }

                            List<String> modelKeys;
                            try {
                                modelKeys = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class).modelKeys().stream()
                                        .sorted(String::compareToIgnoreCase)
                                        .collect(Collectors.toList());
                            } catch (Throwable t) {
                                context.getViewer().sendMessage("§cBetterModel is not ready yet. Please wait a few seconds after startup and try again. cause: ");
                                return;
                            }

                            List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                            for (String modelKey : modelKeys) {
                                options.add(new SelectOptionMenu.OptionItem<>(modelKey, Material.PAPER,
                                        Translations.r("&a%name%", "%name%", modelKey),
                                        Translations.r(Lists.newArrayList("",
                                                "&6Left-Click: &eSelect model."
                                        ))));
                            }

                            SelectOptionMenu<String> selector = new SelectOptionMenu<>(plugin, t("editor.titles.crate.engine", "%crate%", this.crateType.getIdentifier())[0],
                                    options, 3, menuName -> {
                                data.setModelId(menuName);
                                this.save(context.getViewer());
                            });
                            selector.setBackConsumer(__ -> {
                                this.open(context.getViewer());
                            });

                            selector.open(context.getViewer());
                        }));

        this.addComponent(view, new EditableNumber(SlotCompound.from(2, 3), createData(Material.ARMOR_STAND, Translatable.key("editor.crate-engine.better-model.scale.title"),
                        Translatable.key("editor.crate-engine.better-model.scale.description")),
                data.getScale())
                .addModifier(ObjectModifiers.CLAMP(0.1d, 10d))
                .setOnValueChange(value -> {
                    data.setScale(value);
                    this.save(view.getViewer());
                }));

        // Idle animation.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(4, 2), createData(Material.REDSTONE, "§aIdle Animation",
                Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to define the idle animation for this model.",
                                "",
                                "&fCurrent Animation: &7%animation%"
                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getIdleAnimation())
                        .toArray(new String[0])))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")),
                        context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                            data.setIdleAnimation(menuName);
                            this.save(context.getViewer());
                        }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")),
                        context -> {
                            data.setIdleAnimation("none");
                            this.save(context.getViewer());
                        }));

        // First opening phase animation.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(5, 2), createData(Material.GLOWSTONE_DUST, "§aFirst Opening Phase",
                Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the first phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%"
                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getFirstPhaseAnimation())
                        .toArray(new String[0])))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")),
                        context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                            data.setFirstPhaseAnimation(menuName);
                            this.save(context.getViewer());
                        }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")),
                        context -> {
                            data.setFirstPhaseAnimation("none");
                            this.save(context.getViewer());
                        }));

        // Second opening phase animation.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(6, 2), createData(Material.GLOWSTONE_DUST, "§aSecond Opening Phase",
                Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the second phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%"
                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getSecondPhaseAnimation())
                        .toArray(new String[0])))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")),
                        context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                            data.setSecondPhaseAnimation(menuName);
                            this.save(context.getViewer());
                        }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")),
                        context -> {
                            data.setSecondPhaseAnimation("none");
                            this.save(context.getViewer());
                        }));

        // Third opening phase animation.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(7, 2), createData(Material.GLOWSTONE_DUST, "§aThird Opening Phase",
                Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to change the animation that will be played",
                                "&7on the third phase of the opening animation.",
                                "",
                                "&fCurrent Animation: &7%animation%"
                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getThirdPhaseAnimation())
                        .toArray(new String[0])))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")),
                        context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                            data.setThirdPhaseAnimation(menuName);
                            this.save(context.getViewer());
                        }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")),
                        context -> {
                            data.setThirdPhaseAnimation("none");
                            this.save(context.getViewer());
                        }));

        // Close animation.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(8, 2), createData(Material.REDSTONE, "§aClose Animation",
                Translations.r(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to define the close animation for this model.",
                                "",
                                "&fCurrent Animation: &7%animation%"
                        ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getCloseAnimation())
                        .toArray(new String[0])))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")),
                        context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                            data.setCloseAnimation(menuName);
                            this.save(context.getViewer());
                        }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")),
                        context -> {
                            data.setCloseAnimation("none");
                            this.save(context.getViewer());
                        }));

        // First phase start delay.
        this.addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.first-phase-delay.title"),
                Translatable.key("editor.crate-engine.first-phase-delay.description", "%delay%", String.valueOf(data.getFirstPhaseStartDelay()))), (double) data.getFirstPhaseStartDelay())
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setFirstPhaseStartDelay(value.intValue());
                    this.save(view.getViewer());
                }));

        // Second phase start delay.
        this.addComponent(view, new EditableNumber(SlotCompound.from(6, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.second-phase-delay.title"),
                Translatable.key("editor.crate-engine.second-phase-delay.description", "%delay%", String.valueOf(data.getSecondPhaseStartDelay()))), ((double) data.getSecondPhaseStartDelay()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setSecondPhaseStartDelay(value.intValue());
                    this.save(view.getViewer());
                }));

        // Third phase start delay.
        this.addComponent(view, new EditableNumber(SlotCompound.from(7, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.third-phase-delay.title"),
                Translatable.key("editor.crate-engine.third-phase-delay.description", "%delay%", String.valueOf(data.getThirdPhaseStartDelay()))), ((double) data.getThirdPhaseStartDelay()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setThirdPhaseStartDelay(value.intValue());
                    this.save(view.getViewer());
                }));
    }

    private void openAnimationSelector(Player player, final BetterModelEngineData data, Consumer<String> onSelect) {
        List<String> blueprint = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class).animationKeys(data.getModelId()).stream()
                .sorted(String::compareToIgnoreCase)
                .collect(Collectors.toList());

        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
        for (String animation : blueprint) {
            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER,
                    Translations.r("&a%name%", "%name%", animation),
                    Translations.r(Lists.newArrayList("",
                            "&6Left-Click: &eSelect animation."
                    ))));
        }

        SelectOptionMenu<String> selector = new SelectOptionMenu<>(plugin, t("editor.titles.engines.bettermodel", "%crate%", this.crateType.getIdentifier())[0],
                options, 3, onSelect);
        selector.setBackConsumer(__ -> {
            this.open(player);
        });

        selector.open(player);
    }

    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }
            if (this.getViewersContext().containsKey(player.getUniqueId())) {
                this.updateView(player);
            } else {
                this.open(player);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
