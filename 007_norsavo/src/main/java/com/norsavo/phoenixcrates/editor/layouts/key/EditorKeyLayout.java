/*
 * The main editor page for a single key. Components on rows 2, 3 and 5 edit the identifier, the
 * item, and the glowing, virtual and enabled flags; they also open the linked-crates page and the
 * rarity addon editor, and clone or delete the key. Each value change writes into the shared Key
 * and persists it through EditorFacade.saveKey. Item, linked-crates, clone and delete open another
 * layout or a ConfirmationMenu that returns here or to the parent. Whether cloning works depends
 * on the plugin edition.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.LinkedComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Set;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Lombok generates getKey() for the key being edited.
 */
@Getter
public class EditorKeyLayout extends EditorFacade.EditorLayout {

    private final Key key;

    public EditorKeyLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.show"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView holder) {

        // Validators reject blank input, input containing spaces and identifiers that
        // getKeyByIdentifier already finds. ObjectModifiers.ID_NORMALIZER is also applied.
        // Entering the key's own current identifier is rejected as in use when the key is
        // registered under it.
        this.addComponent(holder, new EditableString(
                SlotCompound.from(2,2),
                createData(
                        XMaterial.NAME_TAG,
                        Translatable.key("editor.keys.key.identifier.title"),
                        Translatable.key("editor.keys.key.identifier.description")
                ),
                this.key.getIdentifier())
                .addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> (String) ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> Crates.getKeysManager().getKeyByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // The identifier is changed on the Key object and then persisted through
                    // saveKey.
                    this.key.setIdentifier(value);
                    EditorFacade.saveKey(holder, key);
                }));

        // Both the icon and the starting value are built from the key's plain item.
        this.addComponent(holder, new EditableItem(
                SlotCompound.from(3,2),
                createData(
                        this.key.getPlainItem().build(),
                        Translatable.key("editor.keys.key.item.title"),
                        Translatable.key("editor.keys.key.item.description")
                ),
                this.key.getPlainItem().build())
                .setClickAction(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")), (object, context) -> {
                    // A left click opens the display-item editor with this layout as parent,
                    // instead of editing the item directly.
                    new EditorKeyDisplayItemLayout(this.key, this).open(context.getViewer());
                })
                .setOnValueChange(value -> {
                    // A direct value change replaces the whole plain item and saves.
                    this.key.setPlainItem(BaseItem.from(value));
                    EditorFacade.saveKey(holder, this.key);
                })
        );

        // Navigates to the linked-crates layout; the crates-linked count is read from KeyFacade
        // when this page is prepared.
        this.addComponent(holder, new NavigableComponent(
                        SlotCompound.from(5,2),
                        createData(
                                XMaterial.CHEST,
                                Translatable.key("editor.keys.key.link-crates.title"),
                                Translatable.key("editor.keys.key.link-crates.description")
                        ),
                        new EditorKeyLinkedCratesLayout(this.key, this))
                        .addAttribute(label("crates-linked"), KeyFacade.getLinkedCrates(this.key).size())
        );

        // The glowing flag is shown as a boolean component and saved whenever it changes.
        this.addComponent(holder, new EditableBoolean(
                SlotCompound.from(7,2),
                createData(XMaterial.ENCHANTED_BOOK,
                        Translatable.literal("§aGlowing Key"),
                        Translatable.literal(
                                "&7By clicking here you will be able",
                                "&7to add glowing effect on the key."
                        )),
                label("enabled"),
                this.key.isGlowing()
        ).setOnValueChange(value -> {
            this.key.setGlowing(value);
            EditorFacade.saveKey(holder, this.key);
        }));

        // The same boolean pattern, applied to the virtual flag.
        this.addComponent(holder, new EditableBoolean(
                SlotCompound.from(8,2),
                createData(XMaterial.EXPERIENCE_BOTTLE,
                        Translatable.literal("§aVirtual Key"),
                        Translatable.literal(
                                "&7By clicking here you will be able",
                                "&7to set this key as virtual.",
                                "",
                                "&a&nThis means players will not",
                                "&a&nneed physical keys."
                        )),
                label("enabled"),
                this.key.isVirtual()
        ).setOnValueChange(value -> {
            this.key.setVirtual(value);
            EditorFacade.saveKey(holder, key);
        }));

        // Links to the editor registered as crate.key.rarity.editor and passes the key to it as
        // metadata. The rarity attribute is always the fixed "Not Set" text, and the fallback
        // error names the Rarity addon to unlock.
        this.addComponent(holder, new LinkedComponent(
                SlotCompound.from(5,3),
                createData(
                        XMaterial.DIAMOND,
                        Constants.addon("Guarantee Rarity Reward"),
                        Translatable.literal(
                                "By clicking here you can select",
                                "rarities for the key, which will",
                                "guarantee a reward of these rarities."
                        )
                ),
                "crate.key.rarity.editor")
                .addAttribute(label("rarity"), "§cNot Set")
                .withMetadata("key", key)
                .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Rarity"))
                .setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, label("rarity")))
        );

        // The enabled toggle is pinned with setFixedPosition, like the other row 5 controls.
        this.addComponent(holder, new EditableBoolean(
                SlotCompound.from(3,5),
                createData(
                        XMaterial.LIME_DYE,
                        Translatable.key("editor.keys.key.enabled.title"),
                        Translatable.key("editor.keys.key.enabled.description")
                ),
                label("enabled"),
                this.key.isEnabled()
        ).setOnValueChange(value -> {
            this.key.setEnabled(value);
            EditorFacade.saveKey(holder, this.key);
        }).setFixedPosition(true));

        // The Lite edition shows a clone button whose action is empty and that only carries the
        // premium-plan errors.
        if(Crates.getPlugin().getEdition() == Edition.LITE) {
            this.addComponent(holder, new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(
                            XMaterial.OAK_SIGN,
                            Translatable.literal("Clone Key §8(Premium)"),
                            Translatable.literal(Lists.newArrayList(
                                    "By clicking here you will be",
                                    "able to clone this key."
                            ))
                    )
            ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate key"), (editable, context) -> {
            }).addError(Translatable.key("plans.unlock-premium"))
                    .addError(Translatable.key("plans.upgrade-at"))
                    .setFixedPosition(true));
        } else {
            this.addComponent(holder, new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(
                            XMaterial.OAK_SIGN,
                            Translatable.literal("Clone Key"),
                            Translatable.literal(
                                    "By clicking here you will be",
                                    "able to clone this key."
                            )
                    )
            ).setClickAction(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate key"), (editable, context) -> {
                        Player player = context.getViewer();
                        // An unregistered key is not cloned; the viewer is sent back to the parent
                        // layout instead.
                        if (!this.key.isRegistered()) {
                            this.getParent().open(player);
                            return;
                        }
                        // Cloning waits for confirmation; declining reopens this layout.
                        ConfirmationMenu confirmation = new ConfirmationMenu(this.plugin,
                                "Do you want to clone this key?", () -> {
                            Key clone = this.key.clone();

                            // StringUtil.duplicate derives a candidate identifier from the current
                            // one and is reapplied while the candidate is taken.
                            String newIdentifier = StringUtil.duplicate(this.key.getIdentifier());

                            // Keep duplicating until the identifier is free, falling back to a random suffix
                            int r = 1000;
                            // The set of identifiers is read once, before the loop, from the
                            // legacy instance's keys manager.
                            Set<String> currentIdentifiers = PhoenixCrates.getLegacyInstance().getKeysManager().getKeysIdentifier();
                            // The counter allows at most 1000 more duplicate steps. Trace: if the
                            // first candidate is free, the loop does not run and r stays 1000. If
                            // the counter reaches 0, a random number from 1 to 9999 is appended,
                            // even when the thousandth duplicate was free.
                            while (currentIdentifiers.contains(newIdentifier) && r > 0) {
                                newIdentifier = StringUtil.duplicate(newIdentifier);
                                r--;
                            }
                            if (r <= 0)
                                newIdentifier = newIdentifier + MathUtil.random(1, 9999);
                            clone.setIdentifier(newIdentifier);
                            try {
                                // The clone is registered as a new key; on failure only the error
                                // message is sent and no layout is opened.
                                Crates.getKeysManager().registerKey(clone, true);
                                Translations.send(context.getViewer(), "§aKey successfully duplicated. Key Identifier: " + clone.getIdentifier());
                                this.getParent().open(player);
                            } catch (Exception e) {
                                Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                            }
                }, () -> this.open(player));
                confirmation.open(player);
            }).setFixedPosition(true));
        }
        
        // The delete button asks for confirmation first; declining reopens this layout, and an
        // unregistered key simply returns to the parent.
        this.addComponent(holder, this.createComponent(SlotCompound.from(8,5),
                createData(
                        XMaterial.BARRIER,
                        Translatable.key("editor.keys.key.delete.title"),
                        Translatable.key("editor.keys.key.delete.description")
                ), Lists.newArrayList(
                ClickAction.DELETE(ClickAction.ClickType.LEFT, label("key"))
                ),
                contextClick -> {
                    Player player = contextClick.getViewer();
                    if(!this.key.isRegistered()) {
                        this.getParent().open(player);
                        return;
                    }
                    ConfirmationMenu confirmation = new ConfirmationMenu(this.plugin, "Do you want to delete this key?", () -> {
                        try {
                            // On success the key is unregistered and the deletion message is sent.
                            // The inventory is closed before the parent opens. Any exception is
                            // reported and the inventory closed.
                            Crates.getKeysManager().unregisterCrateKey(this.key, true);
                            Translations.send(player, Translations.t("key-deleted"));
                            player.closeInventory();
                            this.getParent().open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    }, () -> this.open(player));
                    confirmation.open(player);
                }
        ).setFixedPosition(true));

        // Four unnamed gray panes on row 3, at columns 2, 3, 7 and 8, are placed by this call and
        // the three that follow; they carry no click action.
        this.addComponent(holder, new SimpleComponent(
                SlotCompound.from(2,3),
                createData(
                        XMaterial.GRAY_STAINED_GLASS_PANE,
                        Translatable.literal(""),
                        Translatable.literal(new ArrayList<>())
                )
        ));

        this.addComponent(holder, new SimpleComponent(
                SlotCompound.from(3,3),
                createData(
                        XMaterial.GRAY_STAINED_GLASS_PANE,
                        Translatable.literal(""),
                        Translatable.literal(new ArrayList<>())
                )
        ));

        this.addComponent(holder, new SimpleComponent(
                SlotCompound.from(7,3),
                createData(
                        XMaterial.GRAY_STAINED_GLASS_PANE,
                        Translatable.literal(""),
                        Translatable.literal(new ArrayList<>())
                )
        ));

        this.addComponent(holder, new SimpleComponent(
                SlotCompound.from(8,3),
                createData(
                        XMaterial.GRAY_STAINED_GLASS_PANE,
                        Translatable.literal(""),
                        Translatable.literal(new ArrayList<>())
                )
        ));
    }

}
