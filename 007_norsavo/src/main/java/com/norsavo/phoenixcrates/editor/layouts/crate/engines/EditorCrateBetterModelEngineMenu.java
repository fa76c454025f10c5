/*
 * Builds an inventory editor screen for a crate type whose engine uses BetterModel, letting a
 * player choose the model, pick or clear four animation slots, and edit the scale and three phase
 * delays. Every slot reads from and writes into one BetterModelEngineData object taken from the
 * crate type, so all click handlers share and mutate that same instance. Model and animation
 * choices go through a SelectOptionMenu filled with sorted keys from the BetterModel hook, whose
 * back button reopens this layout. After any change, save persists or registers the crate type and
 * then redraws this view or reopens it for the player.
 */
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngineData;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelProvider;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class EditorCrateBetterModelEngineMenu extends EditorFacade.EditorLayout {
    /**
     * Crate type being edited; its engine data is read on every prepare, and it is the object
     * saved or registered after each change.
     */
    private final CrateType crateType;

    public EditorCrateBetterModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.engines.bettermodel"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The cast assumes the crate type's engine data is BetterModel data, and any other type
        // fails here with a ClassCastException. Reading it once per prepare means every lambda
        // below captures the same instance, so setters change the crate type's data directly.
        BetterModelEngineData data = (BetterModelEngineData) crateType.getEngineData();

        // Model Name
        addComponent(view, new SimpleComponent(SlotCompound.from(2, 2),
                createData(
                        XMaterial.SLIME_BALL,
                        t("editor.crate-engine.better-model.model-name.title")[0],
                        t("editor.crate-engine.model-engine.model-name.description", "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())
                )
        ).setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("select")), context -> {
            // Shift-clicks are ignored, so only a plain left click opens the model list.
            if (context.isShiftClick()) {
                return;
            }

            // When BetterModel is not installed the click handler throws instead of messaging the
            // player, so nothing opens.
            if (!Crates.isBetterModelInstalled()) {
                throw new IllegalStateException("BetterModel not available");
            }

            List<String> modelKeys;
            // Catching Throwable covers any failure from looking up the hook or reading its model
            // keys. The player then gets a chat message and the handler returns without opening a
            // menu.
            try {
                BetterModelProvider betterModelProvider = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class);
                // Keys are sorted ignoring case, so for example "beta", "Alpha" and "gamma" are
                // listed as Alpha, beta, gamma.
                modelKeys = betterModelProvider.modelKeys().stream()
                        .sorted(String::compareToIgnoreCase)
                        .collect(Collectors.toList());
            } catch (Throwable t) {
                context.getViewer().sendMessage("§cBetterModel is not ready yet. Please wait a few seconds after startup and try again. cause: ");
                return;
            }

            // Each model key becomes one paper option whose value is the key itself and whose name
            // is the key in green.
            List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
            for (String modelName : modelKeys) {
                options.add(new SelectOptionMenu.OptionItem<>(
                        modelName,
                        XMaterial.PAPER,
                        Translations.r("&a%name%", "%name%", modelName),
                        Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect model."))
                ));
            }

            // The callback receives the chosen key, stores it as the model id, and saves, which
            // also refreshes or reopens this editor.
            SelectOptionMenu<String> selector = new SelectOptionMenu<>(
                    plugin,
                    t("editor.titles.crate.engine", "%crate%", crateType.getIdentifier())[0],
                    options,
                    3,
                    menuName -> {
                        // Only the model id changes here; the stored animation names are left as
                        // they are.
                        data.setModelId(menuName);
                        save(context.getViewer());
                    }
            );
            // Going back from the selector reopens this layout for the same viewer rather than
            // returning to the parent editor.
            selector.setBackConsumer(__ -> open(context.getViewer()));
            selector.open(context.getViewer());
        }));

        // Scale
        addComponent(view, new EditableNumber(SlotCompound.from(2, 3), createData(
                    XMaterial.ARMOR_STAND,
                    Translatable.key("editor.crate-engine.better-model.scale.title"),
                    Translatable.key("editor.crate-engine.better-model.scale.description")
                ), data.getScale())
                .addModifier(ObjectModifiers.CLAMP(0.1, 10.0))
                .setOnValueChange(value -> {
                    // The edited number arrives as a Number and is stored as a double; the CLAMP
                    // modifier on this component limits it to between 0.1 and 10.0.
                    data.setScale(value.doubleValue());
                    // Saving uses the view's viewer, because a value-change callback has no click
                    // context.
                    save(view.getViewer());
                })
        );

        // Idle Animation
        addComponent(view, new SimpleComponent(SlotCompound.from(4, 2), createData(
                XMaterial.REDSTONE,
                "§aIdle Animation",
                Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to define the idle animation for this model.",
                        "",
                        "&fCurrent Animation: &7%animation%"
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getIdleAnimation()).toArray(new String[0])
        ))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.LEFT,
                    label("edit")
            ), context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                // Left click lists the animations of the model id stored at click time and stores
                // the chosen name as the idle animation.
                data.setIdleAnimation(menuName);
                save(context.getViewer());
            }))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.RIGHT,
                    label("remove")
            ), context -> {
                // Right click writes the literal "none" instead of null or an empty string, and
                // saving then refreshes the lore.
                data.setIdleAnimation("none");
                save(context.getViewer());
            }));


        // First Animation Phase
        addComponent(view, new SimpleComponent(SlotCompound.from(5, 2), createData(
                XMaterial.GLOWSTONE_DUST,
                "§aFirst Opening Phase",
                Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the first phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%"
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getFirstPhaseAnimation()).toArray(new String[0])
        )).setClickAction(new ClickAction(
                ClickAction.ClickType.LEFT,
                label("edit")
        ), context -> openAnimationSelector(context.getViewer(), data, menuName -> {
            // Same edit pattern as the idle slot, but the chosen animation is stored for the first
            // opening phase.
            data.setFirstPhaseAnimation(menuName);
            save(context.getViewer());
        })).setClickAction(new ClickAction(
                ClickAction.ClickType.RIGHT,
                label("remove")
        ), context -> {
            // Clearing the first phase also writes the literal "none".
            data.setFirstPhaseAnimation("none");
            save(context.getViewer());
        }));

        // Second Animation Phase
        addComponent(view, new SimpleComponent(SlotCompound.from(6, 2), createData(
                XMaterial.GLOWSTONE_DUST,
                "§aSecond Opening Phase",
                Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the second phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%"
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getSecondPhaseAnimation()).toArray(new String[0])
        ))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.LEFT,
                    label("edit")
            ), context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                // Stores the chosen animation for the second opening phase, using the same
                // animation list as the other slots.
                data.setSecondPhaseAnimation(menuName);
                save(context.getViewer());
            }))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.RIGHT,
                    label("remove")
            ), context -> {
                // Clearing the second phase writes the literal "none".
                data.setSecondPhaseAnimation("none");
                save(context.getViewer());
            }));

        // Third Animation Phase
        addComponent(view, new SimpleComponent(SlotCompound.from(7, 2), createData(
                XMaterial.GLOWSTONE_DUST,
                "§aThird Opening Phase",
                Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the animation that will be played",
                        "&7on the third phase of the opening animation.",
                        "",
                        "&fCurrent Animation: &7%animation%"
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getThirdPhaseAnimation()).toArray(new String[0])
        ))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.LEFT,
                    label("edit")
            ), context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                // Stores the chosen animation for the third opening phase.
                data.setThirdPhaseAnimation(menuName);
                save(context.getViewer());
            }))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.RIGHT,
                    label("remove")
            ), context -> {
                // Clearing the third phase writes the literal "none".
                data.setThirdPhaseAnimation("none");
                save(context.getViewer());
            }));

        // Close Animation
        addComponent(view, new SimpleComponent(SlotCompound.from(8, 2), createData(
                XMaterial.REDSTONE,
                "§aClose Animation",
                Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to define the close animation for this model.",
                        "",
                        "&fCurrent Animation: &7%animation%"
                ), "%animation%", data.getModelId().equalsIgnoreCase("none") ? "None" : data.getCloseAnimation()).toArray(new String[0])
        ))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.LEFT,
                    label("edit")
            ), context -> openAnimationSelector(context.getViewer(), data, menuName -> {
                // Stores the chosen animation for the close animation slot.
                data.setCloseAnimation(menuName);
                save(context.getViewer());
            }))
            .setClickAction(new ClickAction(
                    ClickAction.ClickType.RIGHT,
                    label("remove")
            ), context -> {
                // Clearing the close animation writes the literal "none".
                data.setCloseAnimation("none");
                save(context.getViewer());
            }));

        // First Phase Delay
        addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(
                XMaterial.CLOCK,
                Translatable.key("editor.crate-engine.first-phase-delay.title"),
                Translatable.key("editor.crate-engine.first-phase-delay.description", "%delay%", String.valueOf(data.getFirstPhaseStartDelay()))
            ), (double) data.getFirstPhaseStartDelay())
            .addModifier(ObjectModifiers.POSITIVE_NUMBER)
            .setOnValueChange(value -> {
                // intValue drops any fraction, so an entered 2.7 is stored as 2. The
                // POSITIVE_NUMBER modifier above applies to this value, and the lore shows the
                // delay as it was when the view was prepared.
                data.setFirstPhaseStartDelay(value.intValue());
                save(view.getViewer());
            })
        );

        // Second Phase Delay
        addComponent(view, new EditableNumber(SlotCompound.from(6, 3), createData(
                XMaterial.CLOCK,
                Translatable.key("editor.crate-engine.second-phase-delay.title"),
                Translatable.key("editor.crate-engine.second-phase-delay.description", "%delay%", String.valueOf(data.getSecondPhaseStartDelay()))
            ), (double) data.getSecondPhaseStartDelay())
            .addModifier(ObjectModifiers.POSITIVE_NUMBER)
            .setOnValueChange(value -> {
                // Same conversion as the first phase delay: the fraction is dropped before it is
                // stored.
                data.setSecondPhaseStartDelay(value.intValue());
                save(view.getViewer());
            })
        );

        // Third Phase Delay
        addComponent(view, new EditableNumber(SlotCompound.from(7, 3), createData(
                XMaterial.CLOCK,
                Translatable.key("editor.crate-engine.third-phase-delay.title"),
                Translatable.key("editor.crate-engine.third-phase-delay.description", "%delay%", String.valueOf(data.getThirdPhaseStartDelay()))
            ), (double) data.getThirdPhaseStartDelay())
            .addModifier(ObjectModifiers.POSITIVE_NUMBER)
            .setOnValueChange(value -> {
                // Same conversion as the first phase delay, stored for the third phase.
                data.setThirdPhaseStartDelay(value.intValue());
                save(view.getViewer());
            })
        );
    }

    /**
     * Fetches the animation keys of whatever model id the data holds when this runs, so a newly
     * chosen model is reflected the next time any animation slot is clicked. The caller's onSelect
     * decides which animation field gets the choice, so all four animation slots share this one
     * menu builder.
     */
    private void openAnimationSelector(Player player, BetterModelEngineData data, Consumer<String> onSelect) {
        // The hook lookup and key fetch are not wrapped in a try block here, so a failure
        // propagates out of the click handler that called this method.
        List<String> blueprint = PhoenixCrates.getLegacyInstance()
                .getHookRegistry()
                .getHook(BetterModelProvider.class)
                .animationKeys(data.getModelId())
                .stream()
                .sorted(String::compareToIgnoreCase)
                .collect(Collectors.toList());

        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
        // Each animation name becomes a paper option whose value is the name itself and whose name
        // is the name in green.
        for (String animation : blueprint) {
            options.add(new SelectOptionMenu.OptionItem<>(
                    animation,
                    XMaterial.PAPER,
                    Translations.r("&a%name%", "%name%", animation),
                    Translations.r(Lists.newArrayList("", "&6Left-Click: &eSelect animation."))
            ));
        }

        // onSelect is passed straight through, so the selector calls it with the chosen animation
        // name.
        SelectOptionMenu<String> selector = new SelectOptionMenu<>(
                plugin,
                t("editor.titles.engines.bettermodel", "%crate%", crateType.getIdentifier())[0],
                options,
                3,
                onSelect
        );
        // Going back from the animation list reopens this layout for the player.
        selector.setBackConsumer(__ -> open(player));
        selector.open(player);
    }

    /**
     * Called after every edit: it persists the crate type, then shows the player the updated
     * values.
     */
    private void save(Player player) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();

            // A crate type that is already registered is saved; otherwise it is registered with
            // the flag true, so a new crate becomes known to the manager on its first edit.
            if (crateType.isRegistered()) {
                cratesManager.saveCrateType(crateType);
            } else {
                cratesManager.registerCrateType(crateType, true);
            }

            // If the player is still in this layout's viewer map, the existing view is redrawn in
            // place; otherwise the layout is opened fresh so the new values appear.
            if (getViewersContext().containsKey(player.getUniqueId())) {
                updateView(player);
            } else {
                open(player);
            }
        } catch (Exception e) {
            // Any exception from saving, registering or redrawing is reported to the player, and
            // the inventory is then closed.
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
