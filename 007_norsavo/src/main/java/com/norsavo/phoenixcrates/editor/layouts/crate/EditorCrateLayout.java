/*
 * Builds the editor screen for one crate type. It places grid components that edit the identifier,
 * display name, block material, engine, preview options and enabled flag, link to sub-layouts,
 * attach a crate to a block, and delete the type. Each value-change callback writes to the
 * CrateType and then calls save, which saves a registered type or registers a new one, so the
 * first edit of a new type registers it. A static table keyed by crate type and engine-data class
 * keeps the data of engines the user swapped away from, so swapping back restores it. Choosing a
 * player head as block material moves input to chat before saving.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.deprecated.ConfirmationMenu;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.display.EditorCrateDisplayLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.engines.EditorCrateVanillaModelEngineMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.hologram.EditorCrateHologramMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.key.EditorCrateKeyMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.EditorCrateMilestonesLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.EditorCrateRepetitiveMilestonesLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.milestones.EditorCrateSequentialMilestonesLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.EditorCrateRewardsLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableMaterial;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class EditorCrateLayout extends EditorFacade.EditorLayout {
    /**
     * Shared across every layout instance, so cached engine data for a crate type persists between
     * editor openings for as long as the class is loaded.
     */
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();

    /**
     * The type being edited; every component reads its current value from it and writes changes
     * back to it.
     */
    private final CrateType crateType;

    public EditorCrateLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        setCanPickupInventoryItems(true);

        this.crateType = crateType;
        // The identifier input must be non-blank and contain no spaces, is passed through
        // ID_NORMALIZER, and must not match a type the crates manager already knows by that
        // identifier.
        addComponent(new EditableString(this, createData(2, 2, XMaterial.NAME_TAG, Translatable.key("editor.crate.identifier.title"), Translatable.key("editor.crate.identifier.description")), this.crateType::getIdentifier)
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> getPlugin().getCratesManager().getTypeByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange((view, value) -> {
                    // Mutates the type first and then persists it; save also performs registration
                    // when the type is still new.
                    this.crateType.setIdentifier(value);
                    save(view);
                }));
        addComponent(new EditableString(this, createData(3, 2, XMaterial.PAPER, Translatable.key("editor.crate.display-name.title"), Translatable.key("editor.crate.display-name.description")), label("display-name"), this.crateType::getDisplayName)
                .setOnValueChange((view, value) -> {
                    this.crateType.setDisplayName(value);
                    save(view);
                }));

        // The material picker starts from the type's current block material and offers only
        // Constants.AVAILABLE_MATERIALS.
        addComponent(new EditableMaterial(this, new ComponentData(InventoryUtil.getPositionRaw(2, 3), this.crateType.getBlockMaterial(), Translatable.key("editor.crate.display-settings.block-material.title"), Translatable.key("editor.crate.display-settings.block-material.description")), Constants.AVAILABLE_MATERIALS, this.crateType::getBlockMaterial)
            .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("update-block")), click -> {
                // Right-click reloads every crate the manager holds, unload(false) followed by
                // load(true), so existing crates pick up the type's current block settings.
                for (Crate crate : getPlugin().getCratesManager().getCrates()) {
                    crate.unload(false);
                    crate.load(true);
                }
            })
                .setOnValueChange((view, value) -> {
                    // A player head needs a texture, so instead of saving immediately the player
                    // is asked to type one in chat.
                    if (value.equals(XMaterial.PLAYER_HEAD)) {
                        view.getViewer().sendMessage("§aWrite the minecraft texture url/url id or base64 in the chat.");
                        view.getViewer().sendMessage("§aIf you are using texture url id make sure you put a §6\"-\" §aon the start.");
                        view.getViewer().sendMessage("§aExample: §6-§e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");
                        // Closes the inventory five ticks later, after these messages are sent, so
                        // the player can type in chat.
                        Bukkit.getScheduler().runTaskLater(getPlugin(), () -> view.getViewer().closeInventory(), 5L);
                        TextReader.askForInput(view.getViewer(), input -> {
                            // A null reply reopens this layout without changing the block type.
                            if (input == null) {
                                open(view);
                            } else if (input.replace(" ", "").isEmpty()) {
                                view.getViewer().sendMessage(t("editor.invalid-input"));
                                open(view);
                            } else {
                                // A leading dash marks a bare texture id. The dash is stripped and
                                // the rest appended to the textures URL base, so "-abc" becomes
                                // ".../texture/abc" before conversion to base64.
                                if (input.startsWith("-")) {
                                    this.crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, Utilities.getNMSFactory().convertTextureUrlToBase64("https://textures.minecraft.net/texture/" + input.substring(1, input.length()))));
                                } else {
                                    //is not a texture id, check if base64 is valid
                                    if (Base64.isValid(input)) {
                                        // Input that already passes Base64.isValid is stored as
                                        // the head texture unchanged.
                                        this.crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, input));
                                    } else {
                                        //not valid base 64, treat it as a texture url
                                        if (isMalformedUrl(input)) {
                                            // Input that is neither a dash id nor valid base64 and
                                            // does not parse as a URL is rejected; the layout
                                            // reopens and nothing is saved.
                                            view.getViewer().sendMessage("§cInvalid input.");
                                            open(view);
                                            return;
                                        }
                                        this.crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, Utilities.getNMSFactory().convertTextureUrlToBase64(input)));
                                    }
                                }
                                // Reached from each of the three head branches that set a block
                                // type, so the texture is persisted only after it is accepted.
                                save(view);
                            }
                        });
                    } else {
                        // Any other material needs no texture and is stored and saved directly.
                        this.crateType.setBlockType(new CrateBlockType(value));
                        save(view);
                    }
                }));

        // Only engines that report both available and installed are selectable, and the left-click
        // cycle in EngineComponent uses this rule to skip the rest.
        addComponent(new EngineComponent(createData(3, 3, XMaterial.EXPERIENCE_BOTTLE, Translatable.key("editor.crate.display-settings.engine-mode.title"), Translatable.key("editor.crate.display-settings.engine-mode.description")))
                .setOnOptionChange((view, value) -> {
                    // Stashes the outgoing engine's data under its own class before replacing it,
                    // so edits made under that engine survive a swap.
                    CACHED_ENGINES_DATA.put(this.crateType, this.crateType.getEngineData().getClass(), this.crateType.getEngineData());
                    // The empty data is used only to learn the target class and as a fallback. For
                    // example, swapping from engine A to B and back to A restores A's cached data
                    // instead of starting blank.
                    EngineData temp = value.createEmptyData();
                    EngineData newData = CACHED_ENGINES_DATA.get(this.crateType, temp.getClass());
                    if (newData == null)
                        newData = temp;
                    this.crateType.setEngineData(newData);
                    save(view);
                })
                        .setItemSelection(engine -> engine.isAvailable() && engine.isInstalled())
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("edit-engine")), context -> {
                    Player viewer = context.getViewer();
                    // Right-click opens an engine-specific editor chosen by engine name; names
                    // without a case get an error message and the inventory closes.
                    switch (this.crateType.getEngineType().getName()) {
                        case "VANILLA_BLOCK":
                            viewer.sendMessage("§cNo configuration needed.");
                            break;
                        case "VANILLA_MODEL":
                            new EditorCrateVanillaModelEngineMenu(this.crateType, this).open(viewer);
                            break;
                        default:
                            viewer.sendMessage(t("error-processing", "%message%", "Engine Editor not configured"));
                            viewer.closeInventory();
                            break;
                    }
                }));

        // Animations and rewards layouts are navigation targets directly, while the hologram and
        // key menus are wrapped in EditorFacade.LegacyEditorWrapper first.
        addComponent(new NavigableComponent(this, createData(2, 4, XMaterial.NETHER_STAR, Translatable.key("editor.crate.animations.title"), Translatable.key("editor.crate.animations.description")), new EditorCrateDisplayLayout(this.crateType, this)));
        addComponent(new NavigableComponent(this, createData(3, 4, XMaterial.BOOK, Translatable.key("editor.crate.display-settings.hologram.title"), Translatable.key("editor.crate.display-settings.hologram.description")), new EditorFacade.LegacyEditorWrapper(new EditorCrateHologramMenu(this.crateType, this))));

        addComponent(new NavigableComponent(this, createData(5, 2, XMaterial.TRIPWIRE_HOOK, Translatable.key("editor.crate.key.title"), Translatable.key("editor.crate.key.description")), new EditorFacade.LegacyEditorWrapper(new EditorCrateKeyMenu(this.crateType, this))));
        // Flags an error when no rewards are registered, or when registered and available counts
        // differ. With 5 registered and 3 available, the message amount is 5 - 3 = 2.
        addComponent(new NavigableComponent(this, createData(5, 3, XMaterial.DIAMOND, Translatable.key("editor.crate.rewards.title"), Translatable.key("editor.crate.rewards.description")), new EditorCrateRewardsLayout(this.crateType, this))
                .addError(() -> this.crateType.getRegisteredRewards().isEmpty(), t("editor.errors.no-rewards-configured")[0])
                .addError(() -> this.crateType.getRegisteredRewards().size() != this.crateType.getAvailableRewards().size(), t("editor.errors.invalid-rewards", "%amount%", this.crateType.getRegisteredRewards().size() - this.crateType.getAvailableRewards().size())[0]));
        // A grey glass pane with a blank name and empty lore that only fills this slot.
        addComponent(createComponent(createData(5, 4, XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal("§7"), Translatable.literal(Lists.newArrayList()))));

        // Picks the milestone sub-layout that matches the type's milestone mode as it is when this
        // layout is constructed.
        EditorFacade.EditorLayout milestonesLayout = null;
        switch (this.crateType.getCurrentMilestone()) {
            case NOTSET:
                milestonesLayout = new EditorCrateMilestonesLayout(this.crateType, this);
                break;
            case SEQUENTIAL:
                milestonesLayout = new EditorCrateSequentialMilestonesLayout(this.crateType, this);
                break;
            case REPETITIVE:
                milestonesLayout = new EditorCrateRepetitiveMilestonesLayout(this.crateType, this);
                break;
        }
        // XMaterial.or supplies a fallback item when the first material is not supported by the
        // running server version.
        addComponent(new NavigableComponent(this, createData(7, 2, XMaterial.HEART_OF_THE_SEA.or(XMaterial.MELON_SLICE), Translatable.literal("&aMilestones"), Translatable.literal(Lists.newArrayList("&7By clicking here you will be able", "&7to define the milestones of this crate.", "", "&fCurrent Milestone: &7" + StringUtil.humanize(this.crateType.getCurrentMilestone())))), milestonesLayout));
        // Rerolls always show the premium-only error and are always locked, so the dummy target
        // layout is not reached through this button.
        addComponent(new NavigableComponent(this, createData(8, 2, XMaterial.NAUTILUS_SHELL.or(XMaterial.REDSTONE), Translatable.literal("&aRerolls"), Translatable.literal(Lists.newArrayList("&7By clicking here you will be able", "&7to define the rerolls of this crate."))), new EditorMainLayout.DummyLayout(this))
                .addError(() -> true, t("editor.errors.only-premium")[0])
                .setLocked(ctx -> true));

        // Toggles whether the preview item is enabled and saves immediately.
        addComponent(new EditableBoolean(this, createData(7, 3, XMaterial.GOLDEN_APPLE, Translatable.key("editor.crate.preview-reward.title"), Translatable.key("editor.crate.preview-reward.description")), label("enabled"), this.crateType::isPreviewItemEnabled)
                .setOnValueChange((view, value) -> {
                    this.crateType.setPreviewItemEnabled(value);
                    save(view);
                }));
        // Choices are the menu names known to the menus manager when this layout is built, each
        // shown as paper with "<name>.yml" as lore. The formatter shows the chosen menu only while
        // the preview menu is enabled, and otherwise shows the not-enabled label.
        addComponent(new EditablePopupList<String>(this, createData(8, 3, XMaterial.ENDER_EYE, Translatable.key("editor.crate.preview-menu.title"), Translatable.key("editor.crate.preview-menu.description")), label("menu"), new ArrayList<>(getPlugin().getMenusManager().getMenus().keySet()), this.crateType::getPreviewMenuName, this)
                .setParser(menu -> new EditablePopupList.ListItem<>(menu, XMaterial.PAPER, StringUtil.humanize(menu),
                        Lists.newArrayList("§7" + menu + ".yml")))
                .setFormatter(menu -> Translatable.literal(this.crateType.isPreviewMenuEnabled() ? this.crateType.getPreviewMenuName() : "§c" + t("labels.not-enabled")[0]))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true))
                .setOnValueChange((view, value) -> {
                    // Right-click removal sets the value to an empty string, which arrives here
                    // and is stored as the preview menu name like any other choice.
                    this.crateType.setPreviewMenuName(value);
                    save(view);
                }));
        addComponent(new NavigableComponent(this, createData(7, 4, XMaterial.HONEYCOMB.or(XMaterial.NETHER_QUARTZ_ORE), Translatable.literal("&aOthers"), Translatable.literal(Lists.newArrayList("&7By clicking here you will be able", "&7to set some other attributes."))), new EditorCrateOthersLayout(this.crateType, this)));
        addComponent(createComponent(createData(8, 4, XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal("§7"), Translatable.literal(Lists.newArrayList()))));

        // Toggling enabled recreates all crates through the manager before the type is saved.
        addComponent(new EditableBoolean(this, createData(2, 6, XMaterial.LIME_DYE, Translatable.key("editor.crate.enabled.title"), Translatable.key("editor.crate.enabled.description")), label("enabled"), this.crateType::isEnabled)
                .setOnValueChange((view, value) -> {
                    this.crateType.setEnabled(value);
                    getPlugin().getCratesManager().recreateCrates();
                    save(view);
                }).setSize(view -> new Size(0,0)));

        // Render display lines are overridden to an empty list, left-click is relabelled as
        // attach-block, and the right-click action is removed, so the only action is defining a
        // location.
        addComponent(new EditableLocation(this, createData(3, 6, XMaterial.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")), EditableLocation.ActionType.CLICK_TO_DEFINE, null) {
                    @Override
                    public List<String> getRenderDisplay(RenderViewContext context) {
                        return Lists.newArrayList();
                    }
                }
            .setOnValueChange((view, value) -> {
                // The crate's facing comes from the player's yaw. Whether sub-cardinal faces are
                // allowed depends on shouldUseSubCardinalDirections.
                BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                try {
                    // Any exception from building or creating the crate is reported to the player
                    // with its message and printed, and nothing else is rolled back.
                    Crate crate = new Crate(getPlugin().getCratesManager(), this.crateType, value, FacingDirection.fromBukkit(blockFace));
                    getPlugin().getCratesManager().createCrate(crate, false);

                    view.getViewer().sendMessage(Translations.t("crate.successfully-placed"));
                } catch (Exception e) {
                    view.getViewer().sendMessage(t("error-processing", "%message%", e.getMessage()));
                    e.printStackTrace();
                }
            })
            .replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block")))
            .removeClickAction(ClickAction.ClickType.RIGHT)
            .setSize(view -> new Size(0,0)));


        // Deletion goes through a confirmation menu. Confirming unregisters the type and returns
        // to the parent layout, and cancelling reopens this layout.
        addComponent(createComponent(createData(8, 6, XMaterial.BARRIER, Translatable.key("editor.crate.delete.title"), Translatable.key("editor.crate.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))),
                context -> {
            Player player = context.getViewer();

            // A type that was never registered has nothing to delete, so the button only returns
            // to the parent.
            if(!this.crateType.isRegistered()) {
                getParent().open(player);
                return;
            }
            ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                try {
                    getPlugin().getCratesManager().unregisterCrateType(this.crateType, true);

                    player.sendMessage(Translations.t("crate-type-deleted"));
                    player.closeInventory();
                    getParent().open(player);
                } catch (Exception e) {
                    player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                    player.closeInventory();
                    e.printStackTrace();
                }
            }, () -> open(player));

            confirmation.open(player);
        }, new Size(0,0)));
    }

    /**
     * Single persistence point for every component callback; callers mutate crateType first and
     * then call this.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = getPlugin().getCratesManager();
            // The first successful save of a new type registers it, so later saves take the
            // saveCrateType branch because isRegistered is then true.
            if(this.crateType.isRegistered())
                manager.saveCrateType(this.crateType);
            else
                manager.registerCrateType(this.crateType, true);
        } catch (Exception e) {
            // On failure the player sees the exception message and the inventory closes; the
            // in-memory change made before save is kept.
            player.sendMessage(t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }
    }

    /**
     * The title distinguishes showing an existing, registered type from creating a new one.
     */
    @Override
    public Translatable getTitle() {
        return this.crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Returns false only when the engine name equals "VANILLA" ignoring case and the block
     * material is one of Constants.CHEST_MATERIALS; every other combination returns true.
     */
    private boolean shouldUseSubCardinalDirections() {
        if (this.crateType.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, this.crateType.getBlockType().getMaterial());
        }
        return true;
    }

    /**
     * Only checks that the string parses as a URL; no connection is attempted.
     */
    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
           return true;
        }
    }

    /**
     * A cycling option over all EngineType values whose selected index follows the type's current
     * engine; left-click advances to the next engine allowed by itemSelection.
     */
    public class EngineComponent extends EditableListOption<EngineType> {
        public EngineComponent(ComponentData data) {
            super(EditorCrateLayout.this, data, EngineType.values(), crateType::getEngineType);
            // The inherited both-button action is removed so left-click can be bound to the
            // selection-aware swap below.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateLayout.this.label("swap-engine")), context -> {
                // advance to the next selectable engine, giving up after a full cycle
                int i = 0;
                int index;
                // i counts rejected candidates starting one past the current index. With three
                // options where none is selectable, i reaches 3, equals options.size(), and the
                // click returns without changing the engine.
                for (index = normalizeIndex(getValue() + 1); (i < options.size() && !itemSelection.apply(options.get(index))); index = normalizeIndex(index + 1)) {
                    ++i;
                }
                if (i == options.size()) {
                    return;
                }

                // Setting the value triggers the option-change handler that swaps engine data, and
                // updateView redraws the inventory.
                setValue(context.getContainerView(), index);
                context.getContainerView().updateView();
            });
        }

        /**
         * Only the first matching suffix is shown, checked in the order premium, not installed,
         * not available. A premium engine that is also not installed shows only the premium label.
         */
        @Override
        protected String getFormattedOption(EngineType engine, boolean selected) {
            if (engine.isPremium())
                return StringUtil.humanize(engine) + " §c(" + t("labels.only-premium")[0] + ")";

            if (!engine.isInstalled())
                return StringUtil.humanize(engine) + " §c(" + t("labels.not-installed")[0] + ")";

            if (!engine.isAvailable())
                return StringUtil.humanize(engine) + " §c(" + t("labels.not-available")[0] + ")";

            return StringUtil.humanize(engine);
        }
    }
}
