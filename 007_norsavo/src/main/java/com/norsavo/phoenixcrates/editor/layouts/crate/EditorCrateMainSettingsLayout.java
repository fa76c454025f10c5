/*
 * Builds the first page of the editor for a single crate type and wires each inventory slot to an
 * edit of that type. onPrepare adds components in slot order. Many value-change handlers write
 * into the shared CrateType and then call EditorFacade.saveCrate. The Lite edition gets read-only
 * or locked placeholders where the full edition offers item editing, addon links, block attaching
 * and cloning. Engine switching goes through a static cache, so settings of a previously chosen
 * engine survive switching away and back. Sub-menus, confirmations and the next page receive this
 * layout or its parent, which is where their back and cancel actions lead.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.display.EditorCrateDisplayLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateBetterModelEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateModelEngineEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaBlockEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaModelEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.hologram.EditorCrateHologramLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.EditorCrateRewardsLayout;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.LinkedComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Main settings page for one crate type; the crateType field is the object every component reads
 * from and writes to.
 */
public class EditorCrateMainSettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Head items built once at class load from skin texture URLs and shared by every instance;
     * ARROW_RIGHT is the next-page button below.
     */
    public static ItemStack ARROW_LEFT = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/86971dd881dbaf4fd6bcaa93614493c612f869641ed59d1c9363a3666a5fa6");
    public static ItemStack ARROW_RIGHT = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/f32ca66056b72863e98f7f32bd7d94c7a0d796af691c9ac3a9136331352288f9");

    /**
     * Per crate type, remembers the last engine data seen for each engine data class. It is
     * static, so it lives across every instance of this layout for the life of the class.
     */
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();
    /**
     * The crate type being edited; set once in the constructor.
     */
    private final CrateType crateType;

    /**
     * The empty title passed to super is not what is shown, because getTitle is overridden to
     * depend on registration state.
     */
    public EditorCrateMainSettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    /**
     * Adds every component to the view; the lite flag computed first decides which of the paired
     * branches below are used.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Lite edition gets locked placeholders or simpler editors in place of the full-edition
        // components.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        // New identifiers must contain more than just spaces and no spaces at all, pass through
        // ID_NORMALIZER, and not already be used by another crate type. The change is applied to
        // the type and then saved.
        addComponent(view, new EditableString(SlotCompound.from(2, 2), createData(XMaterial.NAME_TAG, Translatable.key("editor.crate.identifier.title"), Translatable.key("editor.crate.identifier.description")), crateType.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> Crates.getCratesManager().getTypeByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // The type is updated before saveCrate so the save sees the new identifier.
                    crateType.setIdentifier(value);
                    EditorFacade.saveCrate(view, crateType);
                }));

        // Lite edits only the display name as text; the full edition edits the whole crate item
        // instead.
        if (lite) {
            addComponent(view, new EditableString(SlotCompound.from(3, 2), createData(XMaterial.PAPER, Translatable.key("editor.crate.display-name.title"), Translatable.key("editor.crate.display-name.description")), label("display-name"), crateType.getDisplayName())
                    .setOnValueChange(value -> {
                        crateType.setDisplayName(value);
                        EditorFacade.saveCrate(view, crateType);
                    }));
        } else {
            // The component shows the built crate item. A left click hands off to the registered
            // premium item editor rather than editing inline, and it does nothing if no editor is
            // registered for that key.
            addComponent(view, new EditableItem(SlotCompound.from(3, 2), createData(crateType.getItem().build(), Translatable.key("editor.crate.item.title"), Translatable.key("editor.crate.item.description")), crateType.getItem().build())
                    .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> {
                        EditorFacade.EditorLayout itemLayout = EditorRegistry.get(PremiumEditorKeys.ITEM_EDITOR, crateType, this);
                        if (itemLayout != null) itemLayout.open(context.getViewer());
                    })
                    .setOnValueChange(value -> {
                        // The edited ItemStack is wrapped back into a BaseItem before being stored
                        // on the type.
                        crateType.setItem(BaseItem.from(value));
                        EditorFacade.saveCrate(view, crateType);
                    }));
        }

        // Opens the display/animation sub-layout, with this layout as its parent.
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3), createData(XMaterial.NETHER_STAR, Translatable.key("editor.crate.animations.title"), Translatable.key("editor.crate.animations.description")), new EditorCrateDisplayLayout(crateType, this)));
        // Shows how many keys are linked and whether a key is required as attributes on the
        // navigation item.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(XMaterial.TRIPWIRE_HOOK, Translatable.key("editor.crate.link-keys.title"), Translatable.key("editor.crate.link-keys.description")), new EditorCrateLinkedKeysLayout(crateType, this))
                .addAttribute(label("keys-linked"), crateType.getLinkedKeysIds().size())
                .addAttribute(label("key-required"), crateType.isKeyRequired()));

        // Two warnings: none when no rewards are registered, and one when some registered rewards
        // are not available. The amount is the difference, so 10 registered and 8 available shows
        // 2.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2), createData(XMaterial.EMERALD, Translatable.key("editor.crate.rewards.title"), Translatable.key("editor.crate.rewards.description")), new EditorCrateRewardsLayout(crateType, this))
                .addWarning(crateType.getRegisteredRewards().isEmpty(), Translatable.key("editor.errors.no-rewards-configured"))
                .addWarning(crateType.getRegisteredRewards().size() != crateType.getAvailableRewards().size(), Translatable.key("editor.errors.invalid-rewards", "%amount%", (crateType.getRegisteredRewards().size() - crateType.getAvailableRewards().size()))));

        // Engine selector. On change it stores the outgoing engine data in the cache under its
        // class, then builds empty data for the new engine only to learn its class. Cached data
        // for that class is reused when present, otherwise the empty data is used. Switching from
        // engine A to B and back to A therefore restores A's earlier settings.
        addComponent(view, new EngineComponent(SlotCompound.from(5, 3), createData(XMaterial.EXPERIENCE_BOTTLE, Translatable.key("editor.crate.display-settings.crate-engine.title"), Translatable.key("editor.crate.display-settings.crate-engine.description")))
                .setOnOptionChange(value -> {
                    // Caching must happen before setEngineData replaces the current data, or the
                    // outgoing settings would be lost.
                    CACHED_ENGINES_DATA.put(crateType, crateType.getEngineData().getClass(), crateType.getEngineData());

                    // temp is the fallback and also the source of the class used as the cache
                    // column key.
                    EngineData temp = value.createEmptyData();
                    EngineData newData = CACHED_ENGINES_DATA.get(crateType, temp.getClass());
                    if (newData == null) {
                        newData = temp;
                    }
                    crateType.setEngineData(newData);
                    EditorFacade.saveCrate(view, crateType);
                })
                .setItemSelection(engine -> engine.isAvailable() && engine.isInstalled())
                .setClickAction(new ClickAction(ClickAction.ClickType.DROP, label("documentation")), context -> PlayerUtil.sendClickableLink(context.getViewer(), "&#ffd500&lPhoenixCrates &8» &fClick here for the crate engine docs.", "https://docs.example/crate-engine-mode"))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("edit-engine")), context -> {
                    // A right click opens the menu matching the current engine's name. Each menu
                    // gets this layout as its parent.
                    Player viewer = context.getViewer();
                    // The switch is on the engine type's name string, so a type whose name matches
                    // none of these cases falls to default.
                    switch (crateType.getEngineType().getName()) {
                        case "VANILLA_BLOCK": {
                            new EditorCrateVanillaBlockEngineMenu(crateType, this).open(viewer);
                            break;
                        }
                        case "VANILLA_MODEL": {
                            new EditorCrateVanillaModelEngineMenu(crateType, this).open(viewer);
                            break;
                        }
                        case "MODEL_ENGINE": {
                            new EditorCrateModelEngineEngineMenu(crateType, this).open(viewer);
                            break;
                        }
                        case "BETTER_MODEL": {
                            new EditorCrateBetterModelEngineMenu(crateType, this).open(viewer);
                            break;
                        }
                        // For unknown engine names the viewer gets an error message and the
                        // inventory closes instead of opening a menu.
                        default: {
                            Translations.send(viewer, t("error-processing", "%message%", "Engine Editor not configured"));
                            viewer.closeInventory();
                        }
                    }
                }));

        // Lite shows three locked addon entries that only lead to a dummy layout and display
        // upgrade notices.
        if (lite) {
            addComponent(view, new NavigableComponent(SlotCompound.from(7, 2), createData(XMaterial.RED_SHULKER_BOX.or(XMaterial.CHEST), Translatable.key("editor.addons.lootboxes.title"), Translatable.key("editor.addons.lootboxes.description")), new EditorMainLayout.DummyLayout(this))
                    .addError(Translatable.key("plans.requires-addon"))
                    .addWarning(Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true));

            addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(XMaterial.STRING, Translatable.key("editor.addons.mass-opening.title"), Translatable.key("editor.addons.mass-opening.description")), new EditorMainLayout.DummyLayout(this))
                    .addError(Translatable.key("plans.requires-addon"))
                    .addWarning(Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true));

            addComponent(view, new NavigableComponent(SlotCompound.from(8, 3), createData(XMaterial.NAUTILUS_SHELL.or(XMaterial.REDSTONE), Translatable.key("editor.addons.reroll.title"), Translatable.key("editor.addons.reroll.description")), new EditorMainLayout.DummyLayout(this))
                    .addWarning(Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true));
        } else {
            // Full edition: a linked component bound to the config path for the lootbox toggle,
            // carrying the crate type as metadata. If it cannot act, it shows the unlock-addon
            // fallback error.
            addComponent(view, new LinkedComponent(SlotCompound.from(7, 2),
                    createData(XMaterial.RED_SHULKER_BOX.or(XMaterial.CHEST), Translatable.literal(Ui.hex("&#FFD700", "&e") + "Lootbox" + Constants.ADDON_TAG), LoreBuilder.builder(this)
                            .description("&7Enable this crate as a lootbox.", "&7If no world phase is configured,", "&7it can open directly from air.")
                            .attribute(label("enabled"), false)
                            .literal()),
                    "crate.lootbox.enabled"
            )
                    .withMetadata("crateType", crateType)
                    .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Lootbox"))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.switch-state")))
            );

            // Mass opening sub-layout comes from the registry. Its warning and error are mutually
            // exclusive on whether the addon is enabled globally. A further error appears when the
            // crate does not require a key.
            addComponent(view, new NavigableComponent(SlotCompound.from(8, 2),
                    createData(XMaterial.RESIN_BRICK.or(XMaterial.STRING), Constants.addon("Mass Opening"), LoreBuilder.builder(this)
                            .description(Translatable.key("editor.crate.mass-opening.description"))
                            .literal()),
                    EditorRegistry.get(Addons.MASS_OPENING, this))
                    .addAttribute(label("enabled"), InformationRegistry.isEnabled(crateType, Addons.MASS_OPENING))
                    .withMetadata("crateType", crateType)
                    .addWarning(InformationRegistry.isEnabled(Addons.MASS_OPENING), Ui.hex("&#2ECC71", "&a") + "Mass Opening Addon is installed!")
                    .addError(!InformationRegistry.isEnabled(Addons.MASS_OPENING), Translatable.key("unlock-addon", "%addon%", "Mass Opening"))
                    .addError(!crateType.isKeyRequired(), "&cOnly available with key required §lactivated§c.")
            );

            // Rerolling editor from the registry. The error is given as a supplier, so the
            // rewards-mode check is evaluated when it is read rather than once here.
            addComponent(view, new NavigableComponent(SlotCompound.from(8, 3), createData(ItemBuilder.of(XMaterial.OMINOUS_TRIAL_KEY.or(XMaterial.NAUTILUS_SHELL.or(XMaterial.REDSTONE))).addItemFlags(Constants.ITEM_FLAGS), Translatable.literal("&aRerolls"), LoreBuilder.builder(this)
                    .description("&7By clicking here you will be able", "&7to define the rerolls of this crate.")
                    .attribute(label("enabled"), crateType.getRerolling().isEnabled())
                    .literal()), EditorRegistry.get(PremiumEditorKeys.REROLLING, crateType, this))
                    .addError(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
            );
        }

        // Hologram sub-layout, shared by both editions.
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 3), createData(XMaterial.BOOK, Translatable.key("editor.crate.display-settings.hologram.title"), Translatable.key("editor.crate.display-settings.hologram.description")), new EditorCrateHologramLayout(crateType, this)));

        // The next page is given this layout's parent rather than this layout, so leaving the
        // second page returns to the same parent as this one. The cast assumes the parent is an
        // EditorLayout.
        addComponent(view, new NavigableComponent(SlotCompound.from(9, 4),
                createData(ARROW_RIGHT, Translatable.literal("&aNext Page"), Translatable.literal("&8(Next page)")),
                new EditorCrateSecondarySettingsLayout(crateType, (EditorFacade.EditorLayout) getParent())
        ).setFixedPosition(true));

        // Enabled toggle. Shared by both editions.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 5),
                createData(XMaterial.LIME_DYE, Translatable.key("editor.crate.enabled.title"), Translatable.key("editor.crate.enabled.description")),
                label("enabled"),
                crateType.isEnabled()
        ).setOnValueChange(value -> {
            crateType.setEnabled(value);
            // Placed crates are rebuilt from the updated flag before the type is saved.
            Crates.getCratesManager().recreateCrates();
            EditorFacade.saveCrate(view, crateType);
        }).setFixedPosition(true));

        // Full edition only: a click-to-define location that places a new physical crate at the
        // chosen block.
        if (!lite) {
            addComponent(view, new EditableLocation(SlotCompound.from(3, 5),
                    createData(XMaterial.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")),
                    EditableLocation.ActionType.CLICK_TO_DEFINE,
                    (Location) null
            )
                    .setOnValueChange(value -> {
                        // Facing comes from the viewer's yaw at the moment of the click. It uses
                        // sub-cardinal faces unless shouldUseSubCardinalDirections says otherwise.
                        BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                        // A block that already holds a crate is rejected with a message and
                        // nothing is created.
                        if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                            Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                            return;
                        }

                        // Any exception while building or registering the crate is reported to the
                        // viewer instead of propagating.
                        try {
                            Crate crate = new Crate(Crates.getCratesManager(), crateType, value, FacingDirection.fromBukkit(blockFace));
                            Crates.getCratesManager().createCrate(crate, false);
                            Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
                        } catch (Exception e) {
                            Translations.error(view.getViewer(), e);
                        }
                    })
                    .replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block")))
                    .removeClickAction(ClickAction.ClickType.RIGHT)
                    .setShowAttributes(false)
                    .setFixedPosition(true));
        }

        // Lite shows the clone entry with premium errors only.
        if (lite) {
            addComponent(view, new SimpleComponent(SlotCompound.from(7, 5),
                    createData(XMaterial.OAK_SIGN, Translatable.literal("&6Clone Crate §8(Premium)"), Translatable.literal(Lists.newArrayList("By clicking here you will be", "able to clone this crate."))))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (editable, context) -> {
                    })
                    .addError(Translatable.key("plans.unlock-premium"))
                    .addError(Translatable.key("plans.upgrade-at"))
                    .setFixedPosition(true));
        } else {
            // Full edition clone: unregistered types just return to the parent, while registered
            // ones go through a confirmation whose cancel reopens this page.
            addComponent(view, new SimpleComponent(SlotCompound.from(7, 5),
                    createData(XMaterial.OAK_SIGN, Translatable.literal("Clone Crate"), Translatable.literal("By clicking here you will be", "able to clone this crate.")))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (editable, context) -> {
                        Player player = context.getViewer();
                        // An unregistered type has nothing stored to copy, so the click only
                        // navigates back.
                        if (!crateType.isRegistered()) {
                            getParent().open(player);
                        } else {
                            // On confirm, the type is cloned and given a new identifier and a
                            // display name with a copy suffix. It is then registered, and the
                            // viewer returns to the parent.
                            ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to clone this crate?", () -> {
                                CrateType clone = (CrateType) crateType.clone();
                                // Derives a candidate identifier from the current one. The loop
                                // below keeps applying duplicate while the candidate is taken.
                                String newIdentifier = StringUtil.duplicate(crateType.getIdentifier());
                                int r = 1000;
                                Set<String> currentIdentifiers = PhoenixCrates.getLegacyInstance().getCratesManager().getCratesIdentifier();
                                // r caps the retries at 1000. The loop ends as soon as a candidate
                                // is not among the existing identifiers.
                                while (currentIdentifiers.contains(newIdentifier) && r > 0) {
                                    newIdentifier = StringUtil.duplicate(newIdentifier);
                                    r--;
                                }
                                // When all 1000 retries were used, a random number from
                                // MathUtil.random(1, 9999) is appended to the last candidate.
                                if (r <= 0) {
                                    newIdentifier += MathUtil.random(1, 9999);
                                }
                                clone.setIdentifier(newIdentifier);
                                clone.setDisplayName(clone.getDisplayName() + " &a(Copy)");
                                try {
                                    // Registration errors are shown to the viewer, and the viewer
                                    // then stays in the confirmation flow instead of returning to
                                    // the parent.
                                    Crates.getCratesManager().registerCrateType(clone, true);
                                    Translations.send(context.getViewer(), "§aCrate successfully duplicated. Crate Identifier: " + clone.getIdentifier());

                                    getParent().open(player);
                                } catch (Exception e) {
                                    Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                                }
                            }, () -> open(player));
                            confirmation.open(player);
                        }
                    })
                    .setFixedPosition(true));
        }

        // Delete: same flow as cloning, with navigation back for unregistered types and a
        // confirmation for registered ones whose cancel reopens this page.
        addComponent(view, createComponent(SlotCompound.from(8, 5), createData(XMaterial.BARRIER, Translatable.key("editor.crate.delete.title"), Translatable.key("editor.crate.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))),
                context -> {
                    Player player = context.getViewer();
                    // Nothing is registered to delete, so the viewer just returns to the parent.
                    if (!crateType.isRegistered()) {
                        getParent().open(player);
                    } else {
                        // On confirm, the type is unregistered and the viewer returns to the
                        // parent. On failure, the error is reported and the inventory closes
                        // without reopening anything.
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
                }).setFixedPosition(true));
    }

    private ItemStack enchanted(XMaterial material) {
        return ItemBuilder.of(material).addEnchant(Enchantment.DURABILITY, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    private ItemStack enchanted(ItemStack item) {
        return ItemBuilder.of(item).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    /**
     * Chooses the title from registration state, so a type still being created shows the "new"
     * title.
     */
    @Override
    public Translatable getTitle() {
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Decides whether placement facing may be sub-cardinal. It is false only when the engine name
     * is VANILLA, ignoring case, and the block type's material is in CHEST_MATERIALS. It is true
     * in every other case.
     */
    private boolean shouldUseSubCardinalDirections() {
        if (crateType.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());
        }
        return true;
    }

    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }

    /**
     * List option over every EngineType. It is an inner class, so it reads the enclosing layout's
     * crateType for its initial value and the enclosing label and t for text.
     */
    public class EngineComponent extends EditableListOption<EngineType> {

        /**
         * Starts on the crate's current engine type, with the options taken from
         * EngineType.values().
         */
        public EngineComponent(SlotCompound slot, final ComponentData data) {
            super(slot, data, EngineType.values(), crateType.getEngineType());

            // The default combined click handling is removed, and left click becomes the only way
            // to step through engines.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            // Example with 4 options, current index 1, options 2 and 3 not selectable and option 0
            // selectable: index 2 fails with i 0, index 3 fails with i 1, and index 0 passes with
            // i 2, so 0 is chosen. The current option itself is the last candidate checked.
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateMainSettingsLayout.this.label("swap-engine")), context -> {
                // Skip to the next selectable engine; give up after one full cycle
                int i = 0;
                // The step starts one past the current index; each index is passed through
                // normalizeIndex before it is used.
                int index = normalizeIndex(getValue().get() + 1);
                // itemSelection is the filter set by setItemSelection, which here requires the
                // engine to be both available and installed.
                while (i < options.size() && !itemSelection.apply(options.get(index))) {
                    index = normalizeIndex(index + 1);
                    i++;
                }
                // i equal to options.size() means every candidate was rejected, so the value and
                // view stay unchanged.
                if (i == options.size()) return;
                setValue(index);
                context.getContainerView().updateView();
            });
        }

        /**
         * Builds the label for each engine. Soon is checked first, then not installed, then not
         * available, so only the first matching tag is shown.
         */
        @Override
        protected String getFormattedOption(EngineType engine, boolean selected) {
            // For the translated tags below, only the first line of the translation array is used.
            if (engine.isSoon())
                return StringUtil.humanize(engine) + " §c(Soon)";

            if (!engine.isInstalled())
                return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-installed")[0] + ")";

            if (!engine.isAvailable())
                return StringUtil.humanize(engine) + " §c(" + EditorCrateMainSettingsLayout.this.t("labels.not-available")[0] + ")";

            return StringUtil.humanize(engine);
        }

    }

}
