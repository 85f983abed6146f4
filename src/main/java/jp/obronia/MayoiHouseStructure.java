/*
 * Searches near a chunk's middle for high, nearly flat, solid ground and places one house template
 * there. findGenerationPoint samples surface heights over an 11 by 13 block area around up to four
 * random centers. On success it returns a stub whose single HousePiece is positioned from the
 * highest sampled surface. register must run first, because type() returns the static TYPE and
 * every HousePiece constructor passes the static PIECE. After its template is placed, each piece
 * fills up to two cobblestone blocks under its floor within the chunk being generated.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class MayoiHouseStructure extends Structure {
	/**
	 * The codec carries only the structure settings, since the structure keeps no other state.
	 */
	public static final MapCodec<MayoiHouseStructure> CODEC = simpleCodec(MayoiHouseStructure::new);

	/**
	 * Both fields stay null until register assigns them.
	 */
	public static StructureType<MayoiHouseStructure> TYPE;
	public static StructurePieceType PIECE;

	public static final Identifier TEMPLATE = Obronia.id("mayoi_house");

	public MayoiHouseStructure(final StructureSettings settings) {
		super(settings);
	}

	public static void register() {
		TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, Obronia.id("mayoi_house"), () -> CODEC);
		PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, Obronia.id("mayoi_house"), (StructurePieceType.StructureTemplateType) HousePiece::new);
	}

	/** Ground at y 78 or above with at most 2 blocks of height difference. */
	public static boolean suitableTerrain(final int minimum, final int maximum, final boolean blocked) {
		// blocked short-circuits the check; for example, minimum 80 with maximum 82 passes, while
		// maximum 83 fails.
		return !blocked && minimum >= 78 && maximum - minimum <= 2;
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(final GenerationContext context) {
		// Each attempt offsets the center by -4 to 4 blocks in X and Z, and the first center that
		// passes is used.
		for (int attempt = 0; attempt < 4; attempt++) {
			int centerX = context.chunkPos().getMiddleBlockX() + context.random().nextInt(9) - 4;
			int centerZ = context.chunkPos().getMiddleBlockZ() + context.random().nextInt(9) - 4;
			int minimum = Integer.MAX_VALUE;
			int maximum = Integer.MIN_VALUE;
			boolean blocked = false;

			// The inner break leaves only the z loop, so the outer condition on blocked is what
			// ends the whole scan.
			for (int x = -5; x <= 5 && !blocked; x++) {
				for (int z = -6; z <= 6; z++) {
					int height = context.chunkGenerator().getFirstFreeHeight(
							centerX + x,
							centerZ + z,
							Heightmap.Types.WORLD_SURFACE_WG,
							context.heightAccessor(),
							context.randomState()
					);
					minimum = Math.min(minimum, height);
					maximum = Math.max(maximum, height);

					// Checking after every sample ends the scan as soon as one column is below 78
					// or the height range exceeds 2; false is passed because fluid and solidity
					// are judged separately.
					if (!suitableTerrain(minimum, maximum, false)) {
						blocked = true;
						break;
					}

					// height - 1 is the block just below the first free height, which is the
					// surface block the house would rest on.
					BlockState support = context.chunkGenerator().getBaseColumn(
							centerX + x,
							centerZ + z,
							context.heightAccessor(),
							context.randomState()
					).getBlock(height - 1);

					// Any fluid or any surface block that is not a full solid block rejects the
					// whole candidate.
					if (!support.getFluidState().isEmpty() || !support.isSolidRender()) {
						blocked = true;
						break;
					}
				}
			}

			if (suitableTerrain(minimum, maximum, blocked)) {
				BlockPos position = new BlockPos(centerX, maximum + 1, centerZ);
				// With maximum 82 and center (100, z), the stub sits at y 83 and the template
				// corner at (93, 77, z - 8), six blocks lower.
				BlockPos housePosition = new BlockPos(centerX - 7, maximum - 5, centerZ - 8);
				return Optional.of(new GenerationStub(
						position,
						pieces -> pieces.addPiece(new HousePiece(context.structureTemplateManager(), housePosition))
				));
			}
		}
		// After four failed candidates, this chunk gets no house.
		return Optional.empty();
	}

	@Override
	public StructureType<?> type() {
		return TYPE;
	}

	public static final class HousePiece extends TemplateStructurePiece {
		public HousePiece(final StructureTemplateManager manager, final BlockPos position) {
			super(
					PIECE,
					0,
					manager,
					TEMPLATE,
					TEMPLATE.toString(),
					settings(),
					position
			);
		}

		public HousePiece(final StructureTemplateManager manager, final CompoundTag tag) {
			// The settings factory ignores the template location, so a reloaded piece uses the
			// same placement settings as a new one.
			super(PIECE, tag, manager, location -> settings());
		}

		private static StructurePlaceSettings settings() {
			// The fixed rotation keeps the template offsets that supportFoundation uses aligned
			// with the placed blocks.
			return new StructurePlaceSettings()
					.setRotation(Rotation.NONE)
					.setIgnoreEntities(true)
					.setKnownShape(true);
		}

		@Override
		public void postProcess(
				final WorldGenLevel level,
				final StructureManager chunkManager,
				final ChunkGenerator chunkGenerator,
				final RandomSource random,
				final BoundingBox chunkBox,
				final ChunkPos chunkPos,
				final BlockPos pivot
		) {
			// The template is placed first, so the foundation pass sees the house's own blocks.
			super.postProcess(level, chunkManager, chunkGenerator, random, chunkBox, chunkPos, pivot);
			supportFoundation(level, chunkBox);
		}

		public void supportFoundation(final ServerLevelAccessor level, final BoundingBox chunkBox) {
			for (int x = 2; x <= 12; x++) {
				for (int z = 0; z <= 14; z++) {
					// Columns with z 0 and 1 are filled only where x is from 5 to 9, a narrower
					// strip at the front.
					if (z < 2 && (x < 5 || x > 9)) {
						continue;
					}

					BlockPos.MutableBlockPos cursor = templatePosition.offset(x, 3, z).mutable();
					// Only columns inside this chunk's box are touched, because postProcess runs
					// once for each chunk the piece overlaps.
					if (cursor.getX() < chunkBox.minX() || cursor.getX() > chunkBox.maxX()
							|| cursor.getZ() < chunkBox.minZ() || cursor.getZ() > chunkBox.maxZ()) {
						continue;
					}
					// Filling starts at template y + 3 (maximum - 2 in the example above) and
					// covers at most two blocks, never going below the world's minimum Y.
					for (int step = 0; step < 2 && cursor.getY() > level.getMinY(); step++) {
						BlockState state = level.getBlockState(cursor);
						// Non-full blocks, leaves and logs are replaced; the first other block
						// ends the column.
						if (!state.isSolidRender() || state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)) {
							level.setBlock(cursor, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
							cursor.move(Direction.DOWN);
						} else {
							break;
						}
					}
				}
			}
		}

		/**
		 * Data markers in the template produce nothing.
		 */
		@Override
		protected void handleDataMarker(
				final String metadata,
				final BlockPos position,
				final ServerLevelAccessor level,
				final RandomSource random,
				final BoundingBox chunkBox
		) {
		}
	}
}
