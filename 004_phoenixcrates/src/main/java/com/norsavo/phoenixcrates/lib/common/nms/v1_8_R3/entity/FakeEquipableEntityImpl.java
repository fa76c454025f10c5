/*
 * Gives a fake armor stand or mob on the 1.8 server five equipment slots, each kept on its NMS
 * entity: main hand 0, boots 1, leggings 2, chestplate 3 and helmet 4. Getters turn the stored NMS
 * stacks into Bukkit copies. Setters turn Bukkit stacks into NMS copies, store them and raise
 * equipmentChanged. prepareEquipmentPacket then reads the NMS stacks straight from the entity and
 * bundles one equipment packet per slot, so viewers see what the setters stored. Off-hand calls
 * throw, since 1.8 has no such slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_8_R3.EntityArmorStand;
import net.minecraft.server.v1_8_R3.EntityInsentient;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

	/**
	 * Dirty flag for equipment. Each slot setter sets it to true, only setEquipmentChanged clears
	 * it, and prepareEquipmentPacket leaves it untouched.
	 */
	protected boolean equipmentChanged;

	/**
	 * The constructors take only these two NMS types. That lets each accessor cast any entity that
	 * is not an EntityArmorStand to EntityInsentient.
	 */
	public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
		super(plugin, type, nmsEntity);
	}

	public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
		super(plugin, type, nmsEntity);
	}

	@Override
	public ItemStack getItemInHand() {
		// The branch only picks which concrete getEquipment is called; the slot index is the same
		// on both sides.
		if (nmsEntity instanceof EntityArmorStand) {
			return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(0));
		}
		return toBukkit(((EntityInsentient) nmsEntity).getEquipment(0));
	}

	/**
	 * Throws the unchecked NotImplementedException from commons-lang, so code shared with newer
	 * versions must not reach the off hand here.
	 */
	@Override
	public ItemStack getItemInOffHand() {
		// Not supported (1.8)
		throw new NotImplementedException("Off hand not supported");
	}

	/**
	 * Reads slot 4. The result is a Bukkit copy, so editing it changes nothing until it is passed
	 * back to setHelmet.
	 */
	@Override
	public ItemStack getHelmet() {
		if (nmsEntity instanceof EntityArmorStand) {
			return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(4));
		}
		return toBukkit(((EntityInsentient) nmsEntity).getEquipment(4));
	}

	@Override
	public ItemStack getChestplate() {
		if (nmsEntity instanceof EntityArmorStand) {
			return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(3));
		}
		return toBukkit(((EntityInsentient) nmsEntity).getEquipment(3));
	}

	@Override
	public ItemStack getLeggings() {
		if (nmsEntity instanceof EntityArmorStand) {
			return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(2));
		}
		return toBukkit(((EntityInsentient) nmsEntity).getEquipment(2));
	}

	@Override
	public ItemStack getBoots() {
		if (nmsEntity instanceof EntityArmorStand) {
			return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(1));
		}
		return toBukkit(((EntityInsentient) nmsEntity).getEquipment(1));
	}

	/**
	 * Stores an NMS copy in slot 0, marks equipment as changed and returns this for chaining.
	 * Viewers see the item only after an equipment packet is sent.
	 */
	@Override
	public FakeLivingEntityImpl setItemInHand(ItemStack item) {
		if (nmsEntity instanceof EntityArmorStand) {
			((EntityArmorStand) nmsEntity).setEquipment(0, toNMS(item));
		} else {
			((EntityInsentient) nmsEntity).setEquipment(0, toNMS(item));
		}
		// The flag is raised even when the new item equals the old one, because no comparison is
		// made.
		this.equipmentChanged = true;
		return this;
	}

	@Override
	public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
		// Not supported (1.8)
		throw new NotImplementedException("Off hand not supported");
	}

	@Override
	public FakeLivingEntityImpl setHelmet(ItemStack item) {
		if (nmsEntity instanceof EntityArmorStand) {
			((EntityArmorStand) nmsEntity).setEquipment(4, toNMS(item));
		} else {
			((EntityInsentient) nmsEntity).setEquipment(4, toNMS(item));
		}
		this.equipmentChanged = true;
		return this;
	}

	@Override
	public FakeLivingEntityImpl setChestplate(ItemStack item) {
		if (nmsEntity instanceof EntityArmorStand) {
			((EntityArmorStand) nmsEntity).setEquipment(3, toNMS(item));
		} else {
			((EntityInsentient) nmsEntity).setEquipment(3, toNMS(item));
		}
		this.equipmentChanged = true;
		return this;
	}

	@Override
	public FakeLivingEntityImpl setLeggings(ItemStack item) {
		if (nmsEntity instanceof EntityArmorStand) {
			((EntityArmorStand) nmsEntity).setEquipment(2, toNMS(item));
		} else {
			((EntityInsentient) nmsEntity).setEquipment(2, toNMS(item));
		}
		this.equipmentChanged = true;
		return this;
	}

	@Override
	public FakeLivingEntityImpl setBoots(ItemStack item) {
		if (nmsEntity instanceof EntityArmorStand) {
			((EntityArmorStand) nmsEntity).setEquipment(1, toNMS(item));
		} else {
			((EntityInsentient) nmsEntity).setEquipment(1, toNMS(item));
		}
		this.equipmentChanged = true;
		return this;
	}

	/**
	 * asBukkitCopy builds a new Bukkit stack, so callers get a snapshot of the slot, not a live
	 * view.
	 */
	private ItemStack toBukkit(net.minecraft.server.v1_8_R3.ItemStack itemstack) {
		return CraftItemStack.asBukkitCopy(itemstack);
	}

	/**
	 * asNMSCopy copies the caller's stack, so later edits to that ItemStack do not alter the
	 * stored equipment.
	 */
	private net.minecraft.server.v1_8_R3.ItemStack toNMS(ItemStack itemstack) {
		return CraftItemStack.asNMSCopy(itemstack);
	}

	/**
	 * Builds five packets in the order hand, helmet, chestplate, leggings, boots, each with the
	 * slot number its setter uses. All five are sent whatever changed, and an empty slot still
	 * gets its own packet.
	 */
	@Override
	public FakePacket prepareEquipmentPacket() {
		FakePacketsBundle packets = new FakePacketsBundle();
		packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, 0, this.getRawItemInHand()));
		packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, 4, this.getRawHelmet()));
		packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, 3, this.getRawChestplate()));
		packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, 2, this.getRawLeggings()));
		packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, 1, this.getRawBoots()));
		return packets;
	}

	/**
	 * The raw getters skip the Bukkit copy and pass the entity's own NMS stack to the packet.
	 */
	private net.minecraft.server.v1_8_R3.ItemStack getRawItemInHand() {
		if (nmsEntity instanceof EntityArmorStand) {
			return ((EntityArmorStand) nmsEntity).getEquipment(0);
		}
		return ((EntityInsentient) nmsEntity).getEquipment(0);
	}

	private net.minecraft.server.v1_8_R3.ItemStack getRawHelmet() {
		if (nmsEntity instanceof EntityArmorStand) {
			return ((EntityArmorStand) nmsEntity).getEquipment(4);
		}
		return ((EntityInsentient) nmsEntity).getEquipment(4);
	}

	private net.minecraft.server.v1_8_R3.ItemStack getRawChestplate() {
		if (nmsEntity instanceof EntityArmorStand) {
			return ((EntityArmorStand) nmsEntity).getEquipment(3);
		}
		return ((EntityInsentient) nmsEntity).getEquipment(3);
	}

	private net.minecraft.server.v1_8_R3.ItemStack getRawLeggings() {
		if (nmsEntity instanceof EntityArmorStand) {
			return ((EntityArmorStand) nmsEntity).getEquipment(2);
		}
		return ((EntityInsentient) nmsEntity).getEquipment(2);
	}

	private net.minecraft.server.v1_8_R3.ItemStack getRawBoots() {
		if (nmsEntity instanceof EntityArmorStand) {
			return ((EntityArmorStand) nmsEntity).getEquipment(1);
		}
		return ((EntityInsentient) nmsEntity).getEquipment(1);
	}

	/**
	 * Reports the flag without resetting it.
	 */
	@Override
	public boolean hasEquipmentChanged() {
		return this.equipmentChanged;
	}

	@Override
	public void setEquipmentChanged(boolean value) {
		this.equipmentChanged = value;
	}
}
