/*
 * Builds the crate display editor page, which links to the idle-animation and opening-animation
 * editors for one crate type. onPrepare places two navigable items. Each one wraps a legacy editor
 * in EditorFacade.LegacyEditorWrapper and passes this layout as the parent. A private save routine
 * registers the crate type if it is not yet registered, or otherwise saves it, through the crates
 * manager, and reports any failure to the viewer.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.display;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle.EditorCrateIdleAnimation;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.EditorCrateCreateOpeningAnimation;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import org.bukkit.entity.Player;

public class EditorCrateDisplayLayout extends EditorFacade.EditorLayout {

    /**
     * The crate whose display settings both sub-editors change, and which save persists.
     */
    private final CrateType crateType;

    public EditorCrateDisplayLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.display"), parent);

        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        view.setCancelOnOtherInventoryClick(false);

        // Slot (4, 2) opens the idle animation editor, with this layout as its parent.
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(4, 2),
                this.createData(XMaterial.SLIME_BALL,
                        Translatable.key("editor.crate.display-settings.idle-animation.title"),
                        Translatable.key("editor.crate.display-settings.idle-animation.description")
                ),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateIdleAnimation(this.crateType, this))
        ));

        // The opening editor gets only the first entry of the crate's opening animation list, cast
        // to OpeningAnimation. An empty list makes get(0) throw while the view is being prepared.
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(6, 2),
                this.createData(XMaterial.MAGMA_CREAM,
                        Translatable.key("editor.crate.display-settings.opening-animation.title"),
                        Translatable.key("editor.crate.display-settings.opening-animation.description")
                ),
                new EditorFacade.LegacyEditorWrapper(new EditorCrateCreateOpeningAnimation(
                        PhoenixCrates.getLegacyInstance(),
                        this.crateType,
                        this,
                        (OpeningAnimation) this.crateType.getOpeningAnimations().list().get(0))
                )
        ));

    }

    /**
     * Unregistered crate types are registered and registered ones are saved. Any exception is
     * turned into a translated error for the viewer, and their inventory is then closed, so a
     * failed save does not leave them on the page.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            CratesManager manager = Crates.getCratesManager();
            if (!this.crateType.isRegistered())
                manager.registerCrateType(this.crateType, true);
            else
                manager.saveCrateType(this.crateType);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

}
