/*
 * Builds a hub screen for a crate's Phoenix Holograms link, with buttons to pick an existing
 * hologram, unlink the current one, hand off to the hologram plugin's own edit command, and create
 * and link a new hologram. Descriptions and error badges use the linked identifier and
 * availability captured when the view is prepared, while each click handler reads the link again
 * from the crate's hologram properties. Every link change goes through
 * PhoenixHologramsHologram.link, is saved with EditorFacade.saveCrate and ends by reopening this
 * screen. Creation runs as two scheduler tasks: one keyed to the anchor location builds the
 * hologram, and one keyed to the viewer links, saves and reports.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.hologram;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.managers.crates.hologram.phoenix.PhoenixHologramsHologram;
import com.norsavo.phoenixholograms.api.HologramHandle;
import com.norsavo.phoenixholograms.api.HologramsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hub for editing the Phoenix Holograms integration of a crate:
 * <ul>
 *     <li>Link an existing hologram from the hologram list.</li>
 *     <li>Unlink the currently linked hologram.</li>
 *     <li>Open the Phoenix Holograms editor for the linked hologram.</li>
 *     <li>Create a new hologram with an identifier derived from the crate and
 *     immediately link it.</li>
 * </ul>
 */
public class EditorCratePhoenixHologramLayout extends EditorFacade.EditorLayout {
    /**
     * Longest identifier derived for a created hologram.
     */
    private static final int MAX_IDENTIFIER_LENGTH = 48;

    /**
     * The crate being edited; its hologram properties hold the link that every button reads and
     * writes.
     */
    private final CrateType crateType;

    public EditorCratePhoenixHologramLayout(@NotNull CrateType crateType, @Nullable EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.phoenix-hologram"), parent);
        this.crateType = crateType;
    }

    /**
     * Derives a deterministic identifier from the crate identifier. Characters
     * outside {@code [a-z0-9_-]} are replaced by underscores.
     */
    public static @NotNull String createdIdentifier(@NotNull CrateType crateType) {
        // The prefix counts toward the cap and the replacement is per character, so "Vote Crate!"
        // becomes "crate_vote_crate_". The same crate always maps to the same identifier, which
        // lets the create button detect an earlier creation.
        String sanitized = ("crate_" + crateType.getIdentifier().toLowerCase(Locale.ROOT))
                .replaceAll("[^a-z0-9_-]", "_");
        // Only 42 characters of the crate identifier survive after the six-character prefix, so
        // crates whose sanitized identifiers agree in their first 42 characters derive the same
        // result.
        if (sanitized.length() > MAX_IDENTIFIER_LENGTH) {
            sanitized = sanitized.substring(0, MAX_IDENTIFIER_LENGTH);
        }
        return sanitized;
    }

    /**
     * Read on every call rather than cached, so handlers see links changed after the view was
     * prepared; null means nothing is linked.
     */
    private @Nullable String linked() {
        return crateType.getHologramProperties().getLinkedHologram();
    }

    @Override
    public void onPrepare(@NotNull ContainerView view) {
        // Captured once for the descriptions and error flags of this render only.
        String linked = linked();
        // Gates the error badges of the link and create buttons; the edit handler checks
        // availability again when clicked.
        boolean installed = PhoenixHologramsHologram.isAvailable();

        // Link a pre-existing hologram.
        addComponent(view, new NavigableComponent(
                SlotCompound.from(3, 2),
                createData(Material.END_CRYSTAL,
                        Translatable.key("editor.crate.phoenix-hologram.link.title"),
                        Translatable.key("editor.crate.phoenix-hologram.link.description",
                                "%hologram%", linked == null ? t("labels.none")[0] : linked)),
                new EditorCratePhoenixHologramsListLayout(crateType, this)
        ).addError(!installed, Translatable.key("editor.crate.phoenix-hologram.not-installed")));

        // Unlink the current hologram.
        addComponent(view, createComponent(
                SlotCompound.from(4, 2),
                createData(Material.SHEARS,
                        Translatable.key("editor.crate.phoenix-hologram.unlink.title"),
                        Translatable.key("editor.crate.phoenix-hologram.unlink.description")),
                Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, label("link"))),
                context -> {
                    // With nothing linked at click time the click is ignored and no confirmation
                    // opens.
                    String current = linked();
                    if (current == null) {
                        return;
                    }
                    Player viewer = context.getViewer();
                    // Confirming clears the link, saves and reopens this screen; cancelling only
                    // reopens it.
                    new ConfirmationMenu(getPlugin(),
                            t("editor.crate.phoenix-hologram.unlink.confirm", "%hologram%", current)[0],
                            () -> {
                                PhoenixHologramsHologram.link(crateType, null);
                                EditorFacade.saveCrate(context.getContainerView(), crateType);
                                open(viewer);
                            },
                            () -> open(viewer)).open(viewer);
                }
        ).addError(linked == null, Translatable.key("editor.crate.phoenix-hologram.none-linked")));

        // Edit the linked hologram in Phoenix Holograms' own editor.
        addComponent(view, createComponent(
                SlotCompound.from(6, 2),
                createData(Material.WRITABLE_BOOK,
                        Translatable.key("editor.crate.phoenix-hologram.edit.title"),
                        Translatable.key("editor.crate.phoenix-hologram.edit.description")),
                Lists.newArrayList(ClickAction.EDIT(ClickAction.ClickType.LEFT, label("hologram"))),
                context -> {
                    String current = linked();
                    // Rechecked at click time because the link or the service may have changed
                    // since the badges were drawn.
                    if (current == null || !PhoenixHologramsHologram.isAvailable()) {
                        return;
                    }
                    Player viewer = context.getViewer();
                    // The inventory is closed first so the hologram plugin's editor is not opened
                    // underneath this menu; the command runs as the viewer, so their permissions
                    // apply.
                    viewer.closeInventory();
                    viewer.performCommand("phoenixholograms edit " + current);
                }
        ).addError(linked == null, Translatable.key("editor.crate.phoenix-hologram.none-linked")));

        // Create a new hologram from the crate's configured lines and link it.
        String created = createdIdentifier(crateType);
        // Evaluated at prepare time and false when the service is absent; it only drives a badge,
        // and create() checks existence again when the hologram is built.
        boolean exists = PhoenixHologramsHologram.service()
                .map(service -> service.exists(created))
                .orElse(false);
        addComponent(view, createComponent(
                SlotCompound.from(7, 2),
                createData(Material.NETHER_STAR,
                        Translatable.key("editor.crate.phoenix-hologram.create.title"),
                        Translatable.key("editor.crate.phoenix-hologram.create.description", "%hologram%", created)),
                Lists.newArrayList(ClickAction.CREATE(ClickAction.ClickType.LEFT, label("hologram"))),
                context -> {
                    Player viewer = context.getViewer();
                    // Places the new hologram at the crate holder's anchor when the crate has a
                    // holder, otherwise at the viewer's current position.
                    Location anchor = PhoenixHologramsHologram.holder(crateType)
                            .map(PhoenixHologramsHologram::anchor)
                            .orElse(viewer.getLocation());
                    // The lines are resolved before scheduling, so the creation task works on a
                    // fixed list.
                    List<String> lines = lines();
                    // The anchor is cloned for the scheduler key; the second task is keyed to the
                    // viewer and does the linking, saving and messaging after the hologram is
                    // built.
                    Crates.getScheduler().execute(anchor.clone(), () -> {
                        boolean ok = create(created, anchor, lines);
                        Crates.getScheduler().execute(viewer, () -> {
                            if (ok) {
                                PhoenixHologramsHologram.link(crateType, created);
                                EditorFacade.saveCrate(context.getContainerView(), crateType);
                                Translations.send(viewer, Translations.t("editor.crate.phoenix-hologram.created",
                                        "%hologram%", created));
                            } else {
                                Translations.send(viewer, Translations.t("editor.crate.phoenix-hologram.create.failed",
                                        "%hologram%", created));
                            }
                            // Reopened in both outcomes so the badges, such as the "already
                            // exists" one, reflect the new state.
                            open(viewer);
                        });
                    });
                }
        ).addError(!installed, Translatable.key("editor.crate.phoenix-hologram.not-installed"))
                .addError(exists, Translatable.key("editor.crate.phoenix-hologram.create.exists", "%hologram%", created)));
    }

    /** The crate's configured hologram lines, with %name% and %cooldown% expanded. */
    private @NotNull List<String> lines() {
        // Reads the crate's own lines, stored under the "lines" key.
        HologramProperties properties = crateType.getHologramProperties();
        // The cast does not check element types.
        @SuppressWarnings("unchecked")
        List<String> raw = (List<String>) properties.get("lines", List.class);
        String crateIdentifier = crateType.getIdentifier();
        // Without configured lines the result is empty, and create() then builds the hologram
        // without setting any lines.
        if (raw == null) {
            return new ArrayList<>();
        }
        // For a crate identified "vote", %cooldown% becomes the literal token
        // %phoenixcrates_cooldown_vote%, and %name% becomes the crate's formatted display name.
        return Translations.r(raw,
                "%name%", crateType.getFormattedDisplayName(null),
                "%cooldown%", "%phoenixcrates_cooldown_" + crateIdentifier + "%");
    }

    /** Builds the hologram through the service by identifier. */
    private static boolean create(@NotNull String identifier, @NotNull Location anchor, @NotNull List<String> lines) {
        Optional<HologramsService> service = PhoenixHologramsHologram.service();
        // Returns false without creating anything when the service is missing or the identifier is
        // already taken.
        if (!service.isPresent() || service.get().exists(identifier)) {
            return false;
        }
        HologramHandle handle = service.get().createPersistent(identifier, anchor);
        // An empty list leaves the hologram with whatever lines the service gives it.
        if (!lines.isEmpty()) {
            handle.setLines(lines);
        }
        return true;
    }
}
