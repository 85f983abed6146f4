// Stand-in for Minecraft's BiomeTags: the vanilla biome tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

/**
 * Members are fixed here; in the game a tag's contents come from data packs, which can change
 * them.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.vanilla(Registries.BIOME, "is_ocean",
            "ocean", "deep_ocean", "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "cold_ocean",
            "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean");
    public static final TagKey<Biome> IS_BEACH = TagKey.vanilla(Registries.BIOME, "is_beach", "beach", "snowy_beach");
    public static final TagKey<Biome> IS_FOREST = TagKey.vanilla(Registries.BIOME, "is_forest",
            "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest", "pale_garden",
            "grove");
    public static final TagKey<Biome> IS_MOUNTAIN = TagKey.vanilla(Registries.BIOME, "is_mountain",
            "meadow", "frozen_peaks", "jagged_peaks", "stony_peaks", "snowy_slopes", "cherry_grove");
    public static final TagKey<Biome> IS_OVERWORLD = TagKey.vanilla(Registries.BIOME, "is_overworld",
            "plains", "sunflower_plains", "snowy_plains", "ice_spikes", "desert", "swamp", "mangrove_swamp",
            "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest", "pale_garden",
            "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga", "savanna",
            "savanna_plateau", "windswept_hills", "windswept_gravelly_hills", "windswept_forest",
            "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands", "eroded_badlands",
            "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks",
            "stony_peaks", "river", "frozen_river", "beach", "snowy_beach", "stony_shore", "warm_ocean",
            "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean", "deep_cold_ocean",
            "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves", "lush_caves",
            "deep_dark");

    private BiomeTags() {
    }
}
