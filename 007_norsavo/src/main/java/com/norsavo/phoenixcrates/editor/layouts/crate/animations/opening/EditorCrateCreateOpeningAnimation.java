/*
 * Builds a six-row chest menu where an editor picks three opening-animation phases for a crate
 * type, one for each PhaseType step (pre-opening, opening, displaying), and saves them as an
 * OpeningAnimation. All choices live in an EditorOpeningPhasesHolder, which is also the
 * inventory's holder. setup reads it on every redraw, and the click handlers change it and then
 * call updateInventorySync to redraw. Phases that need data open a separate builder menu; its
 * callback stores the result in the same holder and either reopens this menu with it or, on the
 * last step, calls saveAndLeave, which writes the phases into the animation and persists the crate
 * type.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.EditorCrateMainSettingsLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.ColoredPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.ColoredSkullPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.KeybasedPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.AddonAnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.AddonLockedAnimationPhaseImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateCreateOpeningAnimation extends CustomInventory {
    /**
     * Textured head shown on the save button once the displaying phase has been chosen; it is
     * built once and shared by every instance.
     */
    private static final ItemStack SAVE_SUCCESS_SKULL = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/a92e31ffb59c90ab08fc9dc1fe26802035a3a47c42fee63423bcdb4262ecb9b6");

    /**
     * Crate whose opening-animation list is extended and which is saved by saveAndLeave.
     */
    private final CrateType crateType;
    /**
     * Animation being edited; null means a new one is created on the first save, after which this
     * field points at it so later saves update the same object instead of adding another.
     */
    private OpeningAnimation animation;
    /**
     * Layout reopened by the go-back button and after a successful save; it is also passed to
     * LoreBuilder for locked addon lore.
     */
    private final EditorFacade.EditorLayout parent;

    /**
     * Starts with no animation, so the holder opens with all three phases empty and saving appends
     * a new default animation to the crate type.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title comes from the translation key with %crate% replaced by the humanized crate
        // identifier; only the first translated line is used, and the menu has 6 rows.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 6);
        this.crateType = crateType;
        this.parent = parent;
    }

    /**
     * Edits an existing animation: the holder built in open(Player) preloads its three phases, and
     * saving overwrites them in place instead of adding a new entry.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent, OpeningAnimation animation) {
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 6);
        this.crateType = crateType;
        this.parent = parent;
        this.animation = animation;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast assumes the inventory was opened with an EditorOpeningPhasesHolder, as
        // open(Player) and every callback in this class do.
        EditorOpeningPhasesHolder holder = (EditorOpeningPhasesHolder) inventory.getHolder();
        // Only phases registered for the step being edited are listed; copying them into a new
        // list keeps the indexing below independent of the registry's collection.
        List<AnimationPhase> records = new ArrayList<>(AnimationsRegistry.getInstance().getPhases(holder.getCurrentPhaseType()));
        int maxItemsPerPage = 14;
        // Fourteen slots per page (rows 3 and 4, columns 2 to 8), so 20 phases give ceil(20 /
        // 14.0) = 2 pages.
        int maxPages = (int) Math.ceil(records.size() / 14.0);

        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2").build();
        fillTopBorder(glass);
        fillBottomBorder(glass);

        // Top navigation: slots 4, 5 and 6 of row 1 stand for the first, second and third phase.
        // Each shows the chosen phase's item, or iron bars while it is unset, and marks the step
        // being edited with "(current)". Clicking one jumps to that step and resets paging to page
        // 1, since the new list may have fewer pages.
        setItem(4, 1, ItemBuilder.of(holder.firstPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.firstPhase.getPhase().getDisplayItem())
                .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title", "%phase%", Translations.t("labels.first"))[0] + (holder.currentPhaseType == PhaseType.PRE_OPENING ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description", "%name%", holder.firstPhase == null ? Translations.t("labels.to-choose")[0] : holder.firstPhase.getPhase().getDisplayName())), e -> {
            holder.setCurrentPhaseType(PhaseType.PRE_OPENING);
            holder.setCurrentPage(1);
            updateInventorySync(player);
        });
        setItem(5, 1, ItemBuilder.of(holder.secondPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.secondPhase.getPhase().getDisplayItem())
                .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title", "%phase%", Translations.t("labels.second"))[0] + (holder.currentPhaseType == PhaseType.OPENING ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description", "%name%", holder.secondPhase == null ? Translations.t("labels.to-choose")[0] : holder.secondPhase.getPhase().getDisplayName())), e -> {
            holder.setCurrentPhaseType(PhaseType.OPENING);
            holder.setCurrentPage(1);
            updateInventorySync(player);
        });
        setItem(6, 1, ItemBuilder.of(holder.thirdPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.thirdPhase.getPhase().getDisplayItem())
                .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title", "%phase%", Translations.t("labels.third"))[0] + (holder.currentPhaseType == PhaseType.DISPLAYING ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description", "%name%", holder.thirdPhase == null ? Translations.t("labels.to-choose")[0] : holder.thirdPhase.getPhase().getDisplayName())), e -> {
            holder.setCurrentPhaseType(PhaseType.DISPLAYING);
            holder.setCurrentPage(1);
            updateInventorySync(player);
        });

        // Index of the first phase on this page, e.g. page 2 starts at (2 - 1) * 14 = 14; i then
        // advances once per filled slot in row-major order.
        int i = (holder.getCurrentPage() - 1) * 14;
        for (int y = 3; y <= 4; y++) {
            for (int x = 2; x <= 8; x++) {
                // Once the list runs out, the remaining grid slots are filled with gray panes that
                // have no click action.
                if (i >= records.size()) {
                    setItem(x, y, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE)
                            .setDisplayName("§7"));
                } else {
                    AnimationPhase type = records.get(i);

                    // At most one of these casts is non-null; they select the addon display name
                    // and the locked-addon lore and click behaviour below.
                    AddonAnimationPhaseImpl addonPhase = type instanceof AddonAnimationPhaseImpl ? (AddonAnimationPhaseImpl) type : null;
                    AddonLockedAnimationPhaseImpl addonLockedPhase = type instanceof AddonLockedAnimationPhaseImpl ? (AddonLockedAnimationPhaseImpl) type : null;
                    boolean haveRequiredVersion = type.isVersionCompatible();

                    ItemBuilder displayItem = ItemBuilder.of(
                        type.getDisplayItem()
                    );

                    // The phase already chosen for this step gets an enchantment glint, with the
                    // enchant line hidden, so it stands out without extra lore.
                    if (holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getPhase().equals(type)) {
                        displayItem.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                    }

                    List<String> lore = Lists.newArrayList(Translations.t("editor.edit-opening-animation.select-phase.description", "%required_version%", type.getRequiredVersion() + "+ " + (haveRequiredVersion ? "§a✔" : "§c❌")));

                    // Locked addon phases replace the standard lore with a required-version line,
                    // a left-click action hint and an "unlock-addon" error line naming the addon.
                    if (addonLockedPhase != null) {
                        lore = LoreBuilder.builder(parent)
                            .description("§fRequired Version: §7" + type.getRequiredVersion() + "+ " + (haveRequiredVersion ? "§a✔" : "§c❌"))
                            .actions(
                                ClickAction.legacy(ClickAction.ClickType.LEFT, "Check Addon")
                            )
                            .error(() -> true, Translatable.key(
                                "unlock-addon",
                                "%addon%", addonLockedPhase.getAddonName()
                            ))
                            .build();
                    }

                    // Addon phases store a translation key as their display name, so it is
                    // resolved through Constants.addon; built-in phases use their name as is.
                    String phaseDisplayName = addonPhase == null ? type.getDisplayName() : Translations.t(Constants.addon(type.getDisplayName()))[0];

                    setItem(x, y, displayItem.setDisplayName(
                        Translations.t(
                            "editor.edit-opening-animation.select-phase.title", "%name%",
                            phaseDisplayName
                        )[0]
                    ).setLore(lore), event -> {
                        // Clicks on phases that need a newer server version are ignored entirely,
                        // including the unlock message for locked addons.
                        if (!haveRequiredVersion) return;

                        // For a locked addon a left click only sends the unlock message and never
                        // selects the phase.
                        if (addonLockedPhase != null && event.isLeftClick()) {
                            addonLockedPhase.sendUnlockMessage(player);
                            return;
                        }

                        if (event.isLeftClick()) {
                            // Clicking the phase that is already selected does nothing, which
                            // keeps its configured data from being replaced.
                            if (holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getPhase().equals(type)) {
                                return;
                            }

                            // Shift-left-click selects the phase with empty properties and skips
                            // any data builder menu.
                            if (event.isShiftClick()) {
                                holder.setCurrentPhase(new OpeningPhase(type, AnimationProperties.empty()));
                                updateInventorySync(player);
                                return;
                            }

                            // The phase's legacy data class decides which builder menu collects
                            // its settings. Each builder gets a back callback that reopens this
                            // menu with the same holder, so earlier choices survive, and a done
                            // callback that stores the built data as the current phase.
                            if (type.getLegacyDataClass().equals(ColoredOpeningPhaseData.class)) {
                                new ColoredPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target, holder), data -> {
                                    holder.setCurrentPhase(new OpeningPhase(type, data));

                                    // On the last step, finishing the builder saves right away
                                    // instead of returning here; on earlier steps the menu reopens
                                    // so the user can move on.
                                    if (holder.getCurrentPhaseType().equals(PhaseType.DISPLAYING)) {
                                        saveAndLeave(player, holder);
                                    } else {
                                        open(player, holder);
                                    }
                                }).open(player);
                                return;
                            }

                            if (type.getLegacyDataClass().equals(ColoredSkullOpeningPhaseData.class)) {
                                new ColoredSkullPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target, holder), data -> {
                                    holder.setCurrentPhase(new OpeningPhase(type, data));

                                    if (holder.getCurrentPhaseType().equals(PhaseType.DISPLAYING)) {
                                        saveAndLeave(player, holder);
                                    } else {
                                        open(player, holder);
                                    }
                                }).open(player);
                                return;
                            }

                            if (type.getLegacyDataClass().equals(KeybasedOpeningPhaseData.class)) {
                                new KeybasedPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target, holder), data -> {
                                    holder.setCurrentPhase(new OpeningPhase(type, data));

                                    if (holder.getCurrentPhaseType().equals(PhaseType.DISPLAYING)) {
                                        saveAndLeave(player, holder);
                                    } else {
                                        open(player, holder);
                                    }
                                }).open(player);
                                return;
                            }

                            // Phases with empty data need no builder and are selected immediately.
                            if (type.getLegacyDataClass().equals(EmptyOpeningPhaseData.class)) {
                                holder.setCurrentPhase(new OpeningPhase(type, new EmptyOpeningPhaseData()));
                                updateInventorySync(player);
                                return;
                            }

                            // Reached only when the data class matches none of the four handled
                            // types; the phase stays unselected.
                            Translations.send(player, "Opening Phase Data Editor not configured for \"" + type.getLegacyDataClass().getSimpleName() + "\".");
                            return;
                        }
                    });
                    i++;
                }
            }
        }
        
        // The previous-page arrow appears on every page except the first.
        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, 3, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                    .setLore(Translations.t("layout.extras.previous-page.description")), __ -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                updateInventorySync(player);
            });
        }
        // The next-page arrow is hidden on the last page and whenever there is only one page.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, 3, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0])
                    .setLore(Translations.t("layout.extras.next-page.description")), __ -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                updateInventorySync(player);
            });
        }

        setItem(5, 6, ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("§6" + Translations.t("labels.go-back")[0]), __ -> parent.open(player));
        // The previous-step button is replaced by a plain pane on the first step, where
        // previousPhase would do nothing.
        if (holder.getCurrentPhaseType() != PhaseType.PRE_OPENING) {
            setItem(3, 6, ItemBuilder.of(EditorCrateMainSettingsLayout.ARROW_LEFT)
                    .setDisplayName("§a" + Translations.t("labels.previous-phase")[0]), __ -> {
                holder.previousPhase();
                updateInventorySync(player);
            });
        } else {
            setItem(3, 6, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                    .setDisplayName("§2"));
        }

        // Bottom-right button: on the displaying step it saves; on earlier steps it advances to
        // the next step. Either way it is grayed out and does nothing until the current step has a
        // phase.
        if (holder.getCurrentPhaseType() == PhaseType.DISPLAYING) {
            setItem(7, 6, ItemBuilder.of(holder.isCurrentPhaseFilled() ? SAVE_SUCCESS_SKULL : XMaterial.GRAY_DYE.parseItem()).setDisplayName((holder.isCurrentPhaseFilled() ? "§d" : "§c") + Translations.t("labels.save")[0]), __ -> {
                if (!holder.isCurrentPhaseFilled()) return;
                saveAndLeave(player, holder);
            });
        } else {
            setItem(7, 6, ItemBuilder.of(holder.isCurrentPhaseFilled() ? EditorCrateMainSettingsLayout.ARROW_RIGHT : XMaterial.GRAY_DYE.parseItem())
                    .setDisplayName((holder.isCurrentPhaseFilled() ? "§a" : "§c") + Translations.t("labels.next-phase")[0]), __ -> {
                if (!holder.isCurrentPhaseFilled()) return;
                holder.nextPhase();
                updateInventorySync(player);
            });
        }
    }

    /**
     * Requires all three phases to be set; otherwise it only sends a message and leaves the menu
     * open. It writes the holder's phases into the animation, saves the whole crate type and
     * returns to the parent layout.
     */
    public void saveAndLeave(Player player, EditorOpeningPhasesHolder holder) {
        try {
            if (!holder.isFilled()) {
                Translations.send(player, "§cSome phases need to be selected.");
                return;
            }

            // A new default animation is created and appended to the crate's list only the first
            // time; it is kept in the field so later saves reuse it.
            if (animation == null) {
                animation = OpeningAnimation.defaultAnimation();
                crateType.getOpeningAnimations().add(animation);
            }

            animation.setPreOpenPhase(holder.firstPhase);
            animation.setOpenPhase(holder.secondPhase);
            animation.setDisplayPhase(holder.thirdPhase);

            // Persistence happens after the phases are set, so the saved crate type already
            // contains the new animation data.
            Crates.getCratesManager().saveCrateType(crateType);
            Translations.send(player, "§aOpening Animation successfully changed.");
            parent.open(player);

        } catch (Exception e) {
            // Any failure while saving is reported to the player and the menu is closed, so no
            // half-saved state stays on screen.
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Each call builds a fresh holder that reloads the phases from the animation, so unsaved
     * choices are lost; callbacks that must keep them call open with the existing holder instead.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorOpeningPhasesHolder(this));
    }

    /**
     * Editing state for one open menu: the step being edited, the three chosen phases and the
     * pagination inherited from PaginationWrapper. The class-level getter exposes all of them; the
     * phase fields also have setters.
     */
    @Getter
    public static class EditorOpeningPhasesHolder extends PaginationWrapper {
        @Setter private PhaseType currentPhaseType = PhaseType.PRE_OPENING;
        @Setter private OpeningPhase firstPhase, secondPhase, thirdPhase;

        /**
         * When an animation is being edited its three phases are copied into the holder; otherwise
         * all three start as null, which means "not chosen".
         */
        public EditorOpeningPhasesHolder(EditorCrateCreateOpeningAnimation container) {
            super(container);

            if (container.animation != null) {
                firstPhase = container.animation.getPreOpenPhase();
                secondPhase = container.animation.getOpenPhase();
                thirdPhase = container.animation.getDisplayPhase();
            }
        }

        /**
         * Returns the phase slot that matches the step being edited, or null for an unset slot or
         * a phase type outside the three handled here.
         */
        public OpeningPhase getCurrentPhase() {
            switch (currentPhaseType) {
                case PRE_OPENING:
                    return firstPhase;
                case OPENING:
                    return secondPhase;
                case DISPLAYING:
                    return thirdPhase;
            }
            return null;
        }

        /**
         * Writes to the slot for the step being edited; other phase types are ignored.
         */
        public void setCurrentPhase(OpeningPhase newPhase) {
            switch (currentPhaseType) {
                case PRE_OPENING:
                    this.firstPhase = newPhase;
                    break;
                case OPENING:
                    this.secondPhase = newPhase;
                    break;
                case DISPLAYING:
                    this.thirdPhase = newPhase;
                    break;
            }
        }

        /**
         * False for an unset slot and for any phase type outside the three handled here.
         */
        public boolean isCurrentPhaseFilled() {
            switch (currentPhaseType) {
                case PRE_OPENING:
                    return firstPhase != null;
                case OPENING:
                    return secondPhase != null;
                case DISPLAYING:
                    return thirdPhase != null;
            }
            return false;
        }

        /**
         * Moves back one step; at PRE_OPENING it does nothing, so the step never goes before the
         * first phase.
         */
        public void previousPhase() {
            switch (currentPhaseType) {
                case OPENING:
                    currentPhaseType = PhaseType.PRE_OPENING;
                    break;
                case DISPLAYING:
                    currentPhaseType = PhaseType.OPENING;
                    break;
            }
        }

        /**
         * Moves forward one step; at DISPLAYING it does nothing, so the step never goes past the
         * third phase.
         */
        public void nextPhase() {
            switch (currentPhaseType) {
                case PRE_OPENING:
                    currentPhaseType = PhaseType.OPENING;
                    break;
                case OPENING:
                    currentPhaseType = PhaseType.DISPLAYING;
                    break;
            }
        }

        /**
         * True only when every phase has been chosen; saveAndLeave refuses to save otherwise.
         */
        public boolean isFilled() {
            return firstPhase != null && secondPhase != null && thirdPhase != null;
        }
    }

}
