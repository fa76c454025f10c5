/*
 * Top-level editor for a reward's alternative outcome: its item, the virtual and broadcast flags,
 * its command list and whether it is enabled. Clicking the item opens the item editor and the
 * command slot leads to the paginated command menu, and both take this layout as their parent.
 * Most toggles only change the alternative in memory and rely on onClose to persist it; the
 * enabled toggle saves at once. Saving adds the reward to the crate type if needed, then saves or
 * registers that crate type.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.Size;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import org.bukkit.entity.Player;

public class EditorCrateAlternativeRewardLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);

        this.crateType = crateType;
        this.reward = reward;

        // A left click opens the item, name and lore editor for the same crate type and reward,
        // with this layout as its parent.
        addComponent(new EditableItem(this, createData(3,2, XMaterial.AIR,
                Translatable.key("editor.crate.reward.alternative-item.title"), Translatable.key("editor.crate.reward.alternative-item.description")),
                () -> this.reward.getAlternative().getItemStack())
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) ->
                    new EditorCrateAlternativeRewardItemLayout(crateType, reward, this).open(context.getViewer()))
                .setOnValueChange((view, value) -> this.reward.getAlternative().setItemStack(value.clone())));

        // The virtual flag is written to the alternative without saving; onClose persists it.
        addComponent(new EditableBoolean(this, createData(4,2, XMaterial.END_PORTAL_FRAME,
                Translatable.key("editor.crate.reward.virtual.title"), Translatable.key("editor.crate.reward.virtual.description")),
                label("virtual"), this.reward.getAlternative()::isVirtual)
                .setOnValueChange((view, value) -> this.reward.getAlternative().setVirtual(value)));
        // The legacy command menu is built once here with this layout as its parent, so its back
        // button returns to this view.
        addComponent(new NavigableComponent(this, createData(6,2, XMaterial.COMMAND_BLOCK,
                Translatable.key("editor.crate.reward.win-commands.title"), Translatable.key("editor.crate.reward.win-commands.description")),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateAlternativeRewardCommandsMenu(crateType, reward, this))));

        // Like the virtual flag, broadcast changes wait for onClose to be saved.
        addComponent(new EditableBoolean(this, createData(7,2, XMaterial.NETHER_STAR,
                Translatable.key("editor.crate.reward.broadcast.title"), Translatable.key("editor.crate.reward.broadcast.description")),
                label("broadcast"), this.reward.getAlternative()::isBroadcast)
                .setOnValueChange((view, value) -> this.reward.getAlternative().setBroadcast(value)));

        addComponent(new EditableBoolean(this, createData(3,4, XMaterial.LIME_DYE,
                Translatable.key("editor.alternative-reward.enabled.title"), Translatable.key("editor.alternative-reward.enabled.description")),
                label("enabled"), this.reward.getAlternative()::isEnabled)
                .setOnValueChange((view, value) -> {
                    this.reward.getAlternative().setEnabled(value);
                    save(view);
                })
                .setSize((object) -> new Size(0,0)));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Each close writes the current state, including item, virtual and broadcast changes made
        // above.
        save(context.getHolder());
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            // The reward is added to the crate type first so that the save below includes it.
            if (!reward.isRegistered())
                crateType.addReward(reward);

            CratesManager manager = getPlugin().getCratesManager();
            // A registered crate type is saved; otherwise it is registered, with true passed
            // through to the manager.
            if (crateType.isRegistered())
                manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception exception) {
            // On failure the player gets the exception message, the inventory closes and the stack
            // trace is printed.
            player.sendMessage(t("error-processing", "%message%", exception.getMessage()));
            player.closeInventory();
            exception.printStackTrace();
        }
    }

    public CrateType getCrateType() {
        return crateType;
    }

    public CrateReward getReward() {
        return reward;
    }
}
