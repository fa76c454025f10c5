/*
 * Builds the main editor screen for one crate reward: a grid of editable components, each bound to
 * one reward field, plus links to sub-editors for the win items, commands, display item and
 * alternative reward. Most value changes write the new value into the reward and then call
 * EditorFacade.saveCrate, and closing the screen saves again. Sub-editors get this layout as their
 * parent, so they can return to it. What goes in slot (3,4) is decided in onPrepare from the
 * crate's rewards mode: a percentage editor in random mode, otherwise a locked key-requirement
 * entry.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative.EditorCrateAlternativeRewardLayout;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardLayout extends EditorFacade.EditorLayout {

  private final CrateType crateType;
  private final CustomReward reward;

  public EditorCrateRewardLayout(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
    super(Translatable.key("editor.titles.crate.reward"), parent);
    this.crateType = crateType;
    this.reward = reward;
    setViewPersistentOnGoBack(true);
  }

  @Override
  public void onPrepare(ContainerView view) {
    // Starts from the built display item, or from an air stack when the reward has none. Right
    // click needs a display item to exist, because requireNonNull throws when it is missing.
    addComponent(view, new EditableItem(SlotCompound.from(5, 1),
        createData(XMaterial.AIR,
            Translatable.key("editor.crate.reward.display-item.title"),
            Translatable.key("editor.crate.reward.display-item.description")
        ),
        (ItemStack) Operations.o(reward.getDisplayItem())
            .map(Item::build)
            .orElse(XMaterial.AIR.parseItem())
    ).setClickAction(
        ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> new EditorCrateRewardDisplayItemLayout(crateType, reward, this).open(context.getViewer())
    ).setClickAction(
        ClickAction.RECEIVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.item")), (object, context) -> context.getViewer().getInventory().addItem(Objects.requireNonNull(reward.getDisplayItem()).build())
    ).setOnValueChange(value -> {
      crateType.invalidateRewardsCache();
      // Whether a display item existed is read before it is replaced. Only a reward that had none
      // also gets the new value added to its win items; the win-items editor does the reverse when
      // no valid display item is set.
      boolean wasPresent = reward.getDisplayItem() != null;
      reward.setDisplayItem(BaseItem.from(value));
      if (!wasPresent) {
        Translations.send(view.getViewer(), "§7Added display item as win items as well.");
        reward.getWinItems().add(BaseItem.from(value));
      }
      EditorFacade.saveCrate(view, crateType, reward);
    }));

    addComponent(view, new NavigableComponent(SlotCompound.from(3, 3), createData(XMaterial.ORANGE_SHULKER_BOX.or(XMaterial.MINECART),
        Translatable.key("editor.crate.reward.win-items.title"),
        Translatable.key("editor.crate.reward.win-items.description")
    ), new EditorCrateRewardItemsLayout(crateType, reward, this)
    ));

    addComponent(view, new NavigableComponent(SlotCompound.from(4, 3), createData(XMaterial.COMMAND_BLOCK,
        Translatable.key("editor.crate.reward.win-commands.title"),
        Translatable.key("editor.crate.reward.win-commands.description")
    ), new EditorFacade.LegacyEditorWrapper(new EditorCrateRewardCommandsMenu(crateType, reward, this))));

    // Win limit: negative values are shown as ∞, shift-left sets -1 for unlimited, and the default
    // shift-right action is removed.
    addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(XMaterial.GUNPOWDER,
        Translatable.key("editor.crate.reward.win-limit.title"),
        Translatable.key("editor.crate.reward.win-limit.description")
    ), label("win-limit"), reward.getWinLimits()
    ).setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue())
    ).addModifier(ObjectModifiers.GREATHER_THEN_ONE).setClickAction(
        ClickAction.SET(ClickAction.ClickType.SHIFT_LEFT, label("unlimited")), (editable, context) -> editable.safeSetValue(context.getContainerView(), -1, true, false)
    ).removeClickAction(ClickAction.ClickType.SHIFT_RIGHT).setOnValueChange(value -> {
      reward.setWinLimits(value.intValue());
      EditorFacade.saveCrate(view, crateType, reward);
    }));

    addComponent(view, createComponent(SlotCompound.from(7, 3), createData(XMaterial.GRAY_STAINED_GLASS_PANE, "§a")));

    // Guaranteed win count: values of 0 or below are shown as "Not Enabled", and right click sets
    // -1. The component is locked, with an error line, when the crate's guaranteed rewards are
    // disabled or the crate uses selective mode.
    addComponent(view, new EditableNumber(SlotCompound.from(6, 3), createData(XMaterial.NETHER_STAR,
        Translatable.literal("§aGuaranteed Win"),
        Translatable.literal(Lists.newArrayList(
            "By using this option you can",
            "guarantee that this reward will be won",
            "after/every X openings."
        ))
    ), label("openings"), reward.getGuaranteedWin()) {
      // Adds the crate's guaranteed-reward mode, humanized, above the normal display lines, and
      // leaves it out when the mode is DISABLED.
      @Override
      public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> baseDisplay = new ArrayList<>();
        if (!crateType.getGuaranteedRewardType().equals(GuaranteedRewardType.DISABLED)) {
          baseDisplay.add("§fMode: §7" + StringUtil.humanize(crateType.getGuaranteedRewardType()));
        }
        baseDisplay.addAll(super.getRenderDisplay(context));
        return baseDisplay;
      }
    }.chatInput().setFormatter(value -> Translatable.literal(value.intValue() <= 0 ? "Not Enabled" : value.intValue())
    ).setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Disable"), (obj, context) -> obj.safeSetValue(context.getContainerView(), -1, true)
    ).setOnValueChange(value -> {
      reward.setGuaranteedWin(value.intValue());
      EditorFacade.saveCrate(view, crateType, reward);
    }).addError(() -> crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED
       , "&cGuaranteed Reward not enabled on this crate."
    ).addError(() -> crateType.getRewardsMode() == RewardsMode.SELECTIVE
        , "&cGuaranteed Reward not supported on selective mode."
    ).setLocked(ctx -> crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED || crateType.getRewardsMode() == RewardsMode.SELECTIVE)
    );

    // Which component fills this slot is chosen once, here, when the view is prepared.
    if (crateType.getRewardsMode() == RewardsMode.RANDOM) {
      // The step size depends on the current value. At or below 1, a normal click moves by 0.05
      // and shift by 0.1, so 0.5 becomes 0.55 or 0.45. Above 1, the steps are 1 and 10, so 5
      // becomes 6 or 15. Results are clamped to 0..100.
      addComponent(view, new EditableNumber(SlotCompound.from(3, 4), createData(XMaterial.HOPPER,
          Translatable.concatenate(Translatable.key("editor.crate.reward.percentage.title"), " §8(Random Mode)"),
          Translatable.key("editor.crate.reward.percentage.description")
      ), label("percentage"), reward.getPercentage()).setNormalStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? 0.05D : 1D
      ).setShiftStep(ctx -> ((Number) ctx.getValue().get()).doubleValue() <= 1 ? 0.1D : 10D
      ).addModifier(ObjectModifiers.CLAMP(0, 100)).setOnValueChange(value -> {
        reward.setPercentage(value.doubleValue());
        EditorFacade.saveCrate(view, crateType, reward);

        updateView(view);
      }).addError(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM),
          "&cOnly available with rewards §lrandom mode§c."
      ).setLocked(value -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM)));
    } else {
      // Outside random mode, the slot shows the required keys as an always-locked entry whose
      // value change does nothing, with plan error lines attached.
      addComponent(view, new EditableNumber(SlotCompound.from(3, 4), createData(XMaterial.TRIPWIRE_HOOK,
          Translatable.literal("&aKey Requirement §8(Selective Mode)"),
          Translatable.literal(Lists.newArrayList(
              "&7The keys required for the player",
              "&7to redeem this reward on select mode."
          ))
      ), Translatable.literal("Required Keys"), reward.getRequiredKeys())
          .setFormatter(value -> Translatable.literal(value.intValue() < 0 ? "∞" : value.intValue()))
          .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
          .setOnValueChange(value -> {})
          .addError(Translatable.key("plans.unlock-premium"))
          .addError(Translatable.key("plans.upgrade-at"))
          .setLocked(ctx -> true));
    }

    // ItemFlag.values() hides every flag on the icon; the goat horn falls back to a nether star
    // where that material is unavailable.
    addComponent(view, new EditableBoolean(SlotCompound.from(4, 4), createData(ItemBuilder.of(XMaterial.GOAT_HORN.or(XMaterial.NETHER_STAR).parseItem())
        .addItemFlags(ItemFlag.values()),
        Translatable.key("editor.crate.reward.broadcast.title"),
        Translatable.key("editor.crate.reward.broadcast.description")
    ), label("broadcast"), reward.isBroadcast()
    ).setOnValueChange(value -> {
      reward.setBroadcast(value);
      EditorFacade.saveCrate(view, crateType, reward);
    }));

    // Sharing is fixed at false and always locked; its value change does nothing.
    addComponent(view, new EditableBoolean(SlotCompound.from(5, 4), createData(XMaterial.EMERALD,
        Translatable.concatenate(Translatable.key("editor.crate.reward.share-players-online.title"), " §8(Premium)"),
        Translatable.key("editor.crate.reward.share-players-online.description")
    ), label("sharing"), false
    ).setOnValueChange(value -> {})
        .addError(Translatable.key("plans.unlock-premium"))
        .addError(Translatable.key("plans.upgrade-at"))
        .setLocked(ctx -> true));

    // The restricted permissions are edited as a list of strings and written back as a whole on
    // each change.
    addComponent(view, new EditableStringList(SlotCompound.from(6, 4), createData(ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER))
        .addItemFlags(ItemFlag.values()),
        Translatable.key("editor.crate.reward.restricted-permissions.title"),
        Translatable.key("editor.crate.reward.restricted-permissions.description")
    ), label("permission"), reward.getRestrictedPermissions()).setOnValueChange(value -> {
      reward.setRestrictedPermissions(value);
      EditorFacade.saveCrate(view, crateType, reward);
    }));

    // Left and right clicks are swapped, and a navigate action opens the alternative-reward
    // editor. This value change only sets the enabled flag and calls no saveCrate; the save in
    // onClose writes it out. The toggle is locked outside random mode.
    addComponent(view, new EditableBoolean(SlotCompound.from(7, 4),
        createData(XMaterial.BLAZE_ROD,
            Translatable.key("editor.crate.reward.alternative-reward.title"),
            Translatable.key("editor.crate.reward.alternative-reward.description")
        ), label("enabled"), reward.getAlternative().isEnabled())
        .swapClickAction(ClickAction.ClickType.LEFT, ClickAction.ClickType.RIGHT)
        .setClickAction(ClickAction.NAVIGATE, (editable, context) -> new EditorCrateAlternativeRewardLayout(crateType, reward, this).open(context.getViewer()))
        .setOnValueChange(value -> reward.getAlternative().setEnabled(value))
        .addError(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
        .setLocked(value -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM))
    );

    // An identifier is rejected when blank or when it contains spaces. It is normalized by
    // ID_NORMALIZER and also rejected when a registered reward already uses it, compared without
    // regard to case through getRewardByIdentifier.
    addComponent(view, new EditableString(SlotCompound.from(3, 6),
        createData(XMaterial.NAME_TAG,
            Translatable.key("editor.crate.reward.identifier.title"),
            Translatable.key("editor.crate.reward.identifier.description")
        ), this.reward.getIdentifier()
    ).addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input")
    ).addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces")
    ).addModifier(input -> (String) ObjectModifiers.ID_NORMALIZER.process(input)
    ).addValidator(input -> getRewardByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use")
    ).setOnValueChange(value -> {
      reward.setIdentifier(value);
      EditorFacade.saveCrate(view, crateType, reward);
    }).setFixedPosition(true));

    // Deleting asks for confirmation first; for an unregistered reward the click does nothing.
    addComponent(view, createComponent(SlotCompound.from(7, 6),
        createData(XMaterial.BARRIER,
            Translatable.key("editor.crate.reward.delete.title"),
            Translatable.key("editor.crate.reward.delete.description")
        ), Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("reward"))), (context) -> {
      if (!reward.isRegistered()) return;
      Player player = context.getViewer();
      // On confirm, the reward is removed, the crate saved and the parent reopened, and any
      // exception is reported and closes the inventory. Cancelling reopens this editor.
      ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this reward?", () -> {
        try {
          crateType.removeReward(reward);
          Crates.getCratesManager().saveCrateType(crateType);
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
   * Searches the crate's registered rewards without regard to case, so "Gold" finds a reward named
   * "gold"; returns null when nothing matches.
   */
  private CustomReward getRewardByIdentifier(String identifier) {
    return (CustomReward) crateType.getRegisteredRewards().stream()
        .filter(r -> r.getIdentifier().equalsIgnoreCase(identifier))
        .findFirst()
        .orElse(null);
  }

  /**
   * Saves on every close, which also covers changes such as the alternative-reward toggle that
   * don't save on their own.
   */
  @Override
  public void onClose(CloseViewContext context) {
    EditorFacade.saveCrate(context.getHolder(), crateType, reward);
  }

  public CrateType getCrateType() {
    return crateType;
  }

  public CustomReward getReward() {
    return reward;
  }
}
