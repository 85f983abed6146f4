// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Fixed here, unlike data-pack tags; vanilla logs also holds stripped wood, hyphae and
     * stripped stems, which are missing.
     */
    public static final TagKey<Block> LOGS = TagKey.vanilla(Registries.BLOCK, "logs",
            "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
            "cherry_log", "pale_oak_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood",
            "dark_oak_wood", "mangrove_wood", "cherry_wood", "pale_oak_wood", "stripped_oak_log",
            "stripped_spruce_log", "stripped_birch_log", "stripped_jungle_log", "stripped_acacia_log",
            "stripped_dark_oak_log", "stripped_mangrove_log", "stripped_cherry_log", "stripped_pale_oak_log",
            "crimson_stem", "warped_stem");
    public static final TagKey<Block> LEAVES = TagKey.vanilla(Registries.BLOCK, "leaves",
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves",
            "mangrove_leaves", "cherry_leaves", "pale_oak_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> DIRT = TagKey.vanilla(Registries.BLOCK, "dirt",
            "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud",
            "muddy_mangrove_roots", "pale_moss_block");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.vanilla(Registries.BLOCK, "base_stone_overworld",
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate");

    private BlockTags() {
    }
}
