/*
 * Places ripe wild rice near water during world generation, in chunks chosen by a hash of the seed
 * and chunk position. place calls plant only when selected passes. candidates collects, per column
 * of the origin's chunk, the highest near-surface spot that shore accepts. plant then fills the
 * spots nearest a random one of them.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Wild rice: about one chunk in eight, picked from the world seed, gets
 * one or two ripe wild rice plants on grass, dirt or mud close to water.
 */
public final class WildRiceFeature implements Feature {
    public static final WildRiceFeature INSTANCE = new WildRiceFeature();
    /**
     * A unit codec carries no configuration and always decodes to INSTANCE.
     */
    public static final MapCodec<WildRiceFeature> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public MapCodec<? extends Feature> codec() { return CODEC; }

    public static boolean shore(WorldGenLevel level, BlockPos pos) {
        var ground = level.getBlockState(pos.below());
        // The ground may be grass, dirt or mud, and the planting block must be air, short grass or
        // fern.
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT) && !ground.is(Blocks.MUD)) return false;
        var above = level.getBlockState(pos);
        if (!above.isAir() && !above.is(Blocks.SHORT_GRASS) && !above.is(Blocks.FERN)) return false;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Water is searched in a disc of radius 4, so (4, 0) is inside while (3, 3), at
                // 18, is skipped.
                if (dx * dx + dz * dz > 16) continue;
                // Water may sit at the same level or up to two blocks lower; hasChunkAt guards the
                // checks that reach into neighbouring chunks.
                for (int dy = -2; dy <= 0; dy++) {
                    BlockPos water = pos.offset(dx, dy, dz);
                    if (level.hasChunkAt(water) && level.getFluidState(water).is(FluidTags.WATER)) return true;
                }
            }
        }
        return false;
    }

    public static java.util.List<BlockPos> candidates(WorldGenLevel level, BlockPos pos) {
        java.util.List<BlockPos> places = new java.util.ArrayList<>();
        // Masking with ~15 floors to the chunk's minimum corner, negatives included.
        int minX = pos.getX() & ~15, minZ = pos.getZ() & ~15;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = top + 1; y >= top - 3 && y >= level.getMinY(); y--) {
                    BlockPos shore = new BlockPos(x, y, z);
                    // The break keeps only the highest shore spot in each column.
                    if (shore(level, shore)) { places.add(shore); break; }
                }
            }
        }
        return places;
    }

    public static boolean existingRice(WorldGenLevel level, BlockPos pos) {
        int minX = pos.getX() & ~15, minZ = pos.getZ() & ~15;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = top + 1; y >= top - 3 && y >= level.getMinY(); y--) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Obronia.WILD_RICE_CROP)) return true;
                }
            }
        }
        return false;
    }

    public static boolean selected(WorldGenLevel level, BlockPos pos) {
        // Unlike the cucumber hash, no extra constant is mixed in, so the two features select
        // chunks independently.
        long h = level.getSeed() ^ net.minecraft.world.level.ChunkPos.pack(pos);
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        h ^= h >>> 31;
        // One value in eight passes, about one chunk in eight.
        return RandomSource.create(h).nextInt(8) == 0;
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return selected(level, origin) && plant(level, generator, random, origin);
    }

    public boolean plant(WorldGenLevel level, ChunkGenerator generator,
                         RandomSource random, BlockPos origin) {
        var places = candidates(level, origin);
        if (places.isEmpty()) return false;
        // A random candidate becomes the centre, and sorting makes the nearest spots fill first.
        BlockPos center = places.get(random.nextInt(places.size()));
        places.sort(java.util.Comparator.comparingDouble(pos -> pos.distSqr(center)));
        int want = 1 + random.nextInt(2);
        int laid = 0;
        BlockState mature = ((WildRiceCrop) Obronia.WILD_RICE_CROP).getStateForAge(CropBlock.MAX_AGE);
        for (BlockPos pos : places) {
            // Since the list is sorted, the first spot beyond four blocks from the centre ends the
            // loop.
            if (laid >= want || pos.distSqr(center) > 16) break;
            // Each spot is checked again for writability and for being on a shore before planting.
            if (!level.ensureCanWrite(pos) || !shore(level, pos)) continue;
            // Only successful block changes count, so the result is true only if something was
            // planted.
            if (level.setBlock(pos, mature, Block.UPDATE_CLIENTS)) laid++;
        }
        return laid > 0;
    }
}
