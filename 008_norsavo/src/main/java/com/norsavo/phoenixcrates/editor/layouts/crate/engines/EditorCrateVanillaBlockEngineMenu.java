/*
 * Builds an editor layout for a crate type that uses the vanilla block engine, with two controls:
 * the crate's block material and a switch for the block opening animation. Choosing any material
 * other than a player head stores it, saves the crate type and reloads placed crates of this type.
 * Choosing a player head first asks the viewer for a texture, through a Bedrock form or the chat.
 * The answer is turned into a base64 texture before the same save and reload. The layout title
 * depends on whether the crate type is already registered.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.engines;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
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
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorCrateVanillaBlockEngineMenu extends EditorFacade.EditorLayout {

    /**
     * Crate type edited by both components; its engine data must be VanillaBlockEngineData.
     */
    private final CrateType crateType;

    public EditorCrateVanillaBlockEngineMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // An empty title is passed up; the shown title comes from getTitle below.
        super(Translatable.empty(), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Clicks in the player's own inventory are not cancelled while this layout is open.
        view.setCancelOnOtherInventoryClick(false);

        // Editing crate's block
        addComponent(view, new EditableMaterial(SlotCompound.from(4, 2),
                createData(crateType.getBlockMaterial(), Translatable.key("editor.crate.display-settings.block-material.title"),
                        Translatable.key("editor.crate.display-settings.block-material.description")),
                Constants.AVAILABLE_MATERIALS.stream().map(XMaterial::matchXMaterial).collect(Collectors.toList()), XMaterial.matchXMaterial(crateType.getBlockMaterial()))
                .setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, label("update-block")), click -> {
                    // The "update-block" right-click reloads every crate of every type, not only
                    // crates of this type as updateBlocks does.
                    for (Crate crate : Crates.getCratesManager().getCrates().values()) {
                        crate.unload(false);
                        crate.load(true);
                    }
                })
                .setOnValueChange(value -> {
                    // A player head needs a texture, so the material alone is not stored; the
                    // answer handler below sets the block type.
                    if (value.parseMaterial() == Material.PLAYER_HEAD) {
                        Player viewer = view.getViewer();
                        Consumer<String> answer = input -> {
                            // A null answer stores nothing and only reopens the layout.
                            if (input != null) {
                                // Input that is only spaces is rejected with an error message, and
                                // the layout is then reopened.
                                if (input.replace(" ", "").isEmpty()) {
                                    Translations.send(view.getViewer(), t("editor.errors.invalid-input"));
                                } else {
                                    // A leading "-" marks a bare texture id. The rest of the text
                                    // is appended to the Minecraft texture server prefix, and that
                                    // URL is converted to base64.
                                    if (input.startsWith("-")) {
                                        crateType.setBlockType(new CrateBlockType(Material.PLAYER_HEAD,
                                                Utilities.getNMSFactory().convertTextureUrlToBase64("https://textures.minecraft.net/texture/" + input.substring(1, input.length()))));
                                    } else if (Base64.isValid(input)) {
                                        crateType.setBlockType(new CrateBlockType(Material.PLAYER_HEAD, input));
                                    } else {
                                        // Any other input is treated as a full texture URL. A
                                        // malformed one is rejected, and the early return stops
                                        // the layout from being opened a second time.
                                        if (isMalformedUrl(input)) {
                                            Translations.send(view.getViewer(), "§cInvalid input.");
                                            open(view);
                                            return;
                                        }
                                        crateType.setBlockType(new CrateBlockType(Material.PLAYER_HEAD,
                                                Utilities.getNMSFactory().convertTextureUrlToBase64(input)));
                                    }
                                    // Saves first, then reloads the placed crates so they show the
                                    // new head.
                                    EditorFacade.saveCrate(view, crateType);
                                    updateBlocks();
                                }
                            }

                            // Reached after every answer, whether accepted, empty or null, so the
                            // player always returns to this layout.
                            open(view);
                        };
                        // Bedrock players get a form after 5 ticks on the main thread. If the form
                        // cannot be shown, the inventory is closed and the chat prompt is used
                        // instead.
                        if (Bedrock.isBedrock(viewer)) {
                            Crates.getScheduler().runSync(viewer, () -> { // Get back to main thread to open the survey
                                if (!BedrockForms.askValue(viewer, "bedrock.input.block-texture", "", answer)) {
                                    viewer.closeInventory();
                                    TextReader.askForInput(viewer, answer);
                                }
                            }, 5L);
                        } else {
                            Translations.send(view.getViewer(), "§aWrite the minecraft texture url/url id or base64 in the chat.");
                            Translations.send(view.getViewer(), "§aIf you are using texture url id make sure you put a §6\"-\" §aon the start.");
                            Translations.send(view.getViewer(), "§aExample: §6-§e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");
                            // The inventory closes 5 ticks later, so the player can type the
                            // answer in the chat.
                            Crates.getScheduler().runSync(view.getViewer(), () -> view.getViewer().closeInventory(), 5L);
                            TextReader.askForInput(viewer, answer);
                        }
                    } else {
                        // Any non-head material is stored without a texture and takes effect right
                        // away.
                        crateType.setBlockType(new CrateBlockType(value.parseMaterial()));
                        EditorFacade.saveCrate(view, crateType);
                        updateBlocks();
                    }
                }));

        // The cast throws ClassCastException if the crate type's engine data is of another kind.
        VanillaBlockEngineData engineData = (VanillaBlockEngineData) crateType.getEngineData();
        // Enable/disable block opening animation
        addComponent(view, new EditableBoolean(SlotCompound.from(6, 2), createData(
                Material.LIME_DYE,
                Translatable.key("editor.crate.display-settings.block-opening-animation.title"),
                Translatable.key("editor.crate.display-settings.block-opening-animation.description")
        ), label("enabled"), engineData.isBlockOpeningAnimationEnabled()).setOnValueChange(value -> {
            // Saved immediately; placed blocks are not reloaded for this setting.
            engineData.setBlockOpeningAnimationEnabled(value);
            EditorFacade.saveCrate(view, crateType);
        }));
    }

    @Override
    public Translatable getTitle() {
        // Registered crate types use the "show" title, and new ones use the "new" title.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Unloads and reloads only the crates of this crate type, so they pick up the new block.
     */
    private void updateBlocks() {
        for (Crate crate : Crates.getCratesManager().getCratesByType(crateType)) {
            crate.unload(false);
            crate.load(true);
        }
    }

    /**
     * Checks only whether java.net.URL can parse the text, for example whether it has a known
     * protocol. No connection is made.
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
