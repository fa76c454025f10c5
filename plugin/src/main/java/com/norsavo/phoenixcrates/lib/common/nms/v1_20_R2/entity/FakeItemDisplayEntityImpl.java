/*
 * Adds item-specific setters to the shared display base. Both write the Bukkit ItemDisplay view
 * and return this for chaining.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;

import net.minecraft.world.entity.Display;

import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An item display; its item and display pose are read and written through its Bukkit view.
 */
public class FakeItemDisplayEntityImpl extends FakeDisplayEntityImpl implements FakeItemDisplayEntity {

	/**
	 * Fixes the type to ITEM_DISPLAY; the NMS ItemDisplay parameter is what lets getBukkitEntity
	 * cast to ItemDisplay.
	 */
	public FakeItemDisplayEntityImpl(JavaPlugin plugin, Display.ItemDisplay nmsEntity) {
		super(plugin, FakeEntityType.ITEM_DISPLAY, nmsEntity);
	}

	@Override
	public ItemDisplay getBukkitEntity() {
		return (ItemDisplay) this.nmsEntity.getBukkitEntity();
	}

	@Override
	public FakeItemDisplayEntity setItemStack(ItemStack item) {
		this.getBukkitEntity().setItemStack(item);
		this.metadataChanged = true;
		return this;
	}

	/**
	 * valueOf throws IllegalArgumentException for a name Bukkit lacks, and a null transform throws
	 * NullPointerException at name(). Either way the flag stays unset.
	 */
	@Override
	public FakeItemDisplayEntity setItemDisplayTransform(FakeItemDisplayEntity.ItemDisplayTransform transform) {
		// Both enums use the same names.
		this.getBukkitEntity().setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.valueOf(transform.name()));
		this.metadataChanged = true;
		return this;
	}
}
