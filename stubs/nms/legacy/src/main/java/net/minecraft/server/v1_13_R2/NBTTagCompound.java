// Stand-in for the Minecraft server type NBTTagCompound of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_13_R2;

public class NBTTagCompound {
    public NBTTagCompound() {}
    public native void setInt(String key, int value);
    public native void setString(String key, String value);
    public native int getInt(String key);
    public native String getString(String key);
    public native boolean hasKey(String key);
}
