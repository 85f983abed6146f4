// Stand-in for Minecraft's primitive NBT tags (byte, short, int, long, float, double, string, arrays): one boxed value.
package net.minecraft.nbt;

public record ValueTag(Object value) implements Tag {
    @Override
    public Tag copy() { return this; }
}
