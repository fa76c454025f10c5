/*
 * Builds the main settings page of the crate editor for one CrateType, placing toggles, text
 * fields, an engine selector, navigation tiles, locked plan tiles and a delete button in
 * onPrepare. Each editable component writes its new value straight into the shared crateType and
 * then persists it through EditorFacade.saveCrate, so the page holds no copy of its own. Navigable
 * tiles open child layouts that receive this layout as parent, and the delete flow returns to this
 * layout's parent. Switching engines goes through a static cache, so settings of a previously
 * chosen engine come back when it is selected again.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.display.EditorCrateDisplayLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateModelEngineEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaBlockEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaModelEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.EditorCrateRewardsLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateMainSettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Remembers engine data per crate type and per concrete EngineData class, shared by every
     * instance of this layout. The code here only puts and reads entries, so data for an engine
     * survives switching away from it and back.
     */
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();

    private final CrateType crateType;

    /**
     * Option list over every EngineType, starting at the crate's current engine. Left click moves
     * forward to the next selectable engine, and right click is left free for the edit action
     * added in onPrepare.
     */
    public class EngineComponent extends EditableListOption<EngineType> {

        public EngineComponent(SlotCompound slot, ComponentData data) {
            super(slot, data, EngineType.values(), crateType.getEngineType());

            // The inherited both-button cycling is removed, so a right click is not taken as a
            // step through the list.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateMainSettingsLayout.this.label("swap-engine")), context -> {
                // The search starts one past the current option. `check` counts the options tried,
                // so at most one full round of the list is walked.
                int currentIndex = normalizeIndex(getValue().get() + 1);
                int check = 0;

                // Skip options that are not selectable, at most one full cycle
                while (check < options.size()
                        && !itemSelection.apply(options.get(currentIndex))) {
                    currentIndex = normalizeIndex(currentIndex + 1);
                    check++;
                }

                // If every option was rejected, the value stays unchanged. With three options,
                // current index 0 and none selectable, indices 1, 2 and 0 are tried, `check`
                // reaches 3, and the method returns. The current option is tried last, so if it is
                // the only selectable one, the loop stops back on it.
                if (check == options.size())
                    return;

                // The view is refreshed after the value is set, so the item lore shows the new
                // selection.
                setValue(currentIndex);
                context.getContainerView().updateView();
            });
        }

        @Override
        protected String getFormattedOption(EngineType engine, boolean selected) {
            // Only one suffix is added, in the order soon, then not installed, then not available.
            // An engine that is both "soon" and not installed shows only "(Soon)". The translated
            // labels use only their first line.
            if (engine.isSoon())
                return StringUtil.humanize(engine) + " §c(Soon)";

            if (!engine.isInstalled())
                return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-installed")[0] + ")";

            if (!engine.isAvailable())
                return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-available")[0] + ")";

            return StringUtil.humanize(engine);
        }
    }

    /**
     * The empty title passed up is not used for display, because getTitle is overridden below.
     */
    public EditorCrateMainSettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The enabled toggle asks the crates manager to recreate crates after changing the flag,
        // and only then saves. Other fields on this page save without recreating.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 2), createData(XMaterial.LIME_DYE,
                Translatable.key("editor.crate.enabled.title"),
                Translatable.key("editor.crate.enabled.description")
        ), label("enabled"), crateType.isEnabled()).setOnValueChange(value -> {
            crateType.setEnabled(value);
            Crates.getCratesManager().recreateCrates();
            EditorFacade.saveCrate(view, crateType);
        }));

        // Identifier
        addComponent(view, new EditableString(SlotCompound.from(3, 2),
                createData(XMaterial.NAME_TAG,
                        Translatable.key("editor.crate.identifier.title"),
                        Translatable.key("editor.crate.identifier.description")),
                crateType.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(),
                        Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "),
                        Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> Crates.getCratesManager().getTypeByIdentifier(input) == null,
                        Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // Checks run in the order written: the input must not be blank, and it must
                    // contain no spaces. Then ID_NORMALIZER rewrites it, and the uniqueness lookup
                    // runs on the normalized form. Only a value that passes all of them reaches
                    // this callback.
                    crateType.setIdentifier(value);
                    EditorFacade.saveCrate(view, crateType);
                }));

        // Display Name
        addComponent(view, new EditableString(SlotCompound.from(2, 3), createData(XMaterial.PAPER,
                Translatable.key("editor.crate.display-name.title"),
                Translatable.key("editor.crate.display-name.description")
        ), label("display-name"), crateType.getDisplayName()).setOnValueChange(value -> {
            // The display name is stored as typed. Unlike the identifier, it has no validators.
            crateType.setDisplayName(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Link Keys
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(XMaterial.TRIPWIRE_HOOK,
                Translatable.key("editor.crate.link-keys.title"),
                Translatable.key("editor.crate.link-keys.description")
        ), new EditorCrateLinkedKeysLayout(crateType, this))
                .addAttribute(label("keys-linked"), crateType.getLinkedKeysIds().size())
                .addAttribute(label("key-required"), crateType.isKeyRequired()));

        // Rewards
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                createData(XMaterial.EMERALD, Translatable.key("editor.crate.rewards.title"),
                        Translatable.key("editor.crate.rewards.description")),
                new EditorCrateRewardsLayout(crateType, this))
                .addError(() -> crateType.getRegisteredRewards().isEmpty(), t("editor.errors.no-rewards-configured")[0])
                .addError(() -> crateType.getRegisteredRewards().size() != crateType.getAvailableRewards().size(),
                        t("editor.errors.invalid-rewards", "%amount%", crateType.getRegisteredRewards().size() - crateType.getAvailableRewards().size())[0]));

        // Engine selector. The setItemSelection predicate decides which engines the left-click
        // cycling may land on: only engines that are both installed and available.
        addComponent(view, new EngineComponent(SlotCompound.from(5, 3), createData(XMaterial.EXPERIENCE_BOTTLE,
                Translatable.key("editor.crate.display-settings.engine-mode.title"),
                Translatable.key("editor.crate.display-settings.engine-mode.description")
        )).setOnOptionChange(value -> {
            // The outgoing engine's data is cached under its own class first, so it can be
            // restored later.
            CACHED_ENGINES_DATA.put(crateType, crateType.getEngineData().getClass(), crateType.getEngineData());
            // A throwaway empty instance of the new engine's data is created only to learn its
            // class for the cache lookup. If no earlier data is cached, this fresh instance is
            // used. For example, going block engine, then model engine, then block engine again
            // brings back the first block settings. Two engine types that share one data class
            // would also share the cached data.
            EngineData temp = value.createEmptyData();
            EngineData newData = CACHED_ENGINES_DATA.get(crateType, temp.getClass());

            if (newData == null)
                newData = temp;

            crateType.setEngineData(newData);
            EditorFacade.saveCrate(view, crateType);
        }).setItemSelection(engine -> engine.isAvailable() && engine.isInstalled())
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("edit-engine")), context -> {
            // Right click opens an editor chosen by the current engine's name. Any name not listed
            // gets an error message and the inventory is closed.
            final Player viewer = context.getViewer();

            switch (crateType.getEngineType().getName()) {
                case "VANILLA_BLOCK":
                    new EditorCrateVanillaBlockEngineMenu(crateType, this).open(viewer);
                    break;
                case "VANILLA_MODEL":
                    new EditorCrateVanillaModelEngineMenu(crateType, this).open(viewer);
                    break;
                case "MODEL_ENGINE":
                    new EditorCrateModelEngineEngineMenu(crateType, this).open(viewer);
                    break;
                default:
                    Translations.send(viewer, t("error-processing", "%message%", "Engine Editor not configured"));
                    viewer.closeInventory();
                    break;
            }
        }));

        // Animation
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2),
                createData(XMaterial.NETHER_STAR, Translatable.key("editor.crate.animations.title"),
                        Translatable.key("editor.crate.animations.description")),
                new EditorCrateDisplayLayout(crateType, this)));

        // Rerolls
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(
                XMaterial.NAUTILUS_SHELL.or(XMaterial.REDSTONE),
                Translatable.concatenate(Translatable.key("editor.crate.rerolls.title"),  " §8(Premium)"),
                Translatable.key("editor.crate.rerolls.description")
        ), new EditorMainLayout.DummyLayout(this))
                .addError(Translatable.key("plans.unlock-premium"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> true));

        // Mass Opening
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 3), createData(XMaterial.STRING,
                Translatable.concatenate(
                        Translatable.key("editor.crate.mass-opening.title"),
                        " §8(Pro)"),
                LoreBuilder.builder(this)
                        .description(Translatable.key("editor.crate.mass-opening.description"))
                        .attribute(label("enabled"),  false)
                        .literal()
                ), new EditorMainLayout.DummyLayout(this))
                .addError(Translatable.key("plans.unlock-pro"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> true));

        // Plain gray pane with an empty name and empty lore, which fills slot (7, 3).
        addComponent(view, createComponent(SlotCompound.from(7, 3),
                createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<String>()))));

        // Main Settings
        addComponent(view, createComponent(SlotCompound.from(2, 5),
                createData(enchanted(XMaterial.LIME_STAINED_GLASS_PANE),
                        Translatable.literal("&aMain Settings"),
                        Translatable.literal("&8(Current Page)")))
                .setFixedPosition(true));

        // Secondary Settings
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 5), createData(
                XMaterial.YELLOW_STAINED_GLASS_PANE,
                Translatable.literal("&aSecondary Settings"),
                Translatable.literal("&8(Next page)")),
                new EditorCrateSecondarySettingsLayout(crateType, (EditorFacade.EditorLayout) getParent()))
                .setFixedPosition(true));

        // Clone
        addComponent(view, new SimpleComponent(SlotCompound.from(7, 5), createData(
                XMaterial.OAK_SIGN,
                Translatable.literal("Clone Crate §8(Pro)"),
                Translatable.literal(Lists.newArrayList("By clicking here you will be", "able to clone this crate."))))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (editable, context) -> {
                })
                .addError(Translatable.key("plans.unlock-pro"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setFixedPosition(true));

        // Delete
        addComponent(view, createComponent(SlotCompound.from(8, 5),
                createData(XMaterial.BARRIER,
                        Translatable.key("editor.crate.delete.title"),
                        Translatable.key("editor.crate.delete.description")
                ), Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))), context -> {
            // Delete flow. A crate type that was never registered is not confirmed or
            // unregistered: the player is simply sent back to the parent layout.
            Player player = context.getViewer();

            if (!crateType.isRegistered()) {
                getParent().open(player);
                return;
            }

            // On confirm, the crate type is unregistered, the player is told, and the parent
            // layout opens. On cancel, this layout reopens. Any exception during unregistering is
            // reported to the player and the inventory is closed.
            ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                try {
                    Crates.getCratesManager().unregisterCrateType(crateType, true);
                    Translations.send(player, Translations.t("crate-type-deleted"));
                    // The inventory is closed before the parent opens, so the confirmation menu is
                    // not left showing underneath.
                    player.closeInventory();
                    getParent().open(player);
                } catch (Exception e) {
                    Translations.error(player, e);
                    player.closeInventory();
                }
            }, () -> open(player));

            confirmation.open(player);
        }).setFixedPosition(true));
    }

    /**
     * Builds an item with a durability enchantment whose listing is hidden by HIDE_ENCHANTS. The
     * item glows without showing enchant lore, which marks the "current page" tile.
     */
    @Deprecated
    private ItemStack enchanted(XMaterial material) {
        return ItemBuilder.of(material)
                .addEnchant(Enchantment.DURABILITY, 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS)
                .build();
    }

    @Override
    public Translatable getTitle() {
        // A registered crate type gets the "show" title; one not yet registered gets the "new"
        // title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    @Deprecated
    private boolean shouldUseSubCardinalDirections() {
        // For the "VANILLA" engine, the answer is true only when the block material is not among
        // the chest materials. Every other engine name gives true.
        if (crateType.getEngineType().getName().equalsIgnoreCase("VANILLA"))
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());

        return true;
    }

    @Deprecated
    private boolean isMalformedUrl(String input) {
        // Only syntax is checked: the URL constructor throws MalformedURLException for an
        // unparsable string or unknown protocol and opens no connection, so a well-formed but
        // unreachable address counts as valid.
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException ex) {
            return true;
        }
    }
}
