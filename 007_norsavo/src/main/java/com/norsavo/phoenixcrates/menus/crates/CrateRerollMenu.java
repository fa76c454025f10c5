/*
 * Shows the first reward given by a crate opening session, with claim and reroll buttons. The
 * constructor needs at least one given reward. The claim button claims and closes. The reroll
 * button calls the session's reroll and then does one of three things: it closes if no rerolls
 * remain, replays the animation and reopens the menu, or redraws in place. ignoreNextClose is
 * shared by the click handlers and onClose: any close not started by one of these handlers claims
 * the rewards. onRenderSlot resolves viewer placeholders in every rendered slot's name and lore.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.Validate;
import org.bukkit.inventory.ItemStack;

public class CrateRerollMenu extends ConfigurableLayout {

    @Getter
    private final CrateOpeningSession openingSession;
    /**
     * Set by handlers that close the inventory themselves. onClose resets it to false, so it skips
     * only the one close that follows.
     */
    @Getter
    private boolean ignoreNextClose;

    public CrateRerollMenu(PhoenixCrates plugin, CrateRerollMenuConfiguration configuration, CrateOpeningSession openingSession) {
        super(plugin, Translations.getProvider(), configuration, Actions.getFactory());
        this.openingSession = openingSession;
        // Validate throws IllegalArgumentException when the list is empty; onRender reads element
        // 0, so the menu needs at least one reward.
        Validate.isTrue(!openingSession.getRewardsGiven().isEmpty(), "Rewards were not given");
    }

    @Override
    public void onPrepare(ContainerView ignored) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // Only viewer placeholders are resolved here; unlike ConfirmationMenu, there is no
        // separate colour or plugin placeholder pass.
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        CrateRerollMenuConfiguration containerConfiguration = (CrateRerollMenuConfiguration) getConfiguration();

        // Only the first given reward is shown, even if the session gave several. Its click
        // handler does nothing.
        setItem(context, containerConfiguration.getRewardSlot(),
                openingSession.getRewardsGiven().get(0).getDisplayItem().build(),
                click -> {
                });
        // The flag is set before the close so onClose does not call claim a second time.
        // updateInventory is scheduled with a delay of 1 so the viewer's inventory is resent after
        // the close.
        setItem(context, containerConfiguration.getClaimItem(), click -> {
            openingSession.claim();
            ignoreNextClose = true;
            context.getViewer().closeInventory();
            plugin.getScheduler().runSync(context.getViewer(), () -> context.getViewer().updateInventory(), 1L);
        });
        // The reroll button is drawn from a copy with %rerolls_left% filled in at this render. For
        // example, with 2 rerolls left the lore line reads "You have &e2 &7rerolls left.".
        setItem(context, r(containerConfiguration.getRerollItem(),
                        "%rerolls_left%", openingSession.getRerollsLeft()),
                click -> {
                    // With no rerolls left, a click does nothing, so reroll is never called at
                    // zero.
                    if(openingSession.getRerollsLeft() == 0)
                        return;
                    openingSession.reroll();
                    this.ignoreNextClose = true;
                    // If that was the last reroll, the menu closes with the flag set. This close
                    // therefore does not reach the claim call in onClose.
                    if(openingSession.getRerollsLeft() == 0) {
                        context.getViewer().closeInventory();
                        plugin.getScheduler().runSync(context.getViewer(), () -> context.getViewer().updateInventory(), 1L);
                        return;
                    }
                    // When the crate type asks for the animation to replay, the menu closes with
                    // the flag set. A new reroll menu is then opened from the replay's completion
                    // callback.
                    if (openingSession.getCrate().getType().getRerolling().isReplayAnimation()) {
                        context.getViewer().closeInventory();
                        openingSession.replayAnimation(() -> openingSession.openRerollMenu());
                        return;
                    }
                    // Otherwise the same view is redrawn, so the new reward and rerolls count are
                    // shown without reopening.
                    context.getContainerView().updateView();
                });
    }

    @Override
    public void onClose(CloseViewContext context) {
        // Consume the flag so only the programmatic close is ignored; a later close by the player
        // will claim.
        if(ignoreNextClose) {
            ignoreNextClose = false;
            return;
        }
        // A close the player makes without clicking counts as claiming the shown rewards.
        openingSession.claim();
    }

    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        // Name and lore may be null and are left untouched then; otherwise every lore line gets
        // viewer placeholders.
        if (item.getDisplayName() != null)
            item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        if (item.getLore() != null)
            item.withLore(item.getLore().stream().map(s -> Placeholders.setPlaceholders(s, context.getViewer())).collect(Collectors.toList()));
    }

    /**
     * A slot compound with no slots, or with a negative first slot, disables the item; nothing is
     * rendered.
     */
    @Deprecated
    protected void setItem(RenderViewContext context, SlotCompound slot, ItemStack item, Consumer<ClickViewContext> consumer) {
        if (slot.length() == 0 || slot.getFirst() < 0)
            return;
        new VirtualItem()
                .withSlots(slot)
                .withItem(item)
                .whenClick(consumer)
                .render(context);
    }

    @Deprecated
    protected void setItem(RenderViewContext context, RerollItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    @Deprecated
    protected VirtualItem prepareItem(RerollItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // For a disabled slot this returns a bare VirtualItem with no slots or item set.
        if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0)
            return new VirtualItem();
        // An empty configured name is replaced with the formatting reset code "§r" rather than
        // passed on as an empty string.
        String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();
        return new VirtualItem()
                .withSlots(item.getSlot())
                .withItem(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withItemModel(item.getItemModel())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .whenClick(consumer);
    }

    // Returns a copy of the item with the placeholders in its name and lore replaced
    @Deprecated
    protected RerollItemConfiguration r(RerollItemConfiguration item, Object... values) {
        // Edits go to a clone so the configured template keeps its raw placeholders for the next
        // render.
        RerollItemConfiguration clone = item.clone();
        clone.setDisplayName(Translations.r(item.getDisplayName(), values));
        clone.setLore(Translations.r(item.getLore(), values));
        return clone;
    }


    /**
     * Default layout for the reroll menu: a 3-row CRATE_REROLL container with refresh turned off.
     * The claim button is read from the "review" path. The reroll button is read from "reroll", or
     * from the legacy path "milestone".
     */
    public static class CrateRerollMenuConfiguration extends ContainerConfiguration {
        @Getter
        @ConfigField
        protected SlotCompound rewardSlot;
        @Getter
        @ConfigField(path = "review")
        protected final RerollItemConfiguration claimItem;
        @Getter
        @ConfigField(path = "reroll", legacyPaths = "milestone")
        protected final RerollItemConfiguration rerollItem;

        public CrateRerollMenuConfiguration() {
            settings.setType("CRATE_REROLL");
            settings.setTitle("Claim this reward(s)?");
            settings.setRows(3);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);
            // Inherited default items are removed, so only the reward, claim and reroll elements
            // are drawn by default.
            items.clear();
            rewardSlot = SlotCompound.from(5, 2);
            claimItem = new RerollItemConfiguration(
                    SlotCompound.fromGrid(10, 1, 2), new ComplexMaterial(XMaterial.GREEN_STAINED_GLASS_PANE),
                    1, 0, "", true, true,
                    "&aClaim",
                    Lists.newArrayList(
                            "&7Click here to claim this reward(s).",
                            "",
                            "&6Left-Click: &eClaim."
                    )
            );
            rerollItem = new RerollItemConfiguration(
                    SlotCompound.fromGrid(15, 1, 2), new ComplexMaterial(XMaterial.PURPLE_STAINED_GLASS_PANE),
                    1, 0, "", true, true,
                    "&aReroll",
                    Lists.newArrayList(
                            "&7&7Click here to reroll this reward(s).",
                            "&7You have &e%rerolls_left% &7rerolls left.",
                            "",
                            "&6Left-Click: &eReroll."
                    )
            );
        }

        @Override
        public CrateRerollMenuConfiguration clone() {
            return new CrateRerollMenuConfiguration();
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    public static class RerollItemConfiguration implements Cloneable {
        @ConfigField
        protected SlotCompound slot = new SlotCompound(0, 0);
        @ConfigField
        protected ComplexMaterial material;
        @ConfigField
        protected int amount;
        @ConfigField
        protected int customModelData;
        @ConfigField
        protected String itemModel;
        @ConfigField
        protected boolean glow;
        @ConfigField
        protected boolean hideAttributes;
        @ConfigField
        protected String displayName;
        @ConfigField
        protected List<String> lore;

        public RerollItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, boolean hideAttributes, String displayName, List<String> lore) {
            this.amount = 1;
            this.glow = glow;
            this.hideAttributes = hideAttributes;
            this.slot = slot;
            this.material = material;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.displayName = displayName;
            this.lore = lore;
        }

        @Override
        public RerollItemConfiguration clone() {
            // The slot, material and lore list are rebuilt, so renaming or relabelling the clone
            // in r() leaves this instance's values untouched.
            return new RerollItemConfiguration(slot.clone(), new ComplexMaterial(material.getMaterial(), material.getTexture()), amount, customModelData, itemModel, glow, hideAttributes, displayName, new ArrayList<>(lore));
        }
    }

}
