/*
 * Lists the persistent holograms of the Phoenix Holograms service in a paged grid and lets an
 * editor link one to a crate or unlink it. Opening the screen takes a snapshot of the registry on
 * the primary thread into maps keyed by identifier, and clears a link this crate holds on a
 * hologram it does not own. filtered() applies the link, group and state filters to that snapshot
 * each time the grid asks for its items; changing a filter only updates the view and does not take
 * a new snapshot. Clicking an entry links or unlinks the crate, saves it and opens the parent
 * screen, and taking a hologram held by another crate or an NPC first opens a confirmation.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.hologram;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.hologram.phoenix.PhoenixHologramsHologram;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixholograms.api.HologramHandle;
import com.norsavo.phoenixholograms.api.HologramsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picker over the Phoenix Holograms registry.
 *
 * <p>Each entry shows the hologram's icon for the thumbnail and its first few
 * lines as a text preview in the lore. Entries that get clicked are resolved by
 * identifier, never by index.
 */
public class EditorCratePhoenixHologramsListLayout extends EditorFacade.EditorLayout {
    /** How many lines of preview are shown per hologram. */
    private static final int PREVIEW_LINES = 6;

    /**
     * The crate being edited; its linked hologram decides which entry is shown as selected.
     */
    private final CrateType crateType;

    /**
     * Every listed identifier, sorted case-insensitively at the end of snapshot(); filtered()
     * walks it in that order.
     */
    private final List<String> holograms = new ArrayList<>();
    /**
     * Each hologram's full line list; preview() trims it for display.
     */
    private final Map<String, List<String>> previews = new HashMap<>();
    /**
     * Only holograms that report an icon get an entry; the others render as an armor stand.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    /**
     * A group for each listed hologram, holding "" when the service lacks the group or problem
     * getter.
     */
    private final Map<String, String> groups = new HashMap<>();
    /**
     * Read with a default of true, so a missing entry counts as enabled.
     */
    private final Map<String, Boolean> enabled = new HashMap<>();
    /**
     * Only holograms that report a problem get an entry; its presence is all the PROBLEMS filter
     * checks.
     */
    private final Map<String, String> problems = new HashMap<>();
    /** identifier → the crate that owns it (always another crate, never this one). */
    private final Map<String, String> crateOwners = new HashMap<>();
    /** identifier → the NPC that owns it (held by an NPC). */
    private final Map<String, String> npcOwners = new HashMap<>();
    /** Which group filter is active ("" = every hologram). */
    private String groupFilter = "";
    /** What the hub shows: only the free ones by default. */
    private LinkFilter linkFilter = LinkFilter.FREE;
    /** Narrows the list by enabled/disabled/problem holograms. */
    private StateFilter stateFilter = StateFilter.ALL;

    /** Which holograms are listed by link state. */
    private enum LinkFilter { FREE, LINKED, ALL }

    /**
     * PROBLEMS keeps only holograms that have an entry in the problems map; ALL applies no state
     * check.
     */
    private enum StateFilter { ALL, ENABLED, DISABLED, PROBLEMS }

    public EditorCratePhoenixHologramsListLayout(@NotNull CrateType crateType, @Nullable EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.phoenix-holograms"), parent);
        this.crateType = crateType;
    }

    /**
     * Snapshots the registry: lines, icons, groups, states, problems and owners
     * of every persistent hologram.
     *
     * <p>Runs once per open, on the primary thread (see {@link #open(ContainerView)}).
     */
    private void snapshot() {
        // Everything is cleared first so a reopen drops holograms deleted since the last snapshot.
        this.holograms.clear();
        this.previews.clear();
        this.icons.clear();
        this.groups.clear();
        this.enabled.clear();
        this.problems.clear();
        this.crateOwners.clear();
        this.npcOwners.clear();

        // Without the service the snapshot stays empty, the grid shows nothing and the empty
        // placeholder appears.
        HologramsService service = PhoenixHologramsHologram.service().orElse(null);
        if (service == null) {
            return;
        }

        // Drop this crate's link if it points at a hologram the crate does not own.
        String own = crateType.getHologramProperties().getLinkedHologram();
        // A link naming a hologram the service does not know yields null here, and such a link is
        // left in place.
        HologramHandle current = own == null ? null : service.getHandle(own).orElse(null);
        // The link is cleared and a save queued when the hologram exists but
        // PhoenixHologramsHologram.ownedBy rejects this crate.
        if (current != null && !PhoenixHologramsHologram.ownedBy(current, crateType)) {
            crateType.getHologramProperties().setLinkedHologram(null);
            Crates.getCratesManager().queueTypeSave(crateType);
        }

        // Holograms linked by other crates, keyed by lowercase identifier, for
        // handles that carry no crate owner themselves.
        Map<String, String> findable = new HashMap<>();
        // Built from the crates' stored links; if two other crates link the same identifier, the
        // one iterated last wins.
        for (CrateType other : Crates.getCratesManager().getCrateTypes()) {
            String linked = other.getHologramProperties().getLinkedHologram();
            if (other != crateType && linked != null) {
                findable.put(linked.toLowerCase(Locale.ROOT), other.getIdentifier());
            }
        }

        for (String identifier : service.getIdentifiers()) {
            HologramHandle handle = service.getHandle(identifier).orElse(null);
            // Also skips identifiers the service lists but no longer resolves to a handle.
            if (handle == null || handle.isTransient()) {
                // Transient holograms are not offered for linking.
                continue;
            }

            // Record who else holds the hologram: an NPC first, then another crate.
            String owner = PhoenixHologramsHologram.crateOwner(handle);
            // NPC ownership is checked first, so a hologram linked to an NPC is recorded only as
            // NPC-held even if a crate owner is set; at most one of the two owner maps gets each
            // identifier.
            if (!isBlank(handle.getLinkedNpc())) {
                npcOwners.put(identifier, handle.getLinkedNpc());
            } else if (!owner.isEmpty() && !owner.equalsIgnoreCase(crateType.getIdentifier())) {
                crateOwners.put(identifier, owner);
            } else if (owner.isEmpty() && findable.containsKey(identifier.toLowerCase(Locale.ROOT))) {
                crateOwners.put(identifier, findable.get(identifier.toLowerCase(Locale.ROOT)));
            }

            // Taken holograms are listed too; the link filter decides later whether they are
            // shown.
            this.holograms.add(identifier);
            this.previews.put(identifier, handle.getLines());
            ItemStack icon = handle.getIcon();
            if (icon != null) {
                this.icons.put(identifier, icon);
            }
            this.enabled.put(identifier, handle.isEnabled());
            // Group and problem getters may be missing from the service, which then has no group filter.
            try {
                this.groups.put(identifier, handle.getGroup());
                String problem = handle.getProblem();
                if (problem != null) {
                    this.problems.put(identifier, problem);
                }
            } catch (AbstractMethodError | NoSuchMethodError ignored) {
                this.groups.put(identifier, "");
            }
        }

        // Sorted only after all entries are added, so the grid order is alphabetical ignoring
        // case.
        this.holograms.sort(String.CASE_INSENSITIVE_ORDER);
    }

    private static boolean isBlank(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /** "All" plus every group that actually exists, sorted. */
    private @NotNull List<String> groupOptions() {
        // The case-insensitive set merges groups that differ only in case, keeping the first
        // spelling seen.
        TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String group : this.groups.values()) {
            if (group != null && !group.isEmpty()) {
                set.add(group);
            }
        }
        List<String> options = new ArrayList<>();
        options.add(""); // "All holograms", the default
        options.addAll(set);
        // A group that vanished between opens, say one whose last hologram was deleted, falls back
        // to showing every group.
        if (!options.contains(this.groupFilter)) {
            this.groupFilter = ""; // a stale filter must not open an empty hub
        }
        return options;
    }

    /** Whether the hologram is held by another crate or an NPC (and so needs confirmation). */
    private boolean taken(@NotNull String identifier) {
        // Ownership comes only from the owner maps, so a hologram linked to this crate alone is
        // not taken.
        return this.crateOwners.containsKey(identifier) || this.npcOwners.containsKey(identifier);
    }

    /**
     * At most one owner map holds the identifier, so this returns the crate label when a crate
     * holds it and the NPC label otherwise.
     */
    private @NotNull String owner(@NotNull String identifier) {
        String crate = this.crateOwners.get(identifier);
        if (crate != null) {
            return t("editor.crate.phoenix-holograms.owner.crate", "%crate%", crate)[0];
        }
        return t("editor.crate.phoenix-holograms.owner.npc", "%npc%", this.npcOwners.getOrDefault(identifier, ""))[0];
    }

    /**
     * The holograms that pass the link, group and state filters.
     */
    private @NotNull List<String> filtered() {
        // An entry must pass all three filters; for example, with FREE, group "lobby" and
        // DISABLED, a free disabled hologram in group "Lobby" is kept, since group comparison
        // ignores case.
        List<String> filtered = new ArrayList<>();
        for (String identifier : this.holograms) {
            boolean taken = taken(identifier);
            if (this.linkFilter == LinkFilter.FREE && taken) {
                continue;
            }
            if (this.linkFilter == LinkFilter.LINKED && !taken) {
                continue;
            }
            // Holograms without a recorded group compare as "", so they only pass when no group
            // filter is set.
            if (!this.groupFilter.isEmpty() && !this.groupFilter.equalsIgnoreCase(this.groups.getOrDefault(identifier, ""))) {
                continue;
            }
            boolean on = this.enabled.getOrDefault(identifier, true);
            if (this.stateFilter == StateFilter.ENABLED && !on) {
                continue;
            }
            if (this.stateFilter == StateFilter.DISABLED && on) {
                continue;
            }
            if (this.stateFilter == StateFilter.PROBLEMS && !this.problems.containsKey(identifier)) {
                continue;
            }
            filtered.add(identifier);
        }
        return filtered;
    }

    /** Whether the hologram is the one linked to this crate and held by no one else. */
    private boolean isLinked(@NotNull String identifier) {
        // A hologram this crate links but that is recorded as taken counts as not linked here, so
        // it renders with Select and a left click goes through the confirmation.
        return !taken(identifier) && identifier.equalsIgnoreCase(this.crateType.getHologramProperties().getLinkedHologram());
    }

    /** A small text-only preview of the hologram's first lines. */
    private @NotNull List<String> preview(@NotNull String identifier) {
        // With nine lines the preview holds the title, the first six lines and a "more" line with
        // %more% as 3.
        List<String> lines = this.previews.get(identifier);
        List<String> description = new ArrayList<>();
        if (lines == null || lines.isEmpty()) {
            return description;
        }
        // The title translation is added in full, so it may span several lore lines, while each
        // preview line uses only the first line of its translation.
        description.addAll(Arrays.asList(t("editor.crate.phoenix-holograms.preview.title")));
        for (int i = 0; i < lines.size() && i < PREVIEW_LINES; i++) {
            description.add(t("editor.crate.phoenix-holograms.preview.line", "%line%", lines.get(i))[0]);
        }
        if (lines.size() > PREVIEW_LINES) {
            description.add(t("editor.crate.phoenix-holograms.preview.more", "%more%", lines.size() - PREVIEW_LINES)[0]);
        }
        return description;
    }

    @Override
    public void open(@NotNull ContainerView view) {
        // The registry snapshot is taken on the primary thread.
        if (Bukkit.isPrimaryThread()) {
            snapshot();
            super.open(view);
        } else {
            Crates.getScheduler().runSync(() -> { snapshot(); super.open(view); });
        }
    }

    @Override
    public void onPrepare(@NotNull ContainerView view) {
        // Group filter.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(2, 6),
                createData(Material.HOPPER,
                        Translatable.key("editor.crate.phoenix-holograms.group-filter.title"),
                        Translatable.key("editor.crate.phoenix-holograms.group-filter.description")),
                this.groupOptions(),
                this.groupFilter
        ).setItemFormatter(group -> group.isEmpty()
                ? Translatable.key("editor.crate.phoenix-holograms.group-filter.all")
                : Translatable.literal(group))
                .setOnOptionChange(group -> {
                    // Only the field changes; updateView redraws from the same snapshot and the
                    // grid calls filtered() again.
                    this.groupFilter = group;
                    view.updateView();
                }).setFixedPosition(true));

        // State filter: all, enabled, disabled or with problems.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(3, 6),
                createData(Material.REDSTONE_TORCH,
                        Translatable.key("editor.crate.phoenix-holograms.state-filter.title"),
                        Translatable.key("editor.crate.phoenix-holograms.state-filter.description")),
                Arrays.asList(StateFilter.values()),
                this.stateFilter
        ).setItemFormatter(state -> Translatable.key(
                        "editor.crate.phoenix-holograms.state-filter." + state.name().toLowerCase(Locale.ROOT)))
                .setOnOptionChange(state -> {
                    this.stateFilter = state;
                    view.updateView();
                }).setFixedPosition(true));

        // Link filter: free, linked or all holograms; 'Free' is the default.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(7, 6),
                createData(Material.COMPARATOR,
                        Translatable.key("editor.crate.phoenix-holograms.link-filter.title"),
                        Translatable.key("editor.crate.phoenix-holograms.link-filter.description")),
                Arrays.asList(LinkFilter.values()),
                this.linkFilter
        ).setItemFormatter(filter -> Translatable.key(
                        "editor.crate.phoenix-holograms.link-filter." + filter.name().toLowerCase(Locale.ROOT)))
                .setOnOptionChange(filter -> {
                    this.linkFilter = filter;
                    view.updateView();
                }).setFixedPosition(true));

        // The grid reads the filter fields through filtered() whenever it asks for its items.
        addComponent(view, new HologramList());

        // Shows a placeholder in the grid area when no snapshot entry passes the current filters.
        if (this.filtered().isEmpty()) {
            addComponent(view, createComponent(SlotCompound.from(5, 3),
                    createData(Material.GRAY_DYE,
                            Translatable.key("editor.crate.phoenix-holograms.empty.title"),
                            Translatable.key("editor.crate.phoenix-holograms.empty.description"))));
        }
    }

    /**
     * Paginated grid of the filtered holograms.
     */
    private class HologramList extends SimplePaginatedList<String> {
        /**
         * The item supplier calls filtered(), so the grid's items follow the current filter
         * fields.
         */
        HologramList() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    ignored -> EditorCratePhoenixHologramsListLayout.this.filtered()
            );

            this.setOnItemRender((context, index, item, identifier) -> {
                boolean linked = EditorCratePhoenixHologramsListLayout.this.isLinked(identifier);

                // Use the hologram's own icon, or an armor stand when it has none.
                ItemStack icon = EditorCratePhoenixHologramsListLayout.this.icons.get(identifier);
                // The stored icon is cloned so the flags and enchantment added for display do not
                // change the snapshot's item; every item flag is set.
                ItemBuilder builder = ItemBuilder.of(icon == null ? new ItemStack(Material.ARMOR_STAND) : icon.clone())
                        .addItemFlags(ItemFlag.values());

                // An enchantment marks the entry linked to this crate.
                if (linked) {
                    builder.addEnchant(Enchants.of("UNBREAKING"), 1);
                }

                List<String> description = new ArrayList<>(Arrays.asList(
                        EditorCratePhoenixHologramsListLayout.this.t("editor.crate.phoenix-holograms.entry.description")));
                String crateOwner = EditorCratePhoenixHologramsListLayout.this.crateOwners.get(identifier);
                String npcOwner = EditorCratePhoenixHologramsListLayout.this.npcOwners.get(identifier);
                // At most one owner is recorded per hologram, so the lore names either the holding
                // crate or the NPC.
                if (crateOwner != null) {
                    description.addAll(Arrays.asList(EditorCratePhoenixHologramsListLayout.this.t(
                            "editor.crate.phoenix-holograms.entry.linked-crate", "%crate%", crateOwner)));
                } else if (npcOwner != null) {
                    description.addAll(Arrays.asList(EditorCratePhoenixHologramsListLayout.this.t(
                            "editor.crate.phoenix-holograms.entry.linked-npc", "%npc%", npcOwner)));
                }
                description.addAll(EditorCratePhoenixHologramsListLayout.this.preview(identifier));

                // The selected suffix and the action hint follow isLinked: right-click to unlink a
                // linked entry, left-click to select any other.
                item.withItem(builder)
                        .withDisplayName(EditorCratePhoenixHologramsListLayout.this.t("editor.crate.phoenix-holograms.entry.title",
                                "%hologram%", identifier)[0]
                                + (linked ? EditorCratePhoenixHologramsListLayout.this.t("labels.selected-suffix")[0] : ""))
                        .withLore(LoreBuilder.builder(EditorCratePhoenixHologramsListLayout.this)
                                .description(description.toArray(new String[0]))
                                .actions(linked
                                        ? ClickAction.REMOVE(ClickAction.ClickType.RIGHT, EditorCratePhoenixHologramsListLayout.this.label("link"))
                                        : ClickAction.SELECT(ClickAction.ClickType.LEFT, EditorCratePhoenixHologramsListLayout.this.label("hologram")))
                                .build());
            });

            this.setOnItemClick((context, index, identifier) -> {
                boolean linked = EditorCratePhoenixHologramsListLayout.this.isLinked(identifier);
                EditorCratePhoenixHologramsListLayout outer = EditorCratePhoenixHologramsListLayout.this;

                // Left-clicking a taken entry asks for confirmation: confirming links it to this
                // crate, saves, sends a message and opens the parent; cancelling reopens this
                // list, which takes a new snapshot.
                if (!linked && context.isLeftClick() && EditorCratePhoenixHologramsListLayout.this.taken(identifier)) {
                    // Already held by another crate or an NPC: stealing it must be confirmed.
                    Player viewer = context.getViewer();
                    String owner = EditorCratePhoenixHologramsListLayout.this.owner(identifier);
                    new ConfirmationMenu(
                            outer.getPlugin(),
                            EditorCratePhoenixHologramsListLayout.this.t(
                                    "editor.crate.phoenix-holograms.steal.confirm", "%owner%", owner)[0],
                            () -> {
                                PhoenixHologramsHologram.link(outer.crateType, identifier);
                                EditorFacade.saveCrate(context.getContainerView(), outer.crateType);
                                Translations.send(viewer, Translations.t(
                                        "editor.crate.phoenix-holograms.steal.done",
                                        "%hologram%", identifier, "%owner%", owner));
                                outer.getParent().open(viewer);
                            },
                            () -> outer.open(viewer)).open(viewer);
                    return;
                }

                // Any other click combination, such as left-clicking the linked entry, returns
                // here without linking or saving.
                if (linked && context.isRightClick()) {
                    // Unlink this crate from the hologram.
                    PhoenixHologramsHologram.link(EditorCratePhoenixHologramsListLayout.this.crateType, null);
                } else if (!linked && context.isLeftClick()) {
                    PhoenixHologramsHologram.link(EditorCratePhoenixHologramsListLayout.this.crateType, identifier);
                } else {
                    return;
                }

                // Saved before the parent opens, so the hub reads the new link.
                EditorFacade.saveCrate(context.getContainerView(), EditorCratePhoenixHologramsListLayout.this.crateType);
                outer.getParent().open(context.getViewer());
            });
        }
    }
}
