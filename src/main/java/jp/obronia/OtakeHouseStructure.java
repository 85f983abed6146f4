/*
 * Defines a structure that searches terrain near the chunk for a wide, dry, solid and fairly even
 * site and places a single template piece there. While placing, the piece clears the columns above
 * the footprint, stamps the template, adds the courtyard and shrine terrace, fills the ground
 * under the floor down to solid rock and turns data markers into the boss or guards confined to
 * the hall. register() must run before any structure is generated or loaded, because both piece
 * constructors use PIECE.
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
import net.minecraft.world.entity.EntitySpawnReason;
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

public final class OtakeHouseStructure extends Structure {
    public static final MapCodec<OtakeHouseStructure> CODEC =
            simpleCodec(OtakeHouseStructure::new);
    public static StructureType<OtakeHouseStructure> TYPE;
    public static StructurePieceType PIECE;
    public static final Identifier TEMPLATE = Obronia.id("otake_house");

    public OtakeHouseStructure(StructureSettings settings) {
        super(settings);
    }

    public static void register() {
        // The structure type only supplies CODEC, which builds the structure from its
        // StructureSettings.
        TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, Obronia.id("otake_house"), () -> CODEC);
        PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, Obronia.id("otake_house"),
                (StructurePieceType.StructureTemplateType) HousePiece::new);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Samples a grid over the footprint and rejects sites that are low, uneven, wet or not solid.
        for (int attempt = 0; attempt < 16; attempt++) {
            // The random offset runs from -64 to 64, so the footprint centre (x + 29) stays within
            // 64 blocks of the chunk middle. A roll of 64 gives x = middle - 29, and the footprint
            // then spans middle - 29 to middle + 29.
            int x = context.chunkPos().getMiddleBlockX() - 29 + context.random().nextInt(129) - 64;
            int z = context.chunkPos().getMiddleBlockZ() - 29 + context.random().nextInt(129) - 64;
            int minHeight = Integer.MAX_VALUE;
            int maxHeight = Integer.MIN_VALUE;
            boolean flat = true;
            // A centre below height 72 is rejected before the grid is sampled.
            if (context.chunkGenerator().getFirstFreeHeight(x + 29, z + 29,
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(),
                    context.randomState()) < 72) continue;
            search:
            for (int dx = 0; dx <= 58; dx += 7) {
                for (int dz = 0; dz <= 58; dz += 7) {
                    int height = context.chunkGenerator().getFirstFreeHeight(x + dx, z + dz,
                            Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                    minHeight = Math.min(minHeight, height);
                    maxHeight = Math.max(maxHeight, height);
                    BlockState block = context.chunkGenerator().getBaseColumn(x + dx, z + dz,
                            context.heightAccessor(), context.randomState()).getBlock(height - 1);
                    if (height < context.chunkGenerator().getSeaLevel() + 1 || maxHeight - minHeight > 48
                            || !block.getFluidState().isEmpty() || !block.isSolidRender()) {
                        flat = false;
                        break search;
                    }
                }
            }
            if (!flat) continue;
            // The template sits 2 above the lowest sampled surface, and the foundation pass fills
            // whatever lies below. If all 16 tries fail, no structure is placed.
            BlockPos pos = new BlockPos(x, minHeight + 2, z);
            return Optional.of(new GenerationStub(pos.above(),
                    builder -> builder.addPiece(new HousePiece(context.structureTemplateManager(), pos))));
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }

    public static final class HousePiece extends TemplateStructurePiece {
        public HousePiece(StructureTemplateManager templates, BlockPos pos) {
            // Both constructors use the same settings() and then widen the box, so a piece loaded
            // from save places and bounds exactly like a new one.
            super(PIECE, 0, templates, TEMPLATE, TEMPLATE.toString(), settings(), pos);
            bounds();
        }

        public HousePiece(StructureTemplateManager templates, CompoundTag tag) {
            super(PIECE, tag, templates, identifier -> settings());
            bounds();
        }

        private void bounds() {
            // Widens the box to 6 blocks west of the template, 12 blocks north to cover the shrine
            // terrace at z - 10, and 24 blocks up, so chunks touching those areas also receive
            // postProcess calls.
            boundingBox = new BoundingBox(templatePosition.getX() - 6, templatePosition.getY(),
                    templatePosition.getZ() - 12, templatePosition.getX() + 64,
                    templatePosition.getY() + 24, templatePosition.getZ() + 64);
        }

        private static StructurePlaceSettings settings() {
            // No rotation keeps every fixed offset in this class valid, and ignoring entities
            // stops the template from copying stored mobs.
            return new StructurePlaceSettings().setRotation(Rotation.NONE).setIgnoreEntities(true).setKnownShape(true);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos pivot) {
            // Clearing runs over the 59 by 59 footprint from height y + 25, which is above the box
            // top, before the template is stamped.
            for (int x = 0; x < 59; x++) for (int z = 0; z < 59; z++) {
                SiteVegetation.clearAbove(level, templatePosition.getX() + x, templatePosition.getZ() + z,
                        templatePosition.getY() + 25, chunk);
            }
            super.postProcess(level, manager, generator, random, chunk, chunkPos, pivot);
            // The custom box is applied again after the template placement, so later steps and
            // later chunks see the widened bounds.
            bounds();
            MansionDecor.courtyard(level, templatePosition, chunk);
            // The terrace is centred on the footprint's x midpoint, 29, and sits 10 blocks north
            // of the template.
            ShrineTerrace.place(level, templatePosition.offset(29, 0, -10), chunk, Otake.SHRINE);
            for (int x = 0; x < 59; x++) for (int z = 0; z < 59; z++) {
                BlockPos.MutableBlockPos pos = templatePosition.offset(x, -1, z).mutable();
                // Each foundation column is filled only in the chunk that contains it, starting
                // one block below the template floor.
                if (chunk.isInside(pos)) supportFoundation(level, pos);
            }
        }

        /**
         * Walks down through blocks that are not solid, or are logs or leaves, and replaces each
         * one until it reaches solid ground or the world's minimum Y. The first 3 blocks become
         * stone bricks and the rest stone, so 5 open blocks give 3 bricks, then 2 stone, and a
         * depth of 5. The position passed in is moved.
         */
        private static int supportFoundation(WorldGenLevel level, BlockPos.MutableBlockPos pos) {
            int depth = 0;
            while (pos.getY() > level.getMinY()) {
                BlockState block = level.getBlockState(pos);
                if (block.isSolidRender() && !block.is(BlockTags.LOGS) && !block.is(BlockTags.LEAVES)) break;
                level.setBlock(pos, depth < 3 ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                pos.move(Direction.DOWN);
                depth++;
            }
            return depth;
        }

        @Override
        protected void handleDataMarker(String key, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox chunk) {
            // Each marker is handled only by the chunk that contains it, so no mob is spawned
            // twice.
            if (!chunk.isInside(pos)) return;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            // A key of "boss" spawns the boss, and every other key spawns a guard with a random
            // colour from 0 to 2.
            Oni oni = key.equals("boss") ? Otake.BOSS.create(level.getLevel(), EntitySpawnReason.STRUCTURE)
                    : Otake.GUARD.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (oni == null) return;
            if (oni instanceof OtakeGuard guard) guard.variant(random.nextInt(3));
            oni.confineHall(templatePosition.getX() + 8, templatePosition.getY() + 2,
                    templatePosition.getZ() + 8, templatePosition.getX() + 50,
                    templatePosition.getZ() + 50);
            // Mobs are centred on the marker's block but placed at the hall floor height, y + 2,
            // whatever the marker's own height. A yaw of 180 faces them north, towards negative Z.
            oni.setPos(pos.getX() + 0.5D, templatePosition.getY() + 2, pos.getZ() + 0.5D);
            oni.setYRot(180.0F);
            oni.setYHeadRot(180.0F);
            level.addFreshEntity(oni);
        }
    }
}
