/*
 * Main editor for a reward's alternative. It places the alternative's item, virtual, broadcast,
 * share and enabled toggles, plus a link to its win-command menu, all read from and written to the
 * alternative object. Each toggle mutates the alternative and then saves the crate type through
 * the parent reward. The item component opens the detailed item layout on left click. The
 * win-commands entry wraps the older inventory menu so it can be reached from this component
 * layout. On the LITE edition, the share toggle is shown with a premium title and an error, and it
 * stays locked.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
public class EditorCustomAlternativeRewardLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CustomReward parentReward;
    /**
     * Alternative taken from parentReward at construction; every toggle edits this object and
     * saves through the parent.
     */
    private final CustomAlternativeReward reward;

    public EditorCustomAlternativeRewardLayout(CrateType crateType, CustomReward parentReward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.parentReward = parentReward;
        this.reward = this.parentReward.getAlternative();
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The edition is checked once per prepare; the share toggle's title, error and lock all
        // use this value.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        // Item
        this.addComponent(view, new EditableItem(
                SlotCompound.from(3, 2),
                createData(
                        Material.AIR,
                        Translatable.key("editor.crate.reward.alternative-item.title"),
                        Translatable.key("editor.crate.reward.alternative-item.description")
                ),
                Operations.o(this.reward.getDisplayItem()).map(Item::build).orElse(new ItemStack(Material.DIRT))
        )
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> new EditorCustomAlternativeRewardItemLayout(this.crateType, this.parentReward, this).open(context.getViewer()))
                .setOnValueChange(value -> {
                    // Any value change still replaces the stored item with the new stack and saves
                    // through the parent reward.
                    this.reward.setItem(BaseItem.from(value));
                    EditorFacade.saveCrate(view, this.crateType, this.parentReward);
                }));

        // Virtual
        this.addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
                createData(
                        Material.END_PORTAL_FRAME,
                        Translatable.key("editor.crate.reward.virtual.title"),
                        Translatable.key("editor.crate.reward.virtual.description")
                ),
                label("virtual"),
                this.reward.isVirtual()
        ).setOnValueChange(value -> {
            this.reward.setVirtual(value);
            EditorFacade.saveCrate(view, this.crateType, this.parentReward);
        }).setFixedPosition(true));


        // Win commands
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(5, 2),
                createData(
                        Material.COMMAND_BLOCK,
                        Translatable.key("editor.crate.reward.win-commands.title"),
                        Translatable.key("editor.crate.reward.win-commands.description")
                ),
                new EditorFacade.LegacyEditorWrapper(new EditorCustomAlternativeRewardCommandsMenu(this.crateType, this.parentReward, this))
        ));

        // Broadcast
        this.addComponent(view, new EditableBoolean(SlotCompound.from(6, 2),
                createData(
                        Material.NETHER_STAR,
                        Translatable.key("editor.crate.reward.broadcast.title"),
                        Translatable.key("editor.crate.reward.broadcast.description")
                ),
                label("broadcast"),
                this.reward.isBroadcast()
        ).setOnValueChange(value -> {
            this.reward.setBroadcast(value);
            EditorFacade.saveCrate(view, this.crateType, this.parentReward);
        }).setFixedPosition(true));

        // Share with online players
        this.addComponent(view, PremiumTeaser.lock(new EditableBoolean(
                SlotCompound.from(7, 2),
                createData(
                        Material.EMERALD,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.share-players-online.title")) : Translatable.key("editor.crate.reward.share-players-online.title"),
                        Translatable.key("editor.crate.reward.share-players-online.description")
                ),
                label("sharing"),
                this.reward.isSharePlayersOnline()) .setOnValueChange(value -> {
                    this.reward.setSharePlayersOnline(value);
                    EditorFacade.saveCrate(view, this.crateType, this.parentReward);
                }).addError(lite, Translatable.key("plans.upgrade-at")).setLocked(ctx -> lite),
                "share-reward"
        ));

        // Enabled
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(
                        Material.LIME_DYE,
                        Translatable.key("editor.alternative-reward.enabled.title"),
                        Translatable.key("editor.alternative-reward.enabled.description")
                ),
                label("enabled"),
                this.reward.isEnabled())
                .setOnValueChange(value -> {
                    this.reward.setEnabled(value);
                    EditorFacade.saveCrate(view, this.crateType, this.parentReward);
                }).setFixedPosition(true)
        );
    }
}
