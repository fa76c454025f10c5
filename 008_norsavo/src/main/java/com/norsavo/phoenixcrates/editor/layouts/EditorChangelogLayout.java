/*
 * Shows the releases reported by the platform's update notifier as a paged, four-row editor menu,
 * with one player head per release. The list component calls loadVersions both for its item count
 * and for each page slice. loadVersions records in the view's metadata whether fetching failed, so
 * onRenderItems can pick between an error item and an empty-state item when nothing loaded. Each
 * release item is built from head, formatDate and formatChangelog, and a left click sends the
 * viewer a clickable update link. When the layout has no parent it also adds a row of glass panes
 * with a close button.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.UpdateNotices;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.AsyncPaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.api.ReleasedVersion;
import com.norsavo.phoenixcrates.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorChangelogLayout extends EditorFacade.EditorLayout {

    /**
     * View metadata key. loadVersions writes it and onRenderItems reads it. It is true when there
     * is no notifier or the versions request completed with an error.
     */
    private static final String ERROR_KEY = "changelog-error";

    // Conventional commits: type(scope)!: description.
    private static final Pattern ENTRY_TYPE = Pattern.compile("^\\s*([a-zA-Z]+)(\\([^)]*\\))?!?:\\s*(.*)$");
    // Cap how many changelog entries a single release renders before summarising the rest.
    private static final int MAX_LINES = 8;
    // Width at which each changelog entry is wrapped into lore lines.
    private static final int WRAP = 35;
    // Only the newest releases are listed.
    private static final int MAX_BUILDS = 7;

    /**
     * head() returns a clone of one of these three stacks for each rendered release, so every item
     * gets its own stack.
     */
    private static final ItemStack NEWER_HEAD = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/ab2cdf481747f11993647937e9c489d8bebcaf5f2d886fd98c2032844d1");
    private static final ItemStack RUNNING_HEAD = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/ebc37c9b37f4df36e4e50435fd41ecd6a7a711d11b91a6e507d285e8e85bd");
    private static final ItemStack OLDER_HEAD = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/3cc470ae2631efdfaf967b369413bc2451cd7a39465da7836a6c7a14e877");

    public EditorChangelogLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.changelog"), parent);
    }

    @Override
    protected int getNeededRows(ContainerView view) {
        return 4;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new ChangelogListComponent());
        // Nested editors stop here. The filler row and leave button are only added when this
        // layout is opened without a parent.
        if (getParent() != null) return;
        for (int x = 1; x <= 9; x++) addComponent(view, createComponent(SlotCompound.from(x, 4), createData(Material.BLACK_STAINED_GLASS_PANE, Translatable.literal(""), Translatable.literal(new ArrayList<>()))).setFixedPosition(true));
        // The barrier shares slot (5, 4) with the fifth pane and is added after it. Closing the
        // viewer's inventory is its only action.
        addComponent(view, createComponent(SlotCompound.from(5, 4), createData(Material.BARRIER, label("leave"), Translatable.literal(new ArrayList<>())), Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("leave"))), ctx -> ctx.getViewer().closeInventory()).setFixedPosition(true));
    }

    private static UpdateNotifier notifier() {
        // This may return null. Every caller checks for null and treats it as having no release
        // data.
        return BukkitPlatform.getInstance().getUpdateNotifier();
    }

    // Normalises the async load into one list; a failed request falls back to an empty list and marks the
    // view so the list can explain that the releases couldn't be fetched.
    private CompletableFuture<List<ReleasedVersion>> loadVersions(ContainerView view) {
        UpdateNotifier notifier = notifier();
        // With no notifier, the method sets the error flag and completes at once with an empty
        // list, so the list can show the error item without waiting.
        if (notifier == null) {
            view.setMetadata(ERROR_KEY, true, true);
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        // handle runs on both success and failure, so the flag is rewritten on each load and a
        // later successful load clears an earlier error. Example: 12 releases returned keeps the
        // first 7, while 3 returned keeps all 3. A null list with no error gives an empty list
        // with the flag false, so the empty-state item is shown, not the error.
        return notifier.versions().handle((versions, error) -> {
            view.setMetadata(ERROR_KEY, error != null, true);
            return (error == null && versions != null) ? versions.subList(0, Math.min(MAX_BUILDS, versions.size())) : Collections.<ReleasedVersion>emptyList();
        });
    }

    // Picks the head by how the release compares to the running build: running, newer or older.
    private static ItemStack head(UpdateNotifier notifier, ReleasedVersion version, boolean running) {
        // The running check comes first, so the running build gets the running head whatever
        // compareTo would say.
        if (running) return RUNNING_HEAD.clone();
        ProductVersion released = version.getVersion();
        ProductVersion current = notifier == null ? null : notifier.getCurrentVersion();
        // If either version is missing, the release counts as not newer and gets the older head.
        boolean newer = released != null && current != null && released.compareTo(current) > 0;
        return (newer ? NEWER_HEAD : OLDER_HEAD).clone();
    }

    // Renders the release date from its instant (colour codes stripped from the pattern), falling back to
    // the raw string. A date pattern that fails to compile degrades to ISO-8601.
    private String formatDate(ReleasedVersion version) {
        Instant instant = version.getReleaseInstant();
        // With no instant, the raw released-at string is used, or "?" if that is null as well.
        if (instant == null) return version.getReleasedAt() == null ? "?" : version.getReleasedAt();
        DateTimeFormatter formatter;
        try {
            // The pattern is the first line of the translated date-format entry. ofPattern throws
            // IllegalArgumentException when the pattern is invalid.
            formatter = DateTimeFormatter.ofPattern(ChatColor.stripColor(t("editor.changelog.date-format")[0]));
        } catch (IllegalArgumentException ex) {
            formatter = DateTimeFormatter.ISO_LOCAL_DATE;
        }
        // An Instant has no time zone, and formatting date fields from it without one fails. That
        // is why the server's default zone is attached here.
        return formatter.withZone(ZoneId.systemDefault()).format(instant);
    }

    // Format by conventional-commit type, then word-wrapped with indented continuation lines in the same colour.
    private List<String> formatChangelog(ReleasedVersion version) {
        List<String> lore = new ArrayList<>();
        List<String> changelog = version.getChangelog();
        // An empty changelog yields only the translated no-notes lines.
        if (changelog.isEmpty()) {
            Collections.addAll(lore, t("editor.changelog.entry.no-notes"));
            return lore;
        }
        // Example: 11 entries render the first 8, followed by the "more" line with %amount% 3.
        int shown = Math.min(MAX_LINES, changelog.size());
        for (int i = 0; i < shown; i++) {
            String entry = changelog.get(i);
            Matcher matcher = ENTRY_TYPE.matcher(entry);
            // Example: "feat(ui)!: add filter" gives type "feat" and text "add filter", and "Fix:
            // typo" lowercases to "fix". An entry without a type prefix keeps its whole trimmed
            // text under type "".
            String type = matcher.matches() ? matcher.group(1).toLowerCase() : "";
            String text = matcher.matches() ? matcher.group(3) : entry.trim();
            String formatKey;
            // fix and patch share the patch format. Any other type, including no type at all, uses
            // the other format.
            switch (type) {
                case "feat": formatKey = "editor.changelog.entry.feat"; break;
                case "fix":
                case "patch": formatKey = "editor.changelog.entry.patch"; break;
                default: formatKey = "editor.changelog.entry.other"; break;
            }
            List<String> wrapped = StringUtil.divideString(text, WRAP);
            // If divideString returns no lines, the entry adds nothing but still uses up one of
            // the shown slots.
            if (wrapped.isEmpty()) continue;
            // The first wrapped line goes into the format's %line% placeholder. getLastColors then
            // reads the colour codes still in effect at the end of that formatted line, and
            // continuation lines reuse them.
            String first = t(formatKey, "%line%", wrapped.get(0))[0];
            String color = ChatColor.getLastColors(first);
            lore.add(first);
            for (int j = 1; j < wrapped.size(); j++) lore.add(color + "  " + wrapped.get(j));
        }
        if (changelog.size() > shown) Collections.addAll(lore, t("editor.changelog.entry.more", "%amount%", changelog.size() - shown));
        return lore;
    }

    /**
     * Both the count request and each page request go through loadVersions, so each one triggers
     * its own versions() call and its own error-flag update.
     */
    public class ChangelogListComponent extends AsyncPaginatedList<ReleasedVersion> {

        public ChangelogListComponent() {
            super(SlotCompound.fromGrid(10, 1, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)));
        }

        @Override
        public CompletableFuture<List<ReleasedVersion>> onPrepareItems(ContainerView view, int startIndex, int endIndex) {
            // Bounds are clamped to the list size, so a page past the end gives an empty list
            // instead of throwing. Example: with 7 versions, the range 5..12 yields items 5 and 6.
            // The slice is copied into a new ArrayList so the page is not a view over the loaded
            // list.
            return loadVersions(view).thenApply(versions -> new ArrayList<>(versions.subList(Math.min(startIndex, versions.size()), Math.min(endIndex, versions.size()))));
        }

        @Override
        public CompletableFuture<Integer> countMaxItems(ContainerView view) {
            return loadVersions(view).thenApply(List::size);
        }

        @Override
        public void onRenderItems(RenderViewContext context) {
            // The count stored under this component's MAX_ITEMS_KEY decides the path. Any positive
            // count renders the items normally, and zero shows a single placeholder in slot (5,
            // 2).
            int maxItems = context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, id));
            if (maxItems > 0) {
                super.onRenderItems(context);
                return;
            }
            // The flag defaults to false when no load has set it, so the empty-state text is used.
            boolean failed = context.getContainerView().getMetadata(ERROR_KEY, false);
            String section = failed ? "editor.changelog.error" : "editor.changelog.empty";
            VirtualItem.from(failed ? Material.BARRIER : Material.GRAY_DYE)
                    .withSlots(SlotCompound.from(5, 2))
                    .withDisplayName(t(section + ".title")[0])
                    .withLore(t(section + ".description"))
                    .render(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, ReleasedVersion version) {
            UpdateNotifier notifier = notifier();
            // running decides both whether the running lines open the lore and which title key is
            // used.
            boolean running = notifier != null && notifier.isRunning(version);
            String tag = UpdateNotices.display(version.getTag());
            List<String> lore = new ArrayList<>();
            if (running) Collections.addAll(lore, t("editor.changelog.entry.running"));
            lore.addAll(formatChangelog(version));
            // ClickActionsFacade appends the click action line to the lore. The handler acts only
            // on left clicks and only when a notifier exists, and it sends the update URL both as
            // a clickable chat link and through PremiumTeaser.sendBedrockUrl.
            virtualItem.withItem(head(notifier, version, running))
                    .withDisplayName(t(running ? "editor.changelog.entry.title-running" : "editor.changelog.entry.title",
                            "%tag%", tag, "%date%", formatDate(version), "%build%", version.getBuildNumber())[0])
                    .withLore(ClickActionsFacade.applyActions(EditorChangelogLayout.this, lore,
                            new ClickAction(ClickAction.ClickType.LEFT, label("update-page"))))
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx -> {
                        if (ctx.isLeftClick() && notifier != null) {
                            PlayerUtil.sendClickableLink(ctx.getViewer(), t("editor.changelog.entry.link", "%prefix%", UpdateNotices.prefix(), "%tag%", tag)[0], notifier.updateUrl());
                            PremiumTeaser.sendBedrockUrl(ctx.getViewer(), notifier.updateUrl());
                        }
                    });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ReleasedVersion value) {

        }

        @Override
        public VirtualItem prepareLoadingSlot() {
            return new VirtualItem().withItem(Material.GRAY_DYE)
                    .withDisplayName(t("editor.changelog.loading.title")[0])
                    .withLore(t("editor.changelog.loading.description"));
        }
    }
}
