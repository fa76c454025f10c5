// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): TileEntitySkull, only the members the plug-in calls.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class TileEntitySkull extends TileEntity {
    public TileEntitySkull(BlockPosition position, IBlockData state) {
    }

    public void setGameProfile(GameProfile profile) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public Packet<?> getUpdatePacket() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
