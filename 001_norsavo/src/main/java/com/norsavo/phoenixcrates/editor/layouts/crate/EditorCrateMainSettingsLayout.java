/*
 * Builds the main settings page of an in-game crate editor as a grid of components bound to one
 * CrateType. Most editable components write their change into that crate type and then call save,
 * which saves a registered type or registers a new one, so the first edit of a new crate registers
 * it. Navigation components open sub-editors that receive the same crate type, and a delete button
 * goes through a confirmation menu. Engine switching goes through a static table that keeps
 * earlier engine data per crate type, so switching back to an engine restores its previous
 * settings.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.legacy.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.display.EditorCrateDisplayLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaBlockEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaModelEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.key.EditorCrateKeyMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.EditorCrateRewardsLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Every component and sub-editor created here gets the same crateType reference, so an edit made
 * on one page is seen by the others without reloading.
 */
public class EditorCrateMainSettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Rows are crate types and columns are engine data classes; being static, the table is shared
     * by every editor instance for as long as the class stays loaded, and it is written before
     * each engine switch.
     */
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();
    private final CrateType crateType;

    /**
     * The title passed up is empty because getTitle is overridden and computes it from the
     * registration state.
     */
    public EditorCrateMainSettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 2), createData(XMaterial.LIME_DYE,
                Translatable.key("editor.crate.enabled.title"),
                Translatable.key("editor.crate.enabled.description")),
                label("enabled"), crateType.isEnabled())
                .setOnValueChange(value -> {
                    // The flag is set first so that recreateCrates and the save after it both see
                    // the new value.
                    crateType.setEnabled(value);
                    Crates.getCratesManager().recreateCrates();
                    save(view);
                }));

        // Input passes, in order, a blank check (spaces removed), a no-space check, the ID
        // normalizer and a uniqueness lookup, so "  " fails the first rule and "my crate" fails
        // the second.
        addComponent(view, new EditableString(SlotCompound.from(3, 2), createData(XMaterial.NAME_TAG,
                Translatable.key("editor.crate.identifier.title"),
                Translatable.key("editor.crate.identifier.description")),
                crateType.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> Crates.getCratesManager().getTypeByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // Saving may register the crate for the first time, so the identifier must
                    // already be set on the crate type before save runs.
                    crateType.setIdentifier(value);
                    save(view);
                }));

        addComponent(view,  new EditableString(SlotCompound.from(2, 3), createData(XMaterial.PAPER,
                Translatable.key("editor.crate.display-name.title"),
                Translatable.key("editor.crate.display-name.description")),
                label("display-name"), crateType.getDisplayName())
                .setOnValueChange(value -> {
                    crateType.setDisplayName(value);
                    save(view);
                }));

        // The key's enabled state in the lore is read once while the page is prepared; the legacy
        // key menu is wrapped so it can act as a navigation target.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(XMaterial.TRIPWIRE_HOOK,
                Translatable.key("editor.crate.key.title"),
                LoreBuilder.builder(this)
                        .description(Translatable.key("editor.crate.key.description"))
                        .attribute(label("enabled"), crateType.getKey().isEnabled())
                        .literal()),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateKeyMenu(crateType, this))
        ));

        // The error conditions are suppliers checked later, but the amount text is computed once
        // here; with 5 registered and 3 available rewards the message gets 2.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2), createData(XMaterial.EMERALD,
                Translatable.key("editor.crate.rewards.title"),
                Translatable.key("editor.crate.rewards.description")),
                new EditorCrateRewardsLayout(crateType, this))
                .addError(() -> crateType.getRegisteredRewards().isEmpty(), t("editor.errors.no-rewards-configured")[0])
                .addError(() -> crateType.getRegisteredRewards().size() != crateType.getAvailableRewards().size(), t("editor.errors.invalid-rewards", "%amount%", crateType.getRegisteredRewards().size() - crateType.getAvailableRewards().size())[0])
        );

        addComponent(view, new EngineComponent(SlotCompound.from(5, 3), createData(XMaterial.EXPERIENCE_BOTTLE,
                Translatable.key("editor.crate.display-settings.engine-mode.title"),
                Translatable.key("editor.crate.display-settings.engine-mode.description")))
                .setOnOptionChange(value -> {
                    // The outgoing engine's data is stored under its own class before the switch,
                    // so it can be found again when that engine is chosen later.
                    CACHED_ENGINES_DATA.put(crateType, crateType.getEngineData().getClass(), crateType.getEngineData());

                    // The empty data is built only to learn which data class the new engine uses;
                    // it is kept only when the cache has nothing for that crate and class.
                    EngineData temp = value.createEmptyData();
                    EngineData newData = CACHED_ENGINES_DATA.get(crateType, temp.getClass());
                    if(newData == null) newData = temp;

                    // The chosen data goes straight to the crate type and is persisted at once,
                    // with no extra confirmation.
                    crateType.setEngineData(newData);
                    save(view);
                })
                .setItemSelection(engine -> engine.isAvailable() && engine.isInstalled())
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("edit-engine")), context -> {
                    Player viewer = context.getViewer();
                    switch (crateType.getEngineType().getName()) {
                        case "VANILLA_BLOCK":
                            new EditorCrateVanillaBlockEngineMenu(crateType, this).open(viewer);
                            break;

                        case "VANILLA_MODEL":
                            new EditorCrateVanillaModelEngineMenu(crateType, this).open(viewer);
                            break;

                        // Engines without a dedicated editor get an error message and the
                        // inventory closes rather than leaving a page open.
                        default:
                            Translations.send(viewer, t("error-processing", "%message%", "Engine Editor not configured"));
                            viewer.closeInventory();
                            break;
                    }
                }));

        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2), createData(XMaterial.NETHER_STAR,
                Translatable.key("editor.crate.animations.title"),
                Translatable.key("editor.crate.animations.description")),
                new EditorCrateDisplayLayout(crateType, this)
        ));

        // The rerolls entry is always locked and always shows the premium error, so its dummy
        // layout is not reached through this button; the material falls back to redstone where the
        // nautilus shell is unsupported.
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(XMaterial.NAUTILUS_SHELL.or(XMaterial.REDSTONE),
                Translatable.literal("&aRerolls"),
                Translatable.literal(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to define the rerolls of this crate."
                ))),
                new EditorMainLayout.DummyLayout(this)
        ).addError(() ->  true , t("editor.errors.only-premium")[0]).setLocked(ctx -> true));

        // The two filler panes have no name or lore and only pad the grid.
        addComponent(view, createComponent(SlotCompound.from(7, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, createComponent(SlotCompound.from(8, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));

        // Marks the current page; the hidden enchantment only adds the glint.
        addComponent(view,  createComponent(SlotCompound.from(2, 5), createData(enchanted(XMaterial.LIME_STAINED_GLASS_PANE),
                Translatable.literal("&aMain Settings"),
                Translatable.literal("&8(Current Page)")))
                .setFixedPosition(true)
        );

        // The secondary page gets this page's parent rather than this page, so both settings pages
        // return to the same place.
        addComponent(view,  new NavigableComponent(SlotCompound.from(3, 5), createData(XMaterial.YELLOW_STAINED_GLASS_PANE,
                Translatable.literal("&aSecondary Settings"),
                Translatable.literal("&8(Next page)")),
                new EditorCrateSecondarySettingsLayout(crateType, (EditorFacade.EditorLayout) getParent())
        ).setFixedPosition(true));

        addComponent(view, createComponent(SlotCompound.from(8, 5), createData(XMaterial.BARRIER,
                Translatable.key("editor.crate.delete.title"),
                Translatable.key("editor.crate.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))),
                context -> {
                    Player player = context.getViewer();
                    // An unregistered crate has nothing to delete, so the click just returns to
                    // the parent without asking.
                    if(!crateType.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    // Cancelling reopens this page; confirming runs the deletion.
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                        try {
                            Crates.getCratesManager().unregisterCrateType(crateType, true);
                            Translations.send(player, Translations.t("crate-type-deleted"));
                            player.closeInventory();
                            getParent().open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    }, () -> open(player));
                    confirmation.open(player);
                }
        ).setFixedPosition(true));
    }

    /**
     * Picks save or register from isRegistered; any exception is shown to the viewer and closes
     * the inventory, so callers never see it.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = Crates.getCratesManager();
            if(crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Durability is added only for the enchanted glint; HIDE_ENCHANTS keeps it off the tooltip.
     */
    private ItemStack enchanted(XMaterial material) {
        return ItemBuilder.of(material)
                .addEnchant(Enchantment.DURABILITY, 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS)
                .build();
    }

    @Override
    public Translatable getTitle() {
        // A crate type that is not yet registered shows the "new" title, a registered one the
        // "show" title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    private boolean shouldUseSubCardinalDirections() {
        if(crateType.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());
        }
        return true;
    }

    /**
     * It is an inner class so it can read crateType and call the outer layout's label and t
     * methods.
     */
    public class EngineComponent extends EditableListOption<EngineType> {
        public EngineComponent(SlotCompound slot, ComponentData data) {
            super(slot, data, EngineType.values(), crateType.getEngineType());
            // The default action for either click is removed so left click can cycle engines while
            // right click opens the engine editor.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateMainSettingsLayout.this.label("swap-engine")), context -> {
                int i = 0;
                // The search starts at the option after the current one, and the counter limits it
                // to options.size() candidates.
                int index = normalizeIndex(getValue().get()+1);
                // Skip options that are not selectable, giving up after a full cycle
                while (i < options.size() && !itemSelection.apply(options.get(index))) {
                    index = normalizeIndex(index + 1);
                    i++;
                }

                // When every candidate was rejected, i equals the option count and the click
                // changes nothing; with 3 options and none selectable, i stops at 3.
                if(i == options.size()) return;

                setValue(index);
                // The view is redrawn so the newly selected engine is shown.
                context.getContainerView().updateView();
            });
        }

        @Override
        protected String getFormattedOption(EngineType engine, boolean selected) {
            // The checks run in order, so an engine that is premium and also not installed shows
            // only the premium label; §c colours the suffix red.
            if(engine.isPremium()) return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.only-premium")[0] + ")";
            if(!engine.isInstalled()) return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-installed")[0] + ")";
            if(!engine.isAvailable()) return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-available")[0] + ")";

            return StringUtil.humanize(engine);
        }
    }


    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException ignored) {
            return true;
        }
    }
}
