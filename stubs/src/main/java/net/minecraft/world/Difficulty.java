// Stand-in for Minecraft's Difficulty enum.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, NORMAL
}
