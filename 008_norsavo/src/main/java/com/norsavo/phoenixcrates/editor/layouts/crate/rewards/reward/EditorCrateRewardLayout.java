/*
 * Builds the editor screen for one reward of one crate type. onPrepare places one component per
 * reward setting at fixed slot coordinates. Each editable component starts from a getter on the
 * reward, and its change callback writes the new value back through the matching setter and then
 * saves the crate. Navigable components open child layouts that receive this layout as their
 * parent. The edition check locks the premium settings, the crate's rewards mode picks between a
 * weight editor and a required-keys editor, and onClose saves the crate once more when the view is
 * closed.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative.EditorCustomAlternativeRewardItemLayout;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionListComponent;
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.RewardMessageType;
import com.norsavo.phoenixcrates.sdk.compat.ItemFlags;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Editor layout for a single CustomReward, tied to the CrateType that owns it, so that every save
 * and cache invalidation goes to that crate.
 */
public class EditorCrateRewardLayout extends EditorFacade.EditorLayout {
    /**
     * The crate that owns the reward. It is read for the rewards mode and the guaranteed-reward
     * type, it is invalidated and saved after edits, and it is searched for identifier clashes.
     */
    @Getter
    private final CrateType crateType;
    /**
     * The reward being edited. Every component reads its initial value from this object and writes
     * changes back into it.
     */
    @Getter
    private final CustomReward reward;

    /**
     * Child layouts such as the items, commands, requirements and cooldowns editors are built with
     * this instance as their parent.
     */
    public EditorCrateRewardLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
        // The go-back persistence flag is set here because navigation from the child layouts leads
        // back to this layout.
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Computed once per prepare. While true it locks the win-message, sharing, cooldowns and
        // notification-type components and marks their titles through PremiumTeaser.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // display item
        this.addComponent(view, new EditableItem(SlotCompound.from(5, 1),
                createData(
                        Material.AIR,
                        Translatable.key("editor.crate.reward.display-item.title"),
                        Translatable.key("editor.crate.reward.display-item.description")),
                Operations.o(reward.getDisplayItem()).map(Item::build)
                        .orElse(new ItemStack(Material.AIR)))
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")),
                        (object, context) -> new EditorCrateRewardDisplayItemLayout(crateType, reward, this).open(context.getViewer()))
                .setClickAction(ClickAction.RECEIVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.item")),
                        (object, context) -> context.getViewer().getInventory()
                                .addItem(Objects.requireNonNull(reward.getDisplayItem()).build()))
                .setOnValueChange(value -> {
                    // The crate's rewards cache is invalidated before the display item changes, so
                    // a later read of the crate's rewards is not answered from a cache built
                    // before the edit.
                    this.crateType.invalidateRewardsCache();
                    // This must be read before setDisplayItem runs, because after that call the
                    // reward always has a display item. For example, the first time an item is
                    // placed on a reward with no display item, it is also appended to the win
                    // items; replacing it later does not append it again.
                    boolean wasPresent = reward.getDisplayItem() != null;
                    this.reward.setDisplayItem(BaseItem.from(value));
                    if (!wasPresent) {
                        Translations.send(view.getViewer(), "§7Added display item as win items as well.");
                        reward.getWinItems().add(BaseItem.from(value));
                    }
                    // Every edit is written out at once through EditorFacade.saveCrate, rather
                    // than only when the layout closes.
                    EditorFacade.saveCrate(view, crateType, reward);
                }));
        // items
        this.addComponent(view, new NavigableComponent(SlotCompound.from(2, 3), createData(Materials.orElse("ORANGE_SHULKER_BOX", Material.MINECART),
                Translatable.key("editor.crate.reward.win-items.title"),
                Translatable.key("editor.crate.reward.win-items.description")),
                new EditorCrateRewardItemsLayout(crateType, reward, this)));
        // commands
        this.addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(Material.COMMAND_BLOCK,
                Translatable.key("editor.crate.reward.win-commands.title"),
                Translatable.key("editor.crate.reward.win-commands.description")),
                new EditorCrateRewardCommandsMenu(crateType, reward, this)));
        // win limit
        this.addComponent(view, new EditableNumber(SlotCompound.from(4, 3),
                createData(Material.GUNPOWDER,
                        Translatable.key("editor.crate.reward.win-limit.title"),
                        Translatable.key("editor.crate.reward.win-limit.description")
                ), label("win-limit"), reward.getWinLimits())
                .setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue()))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.literal("1")),
                        (editable, context) -> {
                            // Right-click decrement for the win limit, where any negative value
                            // means unlimited and is shown as "∞" by the formatter. Going down
                            // from 1 jumps straight to -1 (unlimited) instead of 0. For example, 3
                            // becomes 2 and 1 becomes -1.
                            int current = ((Number) editable.getValue().get()).intValue();
                            editable.safeSetValue(context.getContainerView(), current == 1 ? -1 : current - 1, true, false);
                        })
                .setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.literal("1")),
                        (editable, context) -> {
                            int current = ((Number) editable.getValue().get()).intValue();
                            // Left-click increment. Any negative (unlimited) value restarts at 1
                            // rather than counting up from -1 to 0. For example, -1 becomes 1 and
                            // 4 becomes 5. Shift-left sets -1 directly, and shift-right is removed
                            // so it triggers nothing.
                            editable.safeSetValue(context.getContainerView(), current < 0 ? 1 : current + 1, true, false);
                        })
                .setClickAction(ClickAction.SET(ClickAction.ClickType.SHIFT_LEFT, label("unlimited")),
                        (editable, context) -> editable.safeSetValue(context.getContainerView(), -1, true, false))
                .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                .setOnValueChange(value -> {
                    // The editor may hold a non-integer Number, so it is truncated with intValue
                    // before it is stored as the reward's win limit.
                    this.reward.setWinLimits(value.intValue());
                    EditorFacade.saveCrate(view, crateType, reward);
                }));
        // rarity
        this.addComponent(view, new LinkedComponent(SlotCompound.from(6, 3),
                createData(
                        Material.DIAMOND,
                        Constants.addon("Rarity"),
                        Translatable.literal("By clicking here you can select", "the rarity of the reward.")),
                "crate.reward.rarity.editor")
                .addAttribute(label("rarity"), "§cNot Set")
                .withMetadata("crateType", this.crateType)
                .withMetadata("reward", this.reward)
                .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Rarity"))
                .setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, label("rarity"))));
        // guaranteed win
        this.addComponent(view, new EditableNumber(SlotCompound.from(5, 3),
                createData(Material.NETHER_STAR,
                        Translatable.literal("§aGuaranteed Win"),
                        Translatable.literal("By using this option you can",
                                "guarantee that this reward will be won",
                                "after/every X openings.")), label("openings"), this.reward.getGuaranteedWin()) {
            // The guaranteed-win component is an anonymous subclass, so that its rendered lore can
            // start with the crate's guaranteed-reward mode.
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                List<String> baseDisplay = new ArrayList<>();
                // The mode line is added only when the crate's guaranteed-reward type is anything
                // other than DISABLED. When the type is DISABLED, the error added below explains
                // why instead.
                if (!EditorCrateRewardLayout.this.crateType.getGuaranteedRewardType().equals(GuaranteedRewardType.DISABLED)) {
                    baseDisplay.add("§fMode: §7" + StringUtil.humanize(EditorCrateRewardLayout.this.crateType.getGuaranteedRewardType()));
                }
                // The base lines come after the mode line, so the mode is always the first lore
                // line.
                baseDisplay.addAll(super.getRenderDisplay(context));
                return baseDisplay;
            }
        }.chatInput()
                .setFormatter(value -> Translatable.literal(value.intValue() <= 0 ? "Not Enabled" : value.intValue()))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Disable"), (obj, context) -> obj.safeSetValue(context.getContainerView(), -1, true))
                .setOnValueChange(value -> {
                    // Zero or any negative value is shown as "Not Enabled". The right-click action
                    // stores -1. Input is typed in chat. Errors are shown when the crate's
                    // guaranteed type is DISABLED or its rewards mode is SELECTIVE, and both
                    // conditions are evaluated once, when the view is prepared.
                    this.reward.setGuaranteedWin(value.intValue());
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(this.crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED, "&cGuaranteed Reward not enabled on this crate.")
                .addError(this.crateType.getRewardsMode() == RewardsMode.SELECTIVE, "&cGuaranteed Reward not supported on selective mode."));
        // allow win message
        this.addComponent(view, PremiumTeaser.lock(new EditableBoolean(SlotCompound.from(7, 3),
                createData(Material.OAK_SIGN,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.allow-win-message.title")) : Translatable.key("editor.crate.reward.allow-win-message.title"),
                        Translatable.key("editor.crate.reward.allow-win-message.description")), label("enabled"), reward.isAllowWinMessage())
                .setOnValueChange(value -> {
                    // The win-message toggle is wrapped by PremiumTeaser.lock under the key
                    // "win-message", and on the LITE edition its lock predicate is always true.
                    this.reward.setAllowWinMessage(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite), "win-message"));
        // weight in random mode, required keys otherwise
        if (this.crateType.getRewardsMode() == RewardsMode.RANDOM) {
            // In RANDOM mode the reward's weight is edited. Both step sizes depend on the current
            // value: at or below 1 a normal click moves by 0.05 and a shift click by 0.1, and
            // above 1 they move by 1 and 10. For example, 0.9 goes to 0.95, and 20 goes to 30 with
            // shift. The result is clamped to the range 0 to 100.
            this.addComponent(view, new EditableNumber(SlotCompound.from(2, 4),
                    createData(Material.HOPPER,
                            Translatable.concatenate(
                                    Translatable.key("editor.crate.reward.weight.title"),
                                    " §8(Random Mode)"),
                            Translatable.key("editor.crate.reward.weight.description")), label("weight"), this.reward.getWeight())
                    .setNormalStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? .05 : 1)
                    .setShiftStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? .1 : 10)
                    .addModifier(ObjectModifiers.CLAMP(0, 100))
                    .setOnValueChange(value -> {
                        this.reward.setWeight(value.doubleValue());
                        EditorFacade.saveCrate(view, crateType, reward);
                        // After a weight change the whole view is updated through updateView, not
                        // only this component.
                        this.updateView(view);
                    })
                    .addWarning(() -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                    .setLocked(value -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM)));
        } else {
            // In any mode other than RANDOM, the number of keys needed to redeem the reward in
            // selective mode is edited instead, on the same slot. A negative value is shown as
            // "∞". The warning and lock lambdas read the crate's mode each time they are
            // evaluated, not the mode that chose this branch.
            this.addComponent(view, new EditableNumber(SlotCompound.from(2, 4),
                    createData(Material.TRIPWIRE_HOOK,
                            Translatable.literal("&aKey Requirement §8(Selective Mode)"),
                            Translatable.literal("&7The keys required for the player", "&7to redeem this reward on select mode.")), Translatable.literal("Required Keys"), this.reward.getRequiredKeys())
                    .setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue()))
                    .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                    .setOnValueChange(value -> {
                        this.reward.setRequiredKeys(value.intValue());
                        // As with the other settings, the required-keys value is saved at once
                        // after the reward is updated.
                        EditorFacade.saveCrate(view, crateType, reward);
                    })
                    .addWarning(() -> !this.crateType.getRewardsMode().equals(RewardsMode.SELECTIVE), "&cOnly available with rewards §lselective mode§c.")
                    .setLocked(ctx -> !this.crateType.getRewardsMode().equals(RewardsMode.SELECTIVE)));
        }
        // broadcast
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(ItemBuilder.of(new ItemStack(Materials.orElse("GOAT_HORN", Material.NETHER_STAR)))
                        .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.crate.reward.broadcast.title"),
                        Translatable.key("editor.crate.reward.broadcast.description")), label("broadcast"), this.reward.isBroadcast())
                .setOnValueChange(value -> {
                    // The broadcast toggle's icon uses the GOAT_HORN material when
                    // Materials.orElse resolves it, and NETHER_STAR otherwise.
                    this.reward.setBroadcast(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                }));
        // share players online
        this.addComponent(view, PremiumTeaser.lock(new EditableBoolean(SlotCompound.from(4, 4),
                createData(Material.EMERALD,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.share-players-online.title")) : Translatable.key("editor.crate.reward.share-players-online.title"),
                        Translatable.key("editor.crate.reward.share-players-online.description")), label("sharing"), this.reward.isSharePlayersOnline())
                .setOnValueChange(value -> {
                    // The sharing toggle is locked on LITE under the teaser key "share-reward" and
                    // follows the same write-then-save pattern as the other toggles.
                    this.reward.setSharePlayersOnline(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite), "share-reward"));
        // requirements
        this.addComponent(view,
                new NavigableComponent(SlotCompound.from(5, 4), createData(Material.BOOK,
                        Translatable.key("editor.crate.reward.requirements.title"),
                        Translatable.key("editor.crate.reward.requirements.description")),
                        new EditorCrateRewardRequirementsLayout(crateType, reward, this)));
        // alternative reward
        this.addComponent(view, new EditableBoolean(SlotCompound.from(6, 4),
                createData(Material.BLAZE_ROD,
                        Translatable.key("editor.crate.reward.alternative-reward.title"),
                        Translatable.key("editor.crate.reward.alternative-reward.description")), label("enabled"), this.reward.getAlternative().isEnabled())
                .swapClickAction(ClickAction.ClickType.LEFT, ClickAction.ClickType.RIGHT)
                .setClickAction(ClickAction.NAVIGATE, (editable, context) -> new EditorCustomAlternativeRewardItemLayout(crateType, reward, this).open(context.getViewer()))
                .setOnValueChange(value -> this.reward.getAlternative().setEnabled(value))
                .addWarning(() -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                .setLocked(value -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM)));
        // identifier
        this.addComponent(view, new EditableString(SlotCompound.from(3, 6),
                createData(Material.NAME_TAG,
                        Translatable.key("editor.crate.reward.identifier.title"),
                        Translatable.key("editor.crate.reward.identifier.description")),
                this.reward.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> (String) ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> getRewardByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // This is reached only after the input has passed the non-blank and no-space
                    // checks, has been normalised by ID_NORMALIZER, and no registered reward
                    // already uses that identifier, compared ignoring case through
                    // getRewardByIdentifier.
                    this.reward.setIdentifier(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .setFixedPosition(true));
        // delete
        this.addComponent(view, createComponent(
                SlotCompound.from(7, 6),
                createData(Material.BARRIER,
                        Translatable.key("editor.crate.reward.delete.title"),
                        Translatable.key("editor.crate.reward.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("reward"))),
                context -> {
                    // A reward that is not registered on the crate gets no confirmation menu, so
                    // the delete click does nothing.
                    if (!reward.isRegistered()) return;
                    Player player = context.getViewer();
                    // The confirmation menu's first callback runs on confirm and the second on
                    // cancel. Cancelling reopens this layout for the same player.
                    final ConfirmationMenu confirmation = new ConfirmationMenu(plugin,
                            "Do you want to delete this reward?",
                            () -> {
                                try {
                                    // The reward is removed and the crate saved through the crates
                                    // manager directly. EditorFacade.saveCrate is not used here
                                    // because the reward is no longer part of the crate.
                                    this.crateType.removeReward(this.reward);
                                    Crates.getCratesManager().saveCrateType(this.crateType);
                                    // On success the player returns to the parent layout, since
                                    // this layout's reward has been deleted.
                                    this.getParent().open(player);
                                } catch (Exception e) {
                                    // Any exception from the removal, the save or reopening the
                                    // parent is reported to the player, and the inventory is
                                    // closed instead of reopening a menu.
                                    Translations.error(player, e);
                                    player.closeInventory();
                                }
                            }, () -> this.open(player));
                    confirmation.open(player);
                }
        ).setFixedPosition(true));
        // global win limit
        this.addComponent(view, new EditableNumber(SlotCompound.from(7, 4),
                createData(Material.NETHERITE_INGOT,
                        Translatable.key("editor.crate.reward.global-win-limit.title"),
                        Translatable.key("editor.crate.reward.global-win-limit.description")
                ), label("global-win-limit"), this.reward.getGlobalWinLimit())
                .setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue()))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.literal("1")),
                        (editable, context) -> {
                            // The global win limit uses the same stepping as the per-reward limit:
                            // going down from 1 gives -1 (unlimited), and going up from any
                            // negative value restarts at 1.
                            int current = ((Number) editable.getValue().get()).intValue();
                            editable.safeSetValue(context.getContainerView(), current == 1 ? -1 : current - 1, true, false);
                        })
                .setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.literal("1")),
                        (editable, context) -> {
                            int current = ((Number) editable.getValue().get()).intValue();
                            // Example: a global limit showing "∞" (-1) becomes 1 on the first left
                            // click, then 2.
                            editable.safeSetValue(context.getContainerView(), current < 0 ? 1 : current + 1, true, false);
                        })
                .setClickAction(ClickAction.SET(ClickAction.ClickType.SHIFT_LEFT, label("unlimited")),
                        (editable, context) -> editable.safeSetValue(context.getContainerView(), -1, true, false))
                .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                .setOnValueChange(value -> {
                    // The value is truncated to an int and stored as the global limit, and the
                    // crate is then saved.
                    this.reward.setGlobalWinLimit(value.intValue());
                    EditorFacade.saveCrate(view, crateType, reward);
                }));
        // cooldowns
        this.addComponent(view, PremiumTeaser.lock(new NavigableComponent(SlotCompound.from(8, 4),
                createData(Material.CLOCK,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.cooldowns.title")) : Translatable.key("editor.crate.reward.cooldowns.title"),
                        Translatable.key("editor.crate.reward.cooldowns.description")),
                new EditorCrateRewardCooldownsLayout(crateType, reward, this))
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite), "reward-cooldowns"));
        // notification types
        this.addComponent(view, PremiumTeaser.lock(new EditableListOption<RewardMessageType>(SlotCompound.from(8, 3),
                createData(ItemBuilder.of(Materials.orElse("MUSIC_DISC_CAT", Material.JUKEBOX))
                        .addItemFlags(List.of(ItemFlags.of("HIDE_ADDITIONAL_TOOLTIP"))),
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.notification-types.title")) : Translatable.key("editor.crate.reward.notification-types.title"),
                        Translatable.key("editor.crate.reward.notification-types.description")),
                Arrays.asList(RewardMessageType.values()), this.reward.getRewardMessageType())
                .setItemFormatter(rewardMessageType -> Translatable.literal(StringUtil.humanize(rewardMessageType)))
                .setOnOptionChange(value -> {
                    // The options are every RewardMessageType value in declaration order, each
                    // shown in humanized form. On the LITE edition this component is locked under
                    // the key "notification-types".
                    this.reward.setRewardMessageType(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                })
                .addError(lite, Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> lite), "notification-types").setFixedPosition(true));
        // enabled
        this.addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
                createData(Material.LIME_DYE,
                        Translatable.key("editor.crate.reward.enabled.title"),
                        Translatable.key("editor.crate.reward.enabled.description")), label("enabled"), reward.isEnabled())
                .setOnValueChange(value -> {
                    // Like the display-item change, toggling enabled first invalidates the crate's
                    // rewards cache and then saves.
                    this.crateType.invalidateRewardsCache();
                    this.reward.setEnabled(value);
                    EditorFacade.saveCrate(view, crateType, reward);
                }).setFixedPosition(true));
        // actions
        this.addComponent(view, new ActionListComponent(SlotCompound.from(8, 6),
                createData(Material.NOTE_BLOCK,
                        Translatable.key("editor.event-actions.reward-win.title"),
                        Translatable.key("editor.event-actions.reward-win.description")),
                Actions.getBuilders(), this.reward.getWinActions() == null ? new ArrayList<>() : this.reward.getWinActions()
        ).setOnValueChange(value -> {
            // The list received from the action editor replaces the reward's win actions. When the
            // reward had null actions, the editor started from a new empty list.
            this.reward.setWinActions(value);
            EditorFacade.saveCrate(view, crateType, reward);
        }).setFixedPosition(true));
    }

    /**
     * Returns the first registered reward of this crate whose identifier equals the given one
     * ignoring case, for example "Gold" matches "gold". It returns null when none matches, which
     * is the condition the identifier validator requires.
     */
    private CustomReward getRewardByIdentifier(String identifier) {
        return (CustomReward) this.crateType.getRegisteredRewards().stream().filter(r -> r.getIdentifier().equalsIgnoreCase(identifier))
                .findFirst().orElse(null);
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saves the crate and reward once more through the view's holder when the layout closes.
        // This also writes changes whose callbacks do not save by themselves, such as the
        // alternative-reward toggle.
        EditorFacade.saveCrate(context.getHolder(), this.crateType, this.reward);
    }

}
