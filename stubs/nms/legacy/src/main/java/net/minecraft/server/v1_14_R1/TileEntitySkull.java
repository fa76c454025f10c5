// Stand-in for the Minecraft server type TileEntitySkull of version v1_14_R1, compile-only: the members the plug-in's
// v1_14_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_14_R1;

import com.mojang.authlib.GameProfile;

public class TileEntitySkull extends TileEntity {
    public TileEntitySkull() {}
    public native void setPosition(BlockPosition position);
    public native void setGameProfile(GameProfile profile);
    public native Packet<?> getUpdatePacket();
}
