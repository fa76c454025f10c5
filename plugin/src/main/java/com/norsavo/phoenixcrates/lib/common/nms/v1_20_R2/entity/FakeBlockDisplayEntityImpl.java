/*
 * Gives a block display the shared display behaviour of FakeDisplayEntityImpl, with no members of
 * its own beyond the constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeBlockDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;

import net.minecraft.world.entity.Display;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A block display, through its Bukkit view.
 */
public class FakeBlockDisplayEntityImpl extends FakeDisplayEntityImpl implements FakeBlockDisplayEntity {

	/**
	 * Fixes the type to BLOCK_DISPLAY and requires an NMS BlockDisplay.
	 */
	public FakeBlockDisplayEntityImpl(JavaPlugin plugin, Display.BlockDisplay nmsEntity) {
		super(plugin, FakeEntityType.BLOCK_DISPLAY, nmsEntity);
	}
}
