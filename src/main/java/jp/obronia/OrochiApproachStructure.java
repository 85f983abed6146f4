/*
 * Places one template building as a world-generation structure. register must run once before
 * world generation, because it fills the static TYPE and PIECE that type() and both HomePiece
 * constructors read. findGenerationPoint first refuses chunks near any candidate of its own fixed
 * random-spread grid. It then samples the terrain for a flat, dry, solid patch and returns a stub
 * at the lowest sampled height. HomePiece hands each footprint column to
 * SiteVegetation.clearAbove, fills the ground beneath with stone, places the template, and turns
 * its data markers into air or a stocked chest.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class OrochiApproachStructure extends Structure {
    /**
     * Decodes only the shared structure settings; the structure has no fields of its own.
     */
    public static final MapCodec<OrochiApproachStructure> CODEC = simpleCodec(OrochiApproachStructure::new);
    /**
     * Stays null until register runs, and type() returns it as is.
     */
    public static StructureType<OrochiApproachStructure> TYPE;
    public static StructurePieceType PIECE;
    public static final Identifier TEMPLATE = Obronia.id("kushinada_home");

    public OrochiApproachStructure(StructureSettings settings) {
        super(settings);
    }

    public static void register() {
        TYPE = Registry.register(
            BuiltInRegistries.STRUCTURE_TYPE,
            Obronia.id("orochi_approach"),
            () -> CODEC
        );
        // The piece type is registered with the tag-reading constructor, so saved pieces can be
        // rebuilt from their tags.
        PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            Obronia.id("orochi_approach"),
            (StructurePieceType.StructureTemplateType) OrochiApproachStructure.HomePiece::new
        );
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // A fixed grid of 20-chunk cells with a 6-chunk separation and its own salt. It is only
        // queried here and is not used to place this structure.
        RandomSpreadStructurePlacement placement = new RandomSpreadStructurePlacement(
            20,
            6,
            RandomSpreadType.LINEAR,
            1892637051
        );
        ChunkPos chunk = context.chunkPos();
        // 近くに別の配置候補がある区画には建てない
        for (int x = Math.floorDiv(chunk.x() - 6, 20);
             x <= Math.floorDiv(chunk.x() + 6, 20);
             x++) {
            for (int z = Math.floorDiv(chunk.z() - 6, 20);
                 z <= Math.floorDiv(chunk.z() + 6, 20);
                 z++) {
                ChunkPos nearby = placement.getPotentialStructureChunk(context.seed(), x * 20, z * 20);
                // A candidate counts as near when it is within 6 chunks on both axes, which is a
                // square test rather than a distance.
                if (Math.abs(nearby.x() - chunk.x()) <= 6 && Math.abs(nearby.z() - chunk.z()) <= 6) {
                    return Optional.empty();
                }
            }
        }
        // There are up to ten random tries, each with fresh offsets; if all ten fail, no structure
        // is placed.
        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(17) - 8 gives -8..8, so x lands from middle-12 to middle+4, and z on the
            // next line from middle-22 to middle-6.
            int x = chunk.getMiddleBlockX() - 4 + context.random().nextInt(17) - 8;
            int z = chunk.getMiddleBlockZ() - 14 + context.random().nextInt(17) - 8;
            int lowest = Integer.MAX_VALUE;
            int highest = Integer.MIN_VALUE;
            boolean accepted = true;
            for (int dx = 0; dx <= 8 && accepted; dx += 4) {
                // The 3 by 6 samples match the two bands that postProcess prepares: x offsets 0, 4
                // and 8, and z offsets 2 to 6 and 20 to 28.
                for (int dz : new int[] {2, 4, 6, 20, 24, 28}) {
                    int y = context.chunkGenerator().getFirstFreeHeight(
                        x + dx,
                        z + dz,
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.heightAccessor(),
                        context.randomState()
                    );
                    lowest = Math.min(lowest, y);
                    highest = Math.max(highest, y);
                    BlockState ground = context.chunkGenerator()
                        .getBaseColumn(x + dx, z + dz, context.heightAccessor(), context.randomState())
                        .getBlock(y - 1);
                    // A try is rejected by any sample below y 64, a height spread over 10 so far,
                    // or ground that is not a full solid block or holds fluid. break leaves the z
                    // loop, and the accepted test then ends the x loop.
                    if (y < 64 || highest - lowest > 10 || !ground.isSolidRender() || !ground.getFluidState().isEmpty()) {
                        accepted = false;
                        break;
                    }
                }
            }
            if (accepted) {
                // Using the lowest sample keeps every sampled surface at or above the origin, by
                // at most 10 blocks.
                BlockPos origin = new BlockPos(x, lowest, z);
                return Optional.of(new GenerationStub(
                    origin,
                    builder -> builder.addPiece(new HomePiece(context.structureTemplateManager(), origin))
                ));
            }
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }

    public static final class HomePiece extends TemplateStructurePiece {
        public HomePiece(StructureTemplateManager manager, BlockPos origin) {
            // Generation depth is 0 and the template id doubles as the piece name; the settings
            // apply no rotation or mirror.
            super(PIECE, 0, manager, TEMPLATE, TEMPLATE.toString(), settings(), origin);
        }

        public HomePiece(StructureTemplateManager manager, CompoundTag tag) {
            // The settings are recomputed rather than read from the tag, so they must stay equal
            // to those of the other constructor.
            super(PIECE, tag, manager, id -> settings());
        }

        private static StructurePlaceSettings settings() {
            // Entities stored in the template are not placed.
            return new StructurePlaceSettings().setIgnoreEntities(true).setKnownShape(true);
        }

        @Override
        public void postProcess(
            WorldGenLevel level,
            StructureManager manager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunk,
            BlockPos ignored
        ) {
            for (int x = 0; x < 9; x++) {
                for (int z = 0; z < 29; z++) {
                    // Skips z 0-1 and 7-19, which leaves the bands 2 to 6 and 20 to 28 that
                    // findGenerationPoint sampled.
                    if (z < 20 && (z < 2 || z > 6)) {
                        continue;
                    }
                    SiteVegetation.clearAbove(level, templatePosition.getX() + x, templatePosition.getZ() + z, templatePosition.getY() + 8, chunkBox);
                    // 建物の下を固い地面まで石で埋める
                    BlockPos.MutableBlockPos foundation = templatePosition.offset(x, -1, z).mutable();
                    // postProcess runs for each chunk the piece touches, so only columns inside
                    // the current chunk box are filled here; the other columns are filled during
                    // their own chunk's pass.
                    if (!chunkBox.isInside(foundation)) {
                        continue;
                    }
                    // Stone goes down from just below the origin until it reaches a full solid
                    // block or the world floor, so a column over a deep hole can take many blocks.
                    while (foundation.getY() > level.getMinY()
                        && !level.getBlockState(foundation).isSolidRender()) {
                        level.setBlock(foundation, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        foundation.move(Direction.DOWN);
                    }
                }
            }
            // The template is placed only after the ground has been prepared.
            super.postProcess(level, manager, generator, random, chunkBox, chunk, ignored);
        }

        @Override
        protected void handleDataMarker(String metadata, BlockPos position, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
            // Markers outside the box are left for another chunk's pass.
            if (!box.isInside(position)) {
                return;
            }
            // Every marker becomes air first, so unknown metadata leaves an empty block.
            level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            if (metadata.equals("comb")) {
                level.setBlock(position, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH), Block.UPDATE_CLIENTS);
                // Slot 13 is the centre of a 27-slot single chest; the instanceof check skips the
                // item when no chest block entity is present.
                if (level.getBlockEntity(position) instanceof ChestBlockEntity chest) {
                    chest.setItem(13, new ItemStack(OrochiContent.COMB));
                }
            }
        }
    }
}
