/*
 * Places mature wild cucumber crops during world generation, in chunks chosen by a hash of the
 * seed and chunk position. place plants only when selected passes, and plant scans each column of
 * the origin's chunk for the highest soil spot near the surface. It then picks a random centre
 * among those spots and fills the nearest ones within four blocks, with eligible and soil
 * supplying the biome and ground checks. Placement changes only the chosen spots.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Wild cucumbers: about one chunk in twelve, picked from the world seed,
 * gets one or two fully grown wild cucumbers on grass or dirt in forest,
 * plains, sunflower plains or meadow biomes.
 */
public final class WildCucumberFeature implements Feature {
    public static final WildCucumberFeature INSTANCE = new WildCucumberFeature();
    /**
     * A unit codec carries no configuration and always decodes to INSTANCE.
     */
    public static final MapCodec<WildCucumberFeature> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public MapCodec<? extends Feature> codec() { return CODEC; }

    public static boolean eligible(WorldGenLevel level, BlockPos pos) {
        var biome = level.getBiome(pos);
        return biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)
                || biome.is(net.minecraft.world.level.biome.Biomes.PLAINS)
                || biome.is(net.minecraft.world.level.biome.Biomes.SUNFLOWER_PLAINS)
                || biome.is(net.minecraft.world.level.biome.Biomes.MEADOW);
    }

    public static boolean soil(WorldGenLevel level, BlockPos pos) {
        var ground = level.getBlockState(pos.below());
        var above = level.getBlockState(pos);
        // The crop goes into the block above the ground, which must be air, short grass or fern;
        // the crop then replaces that block.
        return (ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT))
                && (above.isAir() || above.is(Blocks.SHORT_GRASS) || above.is(Blocks.FERN))
                && eligible(level, pos);
    }

    public static boolean selected(WorldGenLevel level, BlockPos pos) {
        // The seed and chunk position are mixed by xor-shift-multiply rounds and used to seed a
        // fresh RandomSource, so the choice depends only on seed and chunk, never on the feature's
        // random.
        long h = level.getSeed() ^ net.minecraft.world.level.ChunkPos.pack(pos)
                ^ 0x637563756d626572L;
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        h ^= h >>> 31;
        // One value in twelve passes, about one chunk in twelve.
        return RandomSource.create(h).nextInt(12) == 0;
    }

    public static boolean existingCucumber(WorldGenLevel level, BlockPos pos) {
        // Masking with ~15 floors to the chunk's minimum corner, negatives included: -5 & ~15 is
        // -16.
        int minX = pos.getX() & ~15, minZ = pos.getZ() & ~15;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Checks five layers, from one above the heightmap top down to three below, never
                // below the world minimum.
                for (int y = top + 1; y >= top - 3 && y >= level.getMinY(); y--) {
                    var state = level.getBlockState(new BlockPos(x, y, z));
                    if (state.is(Obronia.WILD_CUCUMBER_CROP) || state.is(Obronia.CUCUMBER_CROP)) return true;
                }
            }
        }
        return false;
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return selected(level, origin) && plant(level, generator, random, origin);
    }

    public boolean plant(WorldGenLevel level, ChunkGenerator generator,
                         RandomSource random, BlockPos origin) {
        List<BlockPos> places = new ArrayList<>();
        int minX = origin.getX() & ~15, minZ = origin.getZ() & ~15;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = top + 1; y >= top - 3 && y >= level.getMinY(); y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // The break keeps only the highest suitable spot in each column.
                    if (soil(level, pos)) { places.add(pos); break; }
                }
            }
        }
        if (places.isEmpty()) return false;
        // Sorting by squared distance to a random centre makes the loop below fill the nearest
        // spots first.
        BlockPos center = places.get(random.nextInt(places.size()));
        places.sort(Comparator.comparingDouble(pos -> pos.distSqr(center)));
        // The target is one or two crops.
        int want = 1 + random.nextInt(2);
        int laid = 0;
        BlockState mature = ((CucumberCrop) Obronia.WILD_CUCUMBER_CROP).getStateForAge(CropBlock.MAX_AGE);
        for (BlockPos pos : places) {
            // Since the list is sorted, the first spot beyond squared distance 16 (four blocks)
            // ends the loop.
            if (laid >= want || pos.distSqr(center) > 16) break;
            if (!level.ensureCanWrite(pos) || !soil(level, pos)) continue;
            // Only successful block changes count toward the target and the returned result.
            if (level.setBlock(pos, mature, Block.UPDATE_CLIENTS)) laid++;
        }
        return laid > 0;
    }
}
