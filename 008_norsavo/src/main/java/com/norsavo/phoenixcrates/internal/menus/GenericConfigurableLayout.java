package com.norsavo.phoenixcrates.internal.menus;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Base for menus whose layout comes from a configuration of type T. It adds the Bedrock form
 * fallback, per-viewer row sizing, placeholder resolution and helpers that turn configured items
 * into VirtualItems.
 */
public abstract class GenericConfigurableLayout<T extends ContainerConfiguration> extends ConfigurableLayout {
    public GenericConfigurableLayout(T configuration) {
        this(configuration, Actions.getFactory());
    }

    public GenericConfigurableLayout(T configuration, ActionsFactory actionsFactory) {
        super(PhoenixCrates.getLegacyInstance(), Translations.getProvider(), configuration, actionsFactory);
    }

    /**
     * {@inheritDoc}
     * This implementation first tries to open the menu as a Bedrock form via
     * {@link #openForm(Player)}; subclasses that override that hook opt in to the
     * form flow. If the form is unavailable the menu falls back to the regular
     * chest rendering.
     */
    @Override
    public void open(Player viewer) {
        // Order matters here: openForm is only asked when Bedrock.usesForms says this viewer takes
        // forms. A false result from openForm falls through to the chest rendering below, so a
        // Bedrock viewer always gets some menu.
        if (Bedrock.usesForms(viewer) && openForm(viewer)) {
            return;
        }

        super.open(viewer);
    }

    /**
     * Gives subclasses a Bedrock-friendly entry point result. Implementations should
     * return {@code true} when they successfully opened a native-style menu and
     * {@code false} when the classic chest layout should be used instead.
     *
     * @param viewer the viewer being opened
     * @return {@code true} if a form was opened, {@code false} if the layout
     *         should be rendered in chest mode instead
     */
    protected boolean openForm(Player viewer) {
        return false;
    }

    /**
     * Opts the viewer out of forms, notifies them and reopens the layout in chest mode.
     */
    protected void switchToChest(Player viewer) {
        Bedrock.setOptedOut(viewer, true);
        Translations.send(viewer, Translations.t("bedrock.opt-out.to-chest"));
        // The opt-out flag is set before open() runs again, since open() re-evaluates
        // Bedrock.usesForms for this viewer.
        open(viewer);
    }

    /**
     * Sizes the container to the number of rows needed for the viewer.
     */
    @Override
    public void onOpen(OpenViewContext context) {
        // super.onOpen runs first, so the container type set below is the last one applied.
        super.onOpen(context);

        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    /**
     * Adjusts the configured row count for the viewer, accounting for Bedrock clients.
     */
    @Override
    protected int getNeededRows(ContainerView view) {
        // Starts from the configured row count and lets Bedrock.resizedRows adjust it for this
        // viewer.
        return Bedrock.resizedRows(view.getViewer(), getConfiguration().getSettings().getRows());
    }

    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        // Placeholders are resolved per viewer at render time. A null name or lore is left
        // untouched rather than replaced.
        if (item.getDisplayName() != null) {
            item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        }

        if (item.getLore() != null) {
            // Builds a new list of resolved lines and sets it on the item, rather than editing the
            // existing lore list in place.
            item.withLore(item.getLore().stream().map(text -> Placeholders.setPlaceholders(text, context.getViewer())).collect(Collectors.toList()));
        }
    }

    /**
     * Provides typed access to the parent plugin used by the menu.
     */
    @Override
    public PhoenixCrates getPlugin() {
        // The cast relies on the plugin passed at construction, PhoenixCrates.getLegacyInstance(),
        // being a PhoenixCrates.
        return (PhoenixCrates) super.getPlugin();
    }

    /**
     * Provides typed access to the configuration backing this menu.
     */
    @Override
    public T getConfiguration() {
        // Unchecked cast. It holds because every constructor takes a T and hands it to the
        // superclass.
        return (T) super.getConfiguration();
    }

    /**
     * Renders a configuration-backed item with the supplied click handler.
     */
    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    /**
     * Renders a non-actionable configuration item with a single click handler.
     */
    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    /**
     * Renders a single-slot non-actionable configuration item with a single click handler.
     */
    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    /**
     * Converts a slot-bearing configuration item into a {@link VirtualItem} and attaches the supplied click handler.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // An empty slot list or a negative first slot yields a blank VirtualItem with no slots and
        // no click handler, which effectively hides the item. Only this overload has that guard;
        // the other prepareItem overloads always build the full item.
        if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0) {
            return new VirtualItem();
        }

        // An empty configured name is swapped for the bare reset code §r, so the name handed to
        // the item is never an empty string.
        String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();

        return VirtualItem.from(item.getMaterial())
            .withSlots(item.getSlot())
            .withCustomModelData(item.getCustomModelData())
            .withItemModel(item.getItemModel())
            .withDisplayName(displayName)
            .withLore(item.getLore())
            .withHideTooltip(item.getHideTooltip())
            .withTooltipStyle(item.getTooltipStyle())
            .withEnchantmentGlintOverride(item.getEnchantmentGlintOverride())
            .withArmorTrim(item.getTrimMaterial(), item.getTrimPattern())
            .withBannerMeta(item.getBannerMeta())
            .withPotionEffects(item.getPotionEffects())
            .withRgb(item.getRgb())
            .withFlag(Constants.ITEM_FLAGS)
            .whenClick(consumer);
    }

    /**
     * Converts a configuration item without explicit slots into a {@link VirtualItem}.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonSlotBasicItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();

        return VirtualItem.from(item.getMaterial())
            .withCustomModelData(item.getCustomModelData())
            .withItemModel(item.getItemModel())
            .withDisplayName(displayName)
            .withLore(item.getLore())
            .withHideTooltip(item.getHideTooltip())
            .withTooltipStyle(item.getTooltipStyle())
            .withEnchantmentGlintOverride(item.getEnchantmentGlintOverride())
            .withArmorTrim(item.getTrimMaterial(), item.getTrimPattern())
            .withBannerMeta(item.getBannerMeta())
            .withPotionEffects(item.getPotionEffects())
            .withRgb(item.getRgb())
            .withFlag(Constants.ITEM_FLAGS)
            .whenClick(consumer);
    }

    /**
     * Converts a slot-bearing non-actionable configuration item into a {@link VirtualItem}.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();

        return VirtualItem.from(item.getMaterial())
            .withSlots(item.getSlot())
            .withCustomModelData(item.getCustomModelData())
            .withItemModel(item.getItemModel())
            .withDisplayName(displayName)
            .withLore(item.getLore())
            .withHideTooltip(item.getHideTooltip())
            .withTooltipStyle(item.getTooltipStyle())
            .withEnchantmentGlintOverride(item.getEnchantmentGlintOverride())
            .withArmorTrim(item.getTrimMaterial(), item.getTrimPattern())
            .withBannerMeta(item.getBannerMeta())
            .withPotionEffects(item.getPotionEffects())
            .withRgb(item.getRgb())
            .withFlag(Constants.ITEM_FLAGS)
            .whenClick(consumer);
    }

    /**
     * Converts a single-slot non-actionable configuration item into a {@link VirtualItem}.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();

        return VirtualItem.from(item.getMaterial())
            .withSlot(item.getSlot())
            .withCustomModelData(item.getCustomModelData())
            .withItemModel(item.getItemModel())
            .withDisplayName(displayName)
            .withLore(item.getLore())
            .withHideTooltip(item.getHideTooltip())
            .withTooltipStyle(item.getTooltipStyle())
            .withEnchantmentGlintOverride(item.getEnchantmentGlintOverride())
            .withArmorTrim(item.getTrimMaterial(), item.getTrimPattern())
            .withBannerMeta(item.getBannerMeta())
            .withPotionEffects(item.getPotionEffects())
            .withRgb(item.getRgb())
            .withFlag(Constants.ITEM_FLAGS)
            .whenClick(consumer);
    }

    /**
     * Creates and configures a simple paginated list from a paginated container configuration.
     */
    public <X> SimplePaginatedList<X> createSimplePagination(PaginatedContainerConfiguration configuration, Class<X> clazz, Function<ContainerView, List<X>> itemsSupplier) {
        PaginatedContainerConfiguration.PaginationConfiguration paging = configuration.getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = paging.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = paging.getNextItem();

        // The previous/next controllers receive only slot, material, custom model data, item
        // model, name and lore. Other fields on those items, such as tooltip, glint or actions,
        // are not carried over.
        SimplePaginatedList<X> pagination = new SimplePaginatedList<>(paging.getSlots(), new PagingData(
            paging.getAlignItems(),
            new PagingData.PaginationController(
                previousItem.getSlot(),
                previousItem.getMaterial(),
                previousItem.getCustomModelData(),
                previousItem.getItemModel(),
                previousItem.getDisplayName(),
                previousItem.getLore()),
            new PagingData.PaginationController(
                nextItem.getSlot(),
                nextItem.getMaterial(),
                nextItem.getCustomModelData(),
                nextItem.getItemModel(),
                nextItem.getDisplayName(),
                nextItem.getLore())
        ), itemsSupplier);

        // The fallback item is rebuilt from getFillItem() each time it is requested. Unlike
        // prepareItem, it gets neither Constants.ITEM_FLAGS nor the §r swap for an empty name. Its
        // click runs the fill item's serialized actions for the viewer of the render context that
        // built it, not one read from the click context.
        pagination.setFallbackItem((context) -> VirtualItem.from(paging.getFillItem().getMaterial())
            .withDisplayName(paging.getFillItem().getDisplayName())
            .withLore(paging.getFillItem().getLore())
            .withCustomModelData(paging.getFillItem().getCustomModelData())
            .withItemModel(paging.getFillItem().getItemModel())
            .withHideTooltip(paging.getFillItem().getHideTooltip())
            .withTooltipStyle(paging.getFillItem().getTooltipStyle())
            .withEnchantmentGlintOverride(paging.getFillItem().getEnchantmentGlintOverride())
            .withArmorTrim(paging.getFillItem().getTrimMaterial(), paging.getFillItem().getTrimPattern())
            .withBannerMeta(paging.getFillItem().getBannerMeta())
            .withPotionEffects(paging.getFillItem().getPotionEffects())
            .withRgb(paging.getFillItem().getRgb())
            .whenClick((c) -> ActionsFacade.executeSerializedActions(this.getActionsFactory(), this.getPlugin(), paging.getFillItem().getActions(), context.getViewer())));
        return pagination;
    }

    /**
     * Creates a player head for the provided offline player.
     */
    protected ItemStack getPlayerHead(OfflinePlayer player) {
        return ItemBuilder.of(Material.PLAYER_HEAD).setHeadOwner(player).build();
    }

    /**
     * Clones a configuration item and replaces placeholders in its lore with the supplied values.
     */
    protected ContainerItemsConfiguration.ItemConfiguration r(ContainerItemsConfiguration.ItemConfiguration item, Object... values) {
        // setLore is called on the clone, never on item, so the configured item keeps its raw lore
        // across renders. Only the lore is substituted; the display name still holds any
        // placeholders.
        ContainerItemsConfiguration.ItemConfiguration clone = item.clone();
        clone.setLore(Translations.r(item.getLore(), values));
        return clone;
    }

    /**
     * Formats a boolean as a colored yes/no label.
     */
    protected String f(boolean state) {
        // Takes the first line of each translation, so an empty translation array would throw. &a
        // and &c are the legacy green and red color codes, left untranslated here.
        return state
            ? String.format("&a%s", t("labels.yes-word")[0])
            : String.format("&c%s", t("labels.no-word")[0]);
    }

    /**
     * Applies placeholder replacement to a single raw message string.
     */
    protected String r(final String rawMessage, final Object... values) {
        return Translations.r(rawMessage, values);
    }

    /**
     * Applies placeholder replacement to a list of raw message lines.
     */
    protected List<String> r(final List<String> rawMessage, final Object... values) {
        return Translations.r(rawMessage, values);
    }

}
