/*
 * Places a shrine block on high, natural ground and puts a Sanbo block directly north of it, with
 * stone under the Sanbo block if needed. One shared instance serves as the feature, and its unit
 * codec always decodes to that instance.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class MountainShrineFeature implements Feature {
	public static final MountainShrineFeature INSTANCE = new MountainShrineFeature();
	public static final MapCodec<MountainShrineFeature> CODEC = MapCodec.unit(INSTANCE);

	@Override
	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(
			final WorldGenLevel level,
			final ChunkGenerator chunkGenerator,
			final RandomSource random,
			final BlockPos position
	) {
		// Placement needs y of at least 78, three writable positions, air or a snow layer at the
		// spot, and stone, dirt, grass, podzol or a snow block beneath.
		if (position.getY() < 78
				|| !level.ensureCanWrite(position)
				|| !level.ensureCanWrite(position.north())
				|| !level.ensureCanWrite(position.north().below())
				|| !(level.getBlockState(position).isAir() || level.getBlockState(position).is(Blocks.SNOW))
				|| !(level.getBlockState(position.below()).is(BlockTags.BASE_STONE_OVERWORLD)
				|| level.getBlockState(position.below()).is(Blocks.SNOW_BLOCK)
				|| level.getBlockState(position.below()).is(BlockTags.DIRT)
				|| level.getBlockState(position.below()).is(Blocks.GRASS_BLOCK)
				|| level.getBlockState(position.below()).is(Blocks.PODZOL))) {
			return false;
		}
		boolean placed = level.setBlock(position, YokaiEquipment.SHRINE.defaultBlockState(), Block.UPDATE_CLIENTS);
		BlockPos spearPosition = position.north();
		// The Sanbo block and its support are placed only after the shrine block succeeds.
		if (placed) {
			if (!level.getBlockState(spearPosition.below()).isSolidRender()) {
				level.setBlock(spearPosition.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			level.setBlock(spearPosition, Sanbo.BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// The result reflects only the shrine block, not the later setBlock calls.
		return placed;
	}
}
