/*
 * Main editor screen for one key, built from layout components: it edits the identifier, opens
 * sub-layouts for the key item and its linked crates, toggles glowing, virtual and enabled, links
 * to a rarity editor, and offers clone and delete actions. Edits are written straight to the Key
 * and persisted with EditorFacade.saveKey on the same view, while clone and delete go through a
 * ConfirmationMenu whose cancel path reopens this layout. In the LITE edition a locked teaser
 * takes the clone slot. Displayed values, such as the linked crate count, are read when onPrepare
 * builds the view.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.LinkedComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

@Getter
public class EditorKeyLayout extends EditorFacade.EditorLayout {
    /**
     * Passed on as-is to the sub-layouts, so their edits land on this same instance.
     */
    private final Key key;

    public EditorKeyLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.show"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Checks are registered in this order: refuse blank input, refuse any space, normalise
        // with ID_NORMALIZER, then refuse an identifier the keys manager reports as taken. For
        // example "gold key" fails the no-spaces check.
        addComponent(view, new EditableString(SlotCompound.from(2, 2), createData(
                        Material.NAME_TAG,
                        Translatable.key("editor.keys.key.identifier.title"),
                        Translatable.key("editor.keys.key.identifier.description")),
                key.getIdentifier()
        ).addValidator(input -> !input.replace(" ", "").isEmpty(), Translatable.key("editor.errors.invalid-input"))
                .addValidator(input -> !input.contains(" "), Translatable.key("editor.errors.no-spaces"))
                .addModifier(input -> (String) ObjectModifiers.ID_NORMALIZER.process(input))
                .addValidator(input -> !Crates.getKeysManager().isIdentifierTaken(input), Translatable.key("editor.errors.identifier-already-in-use"))
                .setOnValueChange(value -> {
                    key.setIdentifier(value);
                    EditorFacade.saveKey(view, key);
                }));
        // The current key item serves as both icon and value; left-click opens
        // EditorKeyDisplayItemLayout with this layout as parent instead of editing in place.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2), createData(
                        key.getPlainItem().build(),
                        Translatable.key("editor.keys.key.item.title"),
                        Translatable.key("editor.keys.key.item.description")),
                key.getPlainItem().build()
        ).setClickAction(
                ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.key("labels.item")),
                (object, context) -> new EditorKeyDisplayItemLayout(key, this).open(context.getViewer())
        ).setOnValueChange(value -> {
            // An item set directly on this component replaces the key's whole plain item.
            key.setPlainItem(BaseItem.from(value));
            EditorFacade.saveKey(view, key);
        }));
        // Opens the linked-crates layout; the attribute shows how many crates KeyFacade reported
        // as linked when the view was prepared.
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2), createData(
                        Material.CHEST,
                        Translatable.key("editor.keys.key.link-crates.title"),
                        Translatable.key("editor.keys.key.link-crates.description")),
                new EditorKeyLinkedCratesLayout(key, this)
        ).addAttribute(label("crates-linked"), KeyFacade.getLinkedCrates(key).size()));
        // Glowing and virtual use literal text rather than translation keys, and store the value
        // chosen on the toggle rather than flipping the flag.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(
                        Material.ENCHANTED_BOOK,
                        Translatable.literal("§aGlowing Key"),
                        Translatable.literal("&7By clicking here you will be able", "&7to add glowing effect on the key.")),
                label("enabled"),
                key.isGlowing()
        ).setOnValueChange(value -> {
            key.setGlowing(value);
            EditorFacade.saveKey(view, key);
        }));
        addComponent(view, new EditableBoolean(SlotCompound.from(8, 2),
                createData(
                        Material.EXPERIENCE_BOTTLE,
                        Translatable.literal("§aVirtual Key"),
                        Translatable.literal("&7By clicking here you will be able", "&7to set this key as virtual.", "", "&a&nThis means players will not", "&a&nneed physical keys.")),
                label("enabled"),
                key.isVirtual()
        ).setOnValueChange(value -> {
            key.setVirtual(value);
            EditorFacade.saveKey(view, key);
        }));
        // Points at the "crate.key.rarity.editor" id and carries the key as metadata; the fallback
        // error names the Rarity addon, and the attribute here always reads Not Set.
        addComponent(view, new LinkedComponent(SlotCompound.from(5, 3),
                createData(
                        Material.DIAMOND,
                        Constants.addon("Guarantee Rarity Reward"),
                        Translatable.literal(
                                "By clicking here you can select",
                                        "rarities for the key, which will",
                                        "guarantee a reward of these rarities."
                                )
                ),
                "crate.key.rarity.editor"
        ).addAttribute(label("rarity"), "§cNot Set")
                .withMetadata("key", key)
                .setFallbackError(Translatable.key("unlock-addon", "%addon%", "Rarity"))
                .setClickAction(
                        ClickAction.CHOOSE(ClickAction.ClickType.LEFT, label("rarity"))
                ));
        // Enabled toggle on the bottom action row, beside clone at (7, 5) and delete at (8, 5).
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 5), createData(
                        Material.LIME_DYE,
                        Translatable.key("editor.keys.key.enabled.title"),
                        Translatable.key("editor.keys.key.enabled.description")),
                label("enabled"),
                key.isEnabled()
        ).setOnValueChange(value -> {
            key.setEnabled(value);
            EditorFacade.saveKey(view, key);
        }).setFixedPosition(true));
        // In LITE the clone slot is a locked teaser whose click action is empty and which shows
        // the upgrade message.
        if (Crates.getPlugin().getEdition() == Edition.LITE) {
            addComponent(view, PremiumTeaser.lock(new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(Material.OAK_SIGN, Translatable.literal(PremiumTeaser.title("Clone Key")), Translatable.literal(Lists.newArrayList("By clicking here you will be", "able to clone this key.")))
            ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate key"), (editable, context) -> {

            }).addError(Translatable.key("plans.upgrade-at")), "clone-key").setFixedPosition(true));
        } else {
            addComponent(view, new SimpleComponent(
                    SlotCompound.from(7, 5),
                    createData(Material.OAK_SIGN, Translatable.literal("Clone Key"), Translatable.literal("By clicking here you will be", "able to clone this key."))
            ).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Duplicate key"), (editable, context) -> {
                        final Player player = context.getViewer();
                // An unregistered key cannot be cloned, so the player goes back to the parent
                // layout.
                if (!key.isRegistered()) {
                    getParent().open(player);
                    return;
                }

                // The first callback runs on confirm and the second on cancel; nothing is copied
                // until confirm.
                ConfirmationMenu confirmation = new ConfirmationMenu(plugin, "Do you want to clone this key?", () -> {
                    // The copy is taken at confirm time, so it reflects the key's state at that
                    // moment.
                    Key clone = key.clone();
                    String newIdentifier = StringUtil.duplicate(key.getIdentifier());
                    int r = 1000;
                    Set<String> currentIdentifiers = PhoenixCrates.getLegacyInstance().getKeysManager().getKeysIdentifier();
                    // Derive a free identifier, falling back to a random suffix after too many attempts
                    while (currentIdentifiers.contains(newIdentifier) && r > 0) {
                        newIdentifier = StringUtil.duplicate(newIdentifier);
                        r--;
                    }
                    // r reaches 0 only after 1000 duplicate calls, even if the last one produced a
                    // free name; that candidate then gets MathUtil.random(1, 9999) appended.
                    if (r <= 0) {
                        newIdentifier += MathUtil.random(1, 9999);
                    }

                    clone.setIdentifier(newIdentifier);

                    try {
                        // On success the player returns to the parent layout; on failure only the
                        // exception message is sent and no menu is reopened.
                        Crates.getKeysManager().registerKey(clone, true);
                        Translations.send(context.getViewer(), "§aKey successfully duplicated. Key Identifier: " + clone.getIdentifier());
                        getParent().open(player);
                    } catch (Exception e) {
                        Translations.send(context.getViewer(), "§cAn error has occurred:", e.getMessage());
                    }
                }, () -> {
                    // Declining reopens this editor.
                    open(player);
                });
                confirmation.open(player);
            }).setFixedPosition(true));
        }
        // Delete is a single left-click DELETE action built with createComponent.
        addComponent(view, createComponent(SlotCompound.from(8, 5), createData(
                        Material.BARRIER,
                        Translatable.key("editor.keys.key.delete.title"),
                        Translatable.key("editor.keys.key.delete.description")),
                Lists.newArrayList(ClickAction.DELETE(ClickAction.ClickType.LEFT, label("key"))),
                context -> {
                    final Player player = context.getViewer();
                    // An unregistered key has nothing to delete, so the player goes back to the
                    // parent layout.
                    if (!key.isRegistered()) {
                        getParent().open(player);
                        return;
                    }
                    ConfirmationMenu confirmationMenu = new ConfirmationMenu(plugin, "Do you want to delete this key?", () -> {
                        try {
                            // On success the inventory is closed before the parent layout opens;
                            // on failure the error is shown and the inventory closed.
                            Crates.getKeysManager().unregisterCrateKey(key, true);
                            Translations.send(player, Translations.t("key-deleted"));
                            player.closeInventory();
                            getParent().open(player);
                        } catch (Exception e) {
                            Translations.error(player, e);
                            player.closeInventory();
                        }
                    }, () -> {
                        // Declining reopens this editor.
                        open(player);
                    });
                    confirmationMenu.open(player);
                }
        ).setFixedPosition(true));

        // Grey filler panes on row 3, two on each side of the rarity entry at (5, 3), with an
        // empty name and lore.
        addComponent(view, new SimpleComponent(SlotCompound.from(2, 3), createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, new SimpleComponent(SlotCompound.from(3, 3), createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, new SimpleComponent(SlotCompound.from(7, 3), createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
        addComponent(view, new SimpleComponent(SlotCompound.from(8, 3), createData(Material.GRAY_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))));
    }
}
