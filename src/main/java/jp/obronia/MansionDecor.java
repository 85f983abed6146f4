/*
 * Places the mansion's decoration at fixed offsets from an origin corner: a patterned terracotta
 * and carpet floor with glowstone, dark oak pillars, hanging lantern fixtures, wall lanterns, and
 * a cleared ring of ground around the building. Every decoration write goes through put, which is
 * limited to the given box and, in restore mode, overwrites only air or the listed decor blocks.
 * restore checks that the site's chunks are loaded and that two marker blocks of the building are
 * present, then runs interior and courtyard over a box covering the whole site.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * 館の室内・庭の装飾。生成時に配置するほか、既存の館の装飾を復元するときにも使う。
 * 復元時は空気か元の装飾ブロックだけを置き換える。
 */
public final class MansionDecor {
	private MansionDecor() {
	}

	/**
	 * Writes one block; in restore mode, any block that is not air or one of the listed decor
	 * blocks is kept.
	 */
	private static void put(
			final WorldGenLevel level,
			final BlockPos position,
			final BlockState state,
			final BoundingBox chunkBox,
			final boolean replaceOriginal
	) {
		if (!chunkBox.isInside(position)) {
			return;
		}
		BlockState current = level.getBlockState(position);
		if (replaceOriginal && !current.isAir()
				&& !current.is(Blocks.DYED_TERRACOTTA.green()) && !current.is(Blocks.DYED_TERRACOTTA.yellow())
				&& !current.is(Blocks.CARPET.green()) && !current.is(Blocks.CARPET.yellow())
				&& !current.is(Blocks.GLOWSTONE)
				&& !current.is(Blocks.DARK_OAK_LOG) && !current.is(Blocks.SPRUCE_PLANKS)
				&& !current.is(Blocks.LANTERN)) {
			return;
		}
		level.setBlock(position, state, Block.UPDATE_CLIENTS);
	}

	/** 館の床、格子状の輝石、柱、天井と壁のランタンを配置する。復元時は先に松明を取り除く。 */
	public static void interior(
			final WorldGenLevel level,
			final BlockPos origin,
			final BoundingBox chunkBox,
			final boolean replaceOriginal
	) {
		// In restore mode, torches and wall torches in the 59 by 59 area from y 1 to 19 are first
		// turned to air.
		if (replaceOriginal) {
			for (int x = 0; x < 59; x++) {
				for (int z = 0; z < 59; z++) {
					for (int y = 1; y <= 19; y++) {
						BlockPos position = origin.offset(x, y, z);
						if (chunkBox.isInside(position) && (level.getBlockState(position).is(Blocks.TORCH)
								|| level.getBlockState(position).is(Blocks.WALL_TORCH))) {
							level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
		for (int x = 8; x <= 50; x++) {
			for (int z = 8; z <= 50; z++) {
				boolean border = x == 8 || x == 50 || z == 8 || z == 50;
				// Green lines run along the border, every 7 blocks in x and every 14 in z; for
				// example x=15, z=20 is green (15-8=7), while x=16, z=20 is yellow (8%7=1,
				// 12%14=12).
				boolean pattern = border || (x - 8) % 7 == 0 || (z - 8) % 14 == 0;
				put(level, origin.offset(x, 0, z), (pattern ? Blocks.DYED_TERRACOTTA.green() : Blocks.DYED_TERRACOTTA.yellow()).defaultBlockState(), chunkBox, replaceOriginal);
				put(level, origin.offset(x, 1, z), (pattern ? Blocks.CARPET.green() : Blocks.CARPET.yellow()).defaultBlockState(), chunkBox, replaceOriginal);
			}
		}
		// Glowstone replaces floor terracotta every 4 blocks from 10 to 50, 11 by 11 spots, while
		// the carpet above keeps its color.
		for (int x = 10; x <= 50; x += 4) {
			for (int z = 10; z <= 50; z += 4) {
				put(level, origin.offset(x, 0, z), Blocks.GLOWSTONE.defaultBlockState(), chunkBox, replaceOriginal);
			}
		}
		// Pillars are 2 by 2 log columns from y 1 to 19 at 7, 18, 29, 40 and 51 along both wall
		// lines, mirrored across the diagonal; the 7 positions shift to 6. For example fixed 7,
		// along 18 puts logs at x 6-7, z 18-19 and at x 18-19, z 6-7.
		for (int fixed : new int[]{7, 51}) {
			for (int along = 7; along <= 51; along += 11) {
				int wall = fixed == 7 ? 6 : 51;
				int column = along == 7 ? 6 : along;
				for (int x = 0; x < 2; x++) {
					for (int z = 0; z < 2; z++) {
						for (int y = 1; y <= 19; y++) {
							put(level, origin.offset(wall + x, y, column + z), Blocks.DARK_OAK_LOG.defaultBlockState(), chunkBox, replaceOriginal);
							put(level, origin.offset(column + x, y, wall + z), Blocks.DARK_OAK_LOG.defaultBlockState(), chunkBox, replaceOriginal);
						}
					}
				}
			}
		}
		// Each fixture hangs from the ceiling: chain at y 18-19, a plus-shaped spruce frame at y
		// 17 with arms reaching 2 blocks, and hanging lanterns under the four arm ends at y 16.
		for (int[] lamp : new int[][]{{17, 17}, {17, 41}, {41, 17}, {41, 41}, {29, 29}}) {
			int x = lamp[0];
			int z = lamp[1];
			for (int y = 18; y <= 19; y++) {
				put(level, origin.offset(x, y, z), Blocks.IRON_CHAIN.defaultBlockState(), chunkBox, replaceOriginal);
			}
			for (int offset = -2; offset <= 2; offset++) {
				put(level, origin.offset(x + offset, 17, z), Blocks.SPRUCE_PLANKS.defaultBlockState(), chunkBox, replaceOriginal);
				put(level, origin.offset(x, 17, z + offset), Blocks.SPRUCE_PLANKS.defaultBlockState(), chunkBox, replaceOriginal);
			}
			for (int[] position : new int[][]{{-2, 0}, {2, 0}, {0, -2}, {0, 2}}) {
				put(level, origin.offset(x + position[0], 16, z + position[1]), Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true), chunkBox, replaceOriginal);
			}
		}
		for (int fixed : new int[]{7, 51}) {
			for (int along = 18; along <= 40; along += 11) {
				for (int y : new int[]{2, 9}) {
					put(level, origin.offset(fixed == 7 ? 5 : 53, y - 1, along), Blocks.SPRUCE_PLANKS.defaultBlockState(), chunkBox, replaceOriginal);
					put(level, origin.offset(fixed == 7 ? 5 : 53, y, along), Blocks.LANTERN.defaultBlockState(), chunkBox, replaceOriginal);
					put(level, origin.offset(along, y - 1, fixed == 7 ? 5 : 53), Blocks.SPRUCE_PLANKS.defaultBlockState(), chunkBox, replaceOriginal);
					put(level, origin.offset(along, y, fixed == 7 ? 5 : 53), Blocks.LANTERN.defaultBlockState(), chunkBox, replaceOriginal);
				}
			}
		}
	}

	/** 館の周囲6ブロックの範囲で、床より上の地形ブロックと植物を取り除く。建物の範囲は変更しない。 */
	public static void courtyard(
			final WorldGenLevel level,
			final BlockPos origin,
			final BoundingBox chunkBox
	) {
		for (int x = -6; x <= 64; x++) {
			for (int z = -6; z <= 64; z++) {
				// The building's own 59 by 59 square is skipped, leaving a 6-block ring.
				if (x >= 0 && x <= 58 && z >= 0 && z <= 58) {
					continue;
				}
				int worldX = origin.getX() + x;
				int worldZ = origin.getZ() + z;
				// Columns outside this chunk's horizontal range are skipped before the heightmap
				// is read.
				if (worldX < chunkBox.minX() || worldX > chunkBox.maxX()
						|| worldZ < chunkBox.minZ() || worldZ > chunkBox.maxZ()) {
					continue;
				}
				// Clearing reaches 3 blocks above the generation surface height, capped at the
				// level's top.
				int top = Math.min(level.getMaxY(), level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, worldX, worldZ) + 3);
				for (int y = origin.getY() + 1; y < top; y++) {
					BlockPos position = new BlockPos(worldX, y, worldZ);
					if (!chunkBox.isInside(position)) {
						continue;
					}
					BlockState state = level.getBlockState(position);
					// Only natural stone, dirt, logs, leaves, snow, gravel and plants are removed;
					// other blocks in the ring stay.
					if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT)
							|| state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)
							|| state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
							|| state.is(Blocks.GRAVEL) || state.getBlock() instanceof VegetationBlock) {
						level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
	}

	/** 対象建物がない場合、または読み込み範囲が未完成の場合は何もせず false を返す。 */
	public static boolean restore(final ServerLevel level, final BlockPos origin) {
		// Every chunk touched by the ring from -6 to 64 must be loaded; for example an origin x of
		// 100 needs chunks 5 to 10 along x.
		for (int chunkX = (origin.getX() - 6) >> 4; chunkX <= (origin.getX() + 64) >> 4; chunkX++) {
			for (int chunkZ = (origin.getZ() - 6) >> 4; chunkZ <= (origin.getZ() + 64) >> 4; chunkZ++) {
				if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
					return false;
				}
			}
		}
		// Both marker blocks, at the centre top and in a corner pillar, must match before anything
		// is written.
		if (!level.getBlockState(origin.offset(29, 20, 29)).is(Blocks.SPRUCE_PLANKS)
				|| !level.getBlockState(origin.offset(7, 8, 7)).is(Blocks.DARK_OAK_LOG)) {
			return false;
		}
		// The box spans the full level height and the whole site including the ring, so the box
		// checks in put and courtyard pass everywhere inside it.
		BoundingBox area = new BoundingBox(
				origin.getX() - 6,
				level.getMinY(),
				origin.getZ() - 6,
				origin.getX() + 64,
				level.getMaxY(),
				origin.getZ() + 64
		);
		interior(level, origin, area, true);
		courtyard(level, origin, area);
		return true;
	}
}
