// Stand-in for Minecraft's Biome: only a value a holder can point at.
package net.minecraft.world.level.biome;

public final class Biome {
}
