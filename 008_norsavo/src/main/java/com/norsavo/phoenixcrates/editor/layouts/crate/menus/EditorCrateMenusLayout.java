/*
 * Builds the editor screen that chooses which menu configurations a crate type uses for reward
 * preview, selective rewards and rerolls, plus its list of preview actions. Menu options come from
 * MenuFactory's loaded configurations, kept when their settings type matches case-insensitively.
 * Each change is written to the crate type and persisted through EditorFacade.saveCrate. A right
 * click on a menu selector resets it to the empty string. In the LITE edition the rerolls selector
 * is a locked teaser with no options and a change handler that does nothing.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionListComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;

public class EditorCrateMenusLayout extends EditorFacade.EditorLayout {

    /**
     * The crate type whose menu names and preview actions these components read and replace.
     */
    private final CrateType crateType;

    public EditorCrateMenusLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.menus"), parent);
        this.crateType = crateType;
    }

    @Override
    @Deprecated
    public void onPrepare(ContainerView view) {
        List<String> menuButtonList = new ArrayList<>();
        // The empty string is added first as an explicit option; the parser below renders it as a
        // barrier with the "none" label.
        menuButtonList.add("");
        // Find all menu configs with REWARDS_PREVIEW type
        menuButtonList.addAll(
                MenuFactory.getInstance().getConfigurations().entrySet().stream()
                        .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW"))
                        .map(Map.Entry::getKey)
                        .collect(Collectors.toList())
        );

        // The parser turns each name into a paper item showing the humanized name and its file
        // name, and the empty name into the "none" entry. The formatter shows the stored menu name
        // only while isPreviewMenuEnabled is true, and the "none" label otherwise.
        addComponent(view, new EditablePopupList(SlotCompound.from(2, 2), createData(
                Material.EMERALD,
                Translatable.key("editor.crate.rewards-menu.title"),
                Translatable.key("editor.crate.rewards-menu.description")
        ), label("menu"), menuButtonList, crateType.getRewardsMenuName()).setParser(menu -> menu.isEmpty() ? new EditablePopupList.ListItem<>(
                menu,
                Material.BARRIER,
                "§c" + t("labels.none")[0],
                Lists.newArrayList("§7Disables the preview menu.")
        ) : new EditablePopupList.ListItem<>(
                menu,
                Material.PAPER,
                StringUtil.humanize(menu),
                Lists.newArrayList("§7" + menu + ".yml")
        )).setFormatter(menu -> Translatable.literal(crateType.isPreviewMenuEnabled() ? crateType.getRewardsMenuName() : "§c" + t("labels.none")[0]))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (component, ctx) -> {
                    // Right click resets the selection to the empty string, the same "none" option
                    // offered in the list.
                    component.safeSetValue(ctx.getContainerView(), "", true);
                }).setOnValueChange(value -> {
                    crateType.setRewardsMenuName(value);
                    // The new name is written to the crate type before saveCrate, so what is
                    // persisted includes this change.
                    EditorFacade.saveCrate(view, crateType);
                }));

        // Preview actions are edited with every builder from Actions.getBuilders(); each change
        // replaces the crate type's whole preview action list.
        addComponent(view, new ActionListComponent(SlotCompound.from(4, 2), createData(
                Material.REDSTONE,
                Translatable.key("editor.crate.preview-actions.title"),
                Translatable.key("editor.crate.preview-actions.description")
        ), Actions.getBuilders(), crateType.getPreviewActions()).setOnValueChange(value -> {
            crateType.setPreviewActions(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Unlike the rewards menu list, no empty entry is put first here; only SELECT_REWARD
        // configurations are offered.
        addComponent(view, new EditablePopupList(SlotCompound.from(6, 2), createData(
                Materials.orElse("AMETHYST_SHARD", Material.ENDER_EYE),
                Translatable.key("editor.crate.selective-rewards-menu.title"),
                Translatable.key("editor.crate.selective-rewards-menu.description")
        ), label("menu"), MenuFactory.getInstance().getConfigurations().entrySet().stream()
                .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("SELECT_REWARD"))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList()), crateType.getSelectRewardMenuName())
                .setParser(menu -> new EditablePopupList.ListItem<>(
                        menu,
                        Material.PAPER,
                        StringUtil.humanize(menu),
                        Lists.newArrayList("§7" + menu + ".yml")
                ))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (component, ctx) -> {
                    // Right click sets the empty string even though it is not one of the listed
                    // options.
                    component.safeSetValue(ctx.getContainerView(), "", true);
                })
                .setOnValueChange(value -> {
                    crateType.setSelectRewardMenuName(value);
                    EditorFacade.saveCrate(view, crateType);
                }));

        // The rerolls selector depends on the plugin edition: LITE gets a locked placeholder,
        // others get a working selector.
        if (Crates.getPlugin().getEdition() == Edition.LITE) {
            // The teaser has no options, always shows the fixed value "default_crate_reroll",
            // always reports the upgrade error and is always locked, so the crate type's rerolls
            // menu is never read or changed here.
            addComponent(view, PremiumTeaser.lock(new EditablePopupList(SlotCompound.from(8, 2), createData(
                    Material.NAUTILUS_SHELL,
                    PremiumTeaser.title(Translatable.key("editor.crate.rerolls-menu.title")),
                    Translatable.key("editor.crate.rerolls-menu.description")
            ), label("menu"), new ArrayList<>(), "default_crate_reroll")
                    .setParser(menu -> new EditablePopupList.ListItem<>(
                            menu,
                            Material.PAPER,
                            StringUtil.humanize(menu),
                            Lists.newArrayList("§7" + menu + ".yml")
                    ))
                    .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (component, ctx) -> {
                        component.safeSetValue(ctx.getContainerView(), "", true);
                    })
                    .setOnValueChange(value -> { }) // Override OnValueChange to prevent setting a new value.
                    .addError(() -> true, Translatable.key("plans.upgrade-at"))
                    .setLocked(ctx -> true), "rerolls").setFixedPosition(true));
        } else {
            // Full editions offer the CRATE_REROLL configurations, starting from the crate type's
            // current rerolls menu name.
            addComponent(view, new EditablePopupList(SlotCompound.from(8, 2), createData(
                    Material.NAUTILUS_SHELL,
                    Translatable.key("editor.crate.rerolls-menu.title"),
                    Translatable.key("editor.crate.rerolls-menu.description")
            ), label("menu"), MenuFactory.getInstance().getConfigurations().entrySet().stream()
                    .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("CRATE_REROLL"))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList()), crateType.getRerollsMenuName())
                    .setParser(menu -> new EditablePopupList.ListItem<>(
                            menu,
                            Material.PAPER,
                            StringUtil.humanize(menu),
                            Lists.newArrayList("§7" + menu + ".yml")
                    ))
                    .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")), (component, ctx) -> {
                        component.safeSetValue(ctx.getContainerView(), "", true);
                    })
                    .setOnValueChange(value -> {
                        // As with the other selectors, the crate type is updated first and then
                        // persisted through saveCrate.
                        crateType.setRerollsMenuName(value);
                        EditorFacade.saveCrate(view, crateType);
                    }).setFixedPosition(true));
        }
    }

}
