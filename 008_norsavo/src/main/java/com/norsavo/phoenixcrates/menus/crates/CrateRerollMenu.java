/*
 * After a crate opening has given its rewards, this menu asks the player to claim them or reroll
 * them, working against one shared CrateOpeningSession. Claiming calls session.claim, and
 * rerolling calls session.reroll while rerolls remain. Players who use forms get a Bedrock form;
 * everyone else, or anyone whose form fails to open, gets an inventory. In the inventory, every
 * close claims the rewards, except a close the menu triggers itself. For those, ignoreNextClose is
 * set just before closing, and onClose clears it and skips the claim.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.actions.Actions;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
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
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrateRerollMenu extends ConfigurableLayout {

    @Getter
    private final CrateOpeningSession openingSession;
    /**
     * Set right before a programmatic closeInventory. It is consumed and reset by the next
     * onClose, so that one close does not claim.
     */
    @Getter
    private boolean ignoreNextClose;

    public CrateRerollMenu(PhoenixCrates plugin, CrateRerollMenuConfiguration configuration, CrateOpeningSession session) {
        super(plugin, Translations.getProvider(), configuration, Actions.getFactory());
        this.openingSession = session;
        // Throws IllegalArgumentException when the session has given nothing. This matters because
        // rendering reads the first given reward with get(0).
        Validate.isTrue(!session.getRewardsGiven().isEmpty(), "Rewards were not given");
    }

    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Override
    protected int getNeededRows(ContainerView containerView) {
        // The configured row count is passed through Bedrock.resizedRows for this viewer, so the
        // inventory size can differ per player.
        return Bedrock.resizedRows(containerView.getViewer(), getConfiguration().getSettings().getRows());
    }

    @Override
    public void open(org.bukkit.entity.Player viewer) {
        // Players who use forms get the form. The inventory opens only when they do not use forms
        // or openForm returns false.
        if (Bedrock.usesForms(viewer) && openForm(viewer)) return;
        super.open(viewer);
    }

    private boolean openForm(Player viewer) {
        CrateRerollMenuConfiguration configuration = (CrateRerollMenuConfiguration) getConfiguration();
        java.util.List<String> rewards = new java.util.ArrayList<>();
        // Only rewards that have a display item are listed. An empty list gives an empty %rewards%
        // value.
        for (com.norsavo.phoenixcrates.api.reward.BaseReward reward : openingSession.getRewardsGiven())
            if (reward.getDisplayItem() != null) rewards.add(BedrockForms.itemName(reward.getDisplayItem().build()));
        int rerollsLeft = openingSession.getRerollsLeft();
        String title = Placeholders.setPlaceholders(configuration.getSettings().getTitle(), viewer);
        String content = BedrockForms.line("bedrock.reroll.content", "%rewards%", String.join(", ", rewards),
                "%rerolls_left%", rerollsLeft);
        String claim = Placeholders.setPlaceholders(configuration.getClaimItem().getDisplayName(), viewer);
        // With no rerolls left, the form has a single claim choice. Both picking it and the form's
        // last callback claim the rewards.
        if (rerollsLeft <= 0) return BedrockForms.choose(viewer, title, content,
                java.util.Collections.singletonList(claim), index -> openingSession.claim(), openingSession::claim);
        // The reroll label gets %rerolls_left% replaced before the viewer placeholders are
        // resolved. A label "Reroll (%rerolls_left%)" with 2 left becomes "Reroll (2)".
        String reroll = Placeholders.setPlaceholders(Translations.r(configuration.getRerollItem().getDisplayName(),
                "%rerolls_left%", rerollsLeft), viewer);
        // Claim is the first button and reroll the second. The last callback claims as well.
        return BedrockForms.confirm(viewer, title, content, claim, reroll,
                openingSession::claim, () -> rerollFromForm(viewer), openingSession::claim);
    }

    private void rerollFromForm(Player viewer) {
        // The count is checked again because the form can be answered after it has changed. At
        // zero, the answer claims instead of rerolling.
        if (openingSession.getRerollsLeft() <= 0) {
            openingSession.claim();
            return;
        }
        openingSession.reroll();
        // If that reroll used the last one, nothing is reopened here.
        if (openingSession.getRerollsLeft() == 0) return;
        // When the crate type replays its animation on reroll, the session reopens the reroll menu
        // after the replay. Otherwise this menu opens again at once, which shows the form again
        // for form users.
        if (openingSession.getCrate().getType().getRerolling().isReplayAnimation()) {
            openingSession.replayAnimation(openingSession::openRerollMenu);
            return;
        }
        open(viewer);
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        CrateRerollMenuConfiguration containerConfiguration = (CrateRerollMenuConfiguration) getConfiguration();

        // The reward slot shows the first given reward's display item. Its click handler does
        // nothing.
        setItem(context, containerConfiguration.getRewardSlot(), openingSession.getRewardsGiven().get(0).getDisplayItem().build(), (ctx) -> {

        });

        setItem(context, containerConfiguration.getClaimItem(), ctx -> {
            // Claims, then flags the close so onClose does not claim a second time.
            // updateInventory runs one tick later to resend the player's inventory after the
            // close.
            openingSession.claim();
            ignoreNextClose = true;
            context.getViewer().closeInventory();
            plugin.getScheduler().runSync(context.getViewer(), () -> context.getViewer().updateInventory(), 1L);
        });

        // The reroll button is drawn from a copy with %rerolls_left% filled in. Every render
        // therefore shows the current count, and the configured item is left unchanged.
        setItem(context, r(containerConfiguration.getRerollItem(), "%rerolls_left%", openingSession.getRerollsLeft()), ctx -> {
            // With no rerolls left, the click is ignored.
            if (openingSession.getRerollsLeft() == 0) return;

            openingSession.reroll();

            // After the last reroll, the menu closes without the close claiming the rewards, and
            // the inventory is resent a tick later.
            if (openingSession.getRerollsLeft() == 0) {
                ignoreNextClose = true;
                context.getViewer().closeInventory();
                plugin.getScheduler().runSync(context.getViewer(), () -> context.getViewer().updateInventory(), 1L);
            } else {
                if (openingSession.getCrate().getType().getRerolling().isReplayAnimation()) {
                    // When the animation is replayed, the menu closes without claiming. The
                    // replay's callback then opens the reroll menu again.
                    ignoreNextClose = true;
                    context.getViewer().closeInventory();
                    openingSession.replayAnimation(() -> openingSession.openRerollMenu());
                } else {
                    // Without a replay, the menu redraws in place, which re-renders the reroll
                    // button with the lower count.
                    context.getContainerView().updateView();
                }
            }
        });
    }

    @Override
    public void onClose(CloseViewContext context) {
        // A close that the menu triggered itself is skipped once. Every other close, such as the
        // player pressing escape, claims the rewards.
        if (ignoreNextClose) {
            ignoreNextClose = false;
            return;
        }
        openingSession.claim();
    }

    @Override
    public void onRenderSlot(RenderViewContext renderViewContext, VirtualItem virtualItem) {
        // Resolves viewer placeholders in each rendered item's name and lore, skipping whichever
        // of the two is null.
        if (virtualItem.getDisplayName() != null) virtualItem.withDisplayName(Placeholders.setPlaceholders(virtualItem.getDisplayName(), renderViewContext.getViewer()));
        if (virtualItem.getLore() != null) virtualItem.withLore(virtualItem.getLore().stream().map(lore -> Placeholders.setPlaceholders(lore, renderViewContext.getViewer())).collect(Collectors.toList()));
    }

    @Deprecated
    protected void setItem(RenderViewContext context, SlotCompound slots, ItemStack itemStack, Consumer<ClickViewContext> clickViewContextConsumer) {
        // Nothing is drawn when the slot compound is empty or its first slot is negative.
        if (slots.length() == 0 || slots.getFirst() < 0) return;
        new VirtualItem().withSlots(slots).withItem(itemStack).whenClick(clickViewContextConsumer).render(context);
    }

    @Deprecated
    protected void setItem(RenderViewContext renderViewContext, RerollItemConfiguration item, Consumer<ClickViewContext> clickViewContextConsumer) {
        prepareItem(item, clickViewContextConsumer).render(renderViewContext);
    }

    @Deprecated
    protected VirtualItem prepareItem(RerollItemConfiguration item, Consumer<ClickViewContext> clickViewContextConsumer) {
        // A disabled slot setting returns a VirtualItem with no slots, so callers can still call
        // render on the result.
        if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0) return new VirtualItem();

        // An empty configured name is replaced with the formatting reset code, so the item is
        // still given a name.
        String displayName = item.getDisplayName().isEmpty() ? "\u00a7r" : item.getDisplayName();

        return new VirtualItem()
                .withSlots(item.getSlot())
                .withItem(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withItemModel(item.getItemModel())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .whenClick(clickViewContextConsumer);
    }

    @Deprecated
    protected RerollItemConfiguration r(RerollItemConfiguration item, Object... replacements) {
        // The substitution is made on a clone so the loaded configuration keeps its placeholders.
        // For example, with "%rerolls_left%", 3, the lore "You have &e%rerolls_left% &7rerolls
        // left." becomes "You have &e3 &7rerolls left.".
        RerollItemConfiguration clone = item.clone();

        clone.setDisplayName(Translations.r(item.getDisplayName(), replacements));
        clone.setLore(Translations.r(item.getLore(), replacements));

        return clone;
    }

    @Getter @Setter @NoArgsConstructor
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
            // Copies the slot, material and lore list, so that r can change the copy's name and
            // lore without touching this instance.
            return new RerollItemConfiguration(slot.clone(), new ComplexMaterial(material.getMaterial(), material.getTexture()), amount, customModelData, this.itemModel, this.glow, this.hideAttributes, this.displayName, new ArrayList<>(lore));
        }
    }

    /**
     * The claim button is read from the "review" path. The reroll button is read from "reroll", or
     * from the older "milestone" path.
     */
    public static class CrateRerollMenuConfiguration extends ContainerConfiguration {
        @ConfigField
        @Getter
        protected SlotCompound rewardSlot;
        @ConfigField(path = "review")
        @Getter
        protected final RerollItemConfiguration claimItem;
        @ConfigField(path = "reroll", legacyPaths = "milestone")
        @Getter
        protected final RerollItemConfiguration rerollItem;

        public CrateRerollMenuConfiguration() {
            this.settings.setType("CRATE_REROLL");
            this.settings.setTitle("Claim this reward(s)?");
            this.settings.setRows(3);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // The inherited items map is emptied, so no default items are drawn besides the
            // reward, claim and reroll buttons.
            items.clear();

            this.rewardSlot = SlotCompound.from(5, 2);
            this.claimItem = new RerollItemConfiguration(SlotCompound.fromGrid(10, 1, 2), new ComplexMaterial(Material.GREEN_STAINED_GLASS_PANE), 1, 0, "", true, true, "&aClaim", Lists.newArrayList("&7Click here to claim this reward(s).", "", "&6Left-Click: &eClaim."));
            this.rerollItem = new RerollItemConfiguration(SlotCompound.fromGrid(15, 1, 2), new ComplexMaterial(Material.PURPLE_STAINED_GLASS_PANE), 1, 0, "", true, true, "&aReroll", Lists.newArrayList("&7&7Click here to reroll this reward(s).", "&7You have &e%rerolls_left% &7rerolls left.", "", "&6Left-Click: &eReroll."));
        }

        @Override
        public CrateRerollMenuConfiguration clone() {
            // Returns a new instance built from the constructor defaults. No values are copied
            // from this instance.
            return new CrateRerollMenuConfiguration();
        }
    }
}
