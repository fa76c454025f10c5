/*
 * Builds the editor submenu for how a crate is displayed, holding two navigation buttons that lead
 * to the idle effects layout and the opening animation layout. Each child layout gets the same
 * crate type and this layout as its parent, so both edit one crate from a shared starting point.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.display;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle.EditorCrateIdleEffectsLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.EditorCrateOpeningAnimationLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import org.bukkit.Material;

public class EditorCrateDisplayLayout extends EditorFacade.EditorLayout {
    
    /**
     * The crate being edited; it is only handed on to the child layouts and never read here.
     */
    private final CrateType crateType;
    
    public EditorCrateDisplayLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.display"), parent);
        
        this.crateType = crateType;
    }
    
    /**
     * Every call builds new child layout instances, so nothing from an earlier prepare is reused.
     */
    @Override
    public void onPrepare(ContainerView view) {
        view.setCancelOnOtherInventoryClick(false);
        
        // Buttons
        this.addComponent(view, new NavigableComponent(SlotCompound.from(4, 2), createData(Material.SLIME_BALL, Translatable.key("editor.crate.display-settings.idle-animation.title"), Translatable.key("editor.crate.display-settings.idle-animation.description")), new EditorCrateIdleEffectsLayout(crateType, this)));
        // Sits at (6, 2), the same row as the idle button at (4, 2), with one column between them.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(6, 2), createData(Material.MAGMA_CREAM, Translatable.key("editor.crate.display-settings.opening-animation.title"), Translatable.key("editor.crate.display-settings.opening-animation.description")), new EditorCrateOpeningAnimationLayout(crateType, this)));
    }
}
