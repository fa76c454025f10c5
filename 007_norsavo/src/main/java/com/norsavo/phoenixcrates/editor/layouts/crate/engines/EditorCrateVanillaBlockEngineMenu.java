/*
 * Editor layout for a crate type shown as a vanilla block, with one component that picks the block
 * material and one that toggles the block opening animation. Each change is saved through
 * EditorFacade. Picking a player head switches to chat input for a skin texture, which becomes a
 * head block type before saving. After the block type changes, each placed crate of this type is
 * unloaded and loaded again.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableMaterial;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;

import java.net.MalformedURLException;
import java.net.URL;

public class EditorCrateVanillaBlockEngineMenu extends EditorFacade.EditorLayout {

    private final CrateType crateType;

    public EditorCrateVanillaBlockEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // An empty translatable goes to the parent; the title actually shown comes from getTitle.
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Clicks in the viewer's own inventory are not cancelled while this layout is open.
        view.setCancelOnOtherInventoryClick(false);

        addComponent(view, new EditableMaterial(SlotCompound.from(4, 2), createData(
                crateType.getBlockMaterial(),
                Translatable.key("editor.crate.display-settings.block-material.title"),
                Translatable.key("editor.crate.display-settings.block-material.description")
        ), Constants.AVAILABLE_MATERIALS, crateType.getBlockMaterial()).setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("update-block")), click -> {
            // This right-click action reloads every crate the manager holds, of any type, whereas
            // updateBlocks touches only crates of this type.
            for (Crate crate : Crates.getCratesManager().getCrates().values()) {
                crate.unload(false);
                crate.load(true);
            }
        }).setOnValueChange(value -> {
            // A player head needs a texture, so the menu closes and the next chat input is read;
            // any other material is stored directly as the block type.
            if (value.equals(XMaterial.PLAYER_HEAD)) {
                Translations.send(view.getViewer(), "§aWrite the minecraft texture url/url id or base64 in the chat.");
                Translations.send(view.getViewer(), "§aIf you are using texture url id make sure you put a §6\"-\" §aon the start.");
                Translations.send(view.getViewer(), "§aExample: §6-§e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");

                // Closes the viewer's inventory after a scheduler delay of 5, which leaves the
                // chat free for typing the texture.
                Crates.getScheduler().runSync(view.getViewer(), () -> view.getViewer().closeInventory(), 5L);
                TextReader.askForInput(view.getViewer(), input -> {
                    // A null input skips to reopening the layout with nothing changed.
                    if (input != null) {
                        if (input.replace(" ", "").isEmpty()) {
                            Translations.send(view.getViewer(), t("editor.errors.invalid-input"));
                        } else {
                            if (input.startsWith("-")) {
                                crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, Utilities.getNMSFactory().convertTextureUrlToBase64("https://textures.minecraft.net/texture/" + input.substring(1, input.length()))));

                            } else if (Base64.isValid(input)) {
                                crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, input));
                            } else {
                                if (isMalformedUrl(input)) {
                                    Translations.send(view.getViewer(), "§cInvalid input.");
                                    // Reopens and returns early, so the final open below does not
                                    // run a second time.
                                    open(view);
                                    return;
                                }
                                crateType.setBlockType(new CrateBlockType(XMaterial.PLAYER_HEAD, Utilities.getNMSFactory().convertTextureUrlToBase64(input)));
                            }

                            // Saves the new head block type and then reloads the placed crates of
                            // this type.
                            EditorFacade.saveCrate(view, crateType);
                            updateBlocks();
                        }
                    }
                    // Reached after null, blank and accepted input alike, so the layout comes back
                    // in each of these cases.
                    open(view);
                });
            } else {
                crateType.setBlockType(new CrateBlockType(value));
                EditorFacade.saveCrate(view, crateType);
                updateBlocks();
            }
        }));

        // The cast assumes vanilla block engine data; any other engine data throws
        // ClassCastException while the layout is being prepared.
        VanillaBlockEngineData engineData = (VanillaBlockEngineData) crateType.getEngineData();
        addComponent(view, new EditableBoolean(SlotCompound.from(6, 2), createData(
                XMaterial.LIME_DYE,
                Translatable.key("editor.crate.display-settings.block-opening-animation.title"),
                Translatable.key("editor.crate.display-settings.block-opening-animation.description"))
                , label("enabled"), engineData.isBlockOpeningAnimationEnabled()).setOnValueChange(value -> {
            // Changes only the flag and saves; placed crates are not reloaded by this change.
            engineData.setBlockOpeningAnimationEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
    }

    @Override
    public Translatable getTitle() {
        // Registered crate types get the show title, and unregistered ones get the new crate
        // title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Reloads each crate of this type by calling unload(false) and then load(true).
     */
    private void updateBlocks() {
        for (Crate crate : Crates.getCratesManager().getCratesByType(crateType)) {
            crate.unload(false);
            crate.load(true);
        }
    }

    /**
     * Relies only on the java.net.URL constructor's parsing, so no connection is made; an unknown
     * protocol also counts as malformed.
     */
    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }
}
