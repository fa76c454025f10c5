/*
 * Renders a five-row menu that walks a player through choosing the three phases of a crate opening
 * animation, one phase at a time, and writes the result into the crate type. All editing state
 * lives in an EditorOpeningPhasesHolder attached to the inventory. setup reads the current phase
 * type and page from it, and every click handler changes it and then calls updateInventorySync to
 * redraw. Picking a phase type either stores data at once or opens a data builder menu, which
 * comes back to this menu with the same holder so earlier choices survive. Once all three phases
 * are set, saveAndLeave copies them into the animation, saves the crate type and reopens the
 * parent layout.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.ColoredPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.ColoredSkullPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data.KeybasedPhaseDataBuilderMenu;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps the crate being edited, the animation whose three phases get overwritten (if any), and the
 * parent layout that the back button and a successful save reopen.
 */
@Deprecated
public class EditorCrateCreateOpeningAnimation extends CustomInventory {
    private final CrateType crateType;
    /**
     * Set by the constructor in edit mode and by saveAndLeave in create mode; a fresh holder reads
     * phases 0 to 2 from it.
     */
    private OpeningAnimation animation;
    private final EditorFacade.EditorLayout parent;

    /**
     * Create mode: no animation is given, so the holder starts with all three phases empty. The
     * title is the first line of the translated template with the humanized crate identifier
     * filled in, and the menu has 5 rows.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent) {
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 5);
        this.crateType = crateType;
        this.parent = parent;
    }

    /**
     * Edit mode: the holder built by open starts from phases 0, 1 and 2 of this animation.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent, OpeningAnimation animation) {
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 5);
        this.crateType = crateType;
        this.parent = parent;
        this.animation = animation;
    }

    /**
     * Redraws the whole menu from the holder's state. Row 1 shows the three phase slots. Row 3
     * lists the phase types allowed for the current phase, seven per page, with arrows at columns
     * 1 and 9. Row 5 holds previous phase, back, and next or save.
     */
    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast relies on the inventory having been opened through open(Player, holder) with an
        // EditorOpeningPhasesHolder, as both open paths in this class do.
        EditorOpeningPhasesHolder holder = (EditorOpeningPhasesHolder) inventory.getHolder();
        // Which types can be chosen depends on the phase being edited, so switching phase changes
        // this list and its page count.
        List<OpeningPhaseType> records = new ArrayList<>(OpeningPhaseType.getPhases(holder.getCurrentPhaseType()));

        int maxItemsPerPage = 7;
        // Example: 10 types give ceil(10 / 7.0) = 2 pages, the first with seven items and the
        // second with three.
        int maxPages = (int) Math.ceil(records.size() / (double) maxItemsPerPage);
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();

        fillTopBorder(glass);
        fillBottomBorder(glass);

        // Slot for the first phase. It shows the chosen phase's display item, or iron bars when
        // unset, and marks itself when it is current. Clicking jumps straight to that phase. The
        // page resets to 1 because the new phase can have fewer types, and the old page could lie
        // past its end.
        setItem(4, 1,
                ItemBuilder.of((holder.firstPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.firstPhase.getType().getDisplayItem()))
                .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title",
                        "%phase%", Translations.t("labels.first"))[0] + (holder.currentPhaseType == PhaseType.FIRST ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description",
                        "%name%", (holder.firstPhase == null ? Translations.t("labels.to-choose")[0] : holder.firstPhase.getType().getDisplayName()))),
                clickEvent -> {
                    holder.setCurrentPhaseType(PhaseType.FIRST);
                    holder.setCurrentPage(1);

                    updateInventorySync(player);
                });

        // The second and third slots repeat the first slot's logic for their own phase.
        setItem(5, 1,
                ItemBuilder.of(holder.secondPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.secondPhase.getType().getDisplayItem())
                .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title",
                        "%phase%", Translations.t("labels.second"))[0] +(holder.currentPhaseType == PhaseType.SECOND ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description",
                        "%name%", (holder.secondPhase == null ? Translations.t("labels.to-choose")[0] : holder.secondPhase.getType().getDisplayName()))),
                clickEvent -> {
                    holder.setCurrentPhaseType(PhaseType.SECOND);
                    holder.setCurrentPage(1);

                    updateInventorySync(player);
                });

        setItem(6, 1,
                ItemBuilder.of(holder.thirdPhase == null ? XMaterial.IRON_BARS.parseItem() : holder.thirdPhase.getType().getDisplayItem())
                        .setDisplayName(Translations.t("editor.edit-opening-animation.phase-navbar.title",
                                "%phase%", Translations.t("labels.third"))[0] + (holder.currentPhaseType == PhaseType.THIRD ? " §e(" + Translations.t("labels.current")[0] + ")" : ""))
                        .setLore(Translations.t("editor.edit-opening-animation.phase-navbar.description",
                                "%name%", (holder.thirdPhase == null ? Translations.t("labels.to-choose")[0] : holder.thirdPhase.getType().getDisplayName()))),
                clickEvent -> {
                    holder.setCurrentPhaseType(PhaseType.THIRD);
                    holder.setCurrentPage(1);

                    updateInventorySync(player);
                });

        // Index of the first type on this page: page 3 starts at (3 - 1) * 7 = 14.
        int i = (holder.getCurrentPage() - 1) * 7;

        // Columns 2 to 8 give exactly seven slots, matching maxItemsPerPage. Once the records run
        // out, the remaining columns get gray filler panes with no click action.
        for(int x = 2; x <= 8; x++) {
            if(i >= records.size()) {
                setItem(x, 3, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE).setDisplayName("§7"));
            } else {
                OpeningPhaseType type = records.get(i);

                // A type is usable only if the server version is at least its required version and
                // the block material check passes. That check passes when the type lists no
                // required materials or the crate's block material is among them. Both results are
                // shown in the lore and checked again on click.
                boolean haveRequiredVersion = ServerVersion.isGreaterEqualThan(type.getRequiredVersion());
                boolean haveMaterialSupported = type.getRequiredMaterials().length == 0 || Arrays.asList(type.getRequiredMaterials()).contains(crateType.getBlockMaterial());
                ItemBuilder displayItem = ItemBuilder.of(type.getDisplayItem());

                // The type already chosen for the current phase gets an enchantment glint, with
                // the enchant line hidden so only the glow shows.
                if(holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getType().equals(type)) {
                    displayItem.addEnchant(Enchantment.DURABILITY, 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }
                List<String> lore = Lists.newArrayList(Translations.t("editor.edit-opening-animation.select-phase.description",
                        "%required_version%", type.getRequiredVersion().displayName() + "+ " + (haveRequiredVersion ? "§a✔" : "§c❌"),
                        "%block_supported%", (haveMaterialSupported
                            ? "§a" + Translations.t("labels.yes-word")[0]
                            : "§c" + Translations.t("labels.no-word")[0])
                ));

                // Premium types are listed with a warning line, but the click handler returns
                // early for them, so they cannot be picked.
                if(type.isPremium()) {
                    lore.add("§c" + Translations.t("editor.errors.only-premium")[0]);
                }

                setItem(x, 3,
                        displayItem.setDisplayName(Translations.t("editor.edit-opening-animation.select-phase.title", "%name%", type.getDisplayName())[0])
                        .setLore(lore),
                        clickEvent -> {
                            // Unusable types ignore every click, so they are shown for information
                            // only.
                            if(type.isPremium() || !haveRequiredVersion || !haveMaterialSupported) return;

                            // Only left clicks select; other clicks do nothing.
                            if(clickEvent.isLeftClick()) {
                                // Reselecting the type already in this phase is ignored, so its
                                // configured data is not replaced.
                                if(holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getType().equals(type)) {
                                    return;
                                }

                                // Shift-left-click skips the builder menus, stores the type's
                                // default data and stays on the same phase.
                                if(clickEvent.isShiftClick()) {
                                    holder.setCurrentPhase(new OpeningPhase(type, type.createDefaultData()));
                                    updateInventorySync(player);
                                    return;
                                }

                                // Otherwise the data class picks the builder menu. Each builder
                                // gets a back callback that reopens this menu with the same
                                // holder. It also gets a completion callback that stores the built
                                // data in the current phase. On the third phase, completion saves
                                // and leaves at once; on earlier phases it returns here.
                                if (type.getDataClass().equals(ColoredOpeningPhaseData.class)) {
                                    new ColoredPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null, target -> open(target, holder), data -> {
                                        holder.setCurrentPhase(new OpeningPhase(type, data));
                                        // Reopening uses open(player, holder) rather than
                                        // open(player), because the latter builds a fresh holder
                                        // and would lose the phases chosen so far.
                                        if(holder.getCurrentPhaseType().equals(PhaseType.THIRD)) saveAndLeave(player, holder);
                                        else open(player, holder);
                                    }).open(player);
                                } else if (type.getDataClass().equals(ColoredSkullOpeningPhaseData.class)) {
                                    new ColoredSkullPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null,target -> open(target, holder), data -> {
                                        holder.setCurrentPhase(new OpeningPhase(type, data));
                                        if(holder.getCurrentPhaseType().equals(PhaseType.THIRD)) saveAndLeave(player, holder);
                                        else open(player, holder);
                                    }).open(player);
                                } else if (type.getDataClass().equals(KeybasedOpeningPhaseData.class)) {
                                    new KeybasedPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null,target -> open(target, holder), data -> {
                                        holder.setCurrentPhase(new OpeningPhase(type, data));
                                        if(holder.getCurrentPhaseType().equals(PhaseType.THIRD)) saveAndLeave(player, holder);
                                        else open(player, holder);
                                    }).open(player);
                                } else if (type.getDataClass().equals(EmptyOpeningPhaseData.class)) {
                                    // Empty data needs no configuration, so it is stored directly
                                    // and the menu redrawn.
                                    holder.setCurrentPhase(new OpeningPhase(type, new EmptyOpeningPhaseData()));
                                    updateInventorySync(player);
                                } else {
                                    // Any other data class has no builder here; the player gets a
                                    // message and nothing is stored.
                                    Translations.send(player, "Opening Phase Data Editor not configured for \"" + type.getDataClass().getSimpleName() + "\".");
                                }
                            }
                        }
                );

                // Advanced only when a real item is placed, so the next column shows the next
                // type.
                i++;
            }
        }

        // The previous-page arrow appears on every page except the first.
        if(!(holder.getCurrentPage() == 1)) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, 3,
                    ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(Translations.t("layout.extras.previous-page.title",
                                    "%page%", previousPage)[0])
                            .setLore(Translations.t("layout.extras.previous-page.description")),
                    clickEvent -> {
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        updateInventorySync(player);
                    });
        }

        // The next-page arrow appears unless this is the last page or there is only one page; with
        // 2 pages it shows on page 1 only.
        if(!(holder.getCurrentPage() == maxPages) && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, 3,
                    ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(Translations
                                    .t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(Translations.t("layout.extras.next-page.description")),
                    clickEvent -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        updateInventorySync(player);
                    });
        }

        // Back returns to the parent layout without saving, so the holder's choices are dropped.
        setItem(5, 5, ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), clickEvent -> this.parent.open(player));
        // The previous-phase button is gray on the first phase and its click returns early there.
        // On other phases it steps back one phase, and the choice already made for the phase being
        // left is kept.
        setItem(3, 5,
                ItemBuilder.of(holder.getCurrentPhaseType() != PhaseType.FIRST ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName((holder.getCurrentPhaseType() != PhaseType.FIRST ? "§a" : "§c") + Translations.t("labels.previous-phase")[0]),
                clickEvent -> {
                    if(holder.getCurrentPhaseType() == PhaseType.FIRST) return;

                    holder.previousPhase();
                    updateInventorySync(player);
                });

        // On the third phase the right-hand button saves; on other phases it advances. Either way
        // it is gray and does nothing until the current phase has a type chosen.
        if(holder.getCurrentPhaseType() == PhaseType.THIRD) {
            setItem(7, 5,
                    ItemBuilder.of(holder.isCurrentPhaseFilled() ? XMaterial.MAGENTA_DYE : XMaterial.GRAY_DYE)
                    .setDisplayName((holder.isCurrentPhaseFilled() ? "§d" : "§c") + Translations.t("labels.save")[0]),
                    clickEvent -> {
                        if(!holder.isCurrentPhaseFilled()) return;
                        saveAndLeave(player, holder);
                    });
        } else {
            setItem(7, 5,
                    ItemBuilder.of(holder.isCurrentPhaseFilled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                    .setDisplayName((holder.isCurrentPhaseFilled() ? "§a" : "§c") + Translations.t("labels.next-phase")[0]),
                    clickEvent -> {
                        if(!holder.isCurrentPhaseFilled()) return;
                        holder.nextPhase();
                        updateInventorySync(player);
                    });
        }
    }

    /**
     * Writes the holder's three phases into the animation and saves the crate type. It is called
     * by the save button and by builder completion on the third phase. If any phase is missing,
     * the player gets a message and nothing changes. Any exception is reported to the player and
     * the inventory closed.
     */
    public void saveAndLeave(Player player, EditorOpeningPhasesHolder holder) {
        try {
            if(!holder.isFilled()) {
                Translations.send(player, "§cSome phases need to be selected.");
                return;
            }

            // Create mode: a default animation is made and appended to the crate's animations, and
            // its phases are overwritten below. Keeping it in the field makes later saves from
            // this menu edit it rather than add another.
            if(animation == null) {
                animation = OpeningAnimation.defaultAnimation();
                crateType.getOpeningAnimations().add(animation);
            }

            // Indices 0, 1 and 2 match the order in which the holder's constructor reads them.
            animation.set(0, holder.firstPhase);
            animation.set(1, holder.secondPhase);
            animation.set(2, holder.thirdPhase);

            // The save comes before the success message, so a failure goes to the catch block and
            // the player is not told that it worked.
            Crates.getCratesManager().saveCrateType(crateType);

            Translations.send(player, "§aOpening Animation successfully changed.");
            parent.open(player);
        } catch (Exception e) {
            Translations.error(player,e);
            player.closeInventory();
        }
    }

    /**
     * Each plain open starts a new holder: the first phase is current, the page is 1, and the
     * phases come from animation or start empty.
     */
    @Override
    public void open(Player player) {
        open(player, new EditorOpeningPhasesHolder(this));
    }

    /**
     * Editing state for one session of this menu: which phase is being edited, plus the type and
     * data picked for each of the three phases. Paging comes from PaginationWrapper.
     */
    public static class EditorOpeningPhasesHolder extends PaginationWrapper {
        /**
         * Every new holder starts on the first phase.
         */
        private PhaseType currentPhaseType = PhaseType.FIRST;

        private OpeningPhase firstPhase;
        private OpeningPhase secondPhase;
        private OpeningPhase thirdPhase;

        /**
         * Copies the animation's three phases when one is being edited; in create mode all three
         * start null.
         */
        public EditorOpeningPhasesHolder(EditorCrateCreateOpeningAnimation sustainer) {
            super(sustainer);

            if (sustainer.animation != null) {
                firstPhase = sustainer.animation.get(0);
                secondPhase = sustainer.animation.get(1);
                thirdPhase = sustainer.animation.get(2);
            }
        }

        /**
         * Returns the phase stored for the current phase type; the trailing null covers any
         * PhaseType value other than the three handled cases.
         */
        public OpeningPhase getCurrentPhase() {
            switch (currentPhaseType) {
                case FIRST -> {
                    return firstPhase;
                }
                case SECOND -> {
                    return secondPhase;
                }
                case THIRD -> {
                    return thirdPhase;
                }
            }
            return null;
        }

        /**
         * Writes into the slot picked by currentPhaseType; any other value leaves all three
         * unchanged.
         */
        public void setCurrentPhase(OpeningPhase newPhase) {
            switch (currentPhaseType) {
                case FIRST -> firstPhase = newPhase;
                case SECOND -> secondPhase = newPhase;
                case THIRD -> thirdPhase = newPhase;
            }
        }

        /**
         * True when the current phase has a type chosen; this gates the next and save buttons.
         */
        public boolean isCurrentPhaseFilled() {
            switch (currentPhaseType) {
                case FIRST -> {
                    return firstPhase != null;
                }
                case SECOND -> {
                    return secondPhase != null;
                }
                case THIRD -> {
                    return thirdPhase != null;
                }
            }
            return false;
        }

        /**
         * Steps back one phase; does nothing on FIRST, which setup also guards against.
         */
        public void previousPhase() {
            switch (currentPhaseType) {
                case SECOND -> currentPhaseType = PhaseType.FIRST;
                case THIRD -> currentPhaseType = PhaseType.SECOND;
            }
        }

        /**
         * Steps forward one phase; does nothing on THIRD, where setup shows save instead of next.
         */
        public void nextPhase() {
            switch (currentPhaseType) {
                case FIRST -> currentPhaseType = PhaseType.SECOND;
                case SECOND -> currentPhaseType = PhaseType.THIRD;
            }
        }

        /**
         * All three phases must be set before saveAndLeave will write them.
         */
        public boolean isFilled() {
            return !(firstPhase == null || secondPhase == null || thirdPhase == null);
        }

        public PhaseType getCurrentPhaseType() {
            return currentPhaseType;
        }

        public OpeningPhase getFirstPhase() {
            return firstPhase;
        }

        public OpeningPhase getSecondPhase() {
            return secondPhase;
        }

        public OpeningPhase getThirdPhase() {
            return thirdPhase;
        }

        public void setCurrentPhaseType(PhaseType currentPhaseType) {
            this.currentPhaseType = currentPhaseType;
        }

        public void setFirstPhase(OpeningPhase firstPhase) {
            this.firstPhase = firstPhase;
        }

        public void setSecondPhase(OpeningPhase secondPhase) {
            this.secondPhase = secondPhase;
        }

        public void setThirdPhase(OpeningPhase thirdPhase) {
            this.thirdPhase = thirdPhase;
        }
    }
}
