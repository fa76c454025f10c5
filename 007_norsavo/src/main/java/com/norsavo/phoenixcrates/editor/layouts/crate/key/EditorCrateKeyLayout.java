/*
 * Builds the editor screen for a single Key, placing one component per editable property into the
 * container view when it is prepared. Each component that changes a value writes it straight onto
 * the shared Key and then persists it with KeyFacade.save, so the Key held by this layout always
 * reflects the latest edits. The linked-crates entry and the delete button lead to other screens,
 * and both keep this layout or its parent as the place to return to.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.key;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import org.bukkit.entity.Player;

/**
 * The layout edits the Key passed in directly, not a copy, so changes made here are visible to
 * anyone else holding the same Key.
 */
public class EditorCrateKeyLayout extends EditorFacade.EditorLayout {
    private final Key key;

    /**
     * The parent is the screen reopened after the key is deleted or when the delete button is
     * pressed for a key that is not registered.
     */
    public EditorCrateKeyLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.show"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Checks run in the order they are chained. For example "   " fails the first check
        // because it is empty once spaces are removed, and "my key" passes the first but fails the
        // no-spaces check. The uniqueness check, added after the normalizing modifier, asks the
        // keys manager whether any key already uses the identifier.
        this.addComponent(view, new EditableString(SlotCompound.from(2, 2),
                createData(XMaterial.NAME_TAG, Translatable.key("editor.keys.key.identifier.title"), Translatable.key("editor.keys.key.identifier.description")),
                this.key.getIdentifier())
                .addValidator((input) -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator((input) -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> (String) ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator((input) -> Crates.getKeysManager().getKeyByIdentifier(input) == null, Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    // The identifier is changed before saving, so the save sees the new value.
                    this.key.setIdentifier(value);
                    KeyFacade.save(view, this.key);
                })
        );

        this.addComponent(view, new EditableString(SlotCompound.from(3, 2),
                createData(XMaterial.PAPER, Translatable.key("editor.keys.key.display-name.title"), Translatable.key("editor.keys.key.display-name.description")),
                this.label("display-name"),
                this.key.getDisplayName())
                .setOnValueChange(value -> {
                    this.key.setDisplayName(value);
                    KeyFacade.save(view, this.key);
                })
        );

        this.addComponent(view, new EditableItem(SlotCompound.from(5, 2),
                createData(this.key.getRawItemStack(), Translatable.key("editor.keys.key.item.title"), Translatable.key("editor.keys.key.item.description")),
                this.key.getRawItemStack())
                .setOnValueChange(value -> {
                    // The edited ItemStack is cloned, so later changes to the editor's own stack
                    // do not alter the item stored on the key.
                    this.key.setRawItemStack(value.clone());
                    KeyFacade.save(view, this.key);
                })
        );

        // The linked-crate count is read once, when the view is prepared, so it only changes after
        // the layout is prepared again. This layout is passed in as the parent of the
        // linked-crates screen.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(5, 3),
                createData(XMaterial.CHEST, Translatable.key("editor.keys.key.link-crates.title"), Translatable.key("editor.keys.key.link-crates.description")),
                new EditorKeyLinkedCratesLayout(this.key, this))
                .addAttribute(this.label("crates-linked"), KeyFacade.getLinkedCrates(this.key).size())
        );

        // The glowing, virtual and enabled toggles all follow the same pattern: set the flag on
        // the key, then save it at once.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.ENCHANTED_BOOK, Translatable.literal("§aGlowing Key"),
                        Translatable.literal(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to add glowing effect on the key."
                        ))),
                this.label("enabled"),
                this.key.isGlowing()
        ).setOnValueChange(value -> {
            this.key.setGlowing(value);
            KeyFacade.save(view, this.key);
        }));

        this.addComponent(view, new EditableBoolean(SlotCompound.from(8, 2),
                createData(XMaterial.EXPERIENCE_BOTTLE, Translatable.literal("§aVirtual Key"),
                        Translatable.literal(Lists.newArrayList(
                                "&7By clicking here you will be able",
                                "&7to set this key as virtual.",
                                "",
                                "&a&nThis means players will not",
                                "&a&nneed physical keys."
                        ))),
                this.label("enabled"),
                this.key.isVirtual()
        ).setOnValueChange(value -> {
            this.key.setVirtual(value);
            KeyFacade.save(view, this.key);
        }));

        // This toggle and the buttons below are marked with a fixed position, unlike the
        // components above.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 5),
                createData(XMaterial.LIME_DYE, Translatable.key("editor.keys.key.enabled.title"), Translatable.key("editor.keys.key.enabled.description")),
                this.label("enabled"),
                this.key.isEnabled()
        ).setOnValueChange(value -> {
            this.key.setEnabled(value);
            KeyFacade.save(view, this.key);
        }).setFixedPosition(true));

        // The click handler here does nothing; the component only shows its icon along with the
        // two plan messages attached as errors.
        this.addComponent(view, new SimpleComponent(SlotCompound.from(7, 5),
                createData(XMaterial.OAK_SIGN, Translatable.literal("Clone Key §8(Pro+)"),
                        Translatable.literal(Lists.newArrayList(
                                "By clicking here you will be",
                                "able to clone this key."
                        ))))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate key"), (editable, context) -> {})
                .addError(Translatable.key("plans.unlock-pro"))
                .addError(Translatable.key("plans.upgrade-at"))
                .setFixedPosition(true));

        // Deletion has two paths: a key that is not registered just returns to the parent screen,
        // and a registered key must first be confirmed in a separate menu.
        this.addComponent(view, this.createComponent(SlotCompound.from(8, 5),
                createData(XMaterial.BARRIER, Translatable.key("editor.keys.key.delete.title"), Translatable.key("editor.keys.key.delete.description")),
                Lists.newArrayList(
                        ClickAction.DELETE(ClickAction.ClickType.LEFT, this.label("key"))
                ),
                context -> {
                    Player player = context.getViewer();
                    // An unregistered key has nothing to remove from the keys manager, so the
                    // confirmation step is skipped.
                    if (!this.key.isRegistered()) {
                        this.getParent().open(player);
                        return;
                    }

                    // The first callback runs on confirm and the second on cancel; cancelling
                    // reopens this layout for the same player.
                    ConfirmationMenu confirmation = new ConfirmationMenu(this.plugin,
                            "Do you want to delete this key?",
                            () -> {
                                // The inventory is closed before the parent is opened, so the
                                // player moves from the confirmation menu to the parent screen.
                                try {
                                    Crates.getKeysManager().unregisterCrateKey(this.key, true);
                                    Translations.send(player, Translations.t("key-deleted"));
                                    player.closeInventory();
                                    this.getParent().open(player);
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                    player.closeInventory();
                                }
                            },
                            () -> this.open(player)
                    );

                    confirmation.open(player);
                }).setFixedPosition(true));
    }

    /**
     * Returns the same Key instance this layout edits.
     */
    public Key getKey() {
        return key;
    }
}
