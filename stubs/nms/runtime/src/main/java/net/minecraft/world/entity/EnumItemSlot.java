// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the equipment slots: a main hand, b off hand,\n// c feet, d legs, e chest, f head.
package net.minecraft.world.entity;

public enum EnumItemSlot {
    a("MAIN_HAND"), b("OFF_HAND"), c("FEET"), d("LEGS"), e("CHEST"), f("HEAD");

    private final String slotName;

    EnumItemSlot(String slotName) {
        this.slotName = slotName;
    }

    @Override
    public String toString() {
        return slotName;
    }
}
