/*
 * Builds an editor view for the item that a crate reward gives as its alternative: one slot holds
 * the item itself, and two more edit its display name and lore. All three components read and
 * replace the ItemStack held by reward.getAlternative(), so each handler works on the latest item
 * instead of a stack captured when the view was prepared. The name and lore editors stay locked
 * while that item is air, and their edits call CrateFacade.saveCrate at once; closing the view
 * saves again.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

/**
 * Opened as a child of another editor layout, which is handed to the superclass as the parent.
 */
public class EditorCrateAlternativeRewardItemLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;

    public EditorCrateAlternativeRewardItemLayout(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The value handler stores a clone of the edited stack, so the component and the reward
        // never hold the same ItemStack object.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2),
                createData(XMaterial.AIR,
                        Translatable.key("editor.crate.reward.alternative-item.title"),
                        Translatable.key("editor.crate.reward.alternative-item.description")
                ),
                reward.getAlternative().getItemStack())
                .setOnValueChange(value -> reward.getAlternative().setItemStack(value.clone()))
        );
        // The initial text comes from the current item: an air item shows the literal "Not Set"
        // instead of reading a name from it. The formatter shows an empty value as the default
        // label and otherwise renders its colour codes.
        addComponent(view, new EditableString(SlotCompound.from(5, 2),
                        createData(
                                XMaterial.PAPER,
                                Translatable.key("editor.crate.reward.display-item.name.title"),
                                Translatable.key("editor.crate.reward.display-item.name.description")
                        ),
                        this.label("display-name"),
                        reward.getAlternative().getItemStack().getType() == Material.AIR
                                ? "Not Set"
                                : ItemBuilder.of(reward.getAlternative().getItemStack()).getDisplayName()
                ).setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                .setOnValueChange(value -> {
                    // Every '&' is replaced with '§', so "&aGold" is stored as "§aGold"; the
                    // renamed stack built from the current item then replaces the alternative's
                    // stack.
                    reward.getAlternative().setItemStack(ItemBuilder.of(reward.getAlternative().getItemStack())
                            .setDisplayName(value.replace("&", "§"))
                            .build()
                    );
                    // Saving on each edit keeps the stored crate in step without waiting for the
                    // view to close.
                    CrateFacade.saveCrate(view, crateType, reward);
                })
                .setLocked(ctx -> reward.getAlternative().getItemStack().getType() == Material.AIR)
        );
        // An air item starts the lore editor from an empty mutable list; otherwise the lines come
        // from the item's current lore. The icon falls back to paper where the banner pattern
        // material is unavailable, and every item flag is added to it.
        addComponent(view, new EditableStringList(SlotCompound.from(7, 2),
                        createData(
                                ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER))
                                .addItemFlags(ItemFlag.values()),
                                Translatable.key("editor.crate.reward.display-item.lore.title"),
                                Translatable.key("editor.crate.reward.display-item.lore.description")
                        ),
                        this.label("line"),
                        reward.getAlternative().getItemStack().getType() == Material.AIR
                                ? Lists.newArrayList()
                                : ItemBuilder.of(reward.getAlternative().getItemStack()).getLore()
                ).setOnValueChange(value -> {
                    // Unlike the name, only '&' followed by a valid colour or format character is
                    // converted, so "&cRed & blue" becomes "§cRed & blue".
                    List<String> rawLore = value.stream().map(str -> ChatColor.translateAlternateColorCodes('&', str)).collect(Collectors.toList());
                    // The converted lines are set on a builder over the current alternative stack,
                    // and the built stack replaces it.
                    reward.getAlternative().setItemStack(ItemBuilder.of(reward.getAlternative().getItemStack())
                            .setLore(rawLore)
                            .build());
                    CrateFacade.saveCrate(view, crateType, reward);
                })
                .setLocked(ctx -> reward.getAlternative().getItemStack().getType() == Material.AIR)
        );
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Saving here also covers the item slot, whose value handler only updates the reward and
        // does not save.
        CrateFacade.saveCrate(context.getHolder(), crateType, reward);
    }

    public CrateType getCrateType() {
        return crateType;
    }

    public CrateReward getReward() {
        return reward;
    }
}
