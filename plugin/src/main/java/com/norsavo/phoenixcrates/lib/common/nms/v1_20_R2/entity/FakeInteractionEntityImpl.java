package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeInteractionEntity;

import net.minecraft.world.entity.Interaction;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * An interaction entity (an invisible clickable box); its size and response are written through
 * its Bukkit view. Clicks on it reach the plug-in through the inbound packet handler.
 */
public class FakeInteractionEntityImpl extends FakeEntityImpl implements FakeInteractionEntity {

	public FakeInteractionEntityImpl(JavaPlugin plugin, Interaction nmsEntity) {
		super(plugin, FakeEntityType.INTERACTION, nmsEntity);
	}

	@Override
	public org.bukkit.entity.Interaction getBukkitEntity() {
		return (org.bukkit.entity.Interaction) this.nmsEntity.getBukkitEntity();
	}

	@Override
	public FakeInteractionEntity setInteractionWidth(float width) {
		this.getBukkitEntity().setInteractionWidth(width);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeInteractionEntity setInteractionHeight(float height) {
		this.getBukkitEntity().setInteractionHeight(height);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeInteractionEntity setResponsive(boolean responsive) {
		this.getBukkitEntity().setResponsive(responsive);
		this.metadataChanged = true;
		return this;
	}
}
