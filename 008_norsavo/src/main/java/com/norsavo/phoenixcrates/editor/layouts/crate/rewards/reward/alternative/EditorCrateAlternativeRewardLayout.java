/*
 * Builds the main editor for a reward's alternative: a row of components sets the alternative
 * item, its virtual and broadcast flags and its win commands, and a separate slot toggles whether
 * the alternative is enabled. Each handler writes straight to reward.getAlternative(); only the
 * enabled toggle saves at once, while the other edits reach storage through the saveCrate call in
 * onClose. Clicking the item opens the item sub-layout with this layout as its parent, and the
 * commands menu, also given this layout as parent, is reached through a navigable slot.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

/**
 * Represents the layout for the alternative reward of a {@link CrateReward}.
 */
public class EditorCrateAlternativeRewardLayout extends EditorFacade.EditorLayout {

    /**
     * The crate type and reward are passed unchanged to every child layout and to each saveCrate
     * call.
     */
    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A left click opens the item sub-layout for name and lore editing. The value handler
        // stores a clone, so the component and the reward never share one stack.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                        createData(XMaterial.AIR,
                                Translatable.key("editor.crate.reward.alternative-item.title"),
                                Translatable.key("editor.crate.reward.alternative-item.description")
                        ),
                        reward.getAlternative().getItemStack())
                        .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")),
                                (object, context) -> new EditorCrateAlternativeRewardItemLayout(crateType, reward, this)
                                        .open(context.getViewer())
                        )
                        .setOnValueChange(value -> reward.getAlternative().setItemStack(value.clone()))
        );
        // Starts from the alternative's current virtual flag; a change is only set on the
        // alternative here and is persisted when the view closes.
        addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
                        createData(
                                XMaterial.END_PORTAL_FRAME,
                                Translatable.key("editor.crate.reward.virtual.title"),
                                Translatable.key("editor.crate.reward.virtual.description")
                        ),
                        this.label("virtual"),
                        reward.getAlternative().isVirtual()
                ).setOnValueChange(value -> reward.getAlternative().setVirtual(value))
        );
        // The commands menu is wrapped in LegacyEditorWrapper so that a NavigableComponent can
        // open it from this slot.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                        createData(
                                XMaterial.COMMAND_BLOCK,
                                Translatable.key("editor.crate.reward.win-commands.title"),
                                Translatable.key("editor.crate.reward.win-commands.description")
                        ),
                        new EditorFacade.LegacyEditorWrapper(
                                new EditorCrateAlternativeRewardCommandsMenu(
                                        crateType,
                                        reward,
                                        this
                                )
                        )
                )
        );
        // Follows the same pattern as the virtual flag: it reads the current broadcast flag, and
        // changes are set directly and saved on close.
        addComponent(view, new EditableBoolean(SlotCompound.from(6, 2),
                        createData(
                                XMaterial.NETHER_STAR,
                                Translatable.key("editor.crate.reward.broadcast.title"),
                                Translatable.key("editor.crate.reward.broadcast.description")
                        ),
                        this.label("broadcast"),
                        reward.getAlternative().isBroadcast()
                ).setOnValueChange(value -> reward.getAlternative().setBroadcast(value))
        );
        // Always starts as false, is locked for every context and has an empty change handler, so
        // it never alters the reward. Its title joins the translated key with a literal suffix,
        // and two error keys are attached to it.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(
                        XMaterial.EMERALD,
                        Translatable.concatenate(
                                Translatable.key("editor.crate.reward.share-players-online.title"),
                                " §8(Premium+)"
                        ),
                        Translatable.key("editor.crate.reward.share-players-online.description")
                ),
                this.label("sharing"),
                false
                ).setOnValueChange(value -> {})
                .addError(Translatable.key("plans.unlock-premium"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setLocked(ctx -> true)
        );
        // Placed apart from the other toggles and marked with a fixed position. It starts from the
        // alternative's current enabled flag.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(
                        XMaterial.LIME_DYE,
                        Translatable.key("editor.alternative-reward.enabled.title"),
                        Translatable.key("editor.alternative-reward.enabled.description")
                ),
                this.label("enabled"),
                reward.getAlternative().isEnabled()
                ).setOnValueChange(value -> {
                    reward.getAlternative().setEnabled(value);
                    // Unlike the other toggles, this one saves on every change instead of waiting
                    // for the view to close.
                    CrateFacade.saveCrate(view, crateType, reward);
                }).setFixedPosition(true)
        );
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Persists all edits made in this view through the holder of the closing view, including
        // the virtual and broadcast flags and the item.
        CrateFacade.saveCrate(context.getHolder(), crateType, reward);
    }

    /**
     * These getters return the same crate type and reward that were given to the constructor.
     */
    public CrateType getCrateType() {
        return crateType;
    }

    public CrateReward getReward() {
        return reward;
    }

}
