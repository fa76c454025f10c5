/*
 * Builds the second settings page of an inventory editor for one crate type. onPrepare places
 * every component in a single pass, and each component's callback writes to the shared CrateType
 * and then saves it through EditorFacade.saveCrate. Premium or lite variants of some slots are
 * chosen from the plugin edition read at that moment. The nested cost-engine component uses left
 * click to cycle the charging engine and right click to start an engine-specific way of entering
 * the open cost. Navigation slots open child layouts built with this layout as their parent, and
 * clone and delete both go through a confirmation menu whose cancel path reopens this page.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorEventActionsLayout;
import com.norsavo.phoenixcrates.editor.layouts.EditorPlaceholderCurrencyLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.menus.EditorCrateMenusLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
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
import java.util.function.Consumer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateSecondarySettingsLayout extends EditorFacade.EditorLayout {
    private static final Table<CrateType, Class<? extends EngineData>, EngineData> CACHED_ENGINES_DATA = HashBasedTable.create();

    /**
     * The crate type that all components read from and write to; child layouts built in onPrepare
     * receive this same instance.
     */
    private final CrateType crateType;

    /**
     * An engine counts as usable in the lite edition only when it is not premium; both the option
     * filter and the option label rely on this.
     */
    private static boolean isLiteAllowed(CostEngineType engine) {
        return !engine.isPremium();
    }

    /**
     * A non-static inner class, so it can read the outer crateType and call the outer label and t
     * translation helpers. The options are every CostEngineType value in declaration order.
     */
    public class CostEngineComponent extends EditableListOption<CostEngineType> {
        public CostEngineComponent(SlotCompound slot, ComponentData data) {
            super(slot, data, Arrays.asList(CostEngineType.values()), crateType.getOpenCostEngine());
            removeClickAction(ClickAction.ClickType.LEFT_AND_RIGHT); // we'll add manually
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            // A candidate engine passes only when it is installed and, on lite, is also not
            // premium; the left-click handler below uses this predicate to skip options.
            setItemSelection(engine -> engine.isInstalled() && (!lite || isLiteAllowed(engine)));
            // Any engine change resets the stored cost to 0, so an amount entered for one engine
            // is never carried over to another.
            setOnOptionChange(value -> {
                crateType.setOpenCostEngine(value);
                crateType.setOpenMoneyCost(0d);
            });
            setClickAction(new ClickAction(ClickAction.ClickType.LEFT, EditorCrateSecondarySettingsLayout.this.label("swap-cost-engine")), context -> {
                // i counts the rejected candidates so the search stops after at most
                // options.size() tries. For example, with four options, current index 1, option 2
                // not installed and option 3 installed, index moves 2 to 3 with i at 1, and 3 is
                // selected.
                int i = 0;
                int index = normalizeIndex(getValue().get() + 1);
                while (i < options.size() && !itemSelection.apply(options.get(index))) {
                    index = normalizeIndex(index + 1);
                    i++;
                }
                // Every candidate failed the filter, so nothing is changed, saved or redrawn.
                if (i == options.size()) {
                    return;
                }
                setValue(index);
                // The crate is saved only after setValue, so the stored crate holds the newly
                // chosen engine.
                EditorFacade.saveCrate(context.getContainerView(), crateType);
                context.getContainerView().updateView();
            });
            setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, EditorCrateSecondarySettingsLayout.this.label("set-cost-amount")), context -> {
                Player player = context.getViewer();
                // Engines that use currency ids get a separate layout from the editor registry.
                // The inventory is closed first, and when the lookup yields null the click simply
                // leaves it closed.
                if (crateType.getOpenCostEngine() == CostEngineType.EXCELLENTECONOMY || crateType.getOpenCostEngine() == CostEngineType.PHOENIXCURRENCIES) {
                    player.closeInventory();
                    EditorFacade.EditorLayout costMenu = EditorRegistry.get(PremiumEditorKeys.EXCELLENT_ECONOMY_COST, crateType, EditorCrateSecondarySettingsLayout.this);
                    if (costMenu != null) {
                        costMenu.open(player);
                    }
                } else if (crateType.getOpenCostEngine() == CostEngineType.PLACEHOLDER) {
                    new EditorPlaceholderCurrencyLayout(crateType, EditorCrateSecondarySettingsLayout.this).open(player);
                } else {
                    // Shared answer handler for both the form and the chat prompt. Non-numeric or
                    // null input changes nothing, but the view is still refreshed. Negative
                    // numbers are clamped to 0, and whole-number engines are floored, so "-5"
                    // stores 0 and "12.7" stores 12.0.
                    Consumer<String> answer = input -> {
                        if (input != null && NumberUtils.isNumber(input)) {
                            crateType.setOpenMoneyCost(normalizeAmount(crateType.getOpenCostEngine(), Math.max(0, Double.parseDouble(input))));
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                        }
                        context.getContainerView().updateView();
                    };
                    // When askValue returns true, the Bedrock form takes the prompt and the chat
                    // fallback below is skipped. Otherwise the player types the amount in chat.
                    if (BedrockForms.askValue(player, "bedrock.input.open-cost", String.valueOf(crateType.getOpenMoneyCost()), answer)) {
                        return;
                    }
                    player.sendMessage("§eWrite the new cost amount§e in the chat.");
                    player.closeInventory();
                    TextReader.askForInput(player, answer);
                }
            });
        }

        @Override
        protected String getFormattedOption(CostEngineType engine, boolean selected) {
            // Engines that are not installed are still listed, with a red note, though the
            // selection filter never lands on them.
            if (!engine.isInstalled()) {
                return StringUtil.humanize(engine) + " §c(" + EditorCrateSecondarySettingsLayout.this.t("labels.not-installed")[0] + ")";
            }
            if (Crates.getPlugin().getEdition() == Edition.LITE && !isLiteAllowed(engine)) {
                return StringUtil.humanize(engine) + " §8(Premium)";
            }
            return StringUtil.humanize(engine);
        }

        @Override
        public List<String> getRenderDisplay(RenderViewContext context) {
            CrateType crate = crateType;
            CostEngineType costEngine = crate.getOpenCostEngine();
            String amountDisplay;
            // Currency-based engines show the amount together with its currency id. The
            // whole-number check is per currency only when the engine is installed. For example,
            // 25.0 with whole numbers and id "coins" shows "25 (Id: coins)". A null or empty id
            // shows "None".
            if (costEngine == CostEngineType.EXCELLENTECONOMY || costEngine == CostEngineType.PHOENIXCURRENCIES) {
                String currencyId = crate.getOpenCostCurrency();
                double amount = crate.getOpenMoneyCost();
                boolean wholeNumber = costEngine.isInstalled()
                        ? costEngine.isWholeNumber(currencyId)
                        : costEngine.isWholeNumber();
                String amountText = wholeNumber ? String.valueOf((long) amount) : String.valueOf(amount);
                amountDisplay = amountText + " (Id: " + (currencyId == null || currencyId.isEmpty() ? "None" : currencyId) + ")";
            } else {
                // An installed engine formats the amount itself; otherwise the local formatAmount
                // fallback is used.
                amountDisplay = costEngine.isInstalled()
                        ? costEngine.format(crate.getOpenMoneyCost())
                        : formatAmount(costEngine, crate.getOpenMoneyCost());
            }
            List<String> lore = new ArrayList<>();
            lore.add(EditorCrateSecondarySettingsLayout.this.t("layout.displays.value",
                    "%type%", EditorCrateSecondarySettingsLayout.this.t("labels.cost-amount")[0],
                    "%value%", amountDisplay)[0]);
            lore.add("");
            lore.add("§fEngines:");
            // The superclass lines, the option list, follow the "Engines:" header under the cost
            // line.
            lore.addAll(super.getRenderDisplay(context));
            return lore;
        }

        /**
         * The long cast truncates toward zero, so 12.9 is shown as "12" for whole-number engines.
         */
        private String formatAmount(CostEngineType engine, double amount) {
            return engine.isWholeNumber() ? String.valueOf((long) amount) : String.valueOf(amount);
        }

        /**
         * Floor and the long cast agree here because the chat handler clamps input to at least 0
         * before calling this.
         */
        private double normalizeAmount(CostEngineType engine, double amount) {
            return engine.isWholeNumber() ? Math.floor(amount) : amount;
        }
    }

    /**
     * The title passed up is empty; getTitle supplies the real title based on registration state.
     */
    public EditorCrateSecondarySettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The edition is read once per prepare, so an edition change only shows on the next
        // prepare.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 2),
                createData(
                        Material.GOLDEN_APPLE,
                        Translatable.key("editor.crate.preview-reward.title"),
                        Translatable.key("editor.crate.preview-reward.description")
                ),
                label("enabled"),
                crateType.isPreviewItemEnabled()
        ).setOnValueChange(value -> {
            // This follows the same pattern as most toggles on the page: write to the crate type
            // first, then save from the current view.
            crateType.setPreviewItemEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(Material.ENDER_EYE,
                        Translatable.key("editor.crate.menus.title"),
                        Translatable.key("editor.crate.menus.description")
                ),
                new EditorCrateMenusLayout(crateType, this)
        ));
        addComponent(view, new EditableBoolean(SlotCompound.from(5, 2),
                createData(
                        Material.COCOA_BEANS,
                        Translatable.key("editor.crate.simultaneous-openings.title"),
                        Translatable.key("editor.crate.simultaneous-openings.description")
                ),
                label("enabled"),
                crateType.isSimultaneousOpeningsEnabled()
        ).setOnValueChange(value -> {
            crateType.setSimultaneousOpeningsEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
        // The left value is the permission-required flag and the right value is the permission
        // string. A right value is rejected when it is blank after removing spaces (for example "
        // ") or contains any space (for example "crates.open vip").
        addComponent(view, new EditablePair<>(SlotCompound.from(5, 3),
                createData(Material.OAK_FENCE, Translatable.key("editor.crate.permission-required.title"), Translatable.key("editor.crate.permission-required.description")),
                label("required"), crateType.isPermissionRequired(),
                label("permission"), crateType.getPermission()
        ).addRightValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addRightValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .setOnLeftValueChange(($, value) -> {
                    crateType.setPermissionRequired(value);
                    EditorFacade.saveCrate(view, crateType);
                })
                .setOnRightValueChange(($, value) -> {
                    crateType.setPermission(value);
                    EditorFacade.saveCrate(view, crateType);
                }));
        // Cost settings
        addComponent(view, new CostEngineComponent(SlotCompound.from(2, 3),
                createData(Material.GOLD_INGOT, Translatable.key("editor.crate.open-cost.title"), Translatable.key("editor.crate.open-cost.description"))
        ));
        // The formatter ignores its argument and reads the cooldown back from crateType. intValue
        // drops any fraction before it is stored, and the POSITIVE_NUMBER modifier is applied to
        // edits.
        addComponent(view, new EditableNumber(SlotCompound.from(3, 3),
                createData(Material.HOPPER, Translatable.key("editor.crate.open-cooldown.title"), Translatable.key("editor.crate.open-cooldown.description")),
                crateType.getOpenCooldownSeconds()
        ).setFormatter(value -> Translatable.literal(TimeUtil.formatSecondsShort(crateType.getOpenCooldownSeconds()))).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(value -> {
            crateType.setOpenCooldownSeconds(value.intValue());
            EditorFacade.saveCrate(view, crateType);
        }));
        // On lite, the broadcast list is wrapped by PremiumTeaser, gets an upgrade error line and
        // is locked; on premium it is a plain editable list.
        addComponent(view, PremiumTeaser.lock(new EditableStringList(SlotCompound.from(7, 2),
                createData(Material.ITEM_FRAME,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.broadcast-message.title")) : Translatable.key("editor.crate.broadcast-message.title"),
                        Translatable.key("editor.crate.broadcast-message.description")
                ),
                label("broadcast-message"), crateType.getBroadcastMessage()
        ).setOnValueChange(value -> {
            crateType.setBroadcastMessage(value);
            EditorFacade.saveCrate(view, crateType);
        }).addError(lite, Translatable.key("plans.upgrade-at")).setLocked(ctx -> lite), "broadcast-message"));
        // On lite, the attach-block control takes slot (8,2); on premium that slot holds the
        // open-command toggle, and attach-block moves to (3,5) with a fixed position.
        if (lite) {
            addComponent(view, new EditableLocation(SlotCompound.from(8, 2),
                    createData(Material.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")),
                    EditableLocation.ActionType.CLICK_TO_DEFINE,
                    (Location) null).setOnValueChange(value -> {
                // The facing comes from the viewer's yaw at the moment of the click. Whether
                // diagonal faces are allowed is decided by shouldUseSubCardinalDirections.
                BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                // A block that already holds a crate is refused with a message, so one block never
                // gets two crates from this control.
                if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                    Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                    return;
                }
                // Construction or registration failures are reported to the viewer instead of
                // being thrown out of the click handler.
                try {
                    Crate crate = new Crate(Crates.getCratesManager(), crateType, value, FacingDirection.fromBukkit(blockFace));
                    Crates.getCratesManager().createCrate(crate, false);
                    Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
                } catch (Exception e) {
                    Translations.error(view.getViewer(), e);
                }
            }).replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block"))).removeClickAction(ClickAction.ClickType.RIGHT).setShowAttributes(false));
        } else {
            addComponent(view, new EditableBoolean(SlotCompound.from(8, 2),
                    createData(Material.PAPER,
                            Translatable.key("editor.crate.allow-open-command.title"),
                            Translatable.key("editor.crate.allow-open-command.description")
                    ),
                    label("enabled"),
                    crateType.isAllowOpenCommand()
            ).setOnValueChange(value -> {
                crateType.setAllowOpenCommand(value);
                EditorFacade.saveCrate(view, crateType);
            }).addWarning(() -> Crates.getCratesManager().getCratesByType(crateType).isEmpty(), "&cThis crate has no placed instances. Place it somewhere in the world for this to work."));

            addComponent(view, new EditableLocation(SlotCompound.from(3, 5),
                    createData(Material.FLINT_AND_STEEL, Translatable.key("editor.crate.attach-block.title"), Translatable.key("editor.crate.attach-block.description")),
                    EditableLocation.ActionType.CLICK_TO_DEFINE,
                    (Location) null).setOnValueChange(value -> {
                // Same placement flow as the lite branch: the facing comes from the viewer's yaw,
                // occupied blocks are refused, and errors are sent to the viewer.
                BlockFace blockFace = FaceUtil.yawToFace(view.getViewer().getLocation().getYaw(), shouldUseSubCardinalDirections());
                if (Crates.getCratesManager().getCrateByBlock(value.getBlock()) != null) {
                    Translations.send(view.getViewer(), Translations.t("crate.already-placed"));
                    return;
                }
                try {
                    Crate crate = new Crate(Crates.getCratesManager(), crateType, value, FacingDirection.fromBukkit(blockFace));
                    Crates.getCratesManager().createCrate(crate, false);
                    Translations.send(view.getViewer(), Translations.t("crate.successfully-placed"));
                } catch (Exception e) {
                    Translations.error(view.getViewer(), e);
                }
            }).replaceDisplayAction(new ClickAction(ClickAction.ClickType.LEFT, label("attach-block"))).removeClickAction(ClickAction.ClickType.RIGHT).setShowAttributes(false).setFixedPosition(true));
        }
        // The attributes show the open and preview click types as they were at prepare time.
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 3),
                createData(Material.LEVER,
                        Translatable.key("editor.crate.clicks.title"),
                        Translatable.key("editor.crate.clicks.description")
                ),
                new EditorCrateClicksLayout(crateType, this)
        ).addAttribute(label("open-click"), StringUtil.humanize(crateType.getOpenClick())).addAttribute(label("preview-click"), StringUtil.humanize(crateType.getPreviewClick())));
        // The event-actions layout reads actions through the crate type getter and persists
        // through the supplied callback, so its edits are saved against this crate.
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 3),
                createData(Material.NOTE_BLOCK, Translatable.key("editor.event-actions.crate.title"), Translatable.key("editor.event-actions.crate.description")),
                new EditorEventActionsLayout(this,
                        crateType::getEventActions,
                        editorView -> EditorFacade.saveCrate(editorView, crateType)
                )
        ));
        // The previous-page layout gets this page's parent rather than this page, so leaving main
        // settings returns to the same place as leaving this page.
        addComponent(view, new NavigableComponent(SlotCompound.from(1, 4),
                createData(EditorCrateMainSettingsLayout.ARROW_LEFT,
                        Translatable.literal("&aMain Settings"),
                        Translatable.literal("&8(Previous page)")
                ),
                new EditorCrateMainSettingsLayout(crateType, (EditorFacade.EditorLayout) getParent())
        ).setFixedPosition(true));
        // Unlike the other toggles, enabling or disabling also calls recreateCrates before saving.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 5),
                createData(Material.LIME_DYE, Translatable.key("editor.crate.enabled.title"), Translatable.key("editor.crate.enabled.description")),
                label("enabled"),
                crateType.isEnabled()
        ).setOnValueChange(value -> {
            crateType.setEnabled(value);
            Crates.getCratesManager().recreateCrates();
            EditorFacade.saveCrate(view, crateType);
        }).setFixedPosition(true));

        if (lite) {
            // The lite clone button has an empty click action; it only shows the premium teaser
            // and upgrade error.
            addComponent(view, PremiumTeaser.lock(new SimpleComponent(SlotCompound.from(7, 5),
                    createData(Material.OAK_SIGN,
                            Translatable.literal(PremiumTeaser.title("Clone Crate")),
                            Translatable.literal(Lists.newArrayList("By clicking here you will be",
                                    "able to clone this crate."
                            ))
                    )).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"),
                    ($, context) -> {
                    }
            ).addError(Translatable.key("plans.upgrade-at")), "clone-crate").setFixedPosition(true));
        } else {
            addComponent(view, new SimpleComponent(SlotCompound.from(7, 5),
                    createData(Material.OAK_SIGN,
                            Translatable.literal("Clone Crate"),
                            Translatable.literal("By clicking here you will be",
                                    "able to clone this crate."
                            )
                    )).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate crate"),
                    ($, context) -> {
                        Player player = context.getViewer();
                        // A crate type that is not registered cannot be cloned, so the click just
                        // returns to the parent.
                        if (!crateType.isRegistered()) {
                            getParent().open(player);
                            return;
                        }
                        // Confirming runs the clone; cancelling reopens this page.
                        ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to clone this crate?", () -> {
                            CrateType clone = (CrateType) crateType.clone();
                            // StringUtil.duplicate is applied repeatedly while the candidate is
                            // already taken, with at most 1000 extra attempts. If the first
                            // derived identifier is free, the loop never runs and r stays 1000.
                            String newIdentifier = StringUtil.duplicate(crateType.getIdentifier());
                            int r = 1000;
                            Set<String> currentIdentifiers = PhoenixCrates.getLegacyInstance().getCratesManager().getCratesIdentifier();
                            while (currentIdentifiers.contains(newIdentifier) && r > 0) {
                                newIdentifier = StringUtil.duplicate(newIdentifier);
                                r--;
                            }
                            // r reaches 0 only after all 1000 attempts collided, and then a random
                            // number from MathUtil.random(1, 9999) is appended.
                            if (r <= 0)
                                newIdentifier += MathUtil.random(1, 9999);

                            clone.setIdentifier(newIdentifier);
                            // The copy keeps every cloned setting except its new identifier and a
                            // display name marked with a green "(Copy)" suffix.
                            clone.setDisplayName(clone.getDisplayName() + " &a(Copy)");
                            try {
                                // On failure the exception message is sent and the player stays in
                                // the confirmation flow without reopening the parent.
                                Crates.getCratesManager().registerCrateType(clone, true);
                                Translations.send(context.getViewer(), "§aCrate successfully duplicated. Crate Identifier: " + clone.getIdentifier());
                                getParent().open(player);
                            } catch (Exception e) {
                                Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                            }
                        }, () -> open(player));
                        confirmation.open(player);
                    }
            ).setFixedPosition(true));
        }

        // The delete control offers a single left-click delete action, labelled with the "crate"
        // label.
        addComponent(view, createComponent(SlotCompound.from(8, 5),
                createData(Material.BARRIER,
                        Translatable.key("editor.crate.delete.title"),
                        Translatable.key("editor.crate.delete.description")
                ),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("crate"))), context -> {
                    Player player = context.getViewer();
                    // As with clone, an unregistered crate type just sends the player back to the
                    // parent.
                    if (!crateType.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this crate type?", () -> {
                        try {
                            // After a successful unregister the inventory is closed before the
                            // parent opens. On an exception the player gets the error and the
                            // inventory is only closed.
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
     * Adds DURABILITY level 1 and hides enchantments, giving the item a glint without an
     * enchantment line.
     */
    private ItemStack enchanted(Material material) {
        return ItemBuilder.of(material)
                .addEnchant(Enchantment.DURABILITY, 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS)
                .build();
    }

    /**
     * Same glint treatment as the Material overload, applied to an existing item.
     */
    private ItemStack enchanted(ItemStack item) {
        return ItemBuilder.of(item)
                .addEnchant(Enchantment.DURABILITY, 1)
                .addItemFlag(ItemFlag.HIDE_ENCHANTS)
                .build();
    }

    @Override
    public Translatable getTitle() {
        // Registered crate types get the "show" title and unregistered ones get the "new" title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * For the vanilla engine on a chest material this returns false, limiting the yaw-to-face
     * mapping to non-diagonal faces. Other vanilla blocks and every other engine return true.
     */
    private boolean shouldUseSubCardinalDirections() {
        if (crateType.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, crateType.getBlockType().getMaterial());
        }
        return true;
    }


    /**
     * The input counts as malformed exactly when the java.net.URL constructor throws
     * MalformedURLException, for example on a string with no known protocol.
     */
    private boolean isMalformedUrl(String input) {
        try {
            URL url = new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }
}
