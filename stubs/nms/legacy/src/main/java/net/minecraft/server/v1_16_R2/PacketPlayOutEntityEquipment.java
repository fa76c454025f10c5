// Stand-in for the Minecraft server type PacketPlayOutEntityEquipment of version v1_16_R2, compile-only: the members the plug-in's
// v1_16_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R2;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    public PacketPlayOutEntityEquipment(int id, List<Pair<EnumItemSlot, ItemStack>> items) {}
}
