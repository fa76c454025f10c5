/*
 * Shows every placed crate in a paged list, sorted so that the same crates always appear in the
 * same order. Each entry shows the crate's world, block coordinates, facing and engine. A left
 * click teleports the viewer to a point in front of the crate, turned to look at it. A right click
 * asks for confirmation and then destroys the crate. Shift clicks do nothing.
 */
package com.norsavo.phoenixcrates.editor.layouts;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class EditorPlacedCratesLayout extends EditorFacade.EditorLayout {

    /**
     * Horizontal distance, in blocks, from the crate block's center to the point where the viewer
     * is placed.
     */
    private static final double TELEPORT_DISTANCE = 2.0D;

    public EditorPlacedCratesLayout(EditorFacade.EditorLayout previous) {
        super(Translatable.key("editor.titles.placed-crates"), previous);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new PlacedCratesListComponent());
    }

    /**
     * Inner, non-static class, so its callbacks can use the outer layout's t, label, teleport and
     * confirmDelete. The data supplier calls getPlacedCrates, which builds a freshly sorted copy
     * each time it runs.
     */
    public class PlacedCratesListComponent extends SimplePaginatedList<Crate> {

        public PlacedCratesListComponent() {
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    __ -> getPlacedCrates());
            // The coordinates are block coordinates and the engine name is humanized. The lore's
            // action lines advertise the same left-teleport and right-remove actions that
            // setOnItemClick performs.
            setOnItemRender((context, index, data, crate) -> {
                Location location = crate.getLocation();
                data.withItem(EditorCratesLayout.getDisplayItem(crate.getType()))
                        .withDisplayName(t("editor.placed-crates.crate.title",
                                "%name%", crate.getType().getFormattedDisplayName(context.getViewer()),
                                "%identifier%", crate.getType().getIdentifier())[0])
                        .withLore(LoreBuilder.builder(EditorPlacedCratesLayout.this)
                                .description(Translatable.key("editor.placed-crates.crate.description"))
                                .attribute(label("world"), location.getWorld().getName())
                                .attribute(label("location"), location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ())
                                .attribute(label("facing"), crate.getFacingDirection().name())
                                .attribute(label("engine"), "§e" + StringUtil.humanize(crate.getType().getEngineType()))
                                .actions(new ClickAction(ClickAction.ClickType.LEFT, label("teleport")),
                                        ClickAction.REMOVE(ClickAction.ClickType.RIGHT, label("crate")))
                                .build());
            });
            setOnItemClick((context, index, crate) -> {
                final Player viewer = context.getViewer();
                // Shift is tested first, so a shift right click never reaches the delete
                // confirmation.
                if (context.isShiftClick())
                    return;
                if (context.isRightClick())
                    confirmDelete(viewer, crate);
                else if (context.isLeftClick())
                    teleport(viewer, crate);
            });
        }
    }

    /**
     * Sorts by type identifier ignoring case, then by world name with case, then by block x, y and
     * z. For example "alpha" in world_nether comes before "Beta" in world, because the identifier
     * decides before the world is compared.
     */
    private static final Comparator<Crate> CRATE_ORDER = Comparator
            .comparing((Crate crate) -> crate.getType().getIdentifier(), String.CASE_INSENSITIVE_ORDER)
            .thenComparing(crate -> crate.getLocation().getWorld().getName())
            .thenComparingInt(crate -> crate.getLocation().getBlockX())
            .thenComparingInt(crate -> crate.getLocation().getBlockY())
            .thenComparingInt(crate -> crate.getLocation().getBlockZ());

    /**
     * Copies the manager's crate values into a new list before sorting, so the manager's own
     * collection is never reordered.
     */
    public static List<Crate> getPlacedCrates() {
        final List<Crate> crates = new ArrayList<>(Crates.getCratesManager().getCrates().values());
        crates.sort(CRATE_ORDER);
        return crates;
    }

    /**
     * The teleport goes through the plugin scheduler and returns a future. Only an exceptional
     * completion is reported to the viewer; a completion with success false sends no message.
     */
    private void teleport(Player viewer, Crate crate) {
        viewer.closeInventory();
        Crates.getScheduler().teleport(viewer, getStandingLocation(crate)).whenComplete((success, throwable) -> {
            if (throwable != null)
                Translations.error(viewer, throwable);
        });
    }

    /**
     * Centers the location on the block in x and z, keeping the block's y, then moves
     * TELEPORT_DISTANCE toward the crate's facing, using SOUTH when the facing is null or UNKNOWN.
     * Example: a crate at (10, 64, -5) facing east (modX 1, modZ 0) gives center (10.5, 64, -4.5),
     * offset (2, 0, 0) and standing point (12.5, 64, -4.5).
     */
    private Location getStandingLocation(Crate crate) {
        Location location = crate.getLocation();
        Location center = new Location(location.getWorld(), location.getBlockX() + 0.5D, location.getBlockY(), location.getBlockZ() + 0.5D);
        FacingDirection facingDirection = crate.getFacingDirection();
        BlockFace blockFace = facingDirection == null || facingDirection == FacingDirection.UNKNOWN ? BlockFace.SOUTH : facingDirection.getRawBukkit();
        Vector offset = new Vector(blockFace.getModX(), 0, blockFace.getModZ()).normalize().multiply(TELEPORT_DISTANCE);
        Location standing = center.clone().add(offset);
        // Points the view from the eye height (feet + 1.62) to half a block above the center. In
        // the example above, the direction is (10.5, 64.5, -4.5) minus (12.5, 65.62, -4.5) = (-2,
        // -1.12, 0), which looks west and slightly down at the crate.
        standing.setDirection(center.toVector().add(new Vector(0, 0.5D, 0)).subtract(standing.toVector().add(new Vector(0, 1.62D, 0))));
        return standing;
    }

    /**
     * The confirmation shows the crate type's display item. Whether or not destroyCrate throws,
     * the viewer gets a message and this layout reopens, so a refreshed list is shown. Cancelling
     * also reopens it.
     */
    private void confirmDelete(Player viewer, Crate crate) {
        new ConfirmationMenu(plugin, t("editor.placed-crates.delete-confirmation")[0], () -> {
            try {
                Crates.getCratesManager().destroyCrate(crate);
                Translations.send(viewer, Translations.t("crate.successfully-removed"));
            } catch (Exception e) {
                Translations.error(viewer, e);
            }
            open(viewer);
        }, () -> open(viewer), EditorCratesLayout.getDisplayItem(crate.getType())).open(viewer);
    }
}
