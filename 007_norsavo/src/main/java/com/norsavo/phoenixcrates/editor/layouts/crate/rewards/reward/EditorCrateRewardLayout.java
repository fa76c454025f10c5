/*
 * Builds the editor screen for one reward of one crate. onPrepare places grid components, each
 * bound to a field of the shared CustomReward. Most change handlers write the new value into the
 * reward and then persist the crate through EditorFacade.saveCrate. Sub-pages for win items,
 * commands, requirements, cooldowns, the display item and the alternative reward get this layout
 * as their parent, so they can return to it. The crate's rewards mode at prepare time decides
 * whether the weight editor or the key requirement editor is shown, and several options are locked
 * in the LITE edition. Closing the view saves the crate once more.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative.EditorCustomAlternativeRewardItemLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction.ClickType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.LinkedComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.RewardMessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Editor page for a single reward. It holds the crate and reward it edits, and every component and
 * child layout built in onPrepare reads and mutates those two objects.
 */
public class EditorCrateRewardLayout extends EditorFacade.EditorLayout {

    /**
     * Crate that owns the reward. It supplies the rewards mode and the guaranteed-reward type
     * checked below, and it is the object passed to every save.
     */
    @Getter
    private final CrateType crateType;
    /**
     * Reward being edited. It is mutated in place by every change handler on this page.
     */
    @Getter
    private final CustomReward reward;

    /**
     * The parent is kept so the delete flow can reopen it after the reward is removed.
     */
    public EditorCrateRewardLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
        // Every child layout built in onPrepare is given this instance as its parent, so returning
        // from a child page goes back to this view.
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Edition is read once per prepare. The locks and errors below use this captured flag, not
        // a fresh lookup.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // The slot shows the built display item, or air when the reward has none yet.
        addComponent(view, new EditableItem(SlotCompound.from(5, 1), createData(XMaterial.AIR,
                Translatable.key("editor.crate.reward.display-item.title"),
                Translatable.key("editor.crate.reward.display-item.description")), Operations.o(reward.getDisplayItem()).map(Item::build).orElse(XMaterial.AIR.parseItem()))
                .setClickAction(ClickAction.EDIT(ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> {
                    // A left click opens the dedicated display-item layout rather than editing the
                    // value inline.
                    new EditorCrateRewardDisplayItemLayout(crateType, reward, this).open(context.getViewer());
                })
                .setClickAction(ClickAction.RECEIVE(ClickType.RIGHT, Translatable.key("labels.item")), (object, context) -> {
                    // Right-click hands the viewer a freshly built copy. requireNonNull throws
                    // NullPointerException when no display item is set.
                    context.getViewer().getInventory().addItem(Objects.requireNonNull(reward.getDisplayItem()).build());
                })
                .setOnValueChange(value -> {
                    // The rewards cache is invalidated before the reward changes, and the same is
                    // done when the enabled flag is toggled further down.
                    crateType.invalidateRewardsCache();
                    // Presence is captured before setDisplayItem, so the check below sees the old
                    // state and not the value just assigned.
                    boolean wasPresent = reward.getDisplayItem() != null;
                    reward.setDisplayItem(BaseItem.from(value));
                    // The first display item set is also added to the win items
                    if (!wasPresent) {
                        Translations.send(view.getViewer(), "§7Added display item as win items as well.");
                        // BaseItem.from is called again, so the win-items list gets its own
                        // BaseItem and not the one stored as the display item.
                        reward.getWinItems().add(BaseItem.from(value));
                    }
                    EditorFacade.saveCrate(view, crateType, reward);
                })
        );
        // The win-items sub-layout is constructed on every prepare, with this layout as its
        // parent.
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3), createData(
                XMaterial.ORANGE_SHULKER_BOX.or(XMaterial.MINECART),
                Translatable.key("editor.crate.reward.win-items.title"),
                Translatable.key("editor.crate.reward.win-items.description")),
                new EditorCrateRewardItemsLayout(crateType, reward, this))
        );

        // The command editor is reached the same way as the other sub-pages, with this layout as
        // its parent.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(
                XMaterial.COMMAND_BLOCK,
                Translatable.key("editor.crate.reward.win-commands.title"),
                Translatable.key("editor.crate.reward.win-commands.description")),
                new EditorCrateRewardCommandsMenu(crateType, reward, this))
        );

        // Win limit uses a negative value for unlimited, which the formatter shows as ∞.
        // Right-click removes one, left-click adds one, shift-left sets unlimited, and the
        // shift-right action is removed.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 3), createData(
                XMaterial.GUNPOWDER,
                Translatable.key("editor.crate.reward.win-limit.title"),
                Translatable.key("editor.crate.reward.win-limit.description")), label("win-limit"),
                reward.getWinLimits()).setFormatter(value -> Translatable.literal(value < 0 ? "∞" : value))
                .setClickAction(ClickAction.REMOVE(ClickType.RIGHT, Translatable.literal("1")), ((editable, context) -> {
                    // Decrement example: 3 becomes 2, but 1 becomes -1, so stepping down from 1
                    // goes straight to unlimited instead of 0.
                    int current = editable.getValue().get();
                    editable.safeSetValue(context.getContainerView(), current == 1 ? -1 : current-1, true, false);
                }))
                .setClickAction(ClickAction.ADD(ClickType.LEFT, Translatable.literal("1")), ((editable, context) -> {
                    // Increment example: any negative (unlimited) value becomes 1, and 4 becomes
                    // 5.
                    int current = editable.getValue().get();
                    editable.safeSetValue(context.getContainerView(), current < 0 ? 1 : current+1, true, false);
                }))
                .setClickAction(ClickAction.SET(ClickType.SHIFT_LEFT, label("unlimited")), ((editable, context) -> {
                    // -1 is the value used here for unlimited.
                    editable.safeSetValue(context.getContainerView(), -1, true, false);
                }))
                .removeClickAction(ClickType.SHIFT_RIGHT)
                .setOnValueChange(value -> {
                    // The handler stores the limit on the reward and saves the crate.
                    reward.setWinLimits(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
        );

        // The rarity slot is linked by the string key, and the crate type and reward are attached
        // as metadata for the linked target. The fallback error names the Rarity addon.
        addComponent(view, new LinkedComponent(SlotCompound.from(6, 3), createData(XMaterial.DIAMOND,
                Constants.addon("Rarity"),
                Translatable.literal("By clicking here you can select",
                        "the rarity of the reward.")
                ), "crate.reward.rarity.editor")
                .addAttribute(label("rarity"), "§cNot Set")
                .withMetadata("crateType", crateType)
                .withMetadata("reward", reward)
                .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Rarity"))
                .setClickAction(ClickAction.CHOOSE(ClickType.LEFT, label("rarity")))
        );

        // Guaranteed win counts openings. Values of 0 or less are shown as Not Enabled, and
        // right-click sets -1. The errors appear when the crate has guaranteed rewards disabled or
        // uses selective mode.
        addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(XMaterial.NETHER_STAR,
                Translatable.literal("§aGuaranteed Win"),
                Translatable.literal("By using this option you can", "guarantee that this reward will be won", "after/every X openings.")),
                label("openings"), reward.getGuaranteedWin()) {
            // The lore is extended with a mode line placed before the normal editable display.
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                List<String> baseDisplay = new ArrayList<>();
                // The mode line is added only when the crate's guaranteed-reward type is not
                // DISABLED. It shows the humanized enum name.
                if (!crateType.getGuaranteedRewardType().equals(GuaranteedRewardType.DISABLED)) {
                    baseDisplay.add("§fMode: §7" + StringUtil.humanize(crateType.getGuaranteedRewardType()));
                }
                // The superclass lines follow the mode line, so the order is the mode first, then
                // the standard value display.
                baseDisplay.addAll(super.getRenderDisplay(context));
                return baseDisplay;
            }
        }
                .chatInput()
                .setFormatter(value -> Translatable.literal(value <= 0 ? "Not Enabled" : value))
                .setClickAction(ClickAction.legacy(ClickType.RIGHT, "Disable"), (obj, context) -> obj.safeSetValue(context.getContainerView(), -1, true))
                .setOnValueChange(value -> {
                    // The value comes from chat input or from the -1 set by right-click, and is
                    // stored as is.
                    reward.setGuaranteedWin(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED, "&cGuaranteed Reward not enabled on this crate.")
                .addError(crateType.getRewardsMode() == RewardsMode.SELECTIVE, "&cGuaranteed Reward not supported on selective mode.")
        );

        // Win-message toggle. It is locked in LITE, and two error lines are shown there.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 3), createData(XMaterial.OAK_SIGN,
                Translatable.key("editor.crate.reward.allow-win-message.title"),
                Translatable.key("editor.crate.reward.allow-win-message.description")),
                label("enabled"), reward.isAllowWinMessage())
                .setOnValueChange(value -> {
                    reward.setAllowWinMessage(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite)
        );

        // The mode is checked once here, so the other branch's component only appears after the
        // page is prepared again. The warnings and locks inside each branch are lambdas, and they
        // re-read the mode when evaluated.
        if (crateType.getRewardsMode() == RewardsMode.RANDOM) {
            // Weight for random mode is clamped to 0–100. Steps shrink for small values: at 0.5 a
            // normal click moves 0.05 and a shift click 0.1, while at 5 they move 1 and 10.
            addComponent(view, new EditableNumber(SlotCompound.from(2, 4), createData(XMaterial.HOPPER,
                    Translatable.concatenate(Translatable.key("editor.crate.reward.weight.title"), " §8(Random Mode)"),
                    Translatable.key("editor.crate.reward.weight.description")), label("weight"),
                    reward.getWeight())
                    .setNormalStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? 0.05 : 1)
                    .setShiftStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? 0.1 : 10)
                    .addModifier(ObjectModifiers.CLAMP(0, 100))
                    .setOnValueChange(value -> {
                        reward.setWeight(value);
                        EditorFacade.saveCrate(view, crateType, reward);
                        // This is the only handler that calls updateView after saving, so the
                        // whole view is refreshed when the weight changes.
                        updateView(view);
                    })
                    .addWarning(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                    .setLocked(value -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM))
            );
        } else {
            // This branch is taken for every mode other than RANDOM. It edits the number of keys
            // needed to redeem the reward, with negative values formatted as ∞.
            addComponent(view, new EditableNumber(SlotCompound.from(2, 4), createData(XMaterial.TRIPWIRE_HOOK,
                            Translatable.literal("&aKey Requirement §8(Selective Mode)"),
                            Translatable.literal("&7The keys required for the player", "&7to redeem this reward on select mode.")),
                            Translatable.literal("Required Keys"), reward.getRequiredKeys())
                    .setFormatter(value -> Translatable.literal(value < 0 ? "∞" : value))
                    .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                    .setOnValueChange(value -> {
                        // The handler stores the value after the GREATHER_THEN_ONE modifier has
                        // processed it.
                        reward.setRequiredKeys(value);
                        EditorFacade.saveCrate(view, crateType, reward);
                    })
                    .addWarning(() -> !crateType.getRewardsMode().equals(RewardsMode.SELECTIVE), "&cOnly available with rewards §lselective mode§c.")
                    .setLocked(ctx -> !crateType.getRewardsMode().equals(RewardsMode.SELECTIVE))
            );
        }

        // The icon falls back to a nether star where the goat horn material is unavailable, and
        // the shared item flags are applied to it.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 4), createData(
                ItemBuilder.of(XMaterial.GOAT_HORN.or(XMaterial.NETHER_STAR).parseItem())
                        .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.crate.reward.broadcast.title"),
                Translatable.key("editor.crate.reward.broadcast.description")),
                label("broadcast"), reward.isBroadcast()).setOnValueChange(value -> {
                    // The handler stores the broadcast flag and saves the crate.
                    reward.setBroadcast(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
        );

        // Sharing with online players is locked in LITE, with the same two errors as the other
        // premium options.
        addComponent(view, new EditableBoolean(SlotCompound.from(4, 4), createData(XMaterial.EMERALD,
                Translatable.key("editor.crate.reward.share-players-online.title"),
                Translatable.key("editor.crate.reward.share-players-online.description")),
                label("sharing"), reward.isSharePlayersOnline())
                .setOnValueChange(value -> {
                    reward.setSharePlayersOnline(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite)
        );

        // Requirements are edited on a sub-page and are not locked by edition.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 4), createData(XMaterial.BOOK,
                Translatable.key("editor.crate.reward.requirements.title"),
                Translatable.key("editor.crate.reward.requirements.description")),
                new EditorCrateRewardRequirementsLayout(crateType, reward, this)
        ));

        // Left and right clicks are swapped, and the NAVIGATE action opens the alternative-reward
        // layout. The toggle handler only updates the reward, so the crate is written by the save
        // in onClose. It is locked outside random mode.
        addComponent(view, new EditableBoolean(SlotCompound.from(6, 4), createData(XMaterial.BLAZE_ROD,
                Translatable.key("editor.crate.reward.alternative-reward.title"),
                Translatable.key("editor.crate.reward.alternative-reward.description")),
                label("enabled"), reward.getAlternative().isEnabled())
                .swapClickAction(ClickType.LEFT, ClickType.RIGHT)
                .setClickAction(ClickAction.NAVIGATE, (editable, context) -> new EditorCustomAlternativeRewardItemLayout(crateType, reward, this).open(context.getViewer()))
                .setOnValueChange(value -> reward.getAlternative().setEnabled(value))
                .addWarning(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                .setLocked(value -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM))
        );

        // Input passes the checks in order: not blank, no spaces, then ID normalization, then
        // uniqueness, so the uniqueness lookup sees the normalized form. Uniqueness is
        // case-insensitive across all registered rewards, including this one.
        addComponent(view, new EditableString(SlotCompound.from(3, 6), createData(XMaterial.NAME_TAG,
                Translatable.key("editor.crate.reward.identifier.title"),
                Translatable.key("editor.crate.reward.identifier.description")), reward.getIdentifier()
        )
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> getRewardByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // The handler stores the new identifier on the reward and saves the crate.
                    reward.setIdentifier(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setFixedPosition(true)
        );

        // Deletion goes through a confirmation menu. Confirming removes the reward, saves the
        // crate through the crates manager and opens the parent. Cancelling reopens this page.
        addComponent(view, createComponent(SlotCompound.from(7, 6), createData(XMaterial.BARRIER,
                        Translatable.key("editor.crate.reward.delete.title"),
                        Translatable.key("editor.crate.reward.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickType.LEFT, label("reward"))), context -> {
                    // A reward that is not registered is ignored, so clicking delete on it does
                    // nothing.
                    if (!reward.isRegistered()) return;

                    // The viewer is captured here because both confirmation callbacks need it
                    // after this click context is gone.
                    Player player = context.getViewer();
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this reward?", () -> {
                        // On confirm, the reward is removed from the crate before the crate is
                        // saved, so the saved crate no longer contains it.
                        try {
                            crateType.removeReward(reward);
                            Crates.getCratesManager().saveCrateType(crateType);
                            // The parent is reopened instead of this page, since the reward it
                            // edits has just been removed.
                            getParent().open(player);
                        } catch (Exception e) {
                            // Any exception during removal or saving is reported to the player,
                            // and the inventory is closed.
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    }, () -> open(player));
                    confirmation.open(player);
                })
                .setFixedPosition(true)
        );

        // Global win limit uses the same stepping as the per-reward win limit: 1 steps down to -1
        // (∞), any negative value steps up to 1, and shift-left sets -1.
        addComponent(view, new EditableNumber(SlotCompound.from(7, 4), createData(XMaterial.NETHERITE_INGOT,
                Translatable.key("editor.crate.reward.global-win-limit.title"),
                Translatable.key("editor.crate.reward.global-win-limit.description")), label("global-win-limit"),
                reward.getGlobalWinLimit()).setFormatter(value -> Translatable.literal(value < 0 ? "∞" : value))
                .setClickAction(ClickAction.REMOVE(ClickType.RIGHT, Translatable.literal("1")), ((editable, context) -> {
                    int current = editable.getValue().get();
                    editable.safeSetValue(context.getContainerView(), current == 1 ? -1 : current-1, true, false);
                }))
                .setClickAction(ClickAction.ADD(ClickType.LEFT, Translatable.literal("1")), ((editable, context) -> {
                    int current = editable.getValue().get();
                    editable.safeSetValue(context.getContainerView(), current < 0 ? 1 : current+1, true, false);
                }))
                .setClickAction(ClickAction.SET(ClickType.SHIFT_LEFT, label("unlimited")), ((editable, context) -> {
                    editable.safeSetValue(context.getContainerView(), -1, true, false);
                }))
                .removeClickAction(ClickType.SHIFT_RIGHT)
                .setOnValueChange(value -> {
                    // The handler stores the global limit on the reward and saves the crate.
                    reward.setGlobalWinLimit(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
        );

        // The cooldowns sub-page is locked in LITE, with the same two errors as the other premium
        // options.
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 4), createData(XMaterial.CLOCK,
                Translatable.key("editor.crate.reward.cooldowns.title"),
                Translatable.key("editor.crate.reward.cooldowns.description")),
                new EditorCrateRewardCooldownsLayout(crateType, reward, this)
        )
                .addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite)
        );

        // Offers every RewardMessageType constant, in declaration order, with humanized labels. It
        // is locked in LITE.
        addComponent(view, new EditableListOption(SlotCompound.from(8, 3), createData(
                ItemBuilder.of(XMaterial.MUSIC_DISC_CAT.or(XMaterial.JUKEBOX))
                        .addItemFlags(List.of(XItemFlag.HIDE_ADDITIONAL_TOOLTIP)),
                Translatable.key("editor.crate.reward.notification-types.title"),
                Translatable.key("editor.crate.reward.notification-types.description")),
                Arrays.asList(RewardMessageType.values()),
                reward.getRewardMessageType())
                .setItemFormatter(rewardMessageType -> Translatable.literal(StringUtil.humanize(rewardMessageType)))
                .setOnOptionChange(value -> {
                    // The handler stores the chosen notification type and saves the crate.
                    reward.setRewardMessageType(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.unlock-premium"))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite)
                .setFixedPosition(true)
        );

        // Enabled toggle. The rewards cache is invalidated before the flag changes, then the crate
        // is saved.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 6), createData(XMaterial.LIME_DYE,
                Translatable.key("editor.crate.reward.enabled.title"),
                Translatable.key("editor.crate.reward.enabled.description")), label("enabled"),
                reward.isEnabled()).setOnValueChange(value -> {
                    crateType.invalidateRewardsCache();
                    reward.setEnabled(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setFixedPosition(true)
        );
    }

    /**
     * Returns the first registered reward whose identifier matches, ignoring case, or null when
     * none match. For example, "diamond_sword" matches a reward named "Diamond_Sword".
     */
    private CustomReward getRewardByIdentifier(String identifier) {
        return crateType.getRegisteredRewards().stream()
                .filter(r -> r.getIdentifier().equalsIgnoreCase(identifier))
                .findFirst()
                .orElse(null);
    }


    /**
     * Closing the view always saves the crate with the current reward state, including changes
     * such as the alternative toggle that were not saved when they were made.
     */
    @Override
    public void onClose(CloseViewContext context) {
        EditorFacade.saveCrate(context.getHolder(), crateType, reward);
    }

}
