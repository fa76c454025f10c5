/*
 * Builds the main editor for a reward's alternative outcome: its item, the virtual, broadcast and
 * share-with-online-players flags, its win commands and whether it is enabled. Each editable
 * component writes its new value into the alternative held by the parent reward and saves the
 * crate through that parent at once, so edits are persisted as they happen. Item details and
 * commands are edited on child screens that get this layout as the screen to return to, the
 * commands one through a wrapper around the older inventory menu.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorCustomAlternativeRewardLayout extends EditorFacade.EditorLayout {
    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward parentReward;
    @Getter
    private final CustomAlternativeReward reward;

    public EditorCustomAlternativeRewardLayout(CrateType crateType, CustomReward parentReward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.parentReward = parentReward;
        this.reward = parentReward.getAlternative();
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Read once per prepare; in the LITE edition it drives the lock and the error lines on the
        // sharing toggle.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // Shows the built display item, or a dirt stack when the alternative has none, so the slot
        // always has an item.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                createData(XMaterial.AIR,
                        Translatable.key("editor.crate.reward.alternative-item.title"),
                        Translatable.key("editor.crate.reward.alternative-item.description")
                ),
                Operations.o(reward.getDisplayItem()).map(Item::build).orElse(new ItemStack(Material.DIRT))
        )
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, ctx) -> {
                    // A left click opens the detailed item editor instead of editing in place;
                    // that layout gets the parent reward and fetches the alternative from it.
                    new EditorCustomAlternativeRewardItemLayout(crateType, parentReward, this).open(ctx.getViewer());
                })
                .setOnValueChange(value -> {
                    // Other value changes replace the item directly with one converted by
                    // BaseItem.from.
                    reward.setItem(BaseItem.from(value));
                    EditorFacade.saveCrate(view, crateType, parentReward);
                })
        );

        addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
                createData(XMaterial.END_PORTAL_FRAME,
                        Translatable.key("editor.crate.reward.virtual.title"),
                        Translatable.key("editor.crate.reward.virtual.description")
                ),
                label("virtual"),
                reward.isVirtual()
        )
        .setOnValueChange(value -> {
            reward.setVirtual(value);
            EditorFacade.saveCrate(view, crateType, parentReward);
        })
        .setFixedPosition(true)
        );

        // The commands menu is given the parent reward, whose alternative's win commands it lists,
        // and this layout as the screen to return to.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                createData(XMaterial.COMMAND_BLOCK,
                        Translatable.key("editor.crate.reward.win-commands.title"),
                        Translatable.key("editor.crate.reward.win-commands.description")
                ),
                new EditorFacade.LegacyEditorWrapper(new EditorCustomAlternativeRewardCommandsMenu(crateType, parentReward, this))
        ));

        addComponent(view, new EditableBoolean(SlotCompound.from(6, 2),
                createData(XMaterial.NETHER_STAR,
                        Translatable.key("editor.crate.reward.broadcast.title"),
                        Translatable.key("editor.crate.reward.broadcast.description")
                ),
                label("broadcast"),
                reward.isBroadcast()
        )
        .setOnValueChange(value -> {
            reward.setBroadcast(value);
            EditorFacade.saveCrate(view, crateType, parentReward);
        })
        .setFixedPosition(true)
        );


        // setFixedPosition(true) is set on every boolean toggle here except this one. In LITE the
        // toggle is locked and shows both plan messages as errors; otherwise the lock is off and
        // addError receives false for both lines.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.EMERALD,
                        Translatable.key("editor.crate.reward.share-players-online.title"),
                        Translatable.key("editor.crate.reward.share-players-online.description")
                ),
                label("sharing"),
                reward.isSharePlayersOnline()
        )
        .setOnValueChange(value -> {
            reward.setSharePlayersOnline(value);
            EditorFacade.saveCrate(view, crateType, parentReward);
        })
        .addError(lite, Translatable.key("plans.unlock-premium"))
        .addError(lite, Translatable.key("plans.upgrade-at"))
        .setLocked(ctx -> lite)
        );

        // Placed on row 4, apart from the row-2 settings above.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(XMaterial.LIME_DYE,
                        Translatable.key("editor.alternative-reward.enabled.title"),
                        Translatable.key("editor.alternative-reward.enabled.description")
                ),
                label("enabled"),
                reward.isEnabled()
        )
        .setOnValueChange(value -> {
            reward.setEnabled(value);
            EditorFacade.saveCrate(view, crateType, parentReward);
        })
        .setFixedPosition(true)
        );
    }
}
