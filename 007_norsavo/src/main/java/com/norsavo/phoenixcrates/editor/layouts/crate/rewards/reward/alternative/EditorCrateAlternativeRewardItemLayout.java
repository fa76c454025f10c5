/*
 * Edits the item a reward's alternative outcome hands out, together with that item's display name
 * and lore. Each component reads the current item through a supplier and writes back by building a
 * replacement stack and setting it on the alternative. Name and lore changes save at once, while a
 * swapped item is saved when the view closes. save adds the reward to its crate type if it is not
 * yet registered, then either saves the crate type or registers it.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class EditorCrateAlternativeRewardItemLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardItemLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);

        this.crateType = crateType;
        this.reward = reward;

        // Stores a clone of the chosen item without saving; the write happens in onClose.
        addComponent(new EditableItem(this, createData(3,2, XMaterial.AIR,
                Translatable.key("editor.crate.reward.alternative-item.title"), Translatable.key("editor.crate.reward.alternative-item.description")),
                () -> this.reward.getAlternative().getItemStack())
                .setOnValueChange((view, value) -> this.reward.getAlternative().setItemStack(value.clone())));

        addComponent(new EditableString(this, createData(5,2, XMaterial.PAPER,
                Translatable.key("editor.crate.reward.display-item.name.title"), Translatable.key("editor.crate.reward.display-item.name.description")),
                label("display-name"),
                () -> this.reward.getAlternative().getItemStack().getType() == Material.AIR ? "Not Set" : ItemBuilder.of(this.reward.getAlternative().getItemStack()).getDisplayName())
                .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange((view, value) -> {
                    // Every "&" is replaced, not only those that precede a color code. The old
                    // stack is rebuilt into a new one, which then replaces it.
                    this.reward.getAlternative().setItemStack(ItemBuilder.of(this.reward.getAlternative().getItemStack()).setDisplayName(value.replace("&", "\u00a7")).build());
                    save(view);
                })
                .setLocked(ctx -> this.reward.getAlternative().getItemStack().getType() == Material.AIR));

        // XSeries falls back to PAPER where the banner pattern is not available; all item flags
        // are added to the icon.
        addComponent(new EditableStringList(this, createData(7,2, ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(ItemFlag.values()),
                Translatable.key("editor.crate.reward.display-item.lore.title"), Translatable.key("editor.crate.reward.display-item.lore.description")),
                label("line"),
                () -> this.reward.getAlternative().getItemStack().getType() == Material.AIR ? Lists.newArrayList() : ItemBuilder.of(this.reward.getAlternative().getItemStack()).getLore())
                .setOnValueChange((view, value) -> {
                    // Unlike the name, Bukkit's translateAlternateColorCodes converts "&" only
                    // when a valid color or format code follows, so "A & B" keeps its ampersand.
                    List<String> rawLore = value.stream().map(str -> ChatColor.translateAlternateColorCodes('&', str)).collect(Collectors.toList());
                    this.reward.getAlternative().setItemStack(ItemBuilder.of(this.reward.getAlternative().getItemStack()).setLore(rawLore).build());
                    save(view);
                })
                .setLocked(ctx -> this.reward.getAlternative().getItemStack().getType() == Material.AIR));
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Every close persists the current state, which is how the item swap above reaches
        // storage.
        save(context.getHolder());
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            // The reward is attached first so that the crate type written below includes it.
            if (!reward.isRegistered())
                crateType.addReward(reward);

            CratesManager manager = getPlugin().getCratesManager();
            // An existing crate type is saved; a new one is registered, with true passed through
            // to the manager.
            if (crateType.isRegistered())
                manager.saveCrateType(crateType);
            else manager.registerCrateType(crateType, true);
        } catch (Exception exception) {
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
