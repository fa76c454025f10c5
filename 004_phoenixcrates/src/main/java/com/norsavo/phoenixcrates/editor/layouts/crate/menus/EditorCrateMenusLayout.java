/*
 * Fills the crate editor's menus page with three popup selectors and a filler pane, each tied to
 * one menu setting of a crate type. The rewards-preview and select-reward selectors list the names
 * of MenuFactory configurations whose settings type matches. They store the chosen name on the
 * crate type and save it through EditorFacade.saveCrate. Right-click clears a selection. The
 * rerolls selector is locked, lists nothing and always shows a premium-only error, and its value
 * change callback does nothing.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.menus.MenuFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

public class EditorCrateMenusLayout extends EditorFacade.EditorLayout {

    /**
     * Crate type whose menu names the value-change callbacks set before saving.
     */
    private final CrateType crateType;

    public EditorCrateMenusLayout(CrateType crateType, EditorFacade.EditorLayout parentLayout) {
        // The title comes from the editor.titles.crate.menus key, and parentLayout is handed to
        // the base layout.
        super(Translatable.key("editor.titles.crate.menus"), parentLayout);
        this.crateType = crateType;
    }

    /**
     * Options are read from MenuFactory when the page is prepared and filtered case-insensitively
     * by settings type: REWARDS_PREVIEW for the slot at 2,2 and SELECT_REWARD for 4,2. Each option
     * shows as paper with its humanized name and "<name>.yml" in the lore. The preview button
     * shows the rewards menu name only while the preview menu is enabled, and otherwise the red
     * not-enabled label. The rerolls entry at 8,2 starts at default_crate_reroll with an empty
     * option list, and its lock and error checks return true for every context.
     */
    @Override
    @Deprecated
    public void onPrepare(ContainerView holder) {
        // 2, 2 Preview Menu
        addComponent(holder, new EditablePopupList(SlotCompound.from(2, 2), createData(XMaterial.EMERALD,
                Translatable.key("editor.crate.rewards-menu.title"), Translatable.key("editor.crate.rewards-menu.description")),
                label("menu"), MenuFactory.getInstance().getConfigurations().entrySet().stream()
                .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW"))
                .map(Map.Entry::getKey).collect(Collectors.toList()), crateType.getRewardsMenuName())
                .setParser(value -> new EditablePopupList.ListItem<>(value, XMaterial.PAPER, StringUtil.humanize(value),
                        Lists.newArrayList("§7" + value + ".yml")))
                .setFormatter(value -> Translatable.literal(crateType.isPreviewMenuEnabled() ? crateType.getRewardsMenuName()
                        : "§c" + t("labels.not-enabled")[0]))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true))
                .setOnValueChange(value -> {
                    // A right-click clear also arrives here, so the cleared value is stored and
                    // saved the same way as a picked name.
                    crateType.setRewardsMenuName(value);
                    // Persists the whole crate type through the editor facade, using the page's
                    // holder.
                    EditorFacade.saveCrate(holder, crateType);
                })
        );

        // 4, 2 Selective Menu
        addComponent(holder, new EditablePopupList(SlotCompound.from(4, 2), createData(XMaterial.AMETHYST_SHARD.or(XMaterial.ENDER_EYE),
                Translatable.key("editor.crate.selective-rewards-menu.title"), Translatable.key("editor.crate.selective-rewards-menu.description")),
                label("menu"), MenuFactory.getInstance().getConfigurations().entrySet().stream()
                .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("SELECT_REWARD"))
                .map(Map.Entry::getKey).collect(Collectors.toList()), crateType.getSelectRewardMenuName())
                .setParser(value -> new EditablePopupList.ListItem<>(value, XMaterial.PAPER, StringUtil.humanize(value),
                        Lists.newArrayList("§7" + value + ".yml")))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true))
                .setOnValueChange(value -> {
                    // Mirrors the preview selector: a picked or cleared select-reward menu name is
                    // stored on the crate type, then saved.
                    crateType.setSelectRewardMenuName(value);
                    EditorFacade.saveCrate(holder, crateType);
                })
        );

        // 6, 2 Empty filler pane
        addComponent(holder, createComponent(SlotCompound.from(6, 2), createData(XMaterial.GRAY_STAINED_GLASS_PANE,
                Translatable.literal(""), Translatable.literal(new ArrayList<>()))));

        // 8, 2 Rerolls Menu Decoy
        addComponent(holder, new EditablePopupList(SlotCompound.from(8, 2), createData(XMaterial.NAUTILUS_SHELL,
                Translatable.key("editor.crate.rerolls-menu.title"), Translatable.key("editor.crate.rerolls-menu.description")),
                label("menu"), new ArrayList<>(), "default_crate_reroll")
                .setParser(menu -> new EditablePopupList.ListItem<>(menu, XMaterial.PAPER, StringUtil.humanize(menu),
                        Lists.newArrayList("§7" + menu + ".yml")))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (editable, ctx) -> editable.safeSetValue(ctx.getContainerView(), "", true))
                .setOnValueChange(value -> { /* Save logic not needed in decoy */ })
                .addError(() -> true, t("editor.errors.only-premium")[0])
                .setLocked(ctx -> true)
                .setFixedPosition(true)
        );
    }
}
