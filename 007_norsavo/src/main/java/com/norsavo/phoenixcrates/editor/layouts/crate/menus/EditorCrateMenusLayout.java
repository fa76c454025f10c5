/*
 * Builds an editor menu that picks which configured menus a crate type uses for its rewards
 * preview, reward selection and rerolls, and edits the actions attached to its preview. The
 * choices for each picker are the keys of MenuFactory configurations whose settings type matches a
 * given name, ignoring case. Each change is written to the crate type and then saved through
 * EditorFacade.saveCrate with the current view. A right click on a menu picker sets its value to
 * the empty string. The rerolls picker depends on the plugin edition: in LITE it is locked and
 * shows a premium-only error, and otherwise it behaves like the other pickers.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionListComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.menus.MenuFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EditorCrateMenusLayout extends EditorFacade.EditorLayout {
    /**
     * The crate type whose menu names and preview actions are edited and saved.
     */
    private final CrateType crateType;

    public EditorCrateMenusLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.menus"), parent);
        this.crateType = crateType;
    }

    @Override
    @Deprecated
    public void onPrepare(ContainerView view) {
        // The leading empty string is the choice that turns the preview off; the parser below
        // renders it as a barrier item.
        List<String> rewardsMenuOptions = new ArrayList<>();
        rewardsMenuOptions.add("");
        // Only configurations whose type equals "REWARDS_PREVIEW", ignoring case, are offered, and
        // the configuration key is used as the menu name.
        rewardsMenuOptions.addAll(MenuFactory.getInstance().getConfigurations().entrySet().stream()
                .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("REWARDS_PREVIEW"))
                .map(Map.Entry::getKey).collect(Collectors.toList()));

        // The parser shows the empty value as a barrier with the red "none" label, and any other
        // name as paper with its humanized name and "<name>.yml" in the lore, e.g. "basic" shows
        // "basic.yml". The formatter ignores its argument and reads the crate type itself: the
        // stored menu name if isPreviewMenuEnabled is true, and otherwise the red "none" label.
        addComponent(view, new EditablePopupList<>(
                SlotCompound.from(2, 2),
                createData(
                        XMaterial.EMERALD,
                        Translatable.key("editor.crate.rewards-menu.title"),
                        Translatable.key("editor.crate.rewards-menu.description")),
                label("menu"),
                rewardsMenuOptions,
                crateType.getRewardsMenuName()
        ).setParser(menu -> menu.isEmpty()
                        ? new EditablePopupList.ListItem<>(
                        menu,
                        XMaterial.BARRIER,
                        "§c" + t("labels.none")[0],
                        Lists.newArrayList("§7Disables the preview menu."))
                        : new EditablePopupList.ListItem<>(
                        menu,
                        XMaterial.PAPER,
                        StringUtil.humanize(menu),
                        Lists.newArrayList("§7" + menu + ".yml")))
                .setFormatter(menu -> Translatable.literal(crateType.isPreviewMenuEnabled()
                        ? crateType.getRewardsMenuName()
                        : "§c" + t("labels.none")[0]))
                .setClickAction(
                        ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")),
                        (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true))
                .setOnValueChange(value -> {
                    // The name is stored before saving so that saveCrate writes the new choice,
                    // including the empty string left by a right click.
                    crateType.setRewardsMenuName(value);
                    EditorFacade.saveCrate(view, crateType);
                }));

        // Offers every action builder from Actions.getBuilders and starts from the type's current
        // preview actions; each change replaces the whole list.
        addComponent(view, new ActionListComponent(
                SlotCompound.from(4, 2),
                createData(
                        XMaterial.REDSTONE,
                        Translatable.key("editor.crate.preview-actions.title"),
                        Translatable.key("editor.crate.preview-actions.description")
                ),
                Actions.getBuilders(),
                crateType.getPreviewActions()
        ).setOnValueChange(value -> {
            crateType.setPreviewActions(value);
            EditorFacade.saveCrate(view, crateType);
        }));

        // Only configurations of type "SELECT_REWARD" are listed, and no empty choice is added
        // here, although a right click still sets the value to the empty string.
        addComponent(view, new EditablePopupList<>(
                SlotCompound.from(6, 2),
                createData(
                        XMaterial.AMETHYST_SHARD.or(XMaterial.ENDER_EYE),
                        Translatable.key("editor.crate.selective-rewards-menu.title"),
                        Translatable.key("editor.crate.selective-rewards-menu.description")),
                label("menu"),
                MenuFactory.getInstance().getConfigurations().entrySet().stream()
                        .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("SELECT_REWARD"))
                        .map(Map.Entry::getKey).collect(Collectors.toList()),
                crateType.getSelectRewardMenuName()
        ).setParser(menu -> new EditablePopupList.ListItem<>(
                        menu,
                        XMaterial.PAPER,
                        StringUtil.humanize(menu),
                        Lists.newArrayList("§7" + menu + ".yml")))
                .setClickAction(
                        ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")),
                        (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true))
                .setOnValueChange(value -> {
                    // The chosen select-reward menu name is stored on the crate type and then
                    // saved.
                    crateType.setSelectRewardMenuName(value);
                    EditorFacade.saveCrate(view, crateType);
                }));

        // The rerolls menu is shown locked in the lite edition
        if (Crates.getPlugin().getEdition() == Edition.LITE)
            addComponent(view, new EditablePopupList<>(
                            SlotCompound.from(8, 2),
                            createData(
                                    XMaterial.NAUTILUS_SHELL,
                                    Translatable.key("editor.crate.rerolls-menu.title"),
                                    Translatable.key("editor.crate.rerolls-menu.description")
                            ),
                            label("menu"),
                            new ArrayList<>(),
                            "default_crate_reroll"
                    ).setParser(menu -> new EditablePopupList.ListItem<>(
                                    menu,
                                    XMaterial.PAPER,
                                    StringUtil.humanize(menu),
                                    Lists.newArrayList("§7" + menu + ".yml")))
                            .setClickAction(
                                    ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")),
                                    (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true))
                            .setOnValueChange(value -> {})
                            .addError(() -> true, t("editor.errors.only-premium")[0])
                            .setLocked((ctx) -> true)
                            .setFixedPosition(true)
            );
        else
            addComponent(view, new EditablePopupList<>(
                            SlotCompound.from(8, 2),
                            createData(
                                    XMaterial.NAUTILUS_SHELL,
                                    Translatable.key("editor.crate.rerolls-menu.title"),
                                    Translatable.key("editor.crate.rerolls-menu.description")
                            ),
                            label("menu"),
                            MenuFactory.getInstance().getConfigurations().entrySet().stream()
                                    .filter(entry -> entry.getValue().getSettings().getType().equalsIgnoreCase("CRATE_REROLL"))
                                    .map(Map.Entry::getKey).collect(Collectors.toList()),
                            crateType.getRerollsMenuName()
                    ).setParser(menu -> new EditablePopupList.ListItem<>(
                                    menu,
                                    XMaterial.PAPER,
                                    StringUtil.humanize(menu),
                                    Lists.newArrayList("§7" + menu + ".yml")))
                            .setClickAction(
                                    ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("menu")),
                                    (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true))
                            .setOnValueChange(value -> {
                                // Reroll menu choices reach the crate type only in this branch.
                                // The LITE branch shows a fixed "default_crate_reroll" over an
                                // empty option list, ignores changes, is always locked and always
                                // shows the premium-only error.
                                crateType.setRerollsMenuName(value);
                                EditorFacade.saveCrate(view, crateType);
                            })
                            .setFixedPosition(true)
            );
    }
}
