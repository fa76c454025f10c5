/*
 * Builds the second settings page of the crate-type editor inventory. Each component reads its
 * starting value from one crate type and, when edited, writes the new value back to it and saves
 * through EditorFacade.saveCrate with the current view. Other slots open sub-layouts for menus and
 * holograms, go back to the main settings page, place a crate block at a clicked location, or
 * delete the crate type after a confirmation. onPrepare must run on a view before the page shows
 * anything. All callbacks close over the same crateType instance, so edits from every slot build
 * up on that one object.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.hologram.EditorCrateHologramMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.menus.EditorCrateMenusLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.complex.EditablePair;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Editor page whose parent is kept for back navigation and is also handed to the sibling
 * main-settings page.
 */
public class EditorCrateSecondarySettingsLayout extends EditorFacade.EditorLayout {

    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();

    /**
     * The single object that every component reads from and mutates; the sub-layouts built in
     * onPrepare receive this same instance.
     */
    private final CrateType crateType;

    /**
     * The title handed to the superclass is empty because getTitle computes the shown title from
     * crateType each time.
     */
    public EditorCrateSecondarySettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    /**
     * Registers every slot on the given view. Initial values are read from crateType when this
     * runs, so the page reflects the crate's state at preparation time rather than live state.
     */
    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 2),
                createData(
                        XMaterial.GOLDEN_APPLE,
                        Translatable.key("editor.crate.preview-reward.title"),
                        Translatable.key("editor.crate.preview-reward.description")
                ),
                label("enabled"),
                crateType.isPreviewItemEnabled()
        ).setOnValueChange(value -> {
            // The setter runs before the save so that the saved crate already holds the toggled
            // value.
            crateType.setPreviewItemEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Passing this as parent lets the menus layout return to this page rather than to the main
        // settings page.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(3, 2),
                createData(
                        XMaterial.ENDER_EYE,
                        Translatable.key("editor.crate.menus.title"),
                        Translatable.key("editor.crate.menus.description")
                ),
                new EditorCrateMenusLayout(crateType, this)
        ));

        addComponent(view, new EditableBoolean(
                SlotCompound.from(5, 2),
                createData(
                        XMaterial.COCOA_BEANS,
                        Translatable.key("editor.crate.simultaneous-openings.title"),
                        Translatable.key("editor.crate.simultaneous-openings.description")
                ),
                label("enabled"),
                crateType.isSimultaneousOpeningsEnabled()
        ).setOnValueChange(value -> {
            crateType.setSimultaneousOpeningsEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Left side is the boolean "required" flag and right side is the permission string; each
        // side saves on its own, so toggling one never rewrites the other.
        addComponent(view, new EditablePair<>(
                SlotCompound.from(5, 3),
                createData(
                        XMaterial.OAK_FENCE,
                        Translatable.key("editor.crate.permission-required.title"),
                        Translatable.key("editor.crate.permission-required.description")
                ),
                label("required"),
                crateType.isPermissionRequired(),
                label("permission"),
                crateType.getPermission()
        )
        .addRightValidator(
                input -> !input.replace(" ", "").isEmpty(),
                Translatable.key("editor.errors.invalid-input")
        )
        .addRightValidator(
                input -> !input.contains(" "),
                Translatable.key("editor.errors.no-spaces")
        )
        .setOnLeftValueChange((pair, value) -> {
            crateType.setPermissionRequired(value);
            EditorFacade.saveCrate(view, crateType);
        })
        .setOnRightValueChange((pair, value) -> {
            crateType.setPermission(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Crate type settings
        addComponent(view, new EditableString(
                SlotCompound.from(2, 3),
                createData(
                        XMaterial.SUNFLOWER,
                        Translatable.key("editor.crate.open-money-cost.title"),
                        Translatable.key("editor.crate.open-money-cost.description")
                ),
                String.valueOf(crateType.getOpenMoneyCost())
        ) {
            // Replaces the default display with two value lines. The cost is read straight from
            // crateType, so it shows the saved cost, not pending input. The second line renders
            // whether Vault is installed through t(boolean).
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                return Arrays.asList(
                        t("layout.displays.value", "%type%", t("labels.money-necessary")[0], "%value%", crateType.getOpenMoneyCost())[0],
                        t("layout.displays.value", "%type%", t("labels.vault-installed")[0], "%value%", t(Crates.isVaultInstalled()))[0]
                );
            }
        }.setOnValueChange(value -> {
            // Negative input is clamped to zero: "-5" parses to -5.0, and Math.max stores 0.0.
            crateType.setOpenMoneyCost(Math.max(0.0D, Double.parseDouble(value)));

            EditorFacade.saveCrate(view, crateType);
        }).setFormatter(value -> Translatable.literal(TimeUtil.formatSecondsShort(Integer.parseInt(value))))
          .addValidator(NumberUtils::isNumber, Translatable.key("editor.errors.invalid-number"))
          .replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("change-amount-money")))
          .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("disable-money-requirement")), (editable, context) ->
                editable.safeSetValue(context.getContainerView(), "", true)
        ));

        // Cooldown is an EditableNumber limited by the POSITIVE_NUMBER modifier, and the displayed
        // text is always derived from the cooldown stored on crateType.
        addComponent(view, new EditableNumber(
                SlotCompound.from(3, 3),
                createData(
                        XMaterial.HOPPER,
                        Translatable.key("editor.crate.open-cooldown.title"),
                        Translatable.key("editor.crate.open-cooldown.description")
                ),
                crateType.getOpenCooldownSeconds()
        ).setFormatter(value -> Translatable.literal(TimeUtil.formatSecondsShort(crateType.getOpenCooldownSeconds())))
         .addModifier(ObjectModifiers.POSITIVE_NUMBER)
         .setOnValueChange(value -> {
             // intValue truncates any fraction, so an entered 2.7 is stored as 2 seconds.
             crateType.setOpenCooldownSeconds(value.intValue());

             EditorFacade.saveCrate(view, crateType);
         }));

        addComponent(view, new EditableStringList(
                SlotCompound.from(7, 2),
                createData(
                        XMaterial.ITEM_FRAME,
                        Translatable.key("editor.crate.broadcast-message.title"),
                        Translatable.key("editor.crate.broadcast-message.description")
                ),
                label("broadcast-message"),
                crateType.getBroadcastMessage()
        ).setOnValueChange(value -> {
             // The edited list replaces the crate type's broadcast message as a whole before
             // saving.
             crateType.setBroadcastMessage(value);

             EditorFacade.saveCrate(view, crateType);
         }));

        // Starts with no location, so every left click defines a fresh location and places a new
        // crate there. The right-click action and the attribute lines are removed from this
        // component.
        addComponent(view, new EditableLocation(
                SlotCompound.from(8, 2),
                createData(
                        XMaterial.FLINT_AND_STEEL,
                        Translatable.key("editor.crate.attach-block.title"),
                        Translatable.key("editor.crate.attach-block.description")
                ),
                EditableLocation.ActionType.CLICK_TO_DEFINE,
                (Location) null
        ).setOnValueChange(value -> {
            // Facing is taken from the viewer's yaw when the location is chosen. Whether diagonal
            // faces are allowed depends on the engine and block type, see
            // shouldUseSubCardinalDirections.
            BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());

            // Any exception from building or registering the crate is reported to the viewer
            // instead of escaping the callback. The success message is sent only after createCrate
            // returns normally.
            try {
                Crate crate = new Crate(
                        Crates.getCratesManager(),
                        crateType,
                        value,
                        FacingDirection.fromBukkit(blockFace)
                );
                Crates.getCratesManager().createCrate(crate, false);

                Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
            } catch (Exception exception) {
                Translations.error(view.getViewer(), exception);
            }
        }).replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block")))
          .removeClickAction(ClickAction.ClickType.RIGHT)
          .setShowAttributes(false));

        // Filler pane with an empty title and empty lore; it only occupies the slot.
        addComponent(view, createComponent(
                SlotCompound.from(7, 3),
                createData(
                        XMaterial.GRAY_STAINED_GLASS_PANE,
                        Translatable.literal(""),
                        Translatable.literal(new ArrayList<>())
                )
        ));

        // The hologram editor is a legacy menu, so it is wrapped in LegacyEditorWrapper to be
        // usable as a navigation target.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(8, 3),
                createData(
                        XMaterial.BOOK,
                        Translatable.key("editor.crate.display-settings.hologram.title"),
                        Translatable.key("editor.crate.display-settings.hologram.description")
                ),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateHologramMenu(crateType, this))
        ));

        // The main page gets this page's parent, not this page, so both pages act as siblings that
        // return to the same place. Footer items use setFixedPosition(true).
        addComponent(view, new NavigableComponent(
                SlotCompound.from(2, 5),
                createData(
                        XMaterial.YELLOW_STAINED_GLASS_PANE,
                        Translatable.literal("&aMain Settings"),
                        Translatable.literal("&8(Previous page)")
                ),
                new EditorCrateMainSettingsLayout(crateType, (EditorFacade.EditorLayout) getParent())
        ).setFixedPosition(true));

        // Marker for the current page; the enchanted pane gives it a glint to set it apart from
        // the previous-page pane.
        addComponent(view, createComponent(
                SlotCompound.from(3, 5),
                createData(
                        enchanted(XMaterial.LIME_STAINED_GLASS_PANE),
                        Translatable.literal("&aSecondary Settings"),
                        Translatable.literal("&8(Current Page)")
                )
        ).setFixedPosition(true));

        addComponent(view, new SimpleComponent(
                SlotCompound.from(7, 5),
                createData(
                        XMaterial.OAK_SIGN,
                        Translatable.literal("Clone Crate \u00a78(Pro)"),
                        Translatable.literal(Lists.newArrayList(
                                "By clicking here you will be",
                                "able to clone this crate."
                        ))
                )
        ).setClickAction(
                ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"),
                (editable, context) -> {
                }
        ).addError(Translatable.key("plans.unlock-pro"))
         .addError(Translatable.key("plans.upgrade-at"))
         .setFixedPosition(true));

        // Delete action, bound to left click only.
        addComponent(view, createComponent(
                SlotCompound.from(8, 5),
                createData(
                        XMaterial.BARRIER,
                        Translatable.key("editor.crate.delete.title"),
                        Translatable.key("editor.crate.delete.description")
                ),
                Lists.newArrayList(
                        ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))
                ),
                context -> {
                    Player player = context.getViewer();

                    // A crate type that was never registered has nothing to delete, so the viewer
                    // is simply sent back to the parent.
                    if (!crateType.isRegistered()) {
                        getParent().open(player);
                        return;
                    }

                    // Confirming unregisters the type and returns the player to the parent page.
                    // Cancelling reopens this page.
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                        try {
                            Crates.getCratesManager().unregisterCrateType(crateType, true);

                            Translations.send(player, Translations.t("crate-type-deleted"));
                            // The inventory is closed before the parent opens. On failure it is
                            // only closed, leaving the player outside the editor with the error
                            // message.
                            player.closeInventory();
                            getParent().open(player);
                        } catch (Exception exception) {
                            Translations.error(player, exception);
                            player.closeInventory();
                        }
                    }, () -> {
                        open(player);
                    });
                    confirmation.open(player);
                }
        ).setFixedPosition(true));
    }

    /**
     * Adds a level-1 durability enchantment purely for the glint; HIDE_ENCHANTS keeps the
     * enchantment line out of the tooltip.
     */
    private ItemStack enchanted(XMaterial material) {
        return ItemBuilder.of(material)
                .addEnchant(Enchantment.DURABILITY, 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS)
                .build();
    }

    /**
     * Registered types show the "show" title, unregistered ones the "new" title. This lets one
     * page serve both editing and creating.
     */
    @Override
    public Translatable getTitle() {
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Only the VANILLA engine, compared case-insensitively, with a block in
     * Constants.CHEST_MATERIALS yields false, which restricts facing to cardinal directions. For
     * example, a VANILLA engine with a chest gives false, a VANILLA engine with another block
     * gives true, and any other engine gives true.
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
        } catch (MalformedURLException exception) {
            return true;
        }
    }
}
