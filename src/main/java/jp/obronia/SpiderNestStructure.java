/*
 * Picks a nest site by sampling terrain around the chunk and, on success, adds a single template
 * piece. When the piece is placed, it clears the footprint up to 12 blocks above its base, lets
 * the template system place the blocks, then fills gaps under the footprint with stone. Data
 * markers in the template become the boss and a loot chest as the template is placed.
 * insideFootprint shapes both the clearing and the filling passes, and the 6-block X offset used
 * when adding the piece matches the one inside it. register must run before world generation,
 * since TYPE and PIECE are null until then.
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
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

/** Places the spider nest template on dry, fairly level ground. */
public final class SpiderNestStructure extends Structure {
	public static final MapCodec<SpiderNestStructure> CODEC = simpleCodec(SpiderNestStructure::new);
	public static StructureType<SpiderNestStructure> TYPE;
	public static StructurePieceType PIECE;
	public static final Identifier TEMPLATE = Obronia.id("spider_nest");

	public SpiderNestStructure(StructureSettings settings) { super(settings); }

	public static void register() {
		// Type and piece are registered under the same id as the template; the piece entry uses
		// the tag constructor to rebuild pieces from saved chunks.
		TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, TEMPLATE, () -> CODEC);
		PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, TEMPLATE,
				(StructurePieceType.StructureTemplateType) NestPiece::new);
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
		// Try up to twelve random origins and take the first whose sampled area is dry, solid,
		// above sea level and no more than 32 blocks uneven.
		for (int attempt = 0; attempt < 12; attempt++) {
			// With the random value at 32, x is the chunk middle minus 22, so the 45-block sampled
			// span is centred on the chunk; the full range shifts that by -32 to +32.
			int x = context.chunkPos().getMiddleBlockX() - 22 + context.random().nextInt(65) - 32;
			int z = context.chunkPos().getMiddleBlockZ() - 22 + context.random().nextInt(65) - 32;
			int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
			boolean stable = true;
			// Samples a 5 by 5 grid at offsets 0, 11, 22, 33 and 44, and quits as soon as one
			// column fails.
			for (int dx = 0; dx <= 44 && stable; dx += 11) {
				for (int dz = 0; dz <= 44 && stable; dz += 11) {
					int y = context.chunkGenerator().getFirstFreeHeight(x + dx, z + dz,
							Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
					lowest = Math.min(lowest, y); highest = Math.max(highest, y);
					BlockState ground = context.chunkGenerator().getBaseColumn(x + dx, z + dz,
							context.heightAccessor(), context.randomState()).getBlock(y - 1);
					// The height is the first free block, so y - 1 is the ground block tested;
					// each column must be at least 2 above sea level.
					stable = y >= context.chunkGenerator().getSeaLevel() + 2 && highest - lowest <= 32
							&& ground.getFluidState().isEmpty() && ground.isSolidRender();
				}
			}
			if (!stable) continue;
			// The nest base sits one above the lowest sampled free height.
			BlockPos origin = new BlockPos(x, lowest + 1, z);
			// Moving the piece 6 blocks toward negative X undoes the shift in insideFootprint, so
			// footprint x 0..44 falls exactly on the sampled span origin..origin+44.
			return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new NestPiece(
					context.structureTemplateManager(), origin.offset(-6, 0, 0)))));
		}
		// After twelve failed tries this chunk gets no nest.
		return Optional.empty();
	}

	@Override public StructureType<?> type() { return TYPE; }

	/** Whether a template-local column belongs to the nest: a 45x45 square shifted six blocks in X
	 *  with its corners cut off, plus a small square near the template origin. */
	public static boolean insideFootprint(int localX, int localZ) {
		// Each of the four sums cuts a triangle off a corner: shifted (0,0) has x + localZ = 0 and
		// is dropped, while (6,7) sums to 13 and is kept.
		int x = localX - 6;
		if (x >= 0 && x <= 44 && localZ >= 0 && localZ <= 44 && x + localZ >= 13
				&& x + 44 - localZ >= 13 && 44 - x + localZ >= 13 && 88 - x - localZ >= 13) return true;
		// Small square near the template origin.
		return localX >= 2 && localX <= 7 && localZ >= 2 && localZ <= 7;
	}

	/**
	 * The single template piece of the nest, placed unrotated with entities in the template
	 * ignored.
	 */
	public static final class NestPiece extends TemplateStructurePiece {
		public NestPiece(StructureTemplateManager manager, BlockPos pos) {
			super(PIECE, 0, manager, TEMPLATE, TEMPLATE.toString(), settings(), pos);
		}
		public NestPiece(StructureTemplateManager manager, CompoundTag tag) {
			// Pieces reloaded from saved data rebuild the same placement settings instead of
			// reading them from the tag.
			super(PIECE, tag, manager, id -> settings());
		}
		private static StructurePlaceSettings settings() {
			return new StructurePlaceSettings().setIgnoreEntities(true).setKnownShape(true);
		}

		@Override public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
				RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
			BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
			// 51 by 45 covers every local column insideFootprint can accept: shifted X reaches 44
			// + 6 = 50, Z reaches 44.
			for (int localX = 0; localX < 51; localX++) {
				for (int localZ = 0; localZ < 45; localZ++) {
					if (!insideFootprint(localX, localZ)) continue;
					// Clearing runs before the template is placed, so anything it removes cannot
					// touch template blocks; the bounding box limits it to the part being
					// generated now.
					SiteVegetation.clearAbove(level, templatePosition.getX() + localX,
							templatePosition.getZ() + localZ, templatePosition.getY() + 12, box);
				}
			}
			super.postProcess(level, manager, generator, random, box, chunkPos, pivot);
			// Fill non-solid blocks below the footprint with stone down to solid ground.
			for (int localX = 0; localX < 51; localX++) {
				for (int localZ = 0; localZ < 45; localZ++) {
					if (!insideFootprint(localX, localZ)) continue;
					// Filling starts one block below the template base.
					cursor.set(templatePosition.offset(localX, -1, localZ));
					// postProcess runs once per chunk with that chunk's box, so columns whose top
					// block lies outside the box are left to another call.
					if (!box.isInside(cursor)) continue;
					// Stone is laid downward until a solid block or the world's minimum Y stops
					// it.
					while (cursor.getY() > level.getMinY() && !level.getBlockState(cursor).isSolidRender()) {
						level.setBlock(cursor, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
						cursor.move(Direction.DOWN);
					}
				}
			}
		}

		@Override protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level,
				RandomSource random, BoundingBox box) {
			// Markers outside the current box are skipped, so each is handled by the call whose
			// box contains it.
			if (!box.isInside(pos)) return;
			// Every marker block becomes air first, including any marker name not handled below.
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			if (marker.equals("boss")) {
				// create can return null, in which case no boss is added.
				Tsuchigumo boss = SpiderNest.BOSS.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
				if (boss != null) {
					// The boss's nest is the marker position itself.
					boss.setNest(pos);
					// Stand the boss one block above the template base rather than at the marker's height.
					boss.setPos(pos.getX() + 0.5D, templatePosition.getY() + 1.0D, pos.getZ() + 0.5D);
					level.addFreshEntity(boss);
				}
			}
			if (marker.equals("blade")) {
				level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
				if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
					// Slot 13 is the middle of a 27-slot chest.
					chest.setItem(13, new ItemStack(SpiderNest.HIZAMARU));
					// Nearly broken iron armour and some rotten flesh beside the blade.
					ItemStack battered = new ItemStack(Items.IRON_HELMET);
					// The helmet is left with 8 uses and the boots with 5.
					battered.setDamageValue(battered.getMaxDamage() - 8);
					chest.setItem(5, battered);
					ItemStack boots = new ItemStack(Items.IRON_BOOTS);
					boots.setDamageValue(boots.getMaxDamage() - 5);
					chest.setItem(21, boots);
					chest.setItem(7, new ItemStack(Items.ROTTEN_FLESH, 3));
				}
			}
		}
	}
}
