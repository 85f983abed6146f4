// Stand-in for Minecraft's Explosion: the explosion a block is exploded by.
package net.minecraft.world.level;

public interface Explosion {
}
