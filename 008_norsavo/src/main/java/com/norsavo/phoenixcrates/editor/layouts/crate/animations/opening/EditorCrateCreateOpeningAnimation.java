/*
 * Drives a chest menu in which a player picks the three phases of a crate's opening animation, one
 * phase type at a time, and then writes them into the crate type. The nested holder keeps the
 * chosen phases, the phase type being edited and the page, and setup redraws the whole menu from
 * it on every refresh. Clicking a phase either stores it directly or opens a data builder menu
 * whose callbacks reopen this menu with the same holder, so choices survive the detour. Saving
 * needs all three phases and goes through saveAndLeave, which updates or creates the animation and
 * persists the crate type.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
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
import com.norsavo.phoenixcrates.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

import static com.norsavo.phoenixcrates.internal.Translations.error;
import static com.norsavo.phoenixcrates.internal.Translations.send;
import static com.norsavo.phoenixcrates.internal.Translations.t;

@Deprecated
public class EditorCrateCreateOpeningAnimation extends CustomInventory {

    /**
     * Skull used as the save button once the displaying phase is chosen; being static, it is built
     * once and shared by every instance of this menu.
     */
    private static final ItemStack SAVE_SUCCESS_SKULL = Utilities.getNMSFactory().createTexturedSkullFromUrl("http://textures.minecraft.net/texture/a92e31ffb59c90ab08fc9dc1fe26802035a3a47c42fee63423bcdb4262ecb9b6");
    private final CrateType crateType;
    /**
     * Null when a new animation is being created; saveAndLeave then creates one and keeps it here,
     * so later saves update that same object.
     */
    private OpeningAnimation animation;
    /**
     * Menu reopened by the go-back button and after a successful save; it is also passed to
     * LoreBuilder for the lore of addon-locked phases.
     */
    private final EditorFacade.EditorLayout parent;


    /**
     * Creates a new Crate's Opening Animation editor.
     *
     * @param plugin    Instance of this Plugin.
     * @param crateType Crate Type which has the Opening Animation to be edited.
     * @param parent    Parent Menu, which will be opened when leaving this menu.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is the first line of the translated title, with the crate identifier
        // humanized; the menu has 6 rows.
        super(plugin, t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 6);
        this.crateType = crateType;
        this.parent = parent;
    }

    /**
     * Edits an existing animation: its phases seed the holder created in open(Player), and
     * saveAndLeave writes back into this object instead of adding a new one.
     */
    public EditorCrateCreateOpeningAnimation(PhoenixCrates plugin, CrateType crateType, EditorFacade.EditorLayout parent, OpeningAnimation animation) {
        super(plugin, t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 6);
        this.crateType = crateType;
        this.parent = parent;
        this.animation = animation;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder must be an EditorOpeningPhasesHolder, which is the case for menus opened
        // through open; it carries all state between redraws.
        EditorOpeningPhasesHolder holder = (EditorOpeningPhasesHolder) inventory.getHolder();

        // Lists the registered phases for the phase type being edited, copied into a new list so
        // the paging below indexes a fixed snapshot.
        List<AnimationPhase> records = new ArrayList<>(AnimationsRegistry.getInstance().getPhases(holder.getCurrentPhaseType()));
        int maxItemsPerPage = 14;
        // Fourteen phases fit per page, two rows of seven. For example 20 phases give ceil(20 /
        // 14.0) = 2 pages, and page 2 shows phases 14 to 19 in six slots.
        int maxPages = (int) Math.ceil(records.size() / 14.0);

        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        fillTopBorder(glass);
        fillBottomBorder(glass);

        // The three middle slots of the top row show the chosen phase of each type, or iron bars
        // if none, and mark the type being edited; clicking jumps straight to that type on page 1
        // without needing earlier phases to be filled.
        setItem(4, 1, ItemBuilder.of(holder.firstPhase == null ? new ItemStack(Material.IRON_BARS) : holder.firstPhase.getPhase().getDisplayItem())
                .setDisplayName(t("editor.edit-opening-animation.phase-navbar.title", "%phase%", t("labels.first"))[0]
                        + (holder.currentPhaseType == PhaseType.PRE_OPENING ? " §e(" + t("labels.current")[0] + ")" : ""))
                .setLore(t("editor.edit-opening-animation.phase-navbar.description", "%name%", (holder.firstPhase == null ? t("labels.to-choose")[0] : holder.firstPhase.getPhase().getDisplayName()))),
                el -> {
                    holder.setCurrentPhaseType(PhaseType.PRE_OPENING);
                    holder.setCurrentPage(1);
                    updateInventorySync(player);
                });

        setItem(5, 1, ItemBuilder.of(holder.secondPhase == null ? new ItemStack(Material.IRON_BARS) : holder.secondPhase.getPhase().getDisplayItem())
                .setDisplayName(t("editor.edit-opening-animation.phase-navbar.title", "%phase%", t("labels.second"))[0]
                        + (holder.currentPhaseType == PhaseType.OPENING ? " §e(" + t("labels.current")[0] + ")" : ""))
                .setLore(t("editor.edit-opening-animation.phase-navbar.description", "%name%", (holder.secondPhase == null ? t("labels.to-choose")[0] : holder.secondPhase.getPhase().getDisplayName()))),
                el -> {
                    holder.setCurrentPhaseType(PhaseType.OPENING);
                    holder.setCurrentPage(1);
                    updateInventorySync(player);
                });

        setItem(6, 1, ItemBuilder.of(holder.thirdPhase == null ? new ItemStack(Material.IRON_BARS) : holder.thirdPhase.getPhase().getDisplayItem())
                .setDisplayName(t("editor.edit-opening-animation.phase-navbar.title", "%phase%", t("labels.third"))[0]
                        + (holder.currentPhaseType == PhaseType.DISPLAYING ? " §e(" + t("labels.current")[0] + ")" : ""))
                .setLore(t("editor.edit-opening-animation.phase-navbar.description", "%name%", (holder.thirdPhase == null ? t("labels.to-choose")[0] : holder.thirdPhase.getPhase().getDisplayName()))),
                el -> {
                    holder.setCurrentPhaseType(PhaseType.DISPLAYING);
                    holder.setCurrentPage(1);
                    updateInventorySync(player);
                });


        // Index of the first phase on the current page, so page 2 starts at 14; slots past the end
        // of the list get gray panes instead.
        int i = (holder.getCurrentPage() - 1) * 14;
        for (int y = 3; y <= 4; y++)
            for (int x = 2; x <= 8; x++) {
                if (i >= records.size()) {
                    setItem(x, y, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                            .setDisplayName("§7"));
                    continue;
                }

                AnimationPhase type = records.get(i);
                AddonAnimationPhaseImpl addonPhase = type instanceof AddonAnimationPhaseImpl ? (AddonAnimationPhaseImpl) type : null;
                AddonLockedAnimationPhaseImpl addonLockedPhase = type instanceof AddonLockedAnimationPhaseImpl ? (AddonLockedAnimationPhaseImpl) type : null;
                // Phases that fail the version check are still listed, but their click handler
                // returns at once.
                boolean haveRequiredVersion = type.isVersionCompatible();

                ItemBuilder displayItem = ItemBuilder.of(type.getDisplayItem());
                // The phase already chosen for this type gets a hidden enchantment, so it shows
                // the glint.
                if (holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getPhase().equals(type)) {
                    displayItem.addEnchant(Enchants.of("UNBREAKING"), 1)
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS);
                }

                List<String> lore = Lists.newArrayList(t("editor.edit-opening-animation.select-phase.description",
                        "%required_version%", type.getRequiredVersion() + "+ " + (haveRequiredVersion ? "§a✔" : "§c❌")));
                // Addon-locked phases replace the standard lore entirely with a version line, a
                // left-click action and an unlock error.
                if (addonLockedPhase != null) {
                    lore = LoreBuilder.builder(parent)
                            .description("§fRequired Version: §7" + type.getRequiredVersion() + "+ " + (haveRequiredVersion ? "§a✔" : "§c❌"))
                            .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Check Addon"))
                            .error(() -> true, Translatable.key("unlock-addon", "%addon%", addonLockedPhase.getAddonName()))
                            .build();
                }

                // Addon phases take their name from a translation key built from the display name;
                // other phases use the display name as is.
                String phaseDisplayName = addonPhase == null ? type.getDisplayName() : t(Constants.addon(type.getDisplayName()))[0];
                setItem(x, y, displayItem
                                .setDisplayName(t("editor.edit-opening-animation.select-phase.title",
                                        "%name%", phaseDisplayName)[0])
                                .setLore(lore),
                        e -> {
                            if (!haveRequiredVersion) {
                                return;
                            }

                            // A left click on a locked addon phase only sends the unlock message;
                            // the branches below react only to left clicks, so right clicks do
                            // nothing.
                            if (addonLockedPhase != null && e.isLeftClick()) {
                                addonLockedPhase.sendUnlockMessage(player);
                                return;
                            }

                            if (e.isLeftClick()) {

                                // Clicking the phase that is already chosen is ignored, so its
                                // existing data is not replaced.
                                if (holder.isCurrentPhaseFilled() && holder.getCurrentPhase().getPhase().equals(type))
                                    return;

                                // Shift-left-click stores the phase with empty properties and
                                // skips any data builder.
                                if (e.isShiftClick()) {
                                    holder.setCurrentPhase(new OpeningPhase(type, AnimationProperties.empty()));
                                    updateInventorySync(player);
                                    return;
                                }

                                // The phase's legacy data class picks its builder menu. The first
                                // callback (going back) reopens this menu with the same holder;
                                // the second stores the built data, then saves and leaves on the
                                // displaying phase, or returns to this menu otherwise.
                                if (type.getLegacyDataClass().equals(ColoredOpeningPhaseData.class)) {
                                    new ColoredPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null,
                                            p -> open(p, holder),
                                            data -> {
                                                holder.setCurrentPhase(new OpeningPhase(type, data));

                                                if (holder.getCurrentPhaseType().equals(PhaseType.DISPLAYING)) {
                                                    saveAndLeave(player, holder);
                                                } else {
                                                    open(player, holder);
                                                }
                                            }).open(player);
                                    return;
                                }

                                if (type.getLegacyDataClass().equals(ColoredSkullOpeningPhaseData.class)) {
                                    new ColoredSkullPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null,
                                            p -> open(p, holder),
                                            data -> {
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
                                    new KeybasedPhaseDataBuilderMenu(PhoenixCrates.getLegacyInstance(), crateType, null,
                                            p -> open(p, holder),
                                            data -> {
                                                holder.setCurrentPhase(new OpeningPhase(type, data));
                                                if (holder.getCurrentPhaseType().equals(PhaseType.DISPLAYING)) {
                                                    saveAndLeave(player, holder);
                                                } else {
                                                    open(player, holder);
                                                }
                                            }).open(player);
                                    return;
                                }

                                // Phases without data need no builder, so they are stored and the
                                // menu is refreshed in place.
                                if (type.getLegacyDataClass().equals(EmptyOpeningPhaseData.class)) {
                                    holder.setCurrentPhase(new OpeningPhase(type, new EmptyOpeningPhaseData()));
                                    updateInventorySync(player);
                                    return;
                                }

                                // Reached for a data class with no branch above; nothing is stored
                                // and the player only gets this message.
                                send(player, "Opening Phase Data Editor not configured for \"" + type.getLegacyDataClass().getSimpleName() + "\".");
                            }
                        });
                i++;
            }

        int previousPage;
        // The previous-page arrow appears on every page except the first.
        if (holder.getCurrentPage() != 1) {
            previousPage = holder.getCurrentPage() - 1;

            setItem(1, 3, ItemBuilder.of(Material.ARROW)
                    .setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                    .setLore(t("layout.extras.previous-page.description")), j -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                updateInventorySync(player);
            });
        }

        // The next-page arrow is left out on the last page and when there is exactly one page.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;

            setItem(9, 3, ItemBuilder.of(Material.ARROW)
                            .setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(t("layout.extras.next-page.description"))
                    , j -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        updateInventorySync(player);
                    });
        }

        setItem(5, 6, ItemBuilder.of(Material.FEATHER)
                .setDisplayName("§6" + t("labels.go-back")[0]), c -> parent.open(player));

        // On the first phase type there is nothing to go back to, so the slot stays plain border
        // glass; going back keeps the page number.
        if (holder.getCurrentPhaseType() != PhaseType.PRE_OPENING) {
            setItem(3, 6, ItemBuilder.of(EditorCrateMainSettingsLayout.ARROW_LEFT)
                    .setDisplayName("§a" + t("labels.previous-phase")[0]), c -> {
                holder.previousPhase();
                updateInventorySync(player);
            });
        } else {
            setItem(3, 6, ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                    .setDisplayName("§2"));
        }

        if (holder.getCurrentPhaseType() == PhaseType.DISPLAYING) {
            // On the displaying phase the right-hand button saves, but only once that phase is
            // chosen; saveAndLeave then checks the other two.
            setItem(7, 6, ItemBuilder.of(holder.isCurrentPhaseFilled() ? SAVE_SUCCESS_SKULL : new ItemStack(Material.GRAY_DYE))
                    .setDisplayName((holder.isCurrentPhaseFilled() ? "§d" : "§c") + t("labels.save")[0]), c -> {
                if (!holder.isCurrentPhaseFilled()) return;
                saveAndLeave(player, holder);
            });
        } else {
            // On earlier types it advances to the next type, only once the current one is chosen;
            // the page number is kept.
            setItem(7, 6, ItemBuilder.of(holder.isCurrentPhaseFilled() ? EditorCrateMainSettingsLayout.ARROW_RIGHT : new ItemStack(Material.GRAY_DYE))
                    .setDisplayName((holder.isCurrentPhaseFilled() ? "§a" : "§c") + t("labels.next-phase")[0]), c -> {
                if (!holder.isCurrentPhaseFilled()) return;
                holder.nextPhase();
                updateInventorySync(player);
            });
        }
    }

    /**
     * Saves the Opening Animation and goes back to the previous Menu.
     *
     * @param p      Player who saves the data.
     * @param holder Editor Holder which has the selected phases.
     */
    public void saveAndLeave(Player p, EditorOpeningPhasesHolder holder) {
        try {
            // Needed because the top-row buttons let the player reach the displaying phase while
            // earlier phases are still unset.
            if (!holder.isFilled()) {
                send(p, "§cSome phases need to be selected.");
                return;
            }

            // First save of a new animation: start from the default animation and add it to the
            // crate type's list; keeping it in the field makes repeated saves update it rather
            // than add it again.
            if (this.animation == null) {
                this.animation = OpeningAnimation.defaultAnimation();
                this.crateType.getOpeningAnimations().add(this.animation);
            }

            animation.setPreOpenPhase(holder.firstPhase);
            animation.setOpenPhase(holder.secondPhase);
            animation.setDisplayPhase(holder.thirdPhase);
            // All three phases are set on the animation before the crate type is persisted.
            Crates.getCratesManager().saveCrateType(this.crateType);

            send(p, "§aOpening Animation successfully changed.");
            parent.open(p);
        } catch (Exception ex) {
            error(p, ex);
            p.closeInventory();
        }
    }

    @Override
    public void open(Player player) {
        // A plain open starts a fresh holder seeded from the animation, so unsaved picks from an
        // earlier session are dropped; builder callbacks instead call open with the existing
        // holder.
        open(player, new EditorOpeningPhasesHolder(this));
    }

    /**
     * Per-session state of this menu: the phase type being edited, the chosen phase for each type
     * and, through the pagination wrapper, the current page. The three phase fields belong to
     * pre-opening, opening and displaying in that order.
     */
    public static class EditorOpeningPhasesHolder extends CustomInventory.PaginationWrapper {

        @Getter
        @Setter
        private PhaseType currentPhaseType = PhaseType.PRE_OPENING;

        @Getter
        @Setter
        private OpeningPhase firstPhase;

        @Getter
        @Setter
        private OpeningPhase secondPhase;

        @Getter
        @Setter
        private OpeningPhase thirdPhase;

        /**
         * Starts on pre-opening and copies the phases of the animation being edited, or leaves all
         * three null for a new animation.
         */
        public EditorOpeningPhasesHolder(EditorCrateCreateOpeningAnimation container) {
            super(container);
            if (container.animation != null) {
                this.firstPhase = container.animation.getPreOpenPhase();
                this.secondPhase = container.animation.getOpenPhase();
                this.thirdPhase = container.animation.getDisplayPhase();
            }
        }

        /**
         * Returns the phase stored for the type being edited, or null if none is chosen yet.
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
         * Writes into the field of the type being edited, so callers must switch the type before
         * storing a phase for it.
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
         * Drives the enabled state of the next-phase and save buttons and the highlight of the
         * chosen phase.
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
         * Steps back one type; on pre-opening it does nothing.
         */
        public void previousPhase() {
            switch (this.currentPhaseType) {
                case OPENING:
                    this.currentPhaseType = PhaseType.PRE_OPENING;
                    break;
                case DISPLAYING:
                    this.currentPhaseType = PhaseType.OPENING;
                    break;
            }
        }

        /**
         * Steps forward one type; on displaying it does nothing.
         */
        public void nextPhase() {
            switch (this.currentPhaseType) {
                case PRE_OPENING:
                    this.currentPhaseType = PhaseType.OPENING;
                    break;
                case OPENING:
                    this.currentPhaseType = PhaseType.DISPLAYING;
                    break;
            }
        }

        /**
         * True only when all three types have a phase; saveAndLeave refuses to save otherwise.
         */
        public boolean isFilled() {
            return firstPhase != null && secondPhase != null && thirdPhase != null;
        }
    }
}
