/*
 * Defines a structure that picks a 45 by 45 spot on fairly level, dry, solid ground and places the
 * kyubi_site template there as a single piece. findGenerationPoint samples terrain heights on a
 * grid to choose the corner, and the stub it returns adds one SitePiece at that corner. When the
 * piece is placed in each chunk, it first clears the columns inside the octagonal footprint, then
 * places the template, then fills gaps beneath the footprint with stone. register must run before
 * any piece is built, because the type and piece type fields start out null.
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

/** Template structure placed on dry, solid ground above sea level with little height variation. */
public final class KyubiSiteStructure extends Structure {
	/**
	 * The codec carries only the common structure settings, since the structure has no fields of
	 * its own.
	 */
	public static final MapCodec<KyubiSiteStructure> CODEC = simpleCodec(KyubiSiteStructure::new);

	public static StructureType<KyubiSiteStructure> TYPE;
	public static StructurePieceType PIECE;

	/**
	 * The same id names the structure type, the piece type and the template to load.
	 */
	public static final Identifier TEMPLATE = Obronia.id("kyubi_site");

	public KyubiSiteStructure(final StructureSettings settings) {
		super(settings);
	}

	public static void register() {
		TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, TEMPLATE, () -> CODEC);
		// The cast selects the template-piece factory form, so SitePiece's (manager, tag)
		// constructor is used when a saved piece is loaded.
		PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, TEMPLATE, (StructurePieceType.StructureTemplateType) SitePiece::new);
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(final GenerationContext context) {
		// Up to 12 random corners are tried; if none passes, no structure is generated for this
		// chunk.
		for (int attempt = 0; attempt < 12; attempt++) {
			// nextInt(65) - 32 gives -32 to 32, so the corner lands from 54 blocks before to 10
			// blocks past the chunk middle; with a zero offset the 45-block square is centred on
			// the middle.
			int cornerX = context.chunkPos().getMiddleBlockX() - 22 + context.random().nextInt(65) - 32;
			int cornerZ = context.chunkPos().getMiddleBlockZ() - 22 + context.random().nextInt(65) - 32;
			int minimum = Integer.MAX_VALUE;
			int maximum = Integer.MIN_VALUE;
			boolean suitable = true;
			// Samples a 5 by 5 grid at 0, 11, 22, 33 and 44, covering the square up to its far
			// edges; the inner break plus the suitable check here end both loops at the first
			// failing sample.
			for (int x = 0; x <= 44 && suitable; x += 11) {
				for (int z = 0; z <= 44; z += 11) {
					int height = context.chunkGenerator().getFirstFreeHeight(
							cornerX + x,
							cornerZ + z,
							Heightmap.Types.WORLD_SURFACE_WG,
							context.heightAccessor(),
							context.randomState()
					);
					// The range covers only the samples seen so far, so a spread above 24 rejects
					// the corner as soon as it appears.
					minimum = Math.min(minimum, height);
					maximum = Math.max(maximum, height);
					// The block just below the first free height is the one the site would stand
					// on.
					BlockState support = context.chunkGenerator().getBaseColumn(
							cornerX + x,
							cornerZ + z,
							context.heightAccessor(),
							context.randomState()
					).getBlock(height - 1);
					// With sea level 63, any sample below 65 fails; a support block holding any
					// fluid, or not rendered as a full solid cube, also fails.
					if (height < context.chunkGenerator().getSeaLevel() + 2 || maximum - minimum > 24 || !support.getFluidState().isEmpty() || !support.isSolidRender()) {
						suitable = false;
						break;
					}
				}
			}
			if (suitable) {
				// The structure starts one block above the lowest sample, so ground at higher
				// samples rises into the template's volume.
				BlockPos position = new BlockPos(cornerX, minimum + 1, cornerZ);
				return Optional.of(new GenerationStub(position, pieces -> pieces.addPiece(new SitePiece(context.structureTemplateManager(), position))));
			}
		}
		return Optional.empty();
	}

	/** True inside the octagonal footprint (corners cut off the 45x45 bounding box). */
	public static boolean insideFootprint(final int x, final int z) {
		return x >= 0 && x <= 44 && z >= 0 && z <= 44
				&& x + z >= 13 && x + 44 - z >= 13 && 44 - x + z >= 13 && 88 - x - z >= 13;
	}

	@Override
	public StructureType<?> type() {
		return TYPE;
	}

	public static final class SitePiece extends TemplateStructurePiece {
		public SitePiece(final StructureTemplateManager manager, final BlockPos position) {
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

		/**
		 * Rebuilds a saved piece from its tag, reapplying the same placement settings.
		 */
		public SitePiece(final StructureTemplateManager manager, final CompoundTag tag) {
			super(PIECE, tag, manager, location -> settings());
		}

		/**
		 * Entities stored in the template are skipped when placing.
		 */
		private static StructurePlaceSettings settings() {
			return new StructurePlaceSettings()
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
			// Runs before the template is placed, for footprint columns only, passing Y + 8 and
			// this chunk's box to SiteVegetation.clearAbove.
			for (int x = 0; x < 45; x++) {
				for (int z = 0; z < 45; z++) {
					if (insideFootprint(x, z)) {
						SiteVegetation.clearAbove(level, templatePosition.getX() + x, templatePosition.getZ() + z, templatePosition.getY() + 8, chunkBox);
					}
				}
			}
			super.postProcess(level, chunkManager, chunkGenerator, random, chunkBox, chunkPos, pivot);
			// After placement, each footprint column below the template is filled with stone down
			// to the first solid block, so no gap is left under the site.
			for (int x = 0; x < 45; x++) {
				for (int z = 0; z < 45; z++) {
					if (!insideFootprint(x, z)) {
						continue;
					}
					BlockPos.MutableBlockPos cursor = templatePosition.offset(x, -1, z).mutable();
					// Only columns whose starting cell lies in this chunk's box are filled, so
					// each column is handled by the chunk that contains it.
					if (!chunkBox.isInside(cursor)) {
						continue;
					}
					// Stops at the level's minimum Y if no solid block is found.
					while (cursor.getY() > level.getMinY() && !level.getBlockState(cursor).isSolidRender()) {
						level.setBlock(cursor, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
						cursor.move(Direction.DOWN);
					}
				}
			}
		}

		/**
		 * No action is taken for data markers.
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
