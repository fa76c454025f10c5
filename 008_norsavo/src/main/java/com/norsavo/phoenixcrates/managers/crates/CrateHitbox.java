package com.norsavo.phoenixcrates.managers.crates;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeInteractionEntity;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Owns the invisible clickable entity placed inside a crate whose type has a hitbox.
 *
 * <p>It wraps {@link FakeInteractionEntity}: created in the crate's centre block, sized with the
 * type's {@link CrateType#getHitboxHeight()}/{@link CrateType#getHitboxWidth()}, marked
 * {@code responsive} and handed to the watcher service.
 */
public class CrateHitbox {

    /**
     * Largest interaction size applied; every size is clamped to it first.
     */
    public static final double MAX_SIZE = 10.0;

    // entity id -> crate, so a click on the entity can be resolved back to the crate owning it
    private static final Map<Integer, Crate> BY_ENTITY_ID = new ConcurrentHashMap<>();

    private final Crate crate;

    private FakeInteractionEntity entity;

    public CrateHitbox(final Crate crate) {
        this.crate = crate;
    }

    public static Crate getCrate(final int entityId) {
        return BY_ENTITY_ID.get(entityId);
    }

    /**
     * {@code true} when the type has a positive hitbox height.
     */
    public static boolean isEnabled(final CrateType type) {
        return type.getHitboxHeight() > 0;
    }

    public static float clamp(final double size) {
        // Limits the size to the range 0.1 to MAX_SIZE. For example, 25 becomes 10.0, and 0 or any
        // negative value becomes 0.1.
        return (float) Math.max(0.1, Math.min(MAX_SIZE, size));
    }

    /**
     * Spawns the interaction entity at the crate's centre, replacing any previous one.
     */
    public void create() {
        // Removing the previous entity first keeps the watcher and BY_ENTITY_ID free of a stale
        // entity. If the type no longer has a hitbox, the crate is left with none.
        destroy();
        if (!isEnabled(crate.getType())) return;

        // Adding 0.5 on X and Z puts the entity at the centre of the block. Y is left unchanged,
        // so the entity stands at the block's base.
        final Location location = crate.getLocation().clone().add(0.5, 0, 0.5);
        final FakeInteractionEntity created = Utilities.getNMSFactory()
                .createFakeInteraction(crate.getPlugin(), location);
        created.setInteractionHeight(clamp(crate.getType().getHitboxHeight()));
        created.setInteractionWidth(clamp(crate.getType().getHitboxWidth()));
        created.setResponsive(true);

        entity = created;
        BY_ENTITY_ID.put(created.getId(), crate);
        Services.getWatcherService().startWatching(created, true);
    }

    public void destroy() {
        final FakeInteractionEntity current = entity;
        if (current == null) return;

        // The field is cleared first, so a second destroy() call returns early.
        entity = null;
        // The two-argument remove only drops the entry while it still maps to this crate.
        BY_ENTITY_ID.remove(current.getId(), crate);
        Services.getWatcherService().stopWatching(current);
    }
}
