/*
 * Builds the first page of the crate-type editor. onPrepare places one component per setting on
 * the container view, and each one is bound to the CrateType given to the constructor. Most
 * editable components write the new value straight into that crate type and then persist it
 * through EditorFacade.saveCrate, so every callback shares the crate type as mutable state. The
 * lite edition gets a plain display-name field and locked teaser buttons where the full edition
 * offers the item editor, addon pages, block attaching, cloning and test opening. Engine changes
 * go through EngineComponent and a static per-crate cache, and cloning or deleting asks for
 * confirmation before touching the crates manager.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.commands.subcommands.TestOpenCommand;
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
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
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
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Editor page for one crate type; its parent layout is the target of every "go back" path, and the
 * second settings page is reached from here.
 */
public class EditorCrateMainSettingsLayout extends EditorFacade.EditorLayout {
    /**
     * Textured skull items are created once, when the class loads, and shared by every instance;
     * ARROW_RIGHT is the icon for the next-page button below.
     */
    public static ItemStack ARROW_LEFT = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/86971dd881dbaf4fd6bcaa93614493c612f869641ed59d1c9363a3666a5fa6");
    public static ItemStack ARROW_RIGHT = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/f32ca66056b72863e98f7f32bd7d94c7a0d796af691c9ac3a9136331352288f9");
    /**
     * Static cache, shared by every layout instance for the lifetime of the class, holding the
     * last engine data each crate type had for each EngineData subclass, so switching engines away
     * and back restores earlier settings instead of starting empty.
     */
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();
    /**
     * The crate type every component on this page reads from and writes to.
     */
    private final CrateType crateType;

    /**
     * Passes an empty title to the superclass because getTitle is overridden to choose the title
     * from the crate's registration state.
     */
    public EditorCrateMainSettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    /**
     * Adds every component in a fixed order; lite and full editions differ only in which component
     * occupies a given slot, never in slot positions.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Evaluated once per preparation, so an edition change takes effect only when the view is
        // prepared again.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        // Identifier field: blank or space-containing input is rejected, the value is then run
        // through the ID normalizer, and identifiers already known to the crates manager are
        // refused, in that declared order.
        addComponent(view, new EditableString(SlotCompound.from(2, 2), createData(Material.NAME_TAG, Translatable.key("editor.crate.identifier.title"), Translatable.key("editor.crate.identifier.description")), crateType.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(ObjectModifiers.ID_NORMALIZER::process)
                .addValidator(input -> !Crates.getCratesManager().isIdentifierTaken(input), Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // Only accepted values reach this callback; the crate type is updated first so
                    // that saveCrate persists the new identifier.
                    crateType.setIdentifier(value);
                    EditorFacade.saveCrate(view, crateType);
                })
        );

        // Lite shows the display name as a text field, while the full edition shows the crate item
        // with an item-editor click instead.
        if (lite) {
            addComponent(view, new EditableString(SlotCompound.from(3, 2), createData(Material.PAPER, Translatable.key("editor.crate.display-name.title"), Translatable.key("editor.crate.display-name.description")), label("display-name"), crateType.getDisplayName())
                    .setOnValueChange(value -> {
                        crateType.setDisplayName(value);
                        EditorFacade.saveCrate(view, crateType);
                    })
            );
        } else {
            // The item is built twice from crateType.getItem(): once for the icon shown in the
            // menu and once as the editable starting value.
            addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                    createData(crateType.getItem().build(), Translatable.key("editor.crate.item.title"), Translatable.key("editor.crate.item.description")),
                    crateType.getItem().build()
            )
                    .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> {
                        // The item editor comes from the registry and may be absent; when the
                        // lookup returns null the click does nothing.
                        EditorFacade.EditorLayout itemLayout = EditorRegistry.get(PremiumEditorKeys.ITEM_EDITOR, crateType, this);
                        if (itemLayout != null) itemLayout.open(context.getViewer());
                    })
                    .setOnValueChange(value -> {
                        crateType.setItem(BaseItem.from(value));
                        EditorFacade.saveCrate(view, crateType);
                    })
            );
        }

        // Sub-pages receive this layout as their parent, so their back navigation returns here.
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3), createData(Material.NETHER_STAR, Translatable.key("editor.crate.animations.title"), Translatable.key("editor.crate.animations.description")), new EditorCrateDisplayLayout(crateType, this)));
        // The attributes show how many keys are linked and whether a key is required, both read
        // when the page is prepared.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(Material.TRIPWIRE_HOOK, Translatable.key("editor.crate.link-keys.title"), Translatable.key("editor.crate.link-keys.description")), new EditorCrateLinkedKeysLayout(crateType, this))
                .addAttribute(label("keys-linked"), crateType.getLinkedKeysIds().size())
                .addAttribute(label("key-required"), crateType.isKeyRequired())
        );

        // Two warnings: no rewards at all, and a count of rewards that are registered but not
        // available. For example, 5 registered and 3 available gives an invalid-rewards warning
        // with amount 2.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2), createData(Material.EMERALD, Translatable.key("editor.crate.rewards.title"), Translatable.key("editor.crate.rewards.description")), new EditorCrateRewardsLayout(crateType, this))
                .addWarning(crateType.getRegisteredRewards().isEmpty(), Translatable.key("editor.errors.no-rewards-configured"))
                .addWarning(crateType.getRegisteredRewards().size() != crateType.getAvailableRewards().size(), Translatable.key("editor.errors.invalid-rewards", "%amount%", crateType.getRegisteredRewards().size() - crateType.getAvailableRewards().size()))
        );

        // Engine selector; on change, the outgoing engine data is cached under its class before
        // new data is chosen for the selected engine.
        addComponent(view, new EngineComponent(SlotCompound.from(5, 3), createData(Material.EXPERIENCE_BOTTLE, Translatable.key("editor.crate.display-settings.crate-engine.title"), Translatable.key("editor.crate.display-settings.crate-engine.description")))
                .setOnOptionChange(value -> {
                    // Stores the current data first, so the crate's existing engine settings
                    // survive a switch away from that engine.
                    CACHED_ENGINES_DATA.put(crateType, crateType.getEngineData().getClass(), crateType.getEngineData());
                    // An empty instance is created for the selected engine, both to learn which
                    // data class it uses and as the fallback value.
                    EngineData temp = value.createEmptyData();
                    EngineData newData = CACHED_ENGINES_DATA.get(crateType, temp.getClass());
                    // Cached data for that class wins over the empty instance. For example,
                    // switching from engine A to B and back to A restores A's earlier data from
                    // the cache.
                    crateType.setEngineData((newData == null) ? temp : newData);
                    EditorFacade.saveCrate(view, crateType);
                })
                .setItemSelection(engine -> engine.isAvailable() && engine.isInstalled())
                .setClickAction(new ClickAction(ClickAction.ClickType.DROP, label("documentation")), context -> {
                    // Dropping the item sends the engine documentation as a clickable chat link
                    // and also passes the same link to PremiumTeaser.sendBedrockUrl.
                    PlayerUtil.sendClickableLink(context.getViewer(), "&#ffd500&lPhoenixCrates &8» &fClick here for the crate engine docs.", "https://docs.example/plugin/main-features/crate-engine-mode");
                    PremiumTeaser.sendBedrockUrl(context.getViewer(), "https://docs.example/plugin/main-features/crate-engine-mode");
                })
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("edit-engine")), context -> {
                    // Right click opens the engine-specific editor for the crate's current engine
                    // type.
                    Player viewer = context.getViewer();
                    // Dispatch is by engine name string, so each engine type needs a matching case
                    // here to get an editor.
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
                        case "BETTER_MODEL":
                            new EditorCrateBetterModelEngineMenu(crateType, this).open(viewer);
                            break;
                        // Any engine without a dedicated menu reports an error and closes the
                        // inventory instead of opening an editor.
                        default:
                            Translations.send(viewer, t("error-processing", "%message%", "Engine Editor not configured"));
                            viewer.closeInventory();
                            break;
                    }
                })
        );

        // Addons
        if (lite) {
            // Lite edition: the three addon slots are locked teaser components whose lock
            // predicate always returns true, pointing to dummy layouts with an upgrade notice.
            addComponent(view, PremiumTeaser.lock(new NavigableComponent(SlotCompound.from(7, 2), createData(Materials.orElse("RED_SHULKER_BOX", Material.CHEST), PremiumTeaser.title(Translatable.key("editor.addons.lootboxes.title")), Translatable.key("editor.addons.lootboxes.description")), new EditorMainLayout.DummyLayout(this)).addError(Translatable.key("plans.upgrade-at")).setLocked(ctx -> true), "lootboxes"));
            addComponent(view, PremiumTeaser.lock(new NavigableComponent(SlotCompound.from(8, 2), createData(Material.STRING, PremiumTeaser.title(Translatable.key("editor.addons.mass-opening.title")), Translatable.key("editor.addons.mass-opening.description")), new EditorMainLayout.DummyLayout(this)).addError(Translatable.key("plans.upgrade-at")).setLocked(ctx -> true), "mass-opening"));
            addComponent(view, PremiumTeaser.lock(new NavigableComponent(SlotCompound.from(8, 3), createData(Materials.orElse("NAUTILUS_SHELL", Material.REDSTONE), PremiumTeaser.title(Translatable.key("editor.addons.reroll.title")), Translatable.key("editor.addons.reroll.description")), new EditorMainLayout.DummyLayout(this)).addError(Translatable.key("plans.upgrade-at")).setLocked(ctx -> true), "rerolls"));
        } else {
            // Lootbox toggle is bound to the "crate.lootbox.enabled" path; the crate type is
            // attached as metadata for whatever handles that path.
            addComponent(view, new LinkedComponent(SlotCompound.from(7, 2), createData(Materials.orElse("RED_SHULKER_BOX", Material.CHEST), Translatable.literal(Ui.hex("&#FFD700", "&e") + "Lootbox" + Constants.ADDON_TAG), LoreBuilder.builder(this).description("&7Enable this crate as a lootbox.", "&7If no world phase is configured,", "&7it can open directly from air.").attribute(label("enabled"), false).literal()), "crate.lootbox.enabled")
                    .withMetadata("crateType", crateType)
                    .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Lootbox"))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.switch-state")))
            );

            // Mass Opening page: a green note appears when the addon is installed, an unlock error
            // when it is not, and a separate error when the crate does not require a key.
            addComponent(view, new NavigableComponent(SlotCompound.from(8, 2), createData(Materials.orElse("RESIN_BRICK", Material.STRING), Constants.addon("Mass Opening"), LoreBuilder.builder(this).description(Translatable.key("editor.crate.mass-opening.description")).literal()), EditorRegistry.get(Addons.MASS_OPENING, this))
                    .addAttribute(label("enabled"), InformationRegistry.isEnabled(crateType, Addons.MASS_OPENING))
                    .withMetadata("crateType", crateType)
                    .addWarning(InformationRegistry.isEnabled(Addons.MASS_OPENING), Ui.hex("&#2ECC71", "&a") + "Mass Opening Addon is installed!")
                    .addError(!InformationRegistry.isEnabled(Addons.MASS_OPENING), Translatable.key("unlock-addon", "%addon%", "Mass Opening"))
                    .addError(!crateType.isKeyRequired(), "&cOnly available with key required §lactivated§c.")
            );

            // The icon falls back through two material names to REDSTONE when the newer materials
            // are not present on the server.
            addComponent(view, new NavigableComponent(SlotCompound.from(8, 3), createData(ItemBuilder.of(Materials.orElse("OMINOUS_TRIAL_KEY", Materials.orElse("NAUTILUS_SHELL", Material.REDSTONE))).addItemFlags(Constants.ITEM_FLAGS), Translatable.literal("&aRerolls"), LoreBuilder.builder(this).description("&7By clicking here you will be able", "&7to define the rerolls of this crate.").attribute(label("enabled"), crateType.getRerolling().isEnabled()).literal()), EditorRegistry.get(PremiumEditorKeys.REROLLING, crateType, this))
                    .addError(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
            );
        }

        // Hologram settings page, shown in both editions.
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 3), createData(Material.BOOK, Translatable.key("editor.crate.display-settings.hologram.title"), Translatable.key("editor.crate.display-settings.hologram.description")), new EditorCrateHologramLayout(crateType, this)));

        // The second page gets this page's parent rather than this page, so going back from it
        // skips past this page.
        addComponent(view, new NavigableComponent(SlotCompound.from(9, 4), createData(ARROW_RIGHT, Translatable.literal("&aNext Page"), Translatable.literal("&8(Next page)")), new EditorCrateSecondarySettingsLayout(crateType, (EditorFacade.EditorLayout) getParent()))
                .setFixedPosition(true)
        );

        // Enabled toggle; setting it changes whether the crate type is active for its placed
        // crates.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 5), createData(Material.LIME_DYE, Translatable.key("editor.crate.enabled.title"), Translatable.key("editor.crate.enabled.description")), label("enabled"), crateType.isEnabled())
                .setOnValueChange(value -> {
                    // The flag is set before recreateCrates so that rebuilding the placed crates
                    // sees the new state.
                    crateType.setEnabled(value);
                    // Placed crates are rebuilt right away and the change is saved afterwards.
                    Crates.getCratesManager().recreateCrates();
                    EditorFacade.saveCrate(view, crateType);
                })
                .setFixedPosition(true)
        );

        // Full edition only: the viewer clicks a block to place a crate of this type there,
        // starting with no predefined location.
        if (!lite)
            addComponent(view, new EditableLocation(SlotCompound.from(3, 5), createData(Material.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")), EditableLocation.ActionType.CLICK_TO_DEFINE, (Location) null)
                            .setOnValueChange(value -> {
                                // Facing comes from the viewer's yaw at the moment of clicking,
                                // using diagonal faces unless shouldUseSubCardinalDirections says
                                // otherwise.
                                BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                                // A block already holding a crate is refused with a message, and
                                // no second crate is created on it.
                                if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                                    Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                                    return;
                                }
                                // Construction or registration failures are reported to the viewer
                                // instead of propagating out of the click handler.
                                try {
                                    // The crate combines the manager, this type, the clicked
                                    // location and the converted facing, and is registered through
                                    // createCrate with false as its flag.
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
                            .setFixedPosition(true)
            );

        // Lite edition: the clone button is a locked teaser whose click handler is empty.
        if (lite)
            addComponent(view, PremiumTeaser.lock(new SimpleComponent(SlotCompound.from(7, 5), createData(Material.OAK_SIGN, Translatable.literal(PremiumTeaser.title("Clone Crate")), Translatable.literal(Lists.newArrayList("By clicking here you will be", "able to clone this crate."))))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (editable, context) -> {
                    })
                    .addError(Translatable.key("plans.upgrade-at")), "clone-crate")
                    .setFixedPosition(true)
            );
        else
            addComponent(view, new SimpleComponent(SlotCompound.from(7, 5), createData(Material.OAK_SIGN, Translatable.literal("Clone Crate"), Translatable.literal("By clicking here you will be", "able to clone this crate.")))
                    .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (editable, context) -> {
                        // Cloning needs a registered crate type; an unregistered one sends the
                        // player back to the parent page.
                        Player player = context.getViewer();
                        // This registration check comes before the confirmation menu is built, so
                        // an unregistered type never reaches it.
                        if (!crateType.isRegistered()) {
                            getParent().open(player);
                            return;
                        }
                        // The first callback runs on confirm; the second reopens this page if the
                        // player declines.
                        ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to clone this crate?", () -> {
                            // The clone is modified and registered separately, and the original
                            // crate type is not changed.
                            CrateType clone = (CrateType) crateType.clone();
                            // Candidate identifiers come from repeated StringUtil.duplicate calls
                            // on the original identifier.
                            String newIdentifier = StringUtil.duplicate(crateType.getIdentifier());
                            // Caps the search at 1000 attempts so the loop ends even if every
                            // duplicate name is taken.
                            int r = 1000;
                            Set<String> currentIdentifiers = PhoenixCrates.getLegacyInstance().getCratesManager().getCratesIdentifier();
                            // Stops at the first candidate not among the current identifiers, or
                            // when the attempt budget runs out.
                            while (currentIdentifiers.contains(newIdentifier) && r > 0) {
                                newIdentifier = StringUtil.duplicate(newIdentifier);
                                r--;
                            }
                            // The budget only reaches zero after 1000 taken candidates; in that
                            // case a random number from 1 to 9999 is appended to the last
                            // candidate.
                            if (r <= 0) newIdentifier += MathUtil.random(1, 9999);
                            clone.setIdentifier(newIdentifier);
                            // Marks the copy's display name so it can be told apart from the
                            // source in menus.
                            clone.setDisplayName(clone.getDisplayName() + " &a(Copy)");
                            try {
                                // Registered with true as its flag; on success the new identifier
                                // is shown and the parent page opens, and on failure the exception
                                // message is sent.
                                Crates.getCratesManager().registerCrateType(clone, true);
                                Translations.send(context.getViewer(), "§aCrate successfully duplicated. Crate Identifier: " + clone.getIdentifier());
                                getParent().open(player);
                            } catch (Exception e) {
                                Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                            }
                        }, () -> open(player));
                        confirmation.open(player);
                    })
                    .setFixedPosition(true)
            );

        // Lite edition: the test-open button is a locked teaser with an empty click handler.
        if (lite)
            addComponent(view, PremiumTeaser.lock(new SimpleComponent(SlotCompound.from(6, 5), createData(Material.ENDER_EYE, PremiumTeaser.title(Translatable.key("editor.crate.test-open.title")), Translatable.key("editor.crate.test-open.description")))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("test-open")), (editable, context) -> {
                    })
                    .addError(Translatable.key("plans.upgrade-at")), "test-open")
                    .setFixedPosition(true)
            );
        else
            addComponent(view, createComponent(SlotCompound.from(6, 5), createData(Material.ENDER_EYE, Translatable.key("editor.crate.test-open.title"), Translatable.key("editor.crate.test-open.description")), Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("test-open"))), context -> {
                        // Test opening also needs a registered crate type and falls back to the
                        // parent page otherwise.
                        Player player = context.getViewer();
                        if (!crateType.isRegistered()) {
                            getParent().open(player);
                            return;
                        }
                        // The inventory is closed before the test opening starts, so the editor
                        // menu does not stay open on top of it.
                        player.closeInventory();
                        TestOpenCommand.start(player, crateType);
                    })
                    .setFixedPosition(true)
            );

        // Delete button, present in both editions, guarded by the same registration check and a
        // confirmation menu.
        addComponent(view, createComponent(SlotCompound.from(8, 5), createData(Material.BARRIER, Translatable.key("editor.crate.delete.title"), Translatable.key("editor.crate.delete.description")), Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))), context -> {
                    Player player = context.getViewer();
                    // Unregistered types have nothing to delete, so the player is sent back to the
                    // parent page.
                    if (!crateType.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    // Declining reopens this page; confirming tries the unregistration.
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                        try {
                            // Unregisters with true as its flag; success messages the player and
                            // returns to the parent page, failure reports the error and closes the
                            // inventory.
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
                })
                .setFixedPosition(true)
        );
    }

    /**
     * Builds an item of the given material with a level-1 enchantment and the enchant flag hidden.
     */
    private ItemStack enchanted(Material material) {
        return ItemBuilder.of(material).addEnchant(Enchants.of("UNBREAKING"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    /**
     * Same as the material overload but starts from an existing item and looks the enchantment up
     * under a different name.
     */
    private ItemStack enchanted(ItemStack item) {
        return ItemBuilder.of(item).addEnchant(Enchants.of("DURABILITY"), 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    /**
     * Inner class, so it reads the enclosing layout's crate type and labels; it cycles through all
     * engine types and skips any that the item selection rejects.
     */
    public class EngineComponent extends EditableListOption<EngineType> {
        /**
         * The options are every EngineType value, and the crate's current engine type is the
         * starting selection.
         */
        public EngineComponent(SlotCompound slot, ComponentData data) {
            // EngineType.values() supplies the option list, so its order is the cycling order.
            super(slot, data, EngineType.values(), EditorCrateMainSettingsLayout.this.crateType.getEngineType());
            // The default combined left/right click is removed so that left click can be replaced
            // by the skipping behaviour below.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            // Left click moves to the next option accepted by itemSelection; right click is left
            // free for the engine editor set up in onPrepare.
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateMainSettingsLayout.this.label("swap-engine")), context -> {
                        // Skip to the next selectable engine, giving up after one full cycle
                        int index = normalizeIndex(getValue().get() + 1);
                        // i counts rejected candidates. For example, with options [A, B, C] on A,
                        // where B is rejected and C accepted, index 1 fails (i = 1), then index 2
                        // passes and C is selected.
                        int i = 0;
                        while (i < options.size() && !itemSelection.apply(options.get(index))) {
                            index = normalizeIndex(index + 1);
                            i++;
                        }
                        // If every option, including the current one, is rejected, the click
                        // changes nothing.
                        if (i == options.size()) return;
                        setValue(index);
                        context.getContainerView().updateView();
                    }
            );
        }

        /**
         * Builds the label for one engine in the option list; the checks run in order, so only the
         * first matching reason is shown.
         */
        @Override
        protected String getFormattedOption(EngineType engine, boolean selected) {
            // An engine marked as upcoming shows "(Soon)" whether or not it is installed or
            // available.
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
     * The title depends on registration: registered crate types get the "show" title and
     * unregistered ones get the "new" title.
     */
    @Override
    public Translatable getTitle() {
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Decides whether attached crates may face diagonal directions when placed.
     */
    private boolean shouldUseSubCardinalDirections() {
        // Only an engine named "VANILLA" (case-insensitive) whose block material is in
        // CHEST_MATERIALS is limited to the four cardinal faces; every other case returns true.
        if (crateType.getEngineType().getName().equalsIgnoreCase("VANILLA"))
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());
        return true;
    }

    /**
     * Returns true when java.net.URL cannot parse the input, for example a string with no
     * protocol, and false when it can.
     */
    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }
}
