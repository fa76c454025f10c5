/*
 * The top-level editor for a reward's alternative outcome. onPrepare() places components for its
 * item, virtual flag, commands, broadcast flag, a locked sharing toggle and an enabled switch, all
 * bound to the reward's alternative. Most toggles only change the alternative in memory. The
 * enabled switch saves at once, and closing the view saves everything. Saving adds the reward to
 * its crate type when it is missing, and then saves or registers the crate type. Deeper edits open
 * child layouts that take this layout as their parent.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;

public class EditorCrateAlternativeRewardLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A left click opens the item sub-editor for the same crate type and reward, with this
        // layout as its parent. A direct value change stores a clone of the new stack.
        this.addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                        createData(XMaterial.AIR,
                                Translatable.key("editor.crate.reward.alternative-item.title"),
                                Translatable.key("editor.crate.reward.alternative-item.description")),
                        this.reward.getAlternative().getItemStack())
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> new EditorCrateAlternativeRewardItemLayout(this.crateType, this.reward, this).open(context.getViewer()))
                .setOnValueChange(value -> this.reward.getAlternative().setItemStack(value.clone())));

        // The virtual flag is set on the alternative; it is persisted only when the view closes or
        // the enabled switch saves.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
                createData(XMaterial.END_PORTAL_FRAME,
                        Translatable.key("editor.crate.reward.virtual.title"),
                        Translatable.key("editor.crate.reward.virtual.description")),
                label("virtual"),
                this.reward.getAlternative().isVirtual())
                .setOnValueChange(value -> this.reward.getAlternative().setVirtual(value)));

        // A new legacy commands menu is built each time this layout is prepared, and it is wrapped
        // so the legacy inventory can be navigated to from this layout. Its back button returns
        // here.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                createData(XMaterial.COMMAND_BLOCK,
                        Translatable.key("editor.crate.reward.win-commands.title"),
                        Translatable.key("editor.crate.reward.win-commands.description")),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateAlternativeRewardCommandsMenu(this.crateType, this.reward, this))));

        // The broadcast flag is handled like the virtual flag: it is changed in memory and
        // persisted later.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(6, 2),
                createData(XMaterial.NETHER_STAR,
                        Translatable.key("editor.crate.reward.broadcast.title"),
                        Translatable.key("editor.crate.reward.broadcast.description")),
                label("broadcast"),
                this.reward.getAlternative().isBroadcast())
                .setOnValueChange(value -> this.reward.getAlternative().setBroadcast(value)));

        // Sharing is locked and always reports the premium-only error
        this.addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.EMERALD,
                        Translatable.key("editor.crate.reward.share-players-online.title"),
                        Translatable.key("editor.crate.reward.share-players-online.description")),
                label("sharing"),
                false)
                .setOnValueChange(value -> {
                })
                .addError(() -> true, this.t("editor.errors.only-premium")[0])
                .setLocked(ctx -> true));

        // The enabled switch has a fixed position, unlike the other components.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(XMaterial.LIME_DYE,
                        Translatable.key("editor.alternative-reward.enabled.title"),
                        Translatable.key("editor.alternative-reward.enabled.description")),
                label("enabled"),
                this.reward.getAlternative().isEnabled())
                .setOnValueChange(value -> {
                    // Unlike the other toggles, this one saves straight after the change.
                    this.reward.getAlternative().setEnabled(value);
                    this.save(view);
                })
                .setFixedPosition(true));
    }

    /**
     * Saving on close persists the virtual, broadcast and item changes, which do not save
     * themselves.
     */
    @Override
    public void onClose(CloseViewContext context) {
        this.save(context.getHolder());
    }

    /**
     * Follows the same order as the item editor's save: the reward is added to the crate type if
     * it is unregistered, and then the crate type is saved, or registered when it is new. Any
     * exception is shown to the player and closes their inventory.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();

        try {
            if (!this.reward.isRegistered()) {
                crateType.addReward(this.reward);
            }

            CratesManager manager = Crates.getCratesManager();
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }

        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateReward getReward() {
        return this.reward;
    }
}
