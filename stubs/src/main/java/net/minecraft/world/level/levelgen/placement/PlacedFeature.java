// Stand-in for Minecraft's PlacedFeature: a feature as placed by a biome (only named by key here).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(Feature feature) {
}
