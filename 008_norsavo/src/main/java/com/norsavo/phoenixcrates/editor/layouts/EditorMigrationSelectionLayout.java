/*
 * An editor screen that lets a player choose which crates and keys from a migration plan to
 * import, then passes the chosen set to a callback. One MigrationSelection, empty at construction,
 * is shared by every handler: select-all, select-none and per-entry toggles mutate it in place,
 * then ask for the view to update one tick later. onPrepare builds the fixed buttons, a summary of
 * counts against the slot limits and a paginated list of plan entries from that selection. The
 * confirm button re-checks the selection against the limits at click time before it hands it to
 * onConfirm.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationSelection;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMigrationSelectionLayout extends EditorFacade.EditorLayout {

    private final MigrationPlan plan;
    private final String sourceName;
    /**
     * Slot limits for imported crates and keys; Integer.MAX_VALUE means unlimited and is shown as
     * "∞" by limitText.
     */
    private final int crateSlots;
    private final int keySlots;
    /**
     * Counts of crates and keys that already exist; they are only shown in the summary description
     * and play no part in the limit check.
     */
    private final int existingCrates;
    private final int existingKeys;
    private final Consumer<MigrationSelection> onConfirm;

    /**
     * Final reference but mutable state: every click handler and the list renderer read and change
     * this one instance, so the summary and glow state follow it after each refresh.
     */
    private final MigrationSelection selection;

    public EditorMigrationSelectionLayout(
            EditorFacade.EditorLayout parent,
            MigrationPlan plan,
            String sourceName,
            int crateSlots,
            int keySlots,
            int existingCrates,
            int existingKeys,
            Consumer<MigrationSelection> onConfirm
    ) {
        // Without a parent, a migrations layout over a fresh main layout is built, so going back
        // from this screen still has a target.
        super(Translatable.key("editor.titles.migration-selection"), parent == null ? new EditorMigrationsLayout(new EditorMainLayout()) : parent);

        this.plan = plan;
        this.sourceName = sourceName;
        this.crateSlots = crateSlots;
        this.keySlots = keySlots;
        this.existingCrates = existingCrates;
        this.existingKeys = existingKeys;
        this.onConfirm = onConfirm;

        this.selection = MigrationSelection.none();
    }

    /**
     * Rebuilt from the plan on every call, crates first and then keys, so the list order is fixed
     * by the plan. Crates and keys may share an id, since the crate flag keeps them apart.
     */
    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (PlannedCrate crate : this.plan.getCrates()) {
            entries.add(new Entry(true, crate.getSourceId(), readable(crate.getDisplayName(), crate.getSourceId())));
        }
        for (PlannedKey key : this.plan.getKeys()) {
            entries.add(new Entry(false, key.getSourceId(), readable(key.getName(), key.getSourceId())));
        }
        return entries;
    }

    /**
     * Routes the lookup to the crate or key set, so an id that exists as both a crate and a key is
     * tracked separately.
     */
    private boolean isSelected(Entry entry) {
        return entry.crate ? this.selection.isCrateSelected(entry.id) : this.selection.isKeySelected(entry.id);
    }

    /**
     * Tags in angle brackets are removed first, then '&' codes are turned into colours and
     * stripped. For example, "<bold>&aGold Crate" becomes "&aGold Crate" and then "Gold Crate". A
     * name that is only markup, such as "<red>", ends up empty and falls back to the source id.
     */
    private static String readable(String name, String fallback) {
        if (name == null || name.trim().isEmpty()) {
            return fallback;
        }

        String cleaned = name
                .replaceAll("<[^>]*>", "");

        String stripped = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', cleaned)).trim();
        return stripped.isEmpty() ? fallback : stripped;
    }

    private void refresh(Player viewer) {
        // Runs on the scheduler's sync path one tick later, so the view is updated after the
        // current click has been handled rather than during it.
        Crates.getScheduler().runSync(viewer, () -> updateView(viewer), 1L);
    }

    private static String limitText(int limit) {
        return limit == Integer.MAX_VALUE ? "∞" : String.valueOf(limit);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Snapshot used only to draw the summary counts and the error markers. The confirm handler
        // computes its own check when clicked.
        MigrationSelection.Check check = this.selection.check(this.crateSlots, this.keySlots);

        addComponent(view, createComponent(
                SlotCompound.from(2, 6),
                createData(
                        Material.LIME_DYE,
                        Translatable.key("editor.migrations.selection.select-all.title"),
                        Translatable.key("editor.migrations.selection.select-all.description")
                ),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("select-all"))),
                (click) -> {
                    // Only left clicks act; other click types leave the selection unchanged.
                    if (!click.isLeftClick()) {
                        return;
                    }

                    // Needs the plan, because the selection alone does not know which crates and
                    // keys exist.
                    this.selection.selectAll(this.plan);
                    refresh(click.getViewer());
                }
        ).setFixedPosition(true));

        addComponent(view, createComponent(
                SlotCompound.from(3, 6),
                createData(
                        Material.GRAY_DYE,
                        Translatable.key("editor.migrations.selection.select-none.title"),
                        Translatable.key("editor.migrations.selection.select-none.description")
                ),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("select-none"))),
                (click) -> {
                    if (!click.isLeftClick()) {
                        return;
                    }

                    this.selection.selectNone();
                    refresh(click.getViewer());
                }
        ).setFixedPosition(true));

        // Display-only item: it has no actions and an empty handler. The two addError calls flag
        // it when either count goes over its limit.
        addComponent(view, createComponent(
                SlotCompound.from(7, 6),
                createData(
                        Material.PAPER,
                        Translatable.key(
                                "editor.migrations.selection.summary.title",
                                "%crates%", check.getCrates(),
                                "%crate-limit%", limitText(this.crateSlots),
                                "%keys%", check.getKeys(),
                                "%key-limit%", limitText(this.keySlots)
                        ),
                        Translatable.key(
                                "editor.migrations.selection.summary.description",
                                "%source%", this.sourceName,
                                "%existing-crates%", this.existingCrates,
                                "%existing-keys%", this.existingKeys
                        )
                ),
                new ArrayList<>(),
                (click) -> {
                }
        ).addError(check.isCratesOver(), Translatable.key("editor.migrations.selection.summary.crates-over"))
                .addError(check.isKeysOver(), Translatable.key("editor.migrations.selection.summary.keys-over"))
                .setFixedPosition(true));

        addComponent(view, createComponent(
                SlotCompound.from(8, 6),
                createData(
                        Material.EMERALD,
                        Translatable.key("editor.migrations.selection.confirm.title"),
                        Translatable.key("editor.migrations.selection.confirm.description", "%source%", this.sourceName)
                ),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("confirm-migration"))),
                (click) -> {
                    // Non-left clicks are ignored, matching the other buttons.
                    if (!click.isLeftClick()) {
                        return;
                    }

                    Player viewer = click.getViewer();
                    MigrationSelection.Check current = this.selection.check(this.crateSlots, this.keySlots);
                    // The over-limit message reports the limits carried by the check, which are
                    // the same slot values passed in above.
                    if (!current.isAllowed()) {
                        Translations.send(viewer, t(
                                "migration.selection.over-limit",
                                "%crates%", current.getCrates(),
                                "%crate-limit%", limitText(current.getCrateSlots()),
                                "%keys%", current.getKeys(),
                                "%key-limit%", limitText(current.getKeySlots())
                        ));
                        return;
                    }

                    // Runs only after the limit check passes, so an empty selection gets its own
                    // message instead of reaching the callback.
                    if (current.getCrates() == 0 && current.getKeys() == 0) {
                        Translations.send(viewer, t("migration.selection.nothing"));
                        return;
                    }

                    // The callback receives the same selection instance this layout keeps
                    // mutating, not a snapshot.
                    this.onConfirm.accept(this.selection);
                }
        ).addError(!check.isAllowed(), Translatable.key("editor.migrations.selection.confirm.blocked"))
                .setFixedPosition(true));

        addComponent(view, new SelectionListComponent());
    }

    /**
     * One list row: a crate when the flag is true, otherwise a key, with the raw source id and a
     * readable name.
     */
    private static final class Entry {
        private final boolean crate;
        private final String id;
        private final String name;

        private Entry(boolean crate, String id, String name) {
            this.crate = crate;
            this.id = id;
            this.name = name;
        }
    }

    private class SelectionListComponent extends SimplePaginatedList<Entry> {

        public SelectionListComponent() {
            // The item supplier calls entries() again, so paging always reflects the current plan.
            // The two paging controls sit at the slots given to PagingData.
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)
                    ),
                    (view) -> entries()
            );

            setOnItemRender((context, index, item, entry) -> {
                boolean selected = isSelected(entry);

                // Only crates are checked for keys that are not selected; key rows get an empty
                // list, so the warning below never appears on them.
                List<String> missing = entry.crate ? selection.missingKeys(plan, entry.id) : new ArrayList<>();

                LoreBuilder lore = LoreBuilder.builder(EditorMigrationSelectionLayout.this)
                        .description(Translatable.key(entry.crate
                                ? "editor.migrations.selection.crate.description"
                                : "editor.migrations.selection.key.description"))
                        .attribute(label("selected"), selected)
                        .actions(new ClickAction(ClickAction.ClickType.LEFT, label("toggle-selection")));

                // A crate can be selected while its keys are not; this only warns and does not
                // block selection or confirmation.
                if (!missing.isEmpty()) {
                    lore.warning(Translatable.key("editor.migrations.selection.crate.missing-keys", "%keys%", String.join(", ", missing)));
                }

                // A chest marks a crate and a tripwire hook marks a key; glow mirrors selection.
                // The translation returns lines, of which only the first becomes the display name.
                item.withItem(new ItemStack(entry.crate ? Material.CHEST : Material.TRIPWIRE_HOOK))
                        .withDisplayName(t(
                                entry.crate ? "editor.migrations.selection.crate.title" : "editor.migrations.selection.key.title",
                                "%name%", entry.name,
                                "%id%", entry.id
                        )[0])
                        .withGlow(selected)
                        .withLore(lore.build());
            });

            setOnItemClick((context, index, entry) -> {
                if (!context.isLeftClick()) {
                    return;
                }

                // Crate toggles get the plan, which the selection may use to relate the crate to
                // its keys; key toggles need only the id.
                if (entry.crate) {
                    selection.toggleCrate(plan, entry.id);
                } else {
                    selection.toggleKey(entry.id);
                }

                // The list and summary show the new state only after this scheduled refresh runs.
                refresh(context.getViewer());
            });
        }
    }

}
