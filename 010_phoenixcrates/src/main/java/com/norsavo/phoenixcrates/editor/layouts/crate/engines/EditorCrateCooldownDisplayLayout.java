/*
 * Builds the editor sub-menu that configures how a crate shows its cooldown display, and picks one
 * of two layouts by the engine's name: an item editor for the vanilla model and a
 * model-plus-animations editor for any other engine. onPrepare reads the crate's
 * CrateCooldownDisplaySettings once, and every component's callback writes into that same object
 * before persisting. Number and text fields persist through EditorFacade.saveCrate; click actions
 * use the private save, which saves or registers the crate and then refreshes or reopens the view.
 * Model and animation names come from the BetterModel or ModelEngine hook, chosen by engine name,
 * and are offered through a SelectOptionMenu whose back button reopens this layout. The static
 * helpers let engine menus decide whether to show the entry and send lite-edition players to the
 * premium teaser instead.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateCooldownDisplaySettings;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelProvider;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The "Cooldown Display" sub-menu of the crate engine editor:
 * <ul>
 *   <li>model engines &mdash; a model and its animations, picked from the
 *       engine's model and animation lists;</li>
 *   <li>vanilla model &mdash; the display item.</li>
 * </ul>
 */
public class EditorCrateCooldownDisplayLayout extends EditorFacade.EditorLayout {

    /** The feature's premium-teaser key. */
    public static final String FEATURE = "cooldown-display";

    /**
     * Engine names compared with equals against crateType.getEngineType().getName(), so matching
     * is exact and case-sensitive.
     */
    private static final String MODEL_ENGINE = "MODEL_ENGINE";
    private static final String BETTER_MODEL = "BETTER_MODEL";
    private static final String VANILLA_MODEL = "VANILLA_MODEL";

    /**
     * The crate being edited; the click and value callbacks read its settings and engine data and
     * save it.
     */
    private final CrateType crateType;

    public EditorCrateCooldownDisplayLayout(CrateType crateType, EditorFacade.EditorLayout layout) {
        super(Translatable.key("editor.titles.engines.cooldown-display"), layout);
        this.crateType = crateType;
    }

    /**
     * Whether the crate's engine supports a cooldown display.
     */
    public static boolean supports(CrateType crateType) {
        // True only for the three names above; any other engine name, or a differently cased one,
        // returns false.
        String engine = crateType.getEngineType().getName();
        return MODEL_ENGINE.equals(engine) || BETTER_MODEL.equals(engine) || VANILLA_MODEL.equals(engine);
    }

    /**
     * The "cooldown display" entry item of the engine menus, shown as a
     * premium teaser on the lite edition.
     */
    public static ItemStack entryItem() {
        boolean lite = PremiumTeaser.isLite();
        List<String> lore = Lists.newArrayList(Translations.t("editor.crate.cooldown-display.entry.description"));
        // On lite the click hint is replaced by a blank line plus the first line of the teaser
        // lore; otherwise the click-hint lines follow the description.
        lore.addAll(Arrays.asList(lite
                ? new String[]{"", Translations.t("premium-teaser.lore")[0]}
                : Translations.t("editor.crate.cooldown-display.entry.click")));

        String title = Translations.t("editor.crate.cooldown-display.entry.title")[0];
        ItemStack item = ItemBuilder.of(Material.RECOVERY_COMPASS)
                .setDisplayName(lite ? PremiumTeaser.title(title) : title)
                .setLore(lore)
                .build();
        // Only the lite item is passed through the teaser's glowing step; the licensed item is
        // returned as built.
        return lite ? PremiumTeaser.glowing(item) : item;
    }

    /** Opens the editor when licensed, otherwise the upgrade teaser. */
    public static void openEntry(CrateType crateType, EditorFacade.EditorLayout parent, Player player) {
        // On lite the player gets the teaser and the layout is never constructed or opened.
        if (PremiumTeaser.isLite()) {
            PremiumTeaser.sendAndClose(player, FEATURE);
            return;
        }
        new EditorCrateCooldownDisplayLayout(crateType, parent).open(player);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // Fetched once; the lambdas below capture this instance, so each edit is applied to it
        // before the crate is saved.
        CrateCooldownDisplaySettings cfg = crateType.getCooldownDisplay();
        // Only an exact VANILLA_MODEL name gets the item layout; every other engine, including
        // ones supports() rejects, gets the model-and-animation layout.
        if (VANILLA_MODEL.equals(crateType.getEngineType().getName())) {
            prepareVanilla(containerView, cfg);
        } else {
            prepareAnimated(containerView, cfg);
        }

        // Shared by all engines: the maximum number of models.
        this.addComponent(containerView, new EditableNumber(SlotCompound.from(5, 3),
                createData(Material.HOPPER,
                        Translatable.key("editor.crate.cooldown-display.max-models.title"),
                        Translatable.key("editor.crate.cooldown-display.max-models.description")),
                cfg.getMaxModels())
                .addModifier(ObjectModifiers.CLAMP(1, 500))
                .setOnValueChange(p -> {
                    // The clamp modifier bounds this field to 1..500; the number is truncated with
                    // intValue before storing.
                    cfg.setMaxModels(p.intValue());
                    EditorFacade.saveCrate(containerView, crateType);
                }));
    }

    // ------------------------------------------------------------------
    // Model engines: a model plus animations.
    // ------------------------------------------------------------------

    private void prepareAnimated(ContainerView containerView, CrateCooldownDisplaySettings cfg) {
        // The lore shows the raw model key, or the translated "none" label when hasModel is false.
        String modelValue = cfg.hasModel() ? cfg.getModel() : t("labels.none")[0];
        // The cooldown display model.
        this.addComponent(containerView, new SimpleComponent(SlotCompound.from(5, 2),
                createData(Material.SLIME_BALL,
                        Translatable.key("editor.crate.cooldown-display.model.title"),
                        Translatable.key("editor.crate.cooldown-display.model.description", "%model%", modelValue)))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("select")), ctx -> {
                    // A shift-left click is ignored, so only a plain left click opens the model
                    // picker.
                    if (ctx.isShiftClick()) return;
                    Player player = ctx.getViewer();
                    List<String> models = modelKeys(player);
                    // Null means the hook lookup failed; modelKeys has already logged it and told
                    // the player, so nothing opens.
                    if (models == null) return;
                    // The picked key becomes the model, then save persists the crate and refreshes
                    // or reopens this layout.
                    openSelector(player, models, "editor.crate-engine.model-engine.select-model-lore", selected -> {
                        cfg.setModel(selected);
                        save(player);
                    });
                })
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), ctx -> {
                    // Right click clears the model by storing an empty string, then saves.
                    cfg.setModel("");
                    save(ctx.getViewer());
                }));

        // The start animation is picked from the crate's own engine model,
        // the others from the cooldown display model above.
        addAnimation(containerView, 2, Material.GLOWSTONE_DUST, "start-animation", cfg.getStartAnimation(),
                this::normalModelId, cfg::setStartAnimation);
        // The four animation slots sit at x 2, 3, 7 and 8 on row 2, around the model slot at x 5.
        // The method reference cfg::getModel is read at click time, so a model picked after this
        // menu was built is the one whose animations are listed.
        addAnimation(containerView, 3, Material.FIREWORK_STAR, "appear-animation", cfg.getAppearAnimation(),
                cfg::getModel, cfg::setAppearAnimation);

        addAnimation(containerView, 7, Material.REDSTONE, "idle-animation", cfg.getIdleAnimation(),
                cfg::getModel, cfg::setIdleAnimation);

        addAnimation(containerView, 8, Material.CLOCK, "end-animation", cfg.getEndAnimation(),
                cfg::getModel, cfg::setEndAnimation);
    }

    /**
     * An editable animation slot: left click picks an animation of the model
     * given by {@code model}, right click clears it.
     *
     * <p>Until that model is set the picker reports "no model" instead of
     * opening a selector.
     */
    private void addAnimation(ContainerView containerView, int x, Material licon, String field,
                              String current, Supplier<String> model, Consumer<String> set) {
        // Captured when the menu is built, so the lore reflects the value at that time until the
        // view is rebuilt.
        String currentValue = current;
        this.addComponent(containerView, new SimpleComponent(SlotCompound.from(x, 2),
                createData(licon,
                        Translatable.key("editor.crate.cooldown-display." + field + ".title"),
                        Translatable.key("editor.crate.cooldown-display." + field + ".description",
                                "%animation%", animationDisplay(currentValue))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("edit")), ctx -> {
                    Player player = ctx.getViewer();
                    String modelKey = model.get();
                    // The picker refuses when the model key is not set per isSet or is literally
                    // "empty" in any case. For the start slot the key comes from normalModelId,
                    // which returns null when the engine data is of neither model type.
                    if (!CrateCooldownDisplaySettings.isSet(modelKey) || modelKey.equalsIgnoreCase("empty")) {
                        Translations.send(player, t("editor.crate.cooldown-display.no-model"));
                        return;
                    }
                    // Null means the hook failed; animationKeys has already logged it and told the
                    // player.
                    List<String> animations = animationKeys(player, modelKey);
                    if (animations == null) return;
                    // The chosen animation goes to the slot's own setter, then save persists and
                    // refreshes.
                    openSelector(player, animations, "editor.crate-engine.better-model.select-animation-lore", selected -> {
                        set.accept(selected);
                        save(player);
                    });
                })
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), ctx -> {
                    // Right click stores the literal "none" as the animation, then saves.
                    set.accept("none");
                    save(ctx.getViewer());
                }));
    }

    // ------------------------------------------------------------------
    // Vanilla model: a display item.
    // ------------------------------------------------------------------

    private void prepareVanilla(ContainerView containerView, CrateCooldownDisplaySettings cfg) {
        // May be null; the slot then shows a barrier icon and the translated "none" label instead
        // of a humanized material name.
        Material material = cfg.resolveItemMaterial();

        this.addComponent(containerView, new SimpleComponent(SlotCompound.from(3, 2),
                createData(material == null ? Material.BARRIER : material,
                        Translatable.key("editor.crate.cooldown-display.item-material.title"),
                        Translatable.key("editor.crate.cooldown-display.item-material.description",
                                "%material%", material == null ? t("labels.none")[0] : StringUtil.humanize(material))))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("select")), ctx -> {
                    Player player = ctx.getViewer();
                    List<SelectOptionMenu.OptionItem<Material>> options = Lists.newArrayList();
                    // The option list is rebuilt from every Material constant on each left click.
                    for (Material m : Material.values()) {
                        // Only real, non-air, non-legacy items are offered.
                        if (!m.isItem() || m.isAir() || m.name().startsWith("LEGACY_")) continue;
                        // Not every Material constant can be built as an
                        // ItemStack, so skip those that cannot.
                        try {
                            // A throwaway ItemStack is built only as a probe; an
                            // IllegalArgumentException drops that material from the list.
                            new ItemStack(m);
                        } catch (IllegalArgumentException ignored) {
                            continue;
                        }
                        // Each material serves as both the option's value and its icon.
                        options.add(new SelectOptionMenu.OptionItem<>(m, m,
                                t("editor.crate-engine.vanilla-model.material-select.title", "%name%", StringUtil.humanize(m))[0],
                                t("editor.crate-engine.vanilla-model.material-select.description")));
                    }
                    SelectOptionMenu<Material> selector = new SelectOptionMenu<>(plugin,
                            t("editor.titles.engines.cooldown-display")[0], options, 5,
                            selected -> {
                                // The constant's name() is stored, then save persists and
                                // refreshes or reopens this layout.
                                cfg.setItemMaterial(selected.name());
                                save(player);
                            });
                    // Back from the material picker reopens this layout rather than the parent.
                    selector.setBackConsumer(v -> open(player));
                    selector.open(player);
                })
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("remove")), ctx -> {
                    // Right click clears the material by storing an empty string, then saves.
                    cfg.setItemMaterial("");
                    save(ctx.getViewer());
                }));

        // Uses slot (5, 2), which the model slot takes in the other layout; only one of the two
        // layouts is prepared, so they never collide.
        this.addComponent(containerView, new EditableNumber(SlotCompound.from(5, 2),
                createData(Material.GLOWSTONE_DUST,
                        Translatable.key("editor.crate.cooldown-display.item-custom-model-data.title"),
                        Translatable.key("editor.crate.cooldown-display.item-custom-model-data.description")),
                cfg.getItemCustomModelData())
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(p -> {
                    // The POSITIVE_NUMBER modifier applies to this field; the value is truncated
                    // with intValue before storing.
                    cfg.setItemCustomModelData(p.intValue());
                    EditorFacade.saveCrate(containerView, crateType);
                }));

        // The item-model field is only offered where the server supports item models.
        if (VanillaModelDisplayComponent.ITEM_MODEL_SUPPORTED) {
            // A null stored item model is shown as an empty string in the text field.
            this.addComponent(containerView, new EditableString(SlotCompound.from(7, 2),
                    createData(Material.ITEM_FRAME,
                            Translatable.key("editor.crate.cooldown-display.item-model.title"),
                            Translatable.key("editor.crate.cooldown-display.item-model.description")),
                    label("item-model"), cfg.getItemModel() == null ? "" : cfg.getItemModel())
                    .setOnValueChange(v -> {
                        // Input is trimmed and null becomes an empty string, so this path never
                        // stores null.
                        cfg.setItemModel(v == null ? "" : v.trim());
                        EditorFacade.saveCrate(containerView, crateType);
                    }));
        } else {
            // Empty filler in place of the item-model field.
            this.addComponent(containerView, createComponent(SlotCompound.from(7, 2),
                    createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        }
    }

    // ------------------------------------------------------------------
    // Hook lookups.
    // ------------------------------------------------------------------

    /** The crate's current engine model, whichever engine holds it. */
    private String normalModelId() {
        // ModelEngine data is checked before BetterModel data; any other engine data, or none,
        // gives null.
        Object data = crateType.getEngineData();
        if (data instanceof ModelEngineEngineData) return ((ModelEngineEngineData) data).getModelId();
        if (data instanceof BetterModelEngineData) return ((BetterModelEngineData) data).getModelId();
        return null;
    }

    /**
     * Uses the BetterModel hook only when the engine name is BETTER_MODEL and the ModelEngine hook
     * for every other name. Catching Throwable means a hook failing with an Error as well as an
     * exception yields null after logging and messaging the player.
     */
    private List<String> modelKeys(Player player) {
        try {
            if (BETTER_MODEL.equals(crateType.getEngineType().getName())) {
                return Crates.getPlugin().getHookRegistry().getHook(BetterModelProvider.class).modelKeys();
            }
            return Crates.getPlugin().getHookRegistry().getHook(ModelEngineHook.class).modelKeys();
        } catch (Throwable t) {
            Crates.getLogger().error("Could not list cooldown display models for crate " + crateType.getIdentifier(), t);
            Translations.send(player, Translatable.key("editor.crate.engine-menu.engine-not-ready"));
            return null;
        }
    }

    /**
     * The given model's animations, sorted case-insensitively, or
     * {@code null} if the engine hook could not list them.
     */
    private List<String> animationKeys(Player player, String modelKey) {
        // Hook selection follows the same rule as modelKeys: BetterModel only for BETTER_MODEL,
        // ModelEngine otherwise.
        try {
            List<String> animations =
                    BETTER_MODEL.equals(crateType.getEngineType().getName())
                    ? Crates.getPlugin().getHookRegistry().getHook(BetterModelProvider.class).animationKeys(modelKey)
                    : Crates.getPlugin().getHookRegistry().getHook(ModelEngineHook.class).animationKeys(modelKey);
            // The result is copied into a new list before sorting, so the hook's returned list is
            // not reordered.
            List<String> sorted = Lists.newArrayList(animations);
            // Case-insensitive order, e.g. "walk", "Idle", "attack" becomes "attack", "Idle",
            // "walk".
            Collections.sort(sorted, String::compareToIgnoreCase);
            return sorted;
        } catch (Throwable t) {
            Crates.getLogger().error("Could not list cooldown display animations of model "
                    + modelKey + " for crate " + crateType.getIdentifier(), t);
            Translations.send(player, Translatable.key("editor.crate.engine-menu.engine-not-ready"));
            return null;
        }
    }

    /**
     * Opens a {@link SelectOptionMenu} over the given keys, with back
     * returning to this sub-menu.
     */
    private void openSelector(Player player, List<String> values, String loreKey, Consumer<String> onSelect) {
        // Each key is both the option's value and its label, shown with a paper icon and a green
        // name; every option shares the same lore.
        List<SelectOptionMenu.OptionItem<String>> options = Lists.newArrayList();
        for (String value : values) {
            options.add(new SelectOptionMenu.OptionItem<>(value, Material.PAPER,
                    Translations.r("&a%name%", "%name%", value),
                    Lists.newArrayList(t(loreKey))));
        }
        SelectOptionMenu<String> selector = new SelectOptionMenu<>(plugin,
                t("editor.titles.engines.cooldown-display")[0], options, 3, onSelect);
        // Back from the picker reopens this layout, not the parent menu.
        selector.setBackConsumer(v -> open(player));
        selector.open(player);
    }

    /** "None" for an unset animation, otherwise the raw key. */
    private static String animationDisplay(String key) {
        // Unset keys per isSet show the translated "none" label; set keys are shown as they are.
        return CrateCooldownDisplaySettings.isSet(key) ? key : Translations.t("labels.none")[0];
    }

    /** Persists the crate and refreshes or reopens the sub-menu. */
    private void save(Player player) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();
            // An unregistered crate is registered instead of saved, so edits to a new crate still
            // persist.
            if (crateType.isRegistered()) {
                cratesManager.saveCrateType(crateType);
            } else {
                cratesManager.registerCrateType(crateType, true);
            }
            // If the player is still tracked as a viewer of this layout the view is updated in
            // place; otherwise, as after a picker replaced it, the layout is reopened.
            if (this.getViewersContext().containsKey(player.getUniqueId())) {
                updateView(player);
            } else {
                open(player);
            }
        } catch (Exception e) {
            // Any failure in saving or redrawing is reported to the player and their inventory
            // closed instead of leaving a stale menu open.
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
