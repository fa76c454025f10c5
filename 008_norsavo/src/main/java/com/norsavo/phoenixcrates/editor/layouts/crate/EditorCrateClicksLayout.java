/*
 * Builds an editor screen with two list options that each cycle through every CrateClickType
 * value: one sets the crate's open click and the other its preview click. Each choice is written
 * to the shared CrateType and saved straight away through EditorFacade.saveCrate. Each option's
 * warning is a supplier read from the crate's current values, so it follows the latest choice
 * rather than the value the option was built with.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateClickType;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import org.bukkit.Material;

import static com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable.key;
import static com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable.literal;

public class EditorCrateClicksLayout extends EditorFacade.EditorLayout {
    private final CrateType crateType;

    public EditorCrateClicksLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(key("editor.titles.crate.clicks"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(
                view,
                new EditableListOption<>(
                        SlotCompound.from(4, 2),
                        createData(
                                Material.CHEST,
                                key("editor.crate.clicks.open.title"),
                                key("editor.crate.clicks.open.description")
                        ),
                        Lists.newArrayList(CrateClickType.values()),
                        this.crateType.getOpenClick()
                )
                        .setItemFormatter(option -> literal(StringUtil.humanize(option)))
                        .setOnOptionChange(value -> {
                            this.crateType.setOpenClick(value);
                            // The setter runs before the save so the stored crate matches what the
                            // list now shows; the preview option below uses the same order.
                            EditorFacade.saveCrate(view, crateType);
                        })
                        .addWarning(() -> this.crateType.getOpenClick() == CrateClickType.NONE, key("editor.crate.clicks.open.never"))
        );

        addComponent(
                view,
                new EditableListOption<>(
                        SlotCompound.from(6, 2),
                        createData(
                                Materials.orElse("SPYGLASS", Material.ENDER_EYE),
                                key("editor.crate.clicks.preview.title"),
                                key("editor.crate.clicks.preview.description")
                        ),
                        Lists.newArrayList(CrateClickType.values()),
                        this.crateType.getPreviewClick()
                )
                        .setItemFormatter(option -> literal(StringUtil.humanize(option)))
                        .setOnOptionChange(value -> {
                            this.crateType.setPreviewClick(value);
                            EditorFacade.saveCrate(view, crateType);
                        })
                        .addWarning(this::isPreviewShadowed, key("editor.crate.clicks.preview.shadowed"))

        );
    }

    /**
     * Reports whether the preview click can never take effect because every case it matches is
     * also matched by the open click. For each argument of matches, true and false, a flag is set
     * when preview matches that case and open does not; the result is true only if neither flag is
     * set. Example: preview matches only true and open matches both, so both flags are false and
     * the warning shows; if open matched only false, the true flag would be set and the result is
     * false.
     */
    private boolean isPreviewShadowed() {
        final CrateClickType preview = this.crateType.getPreviewClick();
        final CrateClickType open = this.crateType.getOpenClick();

        // A NONE preview is never reported, whatever the open click is.
        if (preview == CrateClickType.NONE) return false;

        boolean leftShadowed = preview.matches(true) && !open.matches(true);
        boolean rightShadowed = preview.matches(false) && !open.matches(false);

        return !leftShadowed && !rightShadowed;
    }
}
