/*
 * Builds the editor inventory page for a crate whose engine data is BetterModel. Each button or
 * number field shows a value read from the crate type's BetterModelEngineData, or the hitbox sizes
 * stored on the crate type itself. On change it writes the new value back and calls save, which
 * persists the crate type and redraws or reopens the page so the lore shows the new value. The
 * model and animation pickers open a SelectOptionMenu filled with keys from the
 * BetterModelProvider hook, sorted case-insensitively, whose back action reopens this page.
 * Animation choices are looked up with whatever model id is stored when the picker opens.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Bound to a single CrateType for its whole life; every component callback and every save targets
 * that same instance.
 */
public class EditorCrateBetterModelEngineMenu extends EditorFacade.EditorLayout {

    private static final Logger log = LoggerFactory.getLogger(EditorCrateBetterModelEngineMenu.class);

    /**
     * Shared by all components; engine settings are reached through its engine data, hitbox sizes
     * directly through it.
     */
    private final CrateType crateType;

    public EditorCrateBetterModelEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.engines.bettermodel"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The cast assumes the crate's engine data is BetterModelEngineData; any other engine data
        // type makes this throw ClassCastException before any component is added.
        BetterModelEngineData data = (BetterModelEngineData) this.crateType.getEngineData();

        // The lore shows "?????" while the stored model id equals "empty" in any letter case,
        // otherwise the id itself.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(2, 2), createData(Material.SLIME_BALL, t("editor.crate-engine.better-model.model-name.title")[0], t("editor.crate-engine.better-model.model-name.description", "%name%", data.getModelId().equalsIgnoreCase("empty") ? "?????" : data.getModelId())))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("select")), buttonContext -> {
                    // Shift-left clicks fall through without opening the picker.
                    if (buttonContext.isShiftClick()) {
                        return;
                    }
                    // When the BetterModel integration is reported as not installed, the click
                    // ends in an IllegalStateException rather than a chat message.
                    if (!Crates.isBetterModelInstalled()) {
                        throw new IllegalStateException("BetterModel not available");
                    }

                    List<String> modelKeys;
                    // Any Throwable raised while fetching the hook or its model keys sends the
                    // engine-not-ready message and returns without opening a picker.
                    try {
                        modelKeys = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class).modelKeys().stream()
                                .sorted(String::compareToIgnoreCase)
                                .collect(Collectors.toList());
                    } catch (Throwable throwable) {
                        Translations.send(buttonContext.getViewer(), Translatable.key("editor.crate.engine-menu.engine-not-ready"));
                        return;
                    }

                    // One PAPER option per model key, with the key as both the returned value and
                    // the displayed name after a colour prefix.
                    List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
                    for (String modelKey : modelKeys) {
                        options.add(new SelectOptionMenu.OptionItem<>(modelKey, Material.PAPER, Translations.r("&a%name%", "%name%", modelKey), Lists.newArrayList(t("editor.crate-engine.model-engine.select-model-lore"))));
                    }

                    // Choosing an option stores that key as the model id and calls save, so the
                    // menu below is refreshed or reopened with the new name.
                    SelectOptionMenu<String> selector = new SelectOptionMenu<>(this.plugin, t("editor.titles.crate.engine", "%crate%", this.crateType.getIdentifier())[0], options, 3, menuName -> {
                        data.setModelId(menuName);
                        save(buttonContext.getViewer());
                    });
                    // Going back from the picker reopens this page for the same viewer.
                    selector.setBackConsumer(ignored -> this.open(buttonContext.getViewer()));
                    selector.open(buttonContext.getViewer());
                }));

        // Scale is edited as a Double and handed to CLAMP with 0.1 and 10 as bounds; each accepted
        // change is written to the engine data and saved.
        this.addComponent(view, new EditableNumber(SlotCompound.from(2, 3), createData(Material.ARMOR_STAND, Translatable.key("editor.crate-engine.better-model.scale.title"), Translatable.key("editor.crate-engine.better-model.scale.description")), Double.valueOf(data.getScale()))
                .addModifier(ObjectModifiers.CLAMP(0.1D, 10D))
                .setOnValueChange(value -> {
                    data.setScale(value.doubleValue());
                    save(view.getViewer());
                }));

        // Left click picks the idle animation from the current model's animations; right click
        // stores "none", which animationDisplay renders as the none label.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(4, 2), createData(Material.REDSTONE, Translatable.key("editor.crate.engine-menu.idle-animation.title"), Translatable.key("editor.crate.engine-menu.idle-animation.description", "%animation%", animationDisplay(data.getIdleAnimation()))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> openAnimationSelector(buttonContext.getViewer(), data, menuName -> {
                    data.setIdleAnimation(menuName);
                    save(buttonContext.getViewer());
                }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), buttonContext -> {
                    data.setIdleAnimation("none");
                    save(buttonContext.getViewer());
                }));

        // First opening phase animation, with the same left-to-pick and right-to-reset-to-"none"
        // handling as the idle button.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(5, 2), createData(Material.GLOWSTONE_DUST, Translatable.key("editor.crate.engine-menu.first-opening-phase.title"), Translatable.key("editor.crate.engine-menu.first-opening-phase.description", "%animation%", animationDisplay(data.getFirstPhaseAnimation()))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> openAnimationSelector(buttonContext.getViewer(), data, menuName -> {
                    data.setFirstPhaseAnimation(menuName);
                    save(buttonContext.getViewer());
                }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), buttonContext -> {
                    data.setFirstPhaseAnimation("none");
                    save(buttonContext.getViewer());
                }));

        // Second opening phase animation, handled the same way as the first.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(6, 2), createData(Material.GLOWSTONE_DUST, Translatable.key("editor.crate.engine-menu.second-opening-phase.title"), Translatable.key("editor.crate.engine-menu.second-opening-phase.description", "%animation%", animationDisplay(data.getSecondPhaseAnimation()))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> openAnimationSelector(buttonContext.getViewer(), data, menuName -> {
                    data.setSecondPhaseAnimation(menuName);
                    save(buttonContext.getViewer());
                }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), buttonContext -> {
                    data.setSecondPhaseAnimation("none");
                    save(buttonContext.getViewer());
                }));

        // Third opening phase animation, handled the same way as the first.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(7, 2), createData(Material.GLOWSTONE_DUST, Translatable.key("editor.crate.engine-menu.third-opening-phase.title"), Translatable.key("editor.crate.engine-menu.third-opening-phase.description", "%animation%", animationDisplay(data.getThirdPhaseAnimation()))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> openAnimationSelector(buttonContext.getViewer(), data, menuName -> {
                    data.setThirdPhaseAnimation(menuName);
                    save(buttonContext.getViewer());
                }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), buttonContext -> {
                    data.setThirdPhaseAnimation("none");
                    save(buttonContext.getViewer());
                }));

        // Close animation, with the same pick and reset handling as the other animation buttons.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(8, 2), createData(Material.REDSTONE, Translatable.key("editor.crate.engine-menu.close-animation.title"), Translatable.key("editor.crate.engine-menu.close-animation.description", "%animation%", animationDisplay(data.getCloseAnimation()))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> openAnimationSelector(buttonContext.getViewer(), data, menuName -> {
                    data.setCloseAnimation(menuName);
                    save(buttonContext.getViewer());
                }))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), buttonContext -> {
                    data.setCloseAnimation("none");
                    save(buttonContext.getViewer());
                }));

        // Each phase start delay is edited under the POSITIVE_NUMBER modifier, and its description
        // shows the delay as it stood when the page was prepared.
        this.addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.first-phase-delay.title"), Translatable.key("editor.crate-engine.first-phase-delay.description", "%delay%", String.valueOf(data.getFirstPhaseStartDelay()))), Double.valueOf(data.getFirstPhaseStartDelay()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setFirstPhaseStartDelay(value.doubleValue());
                    save(view.getViewer());
                }));
        // Second phase start delay, edited and saved like the first.
        this.addComponent(view, new EditableNumber(SlotCompound.from(6, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.second-phase-delay.title"), Translatable.key("editor.crate-engine.second-phase-delay.description", "%delay%", String.valueOf(data.getSecondPhaseStartDelay()))), Double.valueOf(data.getSecondPhaseStartDelay()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setSecondPhaseStartDelay(value.doubleValue());
                    save(view.getViewer());
                }));
        // Third phase start delay, edited and saved like the first.
        this.addComponent(view, new EditableNumber(SlotCompound.from(7, 3), createData(Material.CLOCK, Translatable.key("editor.crate-engine.third-phase-delay.title"), Translatable.key("editor.crate-engine.third-phase-delay.description", "%delay%", String.valueOf(data.getThirdPhaseStartDelay()))), Double.valueOf(data.getThirdPhaseStartDelay()))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    data.setThirdPhaseStartDelay(value.doubleValue());
                    save(view.getViewer());
                }));

        // Plain pane with an empty title and empty lore filling slot (3, 2).
        this.addComponent(view, createComponent(SlotCompound.from(3, 2), createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        // Hitbox height lives on the crate type rather than the engine data; CLAMP is given 0 and
        // 10 as bounds.
        this.addComponent(view, new EditableNumber(SlotCompound.from(3, 3), createData(Material.SCAFFOLDING, Translatable.key("editor.crate-engine.better-model.hitbox-height.title"), Translatable.key("editor.crate-engine.better-model.hitbox-height.description")), Double.valueOf(this.crateType.getHitboxHeight()))
                .addModifier(ObjectModifiers.CLAMP(0D, 10D))
                .setOnValueChange(value -> {
                    this.crateType.setHitboxHeight(value.doubleValue());
                    save(view.getViewer());
                }));
        // Hitbox width uses CLAMP with 0.5 and 10, so its lower bound differs from height's.
        this.addComponent(view, new EditableNumber(SlotCompound.from(4, 3), createData(Material.STICK, Translatable.key("editor.crate-engine.better-model.hitbox-width.title"), Translatable.key("editor.crate-engine.better-model.hitbox-width.description")), Double.valueOf(this.crateType.getHitboxWidth()))
                .addModifier(ObjectModifiers.CLAMP(0.5D, 10D))
                .setOnValueChange(value -> {
                    this.crateType.setHitboxWidth(value.doubleValue());
                    save(view.getViewer());
                }));
        // In the lite edition the title is passed through PremiumTeaser.title before display.
        Translatable cooldownTitle = Translatable.key("editor.crate.cooldown-display.entry.title");
        // The cooldown display entry is wrapped by PremiumTeaser.lock under the key
        // "cooldown-display"; left click opens its editor with this page passed in.
        this.addComponent(view, PremiumTeaser.lock(new SimpleComponent(SlotCompound.from(8, 3), createData(Material.RECOVERY_COMPASS, PremiumTeaser.isLite() ? PremiumTeaser.title(cooldownTitle) : cooldownTitle, Translatable.key("editor.crate.cooldown-display.entry.description")))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), buttonContext -> EditorCrateCooldownDisplayLayout.openEntry(this.crateType, this, buttonContext.getViewer())), "cooldown-display"));
    }

    /**
     * Lists the animation keys of the model id stored in data at call time, sorted
     * case-insensitively, and opens a picker whose selection goes to onSelect. Unlike the model
     * picker, nothing here catches failures from the hook lookup.
     */
    private void openAnimationSelector(Player player, BetterModelEngineData data, Consumer<String> onSelect) {
        List<String> blueprint = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class).animationKeys(data.getModelId()).stream()
                .sorted(String::compareToIgnoreCase)
                .collect(Collectors.toList());

        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
        for (String animation : blueprint) {
            options.add(new SelectOptionMenu.OptionItem<>(animation, Material.PAPER, Translations.r("&a%name%", "%name%", animation), Lists.newArrayList(t("editor.crate-engine.better-model.select-animation-lore"))));
        }

        // The title comes from the bettermodel title key with %crate% replaced by the crate
        // identifier.
        SelectOptionMenu<String> selector = new SelectOptionMenu<>(this.plugin, t("editor.titles.engines.bettermodel", "%crate%", this.crateType.getIdentifier())[0], options, 3, onSelect);
        // Back reopens this page; onSelect callbacks call save, which also brings the player back
        // here.
        selector.setBackConsumer(ignored -> this.open(player));
        selector.open(player);
    }

    /**
     * Returns the first line of the none label for null, blank or "none" in any case, so "  " and
     * "NONE" both display that label, while "idle" is shown as "idle".
     */
    private static String animationDisplay(String animation) {
        return animation == null || animation.trim().isEmpty() || animation.equalsIgnoreCase("none") ? Translations.t("labels.none")[0] : animation;
    }

    /**
     * Persists the crate type, then redraws the page so lore picks up the changed values. Every
     * value change above goes through here.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            // A crate type already registered is saved; an unregistered one is registered instead,
            // with true as the second argument.
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }

            // When the player has an entry in this layout's viewer context the view is updated in
            // place; otherwise the layout is opened for them again.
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
