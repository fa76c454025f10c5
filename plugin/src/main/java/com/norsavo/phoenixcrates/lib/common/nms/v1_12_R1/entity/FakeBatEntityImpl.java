package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;

import net.minecraft.server.v1_12_R1.EntityBat;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A fake bat: an equipable living entity of type BAT.
 */
public class FakeBatEntityImpl extends FakeEquipableEntityImpl {

    public FakeBatEntityImpl(JavaPlugin plugin, EntityBat nmsEntity) {
        super(plugin, FakeEntityType.BAT, nmsEntity);
    }
}
