/*
 * Builds the editor page for one crate type's secondary settings and writes each edit straight
 * back to that crate type. onPrepare places every component against the shared crateType field.
 * Almost every change handler first updates crateType, then persists it through
 * EditorFacade.saveCrate with the current view. The LITE edition changes the page: the
 * broadcast-message entry is locked, a block-placement entry takes the slot of the open-command
 * toggle, and cloning shows premium errors instead of working. The nested cost component lets the
 * user cycle the open-cost engine with a left click and set the amount with a right click.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.EditorFacade.EditorLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.menus.EditorCrateMenusLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.complex.EditablePair;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.registries.EditorRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateSecondarySettingsLayout extends EditorLayout {

    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();
    /**
     * The crate type that every component reads its initial value from and that every handler
     * mutates, including those inside the nested CostEngineComponent.
     */
    private final CrateType crateType;

    public EditorCrateSecondarySettingsLayout(CrateType crateType, EditorLayout parent) {
        // An empty title goes to the parent constructor; getTitle below supplies a title chosen by
        // whether the crate type is registered.
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    /**
     * List option over every CostEngineType value, starting at the crate type's current engine.
     * Inner (non-static) class so it can reach crateType and the layout's label and t helpers.
     */
    public class CostEngineComponent extends EditableListOption<CostEngineType> {

        public CostEngineComponent(SlotCompound slot, ComponentData data) {
            super(slot, data, Arrays.asList(CostEngineType.values()), crateType.getOpenCostEngine());
            // The combined left-and-right action is removed so that left and right clicks can be
            // bound to separate actions below.
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT);
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // An engine is selectable only when it is installed, and on LITE only when it is also
            // not premium. The left-click cycle below uses this predicate to skip engines.
            setItemSelection(engine -> engine.isInstalled() && (!lite || isLiteAllowed(engine)));
            // Changing the engine always resets the cost to 0.0, so an amount entered for the
            // previous engine is not carried over to the new one.
            setOnOptionChange(type -> {
                crateType.setOpenCostEngine(type);
                crateType.setOpenMoneyCost(0.0D);
            });
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("swap-cost-engine")), (context) -> {
                // Tries candidates starting just after the current value, counting attempts in i.
                // With four options, current 1 and only option 3 selectable, it checks 2, then 3,
                // and stops with i = 1 on index 3.
                int i = 0,
                        index = normalizeIndex(getValue().get() + 1);
                while (i < options.size() && !itemSelection.apply(options.get(index))) {
                    index = normalizeIndex(index + 1);
                    i++;
                }
                // Every candidate was rejected, so the value stays as it is and nothing is saved
                // or redrawn.
                if (i == options.size()) {
                    return;
                }
                // The value is set first so the save and the redraw both see the new engine.
                setValue(index);
                EditorFacade.saveCrate(context.getContainerView(), crateType);
                context.getContainerView().updateView();
            });
            setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("set-cost-amount")), (context) -> {
                Player player = context.getViewer();
                CostEngineType engine = crateType.getOpenCostEngine();
                // ExcellentEconomy amounts are edited in a separate menu taken from the registry.
                // If the registry returns null, the inventory has already been closed and nothing
                // opens.
                if (engine == CostEngineType.EXCELLENTECONOMY) {
                    player.closeInventory();
                    EditorLayout costMenu = EditorRegistry.get(PremiumEditorKeys.EXCELLENT_ECONOMY_COST, crateType, EditorCrateSecondarySettingsLayout.this);
                    if (costMenu != null) {
                        costMenu.open(player);
                    }
                    return;
                }
                player.sendMessage("§eWrite the new cost amount§e in the chat.");
                player.closeInventory();
                // A null or non-numeric reply leaves the cost unchanged, but the view is refreshed
                // either way. Negative numbers are clamped to 0, and whole-number engines are
                // floored, so "12.7" stores 12.0 and "-5" stores 0.0.
                TextReader.askForInput(player, input -> {
                    if (input != null && NumberUtils.isNumber(input)) {
                        crateType.setOpenMoneyCost(normalizeAmount(crateType.getOpenCostEngine(), Math.max(0.0D, Double.parseDouble(input))));
                        EditorFacade.saveCrate(context.getContainerView(), crateType);
                    }
                    context.getContainerView().updateView();
                });
            });
        }

        @Override
        protected String getFormattedOption(CostEngineType option, boolean selected) {
            // The not-installed label takes precedence. The premium marker is shown only for
            // installed engines on LITE, which matches the selection predicate.
            if (!option.isInstalled()) {
                return StringUtil.humanize(option) + " §c(" + t("labels.not-installed")[0] + ")";
            }
            if (Crates.getPlugin().getEdition() == Edition.LITE && !isLiteAllowed(option)) {
                return StringUtil.humanize(option) + " §c(Premium)";
            }
            return StringUtil.humanize(option);
        }

        @Override
        public List<String> getRenderDisplay(RenderViewContext context) {
            // Reads the outer layout's field explicitly.
            CrateType crateType = EditorCrateSecondarySettingsLayout.this.crateType;
            CostEngineType engine = crateType.getOpenCostEngine();
            String amount;
            // ExcellentEconomy shows the raw amount plus the currency id. Whole-number detection
            // depends on the currency only when the engine is installed. A cost of 25.0 with whole
            // numbers and no currency renders as "25 (Id: None)".
            if (engine == CostEngineType.EXCELLENTECONOMY) {
                String currencyId = crateType.getOpenCostCurrency();
                double costValue = crateType.getOpenMoneyCost();
                boolean wholeNumber = engine.isInstalled() ? engine.isWholeNumber(currencyId) : engine.isWholeNumber();
                amount = wholeNumber ? String.valueOf((long)costValue) : String.valueOf(costValue);
                amount = amount + " (Id: " + (currencyId != null && !currencyId.isEmpty() ? currencyId : "None") + ")";
            } else {
                // Installed engines format the amount themselves; otherwise the local whole-number
                // rule is used.
                amount = engine.isInstalled() ? engine.format(crateType.getOpenMoneyCost()) : formatAmount(engine, crateType.getOpenMoneyCost());
            }
            // The lore holds the value line, a blank line and an "Engines:" header, followed by
            // the option list rendered by the superclass.
            List<String> lore = new ArrayList<>();
            lore.add(t("layout.displays.value", "%type%", t("labels.cost-amount")[0], "%value%", amount)[0]);
            lore.add("");
            lore.add("§fEngines:");
            lore.addAll(super.getRenderDisplay(context));
            return lore;
        }

        /**
         * The long cast truncates toward zero, so 7.9 displays as "7" for whole-number engines.
         */
        private String formatAmount(CostEngineType engine, double amount) {
            return engine.isWholeNumber() ? String.valueOf((long) amount) : String.valueOf(amount);
        }

        /**
         * Applied before storing, so whole-number engines keep 3.99 as 3.0. Other engines keep the
         * value unchanged.
         */
        private double normalizeAmount(CostEngineType engine, double amount) {
            return engine.isWholeNumber() ? Math.floor(amount) : amount;
        }
    }

    @Override
    public void onPrepare(ContainerView view) {
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 2),
                createData(XMaterial.GOLDEN_APPLE, Translatable.key("editor.crate.preview-reward.title"), Translatable.key("editor.crate.preview-reward.description")),
                label("enabled"),
                crateType.isPreviewItemEnabled()
        ).setOnValueChange(value -> {
            crateType.setPreviewItemEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
        addComponent(view, new NavigableComponent(
                SlotCompound.from(3, 2),
                createData(XMaterial.ENDER_EYE, Translatable.key("editor.crate.menus.title"), Translatable.key("editor.crate.menus.description")),
                new EditorCrateMenusLayout(crateType, EditorCrateSecondarySettingsLayout.this)
        ));
        // Simultaneous openings
        addComponent(view, new EditableBoolean(
                SlotCompound.from(5, 2),
                createData(XMaterial.COCOA_BEANS, Translatable.key("editor.crate.simultaneous-openings.title"), Translatable.key("editor.crate.simultaneous-openings.description")),
                label("enabled"),
                crateType.isSimultaneousOpeningsEnabled()
        ).setOnValueChange(value -> {
            crateType.setSimultaneousOpeningsEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
        // Permission
        addComponent(view, new EditablePair(
                SlotCompound.from(5, 3),
                createData(XMaterial.OAK_FENCE, Translatable.key("editor.crate.permission-required.title"), Translatable.key("editor.crate.permission-required.description")),
                label("required"),
                crateType.isPermissionRequired(),
                label("permission"),
                crateType.getPermission()
        ).addRightValidator(value -> !value.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addRightValidator(value -> !value.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .setOnLeftValueChange((c, value) -> {
                    crateType.setPermissionRequired(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setOnRightValueChange((c, value) -> {
                    crateType.setPermission(value);
                    EditorFacade.saveCrate(view, crateType);
                }));
        // Open cost
        addComponent(view, new CostEngineComponent(
                SlotCompound.from(2, 3),
                createData(XMaterial.GOLD_INGOT, Translatable.key("editor.crate.open-cost.title"), Translatable.key("editor.crate.open-cost.description"))
        ));
        // Open cooldown
        addComponent(view, new EditableNumber(
                SlotCompound.from(3, 3),
                createData(XMaterial.HOPPER, Translatable.key("editor.crate.open-cooldown.title"), Translatable.key("editor.crate.open-cooldown.description")),
                crateType.getOpenCooldownSeconds()
        ).setFormatter(value -> Translatable.literal(TimeUtil.formatSecondsShort(crateType.getOpenCooldownSeconds())))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // intValue drops any fraction, so 2.9 seconds is stored as 2. The
                    // POSITIVE_NUMBER modifier is attached to the component before this handler.
                    crateType.setOpenCooldownSeconds(value.intValue());
                    EditorFacade.saveCrate(view, crateType);
                }));
        // Broadcast message
        addComponent(view, new EditableStringList(
                SlotCompound.from(7, 2),
                createData(XMaterial.ITEM_FRAME, Translatable.key("editor.crate.broadcast-message.title"), Translatable.key("editor.crate.broadcast-message.description")),
                label("broadcast-message"),
                crateType.getBroadcastMessage()
        ).setOnValueChange(value -> {
            crateType.setBroadcastMessage(value);
            EditorFacade.saveCrate(view, crateType);
        }).addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(c -> lite));
        // LITE puts block placement at slot (8, 2). The other editions put the open-command toggle
        // there and move placement to (3, 5).
        if (lite) {
            addComponent(view, new EditableLocation(
                    SlotCompound.from(8, 2),
                    createData(XMaterial.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")),
                    EditableLocation.ActionType.CLICK_TO_DEFINE,
                    (Location) null
            ).setOnValueChange(value -> {
                // The crate faces the direction of the viewer's yaw, snapped to sub-cardinal
                // directions unless shouldUseSubCardinalDirections says otherwise.
                BlockFace face = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                // A block that already holds a crate is refused with a message, and no new crate
                // is built.
                if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                    Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                    return;
                }
                try {
                    Crate crate = new Crate(Crates.getCratesManager(), crateType, value, FacingDirection.fromBukkit(face));
                    Crates.getCratesManager().createCrate(crate, false);
                    Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
                } catch (Exception e) {
                    Translations.error(view.getViewer(), e);
                }
            }).replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block")))
                    .removeClickAction(ClickAction.ClickType.RIGHT)
                    .setShowAttributes(false));
        } else {
            // Allow open command
            addComponent(view, new EditableBoolean(
                    SlotCompound.from(8, 2),
                    createData(XMaterial.PAPER, Translatable.key("editor.crate.allow-open-command.title"), Translatable.key("editor.crate.allow-open-command.description")),
                    label("enabled"),
                    crateType.isAllowOpenCommand()
            ).setOnValueChange(value -> {
                // The warning is shown while the manager holds no placed crates of this type,
                // since the open command depends on a placed instance.
                crateType.setAllowOpenCommand(value);
                EditorFacade.saveCrate(view, crateType);
            }).addWarning(() -> Crates.getCratesManager().getCratesByType(crateType).isEmpty(), "&cThis crate has no placed instances. Place it somewhere in the world for this to work."));
            // Place crate
            addComponent(view, new EditableLocation(
                    SlotCompound.from(3, 5),
                    createData(XMaterial.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")),
                    EditableLocation.ActionType.CLICK_TO_DEFINE,
                    (Location) null
            ).setOnValueChange(value -> {
                // Same placement flow as the LITE branch: facing from yaw, refusal of an occupied
                // block, then creation with errors reported to the viewer.
                BlockFace face = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                    Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                    return;
                }
                try {
                    Crate crate = new Crate(Crates.getCratesManager(), crateType, value, FacingDirection.fromBukkit(face));
                    Crates.getCratesManager().createCrate(crate, false);
                    Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
                } catch (Exception e) {
                    Translations.error(view.getViewer(), e);
                }
            }).replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block")))
                    .removeClickAction(ClickAction.ClickType.RIGHT)
                    .setShowAttributes(false)
                    .setFixedPosition(true));
        }
        // Filler
        IntStream.of(7, 8).forEach(slot -> addComponent(view, createComponent(
                SlotCompound.from(slot, 3),
                createData(XMaterial.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))
        )));
        // Previous button
        addComponent(view, new NavigableComponent(
                SlotCompound.from(1, 4),
                createData(EditorCrateMainSettingsLayout.ARROW_LEFT, Translatable.literal("&aMain Settings"), Translatable.literal("&8(Previous page)")),
                new EditorCrateMainSettingsLayout(crateType, (EditorLayout) getParent())
        ).setFixedPosition(true));
        // Active crate component
        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 5),
                createData(XMaterial.LIME_DYE, Translatable.key("editor.crate.enabled.title"), Translatable.key("editor.crate.enabled.description")),
                label("enabled"),
                crateType.isEnabled()
        ).setOnValueChange(value -> {
            // The crate type is updated, then the manager's crates are recreated, and only then is
            // the crate type saved.
            crateType.setEnabled(value);
            Crates.getCratesManager().recreateCrates();
            EditorFacade.saveCrate(view, crateType);
        }).setFixedPosition(true));
        if (lite) {
            // LITE shows the clone button with an empty handler and premium errors, so clicking it
            // does nothing.
            addComponent(view, new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(XMaterial.OAK_SIGN, Translatable.literal("Clone Crate §8(Premium)"), Translatable.literal(Lists.newArrayList("By clicking here you will be", "able to clone this crate.")))
            ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (component, context) -> {})
                .addError(Translatable.key("plans.unlock-premium"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setFixedPosition(true));
        } else {
            addComponent(view, new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(XMaterial.OAK_SIGN, Translatable.literal("Clone Crate"), Translatable.literal("By clicking here you will be", "able to clone this crate."))
            ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"), (component, context) -> {
                Player player = context.getViewer();
                // A crate type that is not registered cannot be cloned, so the player is sent back
                // to the parent page.
                if (!crateType.isRegistered()) {
                    getParent().open(player);
                    return;
                }
                ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to clone this crate?", () -> {
                    // Runs only after the player confirms.
                    CrateType clone = (CrateType) crateType.clone();
                    // StringUtil.duplicate is applied repeatedly until the identifier is absent
                    // from the manager's identifier set, with at most 1000 attempts counted down
                    // in r.
                    String identifier = StringUtil.duplicate(crateType.getIdentifier());
                    int r = 1000;
                    Set<String> identifiers = PhoenixCrates.getLegacyInstance().getCratesManager().getCratesIdentifier();
                    while (identifiers.contains(identifier) && r > 0) {
                        identifier = StringUtil.duplicate(identifier);
                        r--;
                    }
                    // When the attempts run out, a random number from 1 to 9999 is appended
                    // without checking the set again.
                    if (r <= 0) {
                        identifier = identifier + MathUtil.random(1, 9999);
                    }
                    clone.setIdentifier(identifier);
                    // The copy keeps the original's display name with " &a(Copy)" added.
                    clone.setDisplayName(clone.getDisplayName() + " &a(Copy)");
                    try {
                        // On success, the new identifier is reported and the parent page reopens.
                        // On failure, the exception message is sent and the confirmation menu
                        // stays as it was.
                        Crates.getCratesManager().registerCrateType(clone, true);
                        Translations.send(context.getViewer(), "§aCrate successfully duplicated. Crate Identifier: " + clone.getIdentifier());
                        getParent().open(player);
                    } catch (Exception e) {
                        Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                    }
                }, () -> {
                    // Cancelling reopens this layout.
                    open(player);
                });
                confirmation.open(player);
            }).setFixedPosition(true));
        }
        // Remove Crate Type Button
        addComponent(view, createComponent(SlotCompound.from(8, 5),
                createData(XMaterial.BARRIER, Translatable.key("editor.crate.delete.title"), Translatable.key("editor.crate.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))),
                (context) -> {
                    Player player = context.getViewer();
                    // Same guard as cloning: an unregistered crate type returns the player to the
                    // parent page.
                    if (!crateType.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                        try {
                            // The inventory is closed before the parent opens on success. On
                            // failure, the error is sent and the inventory is closed without
                            // opening any page.
                            Crates.getCratesManager().unregisterCrateType(crateType, true);
                            Translations.send(player, Translations.t("crate-type-deleted"));
                            player.closeInventory();
                            getParent().open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    }, () -> {
                        // Cancelling deletion returns to this page.
                        open(player);
                    });
                    confirmation.open(player);
                })
                .setFixedPosition(true));
    }

    /**
     * On LITE, only non-premium engines are allowed.
     */
    private static boolean isLiteAllowed(CostEngineType engine) {
        return !engine.isPremium();
    }

    private ItemStack enchanted(XMaterial material) {
        return ItemBuilder.of(material).addEnchant(Enchantment.DURABILITY, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    private ItemStack enchanted(ItemStack item) {
        return ItemBuilder.of(item).addEnchant(Enchantment.DURABILITY, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).build();
    }

    @Override
    public Translatable getTitle() {
        // Registered crate types show the "show" title; unregistered ones show the "new" title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * For the VANILLA engine with a chest-material block, only cardinal facings are used. Any
     * other block or engine also allows sub-cardinal facings. The engine name is compared without
     * regard to case.
     */
    private boolean shouldUseSubCardinalDirections() {
        if (crateType.getEngineType().getName().equalsIgnoreCase("VANILLA"))
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());
        return true;
    }

    private boolean isMalformedUrl(String value) {
        try {
            URL url = new URL(value);
        } catch (MalformedURLException e) {
            return true;
        }
        return false;
    }

}
