/*
 * Builds an editor screen that lists add-on products from a remote store call and lets the viewer
 * narrow them by price (free or premium) and by category (animations, features, installed or not
 * installed). Both choices are kept in the container view's metadata. Changing either one stores
 * the new value and calls updateView, so the async paginated list asks getFilteredAddons for a
 * fresh result. Products are fetched into a static cache that all instances share, guarded by the
 * list's own monitor, and are then filtered and sorted on each request. AddonDisplay ties a
 * product's URL slug to an icon, a documentation path, a main class used to detect installation
 * and an optional in-editor screen; rendering picks the click actions from lite mode and from
 * whether that screen is available.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Key;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.AsyncPaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.lib.common.utils.api.Product;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;

public class EditorAddonsLayout extends EditorFacade.EditorLayout {

    /**
     * Set only after a fetch finishes without throwing, so a failed fetch is tried again on the
     * next request.
     */
    private static final AtomicBoolean ADDONS_FETCHED = new AtomicBoolean(false);
    /**
     * Shared by every instance of this layout; every read and write in this class happens while
     * synchronized on this list.
     */
    private static final List<Product> CACHED_ADDONS = new ArrayList<>();

    /**
     * The key is appended to a translation prefix, so FREE resolves its title from
     * "editor.addons.filter.free".
     */
    private enum FilterType {

        ALL("all"),
        FREE("free"),
        PREMIUM("premium");

        private final String key;

        FilterType(final String key) {
            this.key = key;
        }

        public Translatable getTitle() {
            return Translatable.key("editor.addons.filter." + this.key);
        }
    }

    /**
     * Only one category is active at a time, so the installed and animation criteria cannot be
     * combined.
     */
    private enum CategoryType {
        ALL("all"),
        ANIMATIONS("animations"),
        FEATURES("features"),
        INSTALLED("installed"),
        NOT_INSTALLED("not-installed");

        private final String key;

        CategoryType(final String key) {
            this.key = key;
        }

        public Translatable getTitle() {
            return Translatable.key("editor.addons.category." + this.key);
        }
    }

    /**
     * Maps an add-on's product slug to the wiki documentation path, the {@code Material} shown in
     * the editor, and the addon's main class — so the editor can surface documentation, an icon,
     * and whether the add-on is installed without hard-depending on any of the add-on modules.
     */
    private enum AddonDisplay {
        /**
         * Arguments in order: the slug compared in bySlug, the icon, the documentation path, the
         * fully qualified main class, the key checked for enablement and the screen key. Entries
         * built with the four-argument constructor have null keys and so never get a screen.
         * MASS_OPENING checks one key for enablement and opens a different one.
         */
        CRATE_CLAIM("crate-claim", Material.ENDER_CHEST, "crate-claim", "com.norsavo.phoenixcrates.addons.claim.CrateClaimAddon", Addons.CLAIM, Addons.CLAIM),
        MASS_OPENING("mass-opening", Materials.of("RESIN_BRICK"), "mass-opening", "com.norsavo.phoenixcrates.addons.massopening.CrateMassOpeningAddon", Addons.MASS_OPENING, Addons.MASS_OPENING_SETTINGS),
        RARITIES("rarities", Material.DIAMOND, "rarity", "com.norsavo.phoenixcrates.addons.rarity.CrateRarityAddon", Addons.RARITIES, Addons.RARITIES),
        LOOTBOXES("lootboxes", Material.RED_SHULKER_BOX, "lootbox", "com.norsavo.phoenixcrates.addons.lootbox.CrateLootboxAddon"),
        LAST_WINNER("last-winner", Material.NAME_TAG, "last-winner", "com.norsavo.phoenixcrates.addons.lastwinner.LastWinnerAddon"),
        LEADERBOARD("leaderboard", Material.EMERALD, "leaderboard", "com.norsavo.phoenixcrates.addons.leaderboard.LeaderboardAddon"),
        REDIS("redis", Material.REDSTONE_BLOCK, "redis", "com.norsavo.phoenixcrates.addons.redis.RedisAddon"),
        REWARD_ON_LOOP("reward-on-loop", Material.CLOCK, "reward-on-loop", "com.norsavo.phoenixcrates.addons.rewardonloop.RewardOnLoopAddon", Addons.REWARD_ON_LOOP, Addons.REWARD_ON_LOOP),
        IP_LIMIT("iplimit", Material.REDSTONE, "ip-limit", "com.norsavo.phoenixcrates.addons.iplimit.IpLimitAddon", Addons.IP_LIMIT, Addons.IP_LIMIT),
        // Animation packs
        DELUXE_ANIMATIONS("deluxe-animations", Material.GOLD_INGOT, "animations/deluxe-animations", "com.norsavo.phoenixcrates.addons.deluxeanimations.DeluxeAnimationsAddon"),
        HALLOWEEN_ANIMATIONS("halloween-crate-animations", Material.PUMPKIN_PIE, "animations/halloween-crate-animations", "com.norsavo.phoenixcrates.addons.halloween.v1.PhoenixHalloweenAddon"),
        /**
         * The slug keeps its "-v1" ending, so the product URL must end with exactly that (an
         * optional "-addon" may follow).
         */
        CHRISTMAS_ANIMATIONS("christmas-crate-animations-v1", Material.SWEET_BERRIES, "animations/christmas-crate-animations", "com.norsavo.phoenixcrates.addons.christmas.v1.PhoenixChristmasAddon");

        /**
         * Stripped once by bySlug, so "crate-claim-addon" and "crate-claim" both resolve to
         * CRATE_CLAIM.
         */
        private static final String SLUG_SUFFIX = "-addon";

        private final String slug;
        private final Material material;
        private final String documentationPath;
        private final String mainClass;
        private final Key enabledKey;
        private final Key screenKey;

        AddonDisplay(final String slug, final Material material, final String documentationPath, final String mainClass) {
            this(slug, material, documentationPath, mainClass, null, null);
        }

        AddonDisplay(final String slug, final Material material, final String documentationPath, final String mainClass, final Key enabledKey, final Key screenKey) {
            this.slug = slug;
            this.material = material;
            this.documentationPath = documentationPath;
            this.mainClass = mainClass;
            this.enabledKey = enabledKey;
            this.screenKey = screenKey;
        }

        /**
         * Joins a fixed base with documentationPath; for DELUXE_ANIMATIONS the path part is
         * "animations/deluxe-animations".
         */
        public String getDocumentationUrl() {
            return "https://wiki.example/crates/add-ons/" + this.documentationPath;
        }

        /**
         * Linear scan over all constants. It returns null on no match, which includes the empty
         * slug getSlug gives for a product without a URL. Only one trailing suffix is removed:
         * "x-addon-addon" becomes "x-addon".
         */
        public static AddonDisplay bySlug(final String slug) {
            final String normalized = slug.endsWith(SLUG_SUFFIX)
                    ? slug.substring(0, slug.length() - SLUG_SUFFIX.length())
                    : slug;

            for (final AddonDisplay entry : values()) {
                if (entry.slug.equals(normalized))
                    return entry;
            }

            return null;
        }
    }

    public EditorAddonsLayout(final EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.addons"), parent);
    }

    /**
     * Registers the filter option, the category option, a static install info item and the add-on
     * list. Each option callback stores the choice and then calls updateView, which is what makes
     * the list query again with the new filters.
     */
    @Override
    public void onPrepare(ContainerView view) {
        this.addComponent(view, new EditableListOption<>(SlotCompound.from(2, 5), createData(
                Material.HOPPER,
                Translatable.key("editor.addons.filter.title"),
                Translatable.key("editor.addons.filter.description")
        ), Arrays.asList(EditorAddonsLayout.FilterType.values()), this.getFilterType(view))
                .setItemFormatter(EditorAddonsLayout.FilterType::getTitle)
                .setOnOptionChange(value -> {
                    this.setFilterType(view, value);
                    view.updateView();
                })
                .setFixedPosition(true));
        this.addComponent(view, new EditableListOption<>(SlotCompound.from(3, 5), createData(
                ItemBuilder.of(Material.FIREWORK_ROCKET)
                        .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.addons.category.title"),
                Translatable.key("editor.addons.category.description")
        ), Arrays.asList(EditorAddonsLayout.CategoryType.values()), this.getCategoryType(view))
                .setItemFormatter(CategoryType::getTitle)
                .setOnOptionChange(value -> {
                    this.setCategoryType(view, value);
                    view.updateView();
                })
                .setFixedPosition(true));
        this.addComponent(view, createComponent(SlotCompound.from(7, 5), createData(
                Material.BOOK,
                Translatable.key("editor.addons.install.title"),
                Translatable.key("editor.addons.install.description")
        )).setFixedPosition(true));
        this.addComponent(view, new AddonsListComponent());
    }

    /**
     * Falls back to ALL when the view has no stored choice, so a freshly opened screen shows every
     * product.
     */
    private EditorAddonsLayout.FilterType getFilterType(final ContainerView view) {
        return view.getMetadata("addons-filter-type", EditorAddonsLayout.FilterType.ALL);
    }

    private void setFilterType(final ContainerView view, final FilterType filterType) {
        view.setMetadata("addons-filter-type", filterType, true);
    }

    /**
     * Same default as the filter: ALL until the viewer picks a category.
     */
    private EditorAddonsLayout.CategoryType getCategoryType(final ContainerView view) {
        return view.getMetadata("addons-category-type", EditorAddonsLayout.CategoryType.ALL);
    }

    private void setCategoryType(final ContainerView view, final CategoryType categoryType) {
        view.setMetadata("addons-category-type", categoryType, true);
    }

    /**
     * Called from the list's async futures. It holds the cache lock across the fetch and the
     * filtering, so concurrent first requests wait for one fetch instead of each fetching.
     */
    private List<Product> getFilteredAddons(final ContainerView view) {
        final EditorAddonsLayout.FilterType filterType = this.getFilterType(view);
        final EditorAddonsLayout.CategoryType categoryType = this.getCategoryType(view);

        synchronized (CACHED_ADDONS) {
            this.prepareCachedAddons();

            // Collects into a new list so callers can slice it after the lock is released without
            // touching the shared cache.
            return CACHED_ADDONS.stream()
                    .filter(addon -> {
                        switch (filterType) {
                            case FREE:
                                // Only originalPrice decides free versus premium; a product
                                // discounted to zero still counts as premium.
                                return addon.getOriginalPrice() == 0;
                            case PREMIUM:
                                return addon.getOriginalPrice() > 0;
                            case ALL:
                                return true;
                        }

                        // Reached only if a constant is added without a case; every current
                        // constant returns above.
                        return false;
                    })
                    .filter(addon -> {
                        switch (categoryType) {
                            case ANIMATIONS:
                                return isAnimation(addon);
                            case FEATURES:
                                return !isAnimation(addon);
                            case INSTALLED:
                                // Each installed check scans the loaded add-ons, so this category
                                // costs one scan per cached product.
                                return isInstalled(addon);
                            case NOT_INSTALLED:
                                return !isInstalled(addon);
                            case ALL:
                                return true;
                        }

                        return false;
                    })
                    .sorted(Comparator.comparing(EditorAddonsLayout::isAnimation))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Resolves the {@code Material} shown for the given add-on, based on its product slug, or
     * {@link Material#PAPER} when the slug is unknown.
     *
     * @param addon the add-on
     * @return the material for the add-on
     */
    private static Material getDisplayMaterial(final Product addon) {
        final AddonDisplay entry = AddonDisplay.bySlug(getSlug(addon));
        return entry != null ? entry.material : Material.PAPER;
    }

    /**
     * Resolves the in-editor screen for the given add-on, when the add-on is known, its module is
     * enabled and it ships one — or {@code null} otherwise, in which case the add-on falls back to
     * being a purchase link.
     *
     * @param addon the add-on
     * @return the screen's layout key, or {@code null}
     */
    private static Key getScreenKey(final Product addon) {
        final AddonDisplay entry = AddonDisplay.bySlug(getSlug(addon));
        // The screenKey null check runs first, so enabledKey is only read for entries that have
        // keys.
        if (entry != null && entry.screenKey != null && InformationRegistry.isEnabled(entry.enabledKey))
            return entry.screenKey;

        return null;
    }

    /**
     * Whether the given {@link Product addon} represents an add-on that is currently installed.
     * Matching is done against the loaded addon classes, so no add-on module needs to be
     * linked in for this to be detected.
     *
     * @param addon the add-on
     * @return {@code true} if the add-on is installed
     */
    private boolean isInstalled(final Product addon) {
        final AddonDisplay entry = AddonDisplay.bySlug(getSlug(addon));
        if (entry == null)
            return false;

        // The main class names are fully qualified, so endsWith on a loaded class name matches
        // that class. The whole registry is walked on every call, including once per rendered
        // item.
        for (final Class<?> loaded : getPlugin().getAddonRegistry().getLoadedAddons().keySet()) {
            if (loaded.getName().endsWith(entry.mainClass))
                return true;
        }

        return false;
    }

    /**
     * Resolves the wiki documentation URL for the given add-on, based on its product slug. Falls
     * back to the generic wiki URL when the slug is unknown.
     *
     * @param addon the add-on
     * @return the documentation URL
     */
    private static String getDocumentationUrl(final Product addon) {
        final AddonDisplay entry = AddonDisplay.bySlug(getSlug(addon));
        return entry != null ? entry.getDocumentationUrl() : "https://wiki.example/crates";
    }

    /**
     * Extracts the product slug (the last path segment of its store URL) from the given add-on.
     *
     * @param addon the add-on
     * @return the add-on's slug, or an empty string when it has no URL
     */
    private static String getSlug(final Product addon) {
        final String url = addon.getUrl();
        if (url == null || url.isEmpty())
            return "";

        // Takes the text after the last slash: a URL ending in "/crate-claim-addon" gives
        // "crate-claim-addon". A trailing slash gives an empty slug, and a URL with no slash is
        // returned whole, because lastIndexOf gives -1 and the substring starts at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static boolean isAnimation(Product addon) {
        // Case-insensitive substring test, so names with "Animations" or "ANIMATION" both count; a
        // null name is never an animation.
        return addon.getName() != null && addon.getName().toLowerCase().contains("animation");
    }

    /**
     * The flag is read before the lock is taken. The only caller already holds the same reentrant
     * monitor, though, so the check, fetch and adds run one caller at a time and cannot duplicate
     * entries.
     */
    private void prepareCachedAddons() {
        if (!ADDONS_FETCHED.get()) {
            try {
                synchronized (CACHED_ADDONS) {
                    final List<Product> addons = NorsaVoAPI.fetchProductAddons(getPlugin().getPlatform().getProductId());

                    for (final Product addon : addons) {
                        // Products whose name contains "(discontinued)" in any case are left out
                        // of the cache entirely, so no filter can show them.
                        if (addon.getName() != null && addon.getName().toLowerCase().contains("(discontinued)"))
                            continue;

                        CACHED_ADDONS.add(addon);
                    }

                    // Shuffled once per successful fetch, so the order varies between loads but
                    // stays fixed while the cache lives.
                    Collections.shuffle(CACHED_ADDONS);
                }
                ADDONS_FETCHED.set(true);
            } catch (Exception ex) {
                // Wrapping the exception makes the calling async supplier complete exceptionally;
                // the flag stays false, so the next request fetches again.
                throw new RuntimeException(ex);
            }
        }
    }

    public class AddonsListComponent extends AsyncPaginatedList<Product> {

        public AddonsListComponent() {
            // Page navigation items sit at (1,4) and (9,4), with items filled from the left.
            super(SlotCompound.fromGrid(10, 2, 7), new PagingData(
                    PaginationSettings.ItemsAlign.LEFT,
                    SlotCompound.from(1, 4),
                    SlotCompound.from(9, 4)
            ));
        }

        @Override
        public CompletableFuture<List<Product>> onPrepareItems(ContainerView view, int startIndex, int endIndex) {
            // Runs on the shared async executor, and each page request filters the whole cache
            // again.
            return CompletableFuture.supplyAsync(() -> {
                final List<Product> filteredAddons = getFilteredAddons(view);
                if (filteredAddons.isEmpty())
                    return Collections.emptyList();

                // Both bounds are clamped to the size, so a page past the end is empty: with 5
                // products and indices 7 to 14 this becomes subList(5, 5). The copy detaches the
                // result from the list it was sliced from.
                return new ArrayList<>(filteredAddons.subList(Math.min(startIndex, filteredAddons.size()), Math.min(endIndex, filteredAddons.size())));
            }, Utilities.getAsyncService());
        }

        @Override
        public CompletableFuture<Integer> countMaxItems(ContainerView view) {
            // Uses the same filters as onPrepareItems, so the count and the page contents agree
            // for a given view state.
            return CompletableFuture.supplyAsync(() -> getFilteredAddons(view).size(), Utilities.getAsyncService());
        }

        @Override
        public void onRenderItems(RenderViewContext context) {
            final int maxItems = (Integer) context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, this.id));
            // When the filters leave nothing, a barrier item at (5,3) replaces the whole list and
            // the normal item rendering is skipped.
            if (maxItems == 0) {
                VirtualItem.from(Material.BARRIER)
                        .withSlots(SlotCompound.from(5, 3))
                        .withDisplayName(EditorAddonsLayout.this.t("editor.addons.empty.title")[0])
                        .withLore(EditorAddonsLayout.this.t("editor.addons.empty.description"))
                        .render(context);
            } else {
                super.onRenderItems(context);
            }
        }

        /**
         * Left empty because each item carries its own click handler, set in onRenderItem.
         */
        @Override
        public void onItemClick(ClickViewContext context, int index, Product product) {
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, Product addon) {
            String displayedPrice = null;

            // A zero original price shows the translated free label. Otherwise the lower of the
            // two prices is shown, so a current price above the original never appears higher.
            // With original 10 and current 7.5, 7.5 is shown in green, followed by 10 struck
            // through.
            if (addon.getOriginalPrice() == 0) {
                displayedPrice = EditorAddonsLayout.this.t("labels.free")[0];
            } else {
                displayedPrice = "§a" + Constants.DECIMAL2_FORMAT.format(Math.min(addon.getOriginalPrice(), addon.getCurrentPrice())) + "€";

                if (addon.getCurrentPrice() < addon.getOriginalPrice()) {
                    displayedPrice += " §c§m" + Constants.DECIMAL2_FORMAT.format(addon.getOriginalPrice()) + "€";
                }
            }

            // The description is split for the lore at width 35, and the installed flag is turned
            // into a translated yes or no word.
            final List<String> lore = new ArrayList<>(Arrays.asList(EditorAddonsLayout.this.t("editor.addons.addon.description",
                    "%description%", StringUtil.divideString(addon.getDescription(), 35),
                    "%price%", displayedPrice,
                    "%installed%", EditorAddonsLayout.this.t(EditorAddonsLayout.this.isInstalled(addon) ? "labels.yes-word" : "labels.no-word")[0]
            )));

            // The offer line appears under the same condition as the struck-through price, so both
            // show up together.
            if (addon.getCurrentPrice() < addon.getOriginalPrice()) {
                lore.add("§d§l" + EditorAddonsLayout.this.t("labels.limited-time-offer")[0].toUpperCase() + "!");
            }

            // In lite mode no screen is looked up, the item glows, the title is wrapped by the
            // teaser, and the lore offers only see-more plus an upgrade line and limit lines.
            final boolean lite = PremiumTeaser.isLite();
            final Key screenKey = lite ? null : getScreenKey(addon);
            final String title = EditorAddonsLayout.this.t("editor.addons.addon.title", "%name%", addon.getName())[0];

            final List<String> shown;
            if (lite) {
                shown = new ArrayList<>(ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        new ClickAction(ClickAction.ClickType.LEFT, EditorAddonsLayout.this.label("see-more"))));
                shown.add(EditorAddonsLayout.this.t("plans.upgrade-at")[0]);
                shown.addAll(Arrays.asList(PremiumTeaser.limitLine()));
            } else if (screenKey != null) {
                // With a screen, NAVIGATE is shown for the left click that opens it, right click
                // is labelled see-more and drop is labelled documentation.
                shown = ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        ClickAction.NAVIGATE,
                        new ClickAction(ClickAction.ClickType.RIGHT, EditorAddonsLayout.this.label("see-more")),
                        new ClickAction(ClickAction.ClickType.DROP, EditorAddonsLayout.this.label("documentation")));
            } else {
                // Without a screen, left click is labelled see-more, since that click falls
                // through to the store link below.
                shown = ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        new ClickAction(ClickAction.ClickType.LEFT, EditorAddonsLayout.this.label("see-more")),
                        new ClickAction(ClickAction.ClickType.DROP, EditorAddonsLayout.this.label("documentation")));
            }

            virtualItem
                    .withItem(getDisplayMaterial(addon))
                    .withGlow(lite)
                    .withDisplayName(lite ? PremiumTeaser.title(title) : title)
                    .withLore(shown)
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx -> {
                        // Branch order matters. Lite mode captures every click. A left click opens
                        // the screen only when there is one. Drop and control-drop send the
                        // documentation link. Any remaining left or right click sends the
                        // product's store link, so right click with a screen also goes to the
                        // store.
                        if (lite) {
                            PremiumTeaser.sendAndClose(ctx.getViewer(), "addons");
                        } else if (screenKey != null && ctx.getClick() == ClickType.LEFT) {
                            // A null result from the registry leaves the click with no effect and
                            // sends no message.
                            final EditorFacade.EditorLayout parent = EditorRegistry.get(screenKey, EditorAddonsLayout.this);
                            if (parent != null) {
                                parent.open(ctx.getViewer());
                            }
                        } else if (ctx.getClick() == ClickType.DROP || ctx.getClick() == ClickType.CONTROL_DROP) {
                            PlayerUtil.sendClickableLink(ctx.getViewer(),
                                    EditorAddonsLayout.this.t("editor.addons.addon.documentation",
                                            "%name%", addon.getName())[0],
                                    getDocumentationUrl(addon));
                        } else if (ctx.isLeftClick() || ctx.isRightClick()) {
                            PlayerUtil.sendClickableLink(ctx.getViewer(),
                                    EditorAddonsLayout.this.t("editor.addons.addon.link", "%name%", addon.getName())[0], addon.getUrl());
                        }
                    });
        }

        @Override
        public VirtualItem prepareLoadingSlot() {
            // A gray dye with translated loading text, returned for the list's loading slots.
            return new VirtualItem()
                    .withItem(Material.GRAY_DYE)
                    .withDisplayName(EditorAddonsLayout.this.t("editor.addons.loading.title")[0])
                    .withLore(EditorAddonsLayout.this.t("editor.addons.loading.description"));
        }
    }
}
