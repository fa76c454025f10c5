/*
 * Builds the editor screen for one crate milestone's reward, with components for the opening
 * count, display item, win items, win commands, broadcast flag and identifier, plus a delete
 * button. Each value-change handler writes straight into the shared CrateMilestone and then calls
 * registerIfNeeded, so the milestone joins the crate's milestone map the first time its reward has
 * a display item. Closing the screen saves the crate type, or registers it if it is not registered
 * yet. Deleting removes the milestone from the map and saves at once, after a confirmation menu.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.deprecated.ConfirmationMenu;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.MapUtil;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorMilestoneRewardLayout extends EditorFacade.EditorLayout {
    /**
     * The crate type owns the milestone map, and milestoneType is the key this milestone is stored
     * under in it; the delete action and registerIfNeeded both depend on that key.
     */
    private final CrateType crateType;
    private final MilestoneType milestoneType;
    private final CrateMilestone milestone;

    public EditorMilestoneRewardLayout(CrateType crateType, MilestoneType milestoneType, CrateMilestone milestone, CustomLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);

        this.crateType = crateType;
        this.milestoneType = milestoneType;
        this.milestone = milestone;

        // Sets the opening count for the milestone, constrained by the GREATHER_THEN_ONE modifier.
        addComponent(new EditableNumber(this, createData(3, 2, XMaterial.ENDER_EYE,
                Translatable.literal("&aMilestone"),
                Translatable.literal(Lists.newArrayList("&7By clicking here you are able to", "&7define the openings needed", "&7for this milestone.")))
                , Translatable.literal("Openings"), milestone::getMilestone)
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange((view, value) -> {
                    // The editor hands back a Number, which is stored as an int, so any fraction
                    // is truncated.
                    milestone.setMilestone(value.intValue());
                    registerIfNeeded();
                })
        );

        // If the reward has no display item yet, the editor shows AIR rather than an empty value.
        addComponent(new EditableItem(this, createData(4, 2, XMaterial.AIR,
                Translatable.key("editor.crate.reward.display-item.title"),
                Translatable.key("editor.crate.reward.display-item.description")),
                () -> milestone.getReward().getDisplayItem().orElse(XMaterial.AIR.parseItem())
        )
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> {
                    // Left click opens a dedicated display-item layout with this layout as its
                    // parent, instead of editing inline.
                    new EditorMilestoneRewardDisplayItemLayout(crateType, milestone, this).open(context.getViewer());
                })
                .setOnValueChange((view, value) -> {
                    // Read before the setter runs, because afterwards the item would always be
                    // present and the first-item case could not be detected.
                    boolean wasPresent = milestone.getReward().getDisplayItem().isPresent();
                    // Separate clones go to the display item and to the win list, so the two
                    // entries never share one ItemStack.
                    milestone.getReward().setDisplayItem(value.clone());

                    // Only the first display item is also added as a win item; replacing an
                    // existing display item leaves the win list unchanged.
                    if(!wasPresent)
                        milestone.getReward().getWinItems().add(value.clone());
                    registerIfNeeded();
                })
        );

        addComponent(new NavigableComponent(this, createData(5, 2, XMaterial.ORANGE_SHULKER_BOX.or(XMaterial.MINECART),
                Translatable.key("editor.crate.reward.win-items.title"),
                Translatable.key("editor.crate.reward.win-items.description")),
                new EditorMilestoneRewardItemsLayout(crateType, milestone, this)
        ));

        // The commands menu uses the older menu API, so it is wrapped before being used as a
        // navigation target.
        addComponent(new NavigableComponent(this, createData(6, 2, XMaterial.COMMAND_BLOCK,
                Translatable.key("editor.crate.reward.win-commands.title"),
                Translatable.key("editor.crate.reward.win-commands.description")),
                new EditorFacade.LegacyEditorWrapper(new EditorMilestoneRewardCommandsMenu(crateType, milestone, this))
        ));

        // The icon hides every item flag, so no attribute or extra tooltip lines show under the
        // broadcast description.
        addComponent(new EditableBoolean(this, createData(7, 2,
                ItemBuilder.of(XMaterial.GOAT_HORN.or(XMaterial.NETHER_STAR).parseItem()).addItemFlags(ItemFlag.values()),
                Translatable.key("editor.crate.reward.broadcast.title"),
                Translatable.key("editor.crate.reward.broadcast.description")),
                label("broadcast"),
                milestone.getReward()::isBroadcast
        )
                .setOnValueChange((view, value) -> {
                    milestone.getReward().setBroadcast(value);
                    registerIfNeeded();
                })
        );

        // Identifiers made only of spaces fail the first validator, and any identifier that
        // contains a space fails the second. Example: "a b" fails the second check, and "   "
        // fails the first.
        addComponent(new EditableString(this,
                createData(3, 4, XMaterial.NAME_TAG, Translatable.key("editor.crate.reward.identifier.title"), Translatable.key("editor.crate.reward.identifier.description")),
                milestone.getReward()::getIdentifier)
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> ObjectModifiers.ID_NORMALIZER.process(input))
                .setOnValueChange((view, value) -> {
                    milestone.getReward().setIdentifier(value);
                    registerIfNeeded();
                })
                .setFixedPosition(true)
        );

        // Deleting only makes sense for a milestone already stored in the crate's map, so clicks
        // on an unregistered one do nothing.
        addComponent(createComponent(createData(7, 4, XMaterial.BARRIER,
                Translatable.key("editor.crate.reward.delete.title"), Translatable.key("editor.crate.reward.delete.description")), new ArrayList<>(),
                context -> {
                    if (!milestone.isRegistered())
                        return;

                    Player player = context.getViewer();
                    // Confirming deletes and returns to the parent layout; cancelling reopens this
                    // layout.
                    ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to delete this reward?", () -> {
                        try {
                            // If no list exists for this milestone type, the removal runs on a
                            // throwaway empty list and changes nothing.
                            crateType.getMilestones().getOrDefault(milestoneType, new ArrayList<>()).remove(milestone);
                            ((PhoenixCrates) plugin).getCratesManager().saveCrateType(crateType);
                            getParent().open(player);
                        } catch (Exception e) {
                            player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                            player.closeInventory();
                            e.printStackTrace();
                        }
                    }, () -> open(player));

                    confirmation.open(player);
                }).setFixedPosition(true)
        );
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Every close saves, so edits made in this screen are persisted without a separate save
        // button.
        save(context.getHolder());
    }

    /**
     * A milestone goes into the crate's map only once its reward has a display item. The
     * registered flag stops it from being added a second time when this is called again from later
     * edits or from save.
     */
    private void registerIfNeeded() {
        if (milestone.getReward().getDisplayItem().isPresent() && !milestone.isRegistered()) {
            MapUtil.addElement(crateType.getMilestones(), milestoneType, milestone);
            milestone.setRegistered(true);
        }
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            registerIfNeeded();

            CratesManager manager = getPlugin().getCratesManager();
            // A crate type created in the editor may not be registered yet, so the first save
            // registers it instead of saving it.
            if (crateType.isRegistered())
                manager.saveCrateType(crateType);
            else
                manager.registerCrateType(crateType, true);
        } catch (Exception e) {
            // On failure the viewer sees the error message and the inventory is closed.
            player.sendMessage(t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }
    }

    public CrateType getCrateType() {
        return crateType;
    }

    public MilestoneType getMilestoneType() {
        return milestoneType;
    }

    public CrateMilestone getMilestone() {
        return milestone;
    }
}
