/*
 * Shows a crate's display settings screen: two clickable entries that lead to the idle-effects
 * editor and the opening-animation editor for the same crate type. onPrepare fills the view each
 * time it is prepared, and each NavigableComponent pairs a slot with its icon and text and with
 * the layout it opens. Both child layouts get the same crateType and this layout as their parent.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.display;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle.EditorCrateIdleEffectsLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.EditorCrateOpeningAnimationLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

public class EditorCrateDisplayLayout extends EditorFacade.EditorLayout {

    private final CrateType crateType;

    public EditorCrateDisplayLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.display"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Switches off the view's setting that cancels clicks in the other inventory, before any
        // components are added.
        view.setCancelOnOtherInventoryClick(false);

        // Column 4 of row 2 holds the idle-animation entry and column 6 holds the
        // opening-animation entry, with column 5 left empty between them.
        addComponent(view, new NavigableComponent(SlotCompound.from(4, 2), createData(
                XMaterial.SLIME_BALL,
                Translatable.key("editor.crate.display-settings.idle-animation.title"),
                Translatable.key("editor.crate.display-settings.idle-animation.description")
        ),
                new EditorCrateIdleEffectsLayout(crateType, this)
        ));

        addComponent(view, new NavigableComponent(SlotCompound.from(6, 2), createData(
                XMaterial.MAGMA_CREAM,
                Translatable.key("editor.crate.display-settings.opening-animation.title"),
                Translatable.key("editor.crate.display-settings.opening-animation.description")
        ),
                new EditorCrateOpeningAnimationLayout(crateType, this)
        ));
    }

}
