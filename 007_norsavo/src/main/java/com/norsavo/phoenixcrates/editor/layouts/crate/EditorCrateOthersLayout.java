/*
 * Builds an editor page for a crate type's miscellaneous settings: simultaneous openings,
 * permission requirement, money cost to open and open cooldown. Each component reads its current
 * value from the shared CrateType. On change it writes the new value back and then calls save.
 * save persists the crate type, or registers it if it is not registered yet. A failure while
 * persisting is reported to the viewer and closes their inventory.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate;

import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.complex.EditablePair;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.entity.Player;

public class EditorCrateOthersLayout extends EditorFacade.EditorLayout {

    /**
     * The crate type edited in place; every change handler below mutates this object before
     * calling save.
     */
    private final CrateType crateType;
    public EditorCrateOthersLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.others"), parent);
        this.crateType = crateType;

        // The value is read through a method reference, so each render shows the crate type's
        // current flag rather than a copy taken at construction.
        addComponent(new EditableBoolean(this, createData(
                        3, 2,
                        XMaterial.COCOA_BEANS,
                        Translatable.key("editor.crate.simultaneous-openings.title"),
                        Translatable.key("editor.crate.simultaneous-openings.description")
                ), label("enabled"), this.crateType::isSimultaneousOpeningsEnabled
        ).setOnValueChange((context, value) -> {
            this.crateType.setSimultaneousOpeningsEnabled(value);
            save(context);
        }));

        // Unlike the toggle above, both initial values are read once here when the pair is built.
        // Right-side validators reject blank text, e.g. "   " becomes "" and fails, and text with
        // any space, e.g. "crates.use x".
        addComponent(new EditablePair<>(this, createData(
                    4, 2,
                    XMaterial.OAK_FENCE,
                    Translatable.key("editor.crate.permission-required.title"),
                    Translatable.key("editor.crate.permission-required.description")
                ), label("required"), this.crateType.isPermissionRequired(),
                label("permission"), this.crateType.getPermission()
        ).addRightValidator(
                input -> !input.replace(" ", "").isEmpty(),
                Translatable.key("editor.errors.invalid-input")
        ).addRightValidator(
                input -> !input.contains(" "),
                Translatable.key("editor.errors.no-spaces")
        ).setOnLeftValueChange((context, value) -> {
            // Each side of the pair is stored and saved on its own, so changing the flag does not
            // touch the permission string.
            this.crateType.setPermissionRequired(value);
            save(context);
        }).setOnRightValueChange((context, value) -> {
            this.crateType.setPermission(value);
            save(context);
        }));

        addComponent(new EditableString(this, createData(
                    6, 2,
                    XMaterial.SUNFLOWER,
                    Translatable.key("editor.crate.open-money-cost.title"),
                    Translatable.key("editor.crate.open-money-cost.description")
                ), () -> String.valueOf(this.crateType.getOpenCooldownSeconds())
        ) {
            // Replaces the default display with two lines: the configured money cost and whether
            // Vault is installed. Each t(...) result is an array, and only its first element is
            // used.
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                return Arrays.asList(
                        t("layout.displays.value",
                                "%type%", t("labels.money-necessary")[0],
                                "%value%", EditorCrateOthersLayout.this.crateType.getOpenMoneyCost())[0],
                        t("layout.displays.value",
                                "%type%", t("labels.vault-installed")[0],
                                "%value%", t(EditorCrateOthersLayout.this.getPlugin().isVaultInstalled()))[0]
                );
            }
        }.setOnValueChange((context, value) -> {
            // Negative amounts are clamped to zero, e.g. "-5" is stored as 0.0; the validator
            // added below accepts only strings that NumberUtils.isNumber recognises.
            this.crateType.setOpenMoneyCost(Math.max(0, Double.parseDouble(value)));
            save(context);
        }).setFormatter(
                value -> Translatable.literal(TimeUtil.formatSecondsShort(Integer.parseInt(value)))
        ).addValidator(
                NumberUtils::isNumber,
                Translatable.key("editor.errors.invalid-number")
        ).replaceDisplayAction(
                new ClickAction(ClickAction.ClickType.LEFT, label("change-amount-money"))
        ).setClickAction(
                new ClickAction(ClickAction.ClickType.RIGHT, label("disable-money-requirement")),
                (editable, context) -> editable.safeSetValue(context.getContainerView(), "", true)
        ));

        // Cooldown in whole seconds; the POSITIVE_NUMBER modifier is applied to edits before they
        // reach the change handler.
        addComponent(new EditableNumber(this, createData(
                    7, 2,
                    XMaterial.HOPPER,
                    Translatable.key("editor.crate.open-cooldown.title"),
                    Translatable.key("editor.crate.open-cooldown.description")
                ), this.crateType::getOpenCooldownSeconds
        ).setFormatter(
                value -> Translatable.literal(TimeUtil.formatSecondsShort(this.crateType.getOpenCooldownSeconds()))
        ).addModifier(
                ObjectModifiers.POSITIVE_NUMBER
        ).setOnValueChange((context, value) -> {
            // intValue truncates any fraction, e.g. 12.7 is stored as 12.
            this.crateType.setOpenCooldownSeconds(value.intValue());
            save(context);
        }));
    }

    /**
     * Persists the shared crate type: an already registered type is saved, otherwise it is
     * registered with the second argument set to true.
     */
    private void save(ContainerView context) {
        Player viewer = context.getViewer();
        try {
            CratesManager cratesManager = getPlugin().getCratesManager();
            if (crateType.isRegistered())
                cratesManager.saveCrateType(crateType);
            else
                cratesManager.registerCrateType(crateType, true);
        } catch (Exception ex) {
            // The viewer sees the exception message and their inventory is closed, so they do not
            // keep editing after a failed save; the stack trace goes to standard error.
            viewer.sendMessage(t("error-processing", "%message%", ex.getMessage()));
            viewer.closeInventory();
            ex.printStackTrace();
        }
    }
}
