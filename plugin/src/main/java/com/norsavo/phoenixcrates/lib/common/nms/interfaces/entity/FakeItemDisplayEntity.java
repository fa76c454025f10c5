package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import org.bukkit.inventory.ItemStack;

/**
 * A fake item display (1.19.4 and newer).
 */
public interface FakeItemDisplayEntity extends FakeDisplayEntity {

    FakeItemDisplayEntity setItemStack(ItemStack item);

    /**
     * Which of the item model's display poses is drawn.
     */
    FakeItemDisplayEntity setItemDisplayTransform(ItemDisplayTransform transform);

    enum ItemDisplayTransform {
        NONE,
        THIRDPERSON_LEFTHAND,
        THIRDPERSON_RIGHTHAND,
        FIRSTPERSON_LEFTHAND,
        FIRSTPERSON_RIGHTHAND,
        HEAD,
        GUI,
        GROUND,
        FIXED
    }
}
