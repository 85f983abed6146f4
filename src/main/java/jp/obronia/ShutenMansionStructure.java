/*
 * Chooses a mansion site by sampling terrain heights from the chunk generator, then builds it from
 * one template piece. findGenerationPoint tries up to 16 random origins and anchors the hall two
 * blocks above the lowest sampled surface. The piece clears vegetation, stamps the template,
 * decorates the interior, courtyard and shrine terrace, and fills the gap under the floor, working
 * one chunk's area at a time. Template data markers become air and spawn the boss or a random oni,
 * each confined to the hall interior. register must run before any piece is built or type() is
 * called, because it fills both static fields.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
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

/**
 * The Shuten Doji's mansion: a single template hall placed on dry, solid and fairly
 * even ground. After stamping, its interior, courtyard and shrine terrace are
 * decorated and a stone foundation is laid under the floor. Data markers in the
 * template spawn the boss and the oni guarding the hall.
 */
public final class ShutenMansionStructure extends Structure {
    public static final MapCodec<ShutenMansionStructure> CODEC = simpleCodec(ShutenMansionStructure::new);
    public static StructureType<ShutenMansionStructure> TYPE;
    public static StructurePieceType PIECE;
    public static final Identifier TEMPLATE = Obronia.id("shuten_mansion");

    public ShutenMansionStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * The piece type loads from the (templates, tag) constructor, which reads saved pieces back
     * with the same placement settings.
     */
    public static void register() {
        TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, Obronia.id("shuten_mansion"),
                () -> CODEC);
        PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, Obronia.id("shuten_mansion"),
                (StructurePieceType.StructureTemplateType) HallPiece::new);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Up to 16 random tries around the chunk's middle; the footprint must be dry,
        // solid, above sea level and vary by no more than 48 blocks in height.
        for (int i = 0; i < 16; i++) {
            // The random part is in [-64, 64], and the -29 centres the 59-block footprint (offsets
            // 0 to 58) on that point.
            int originX = context.chunkPos().getMiddleBlockX() - 29 + context.random().nextInt(129) - 64;
            int originZ = context.chunkPos().getMiddleBlockZ() - 29 + context.random().nextInt(129) - 64;
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            boolean fits = true;
            // The centre of the site must lie at height 72 or above.
            if (context.chunkGenerator().getFirstFreeHeight(originX + 29, originZ + 29,
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState()) < 72) {
                continue;
            }
            // Samples a 9 by 9 grid every 7 blocks (offsets 0 to 56). The spread check is
            // incremental, so the site is rejected at the first sample that breaks it.
            outer:
            for (int dx = 0; dx <= 58; dx += 7) {
                for (int dz = 0; dz <= 58; dz += 7) {
                    int height = context.chunkGenerator().getFirstFreeHeight(originX + dx,
                            originZ + dz, Heightmap.Types.WORLD_SURFACE_WG,
                            context.heightAccessor(), context.randomState());
                    min = Math.min(min, height);
                    max = Math.max(max, height);
                    BlockState block = context.chunkGenerator().getBaseColumn(originX + dx,
                            originZ + dz, context.heightAccessor(), context.randomState()).getBlock(height - 1);
                    // Each sampled surface must be above sea level and rest on a solid block with
                    // no fluid.
                    if (height < context.chunkGenerator().getSeaLevel() + 1 || max - min > 48
                            || !block.getFluidState().isEmpty() || !block.isSolidRender()) {
                        fits = false;
                        break outer;
                    }
                }
            }
            if (fits) {
                // Taking the lowest sampled height plus 2 means higher ground within the 48-block
                // spread ends up inside or above the hall.
                BlockPos anchor = new BlockPos(originX, min + 2, originZ);
                return Optional.of(new GenerationStub(anchor.above(),
                        builder -> builder.addPiece(new HallPiece(context.structureTemplateManager(), anchor))));
            }
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }

    public static final class HallPiece extends TemplateStructurePiece {
        public HallPiece(StructureTemplateManager templates, BlockPos origin) {
            super(PIECE, 0, templates, TEMPLATE, TEMPLATE.toString(), settings(), origin);
            // Replaces the template-derived box with a fixed one.
            this.bounds();
        }

        public HallPiece(StructureTemplateManager templates, CompoundTag tag) {
            super(PIECE, tag, templates, id -> settings());
            this.bounds();
        }

        private void bounds() {
            // Spans 6 blocks west and 12 blocks north of the template origin out to +64, and 27
            // blocks up. This keeps the shrine terrace at z-10 inside the piece.
            this.boundingBox = new BoundingBox(this.templatePosition.getX() - 6, this.templatePosition.getY(),
                    this.templatePosition.getZ() - 12, this.templatePosition.getX() + 64,
                    this.templatePosition.getY() + 27, this.templatePosition.getZ() + 64);
        }

        private static StructurePlaceSettings settings() {
            // No rotation, so every fixed offset in this file lines up with the template. Entities
            // stored in the template are not placed.
            return new StructurePlaceSettings()
                    .setRotation(Rotation.NONE)
                    .setIgnoreEntities(true)
                    .setKnownShape(true);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                RandomSource random, BoundingBox qualifiedArea, ChunkPos chunkPos, BlockPos center) {
            // Clear vegetation above the footprint before stamping the template.
            for (int dx = 0; dx < 59; dx++) {
                for (int dz = 0; dz < 59; dz++) {
                    SiteVegetation.clearAbove(level,
                            this.templatePosition.getX() + dx, this.templatePosition.getZ() + dz,
                            this.templatePosition.getY() + 28, qualifiedArea);
                }
            }
            // Stamping happens after clearing and before decoration, so decor blocks overwrite
            // template blocks. bounds() then restores the fixed box.
            super.postProcess(level, structures, generator, random, qualifiedArea, chunkPos, center);
            this.bounds();
            MansionDecor.interior(level, this.templatePosition, qualifiedArea, false);
            MansionDecor.courtyard(level, this.templatePosition, qualifiedArea);
            // Centred on x and 10 blocks north of the footprint.
            ShrineTerrace.place(level, this.templatePosition.offset(29, 0, -10),
                    qualifiedArea, YokaiEquipment.SHRINE);
            // Fill under the floor down to solid ground.
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int dx = 0; dx < 59; dx++) {
                for (int dz = 0; dz < 59; dz++) {
                    cursor.set(this.templatePosition.getX() + dx,
                            this.templatePosition.getY() - 1, this.templatePosition.getZ() + dz);
                    // postProcess runs once per chunk, so each run fills only the columns inside
                    // the current chunk's area.
                    if (qualifiedArea.isInside(cursor)) supportFoundation(level, cursor);
                }
            }
        }

        /**
         * Logs and leaves count as gaps and are replaced. For example, a 5-block gap becomes 3
         * stone bricks over 2 stone. The fill stops at the world's minimum Y.
         */
        private static int supportFoundation(WorldGenLevel level, BlockPos.MutableBlockPos cursor) {
            // Lays stone bricks (stone below the top three) down to the first solid
            // block that is not a log or leaves; returns the depth filled.
            int depth = 0;
            while (cursor.getY() > level.getMinY()) {
                BlockState existing = level.getBlockState(cursor);
                if (existing.isSolidRender() && !existing.is(net.minecraft.tags.BlockTags.LOGS)
                        && !existing.is(net.minecraft.tags.BlockTags.LEAVES)) break;
                level.setBlock(cursor, depth < 3 ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                cursor.move(net.minecraft.core.Direction.DOWN);
                depth++;
            }
            return depth;
        }

        @Override
        protected void handleDataMarker(String function, BlockPos pos, ServerLevelAccessor level,
                RandomSource random, BoundingBox qualifiedArea) {
            // A marker outside the current chunk's area is left for the run that covers its own
            // chunk.
            if (!qualifiedArea.isInside(pos)) return;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            // The "boss" marker spawns the Shuten Doji. Any other function spawns one of the first
            // three oni variants.
            Oni oni = function.equals("boss")
                    ? Yokai.SHUTEN.create(level.getLevel(), EntitySpawnReason.STRUCTURE)
                    : Yokai.ONI_VARIANTS.get(random.nextInt(3)).create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (oni == null) return;
            // Confines each spawn to x and z offsets 8 to 50 of the template, at floor height plus
            // 1.
            oni.confineHall(this.templatePosition.getX() + 8,
                    this.templatePosition.getY() + 1, this.templatePosition.getZ() + 8,
                    this.templatePosition.getX() + 50,
                    this.templatePosition.getZ() + 50);
            // The decor was just placed with the structure, so the boss needn't restore it.
            if (oni instanceof ShutenDoji doji) doji.mansionDecorated();
            oni.refreshDimensions();  // size for the seated pose before positioning
            // Centres the mob on the marker's column but puts it on the hall floor, whatever the
            // marker's own height.
            oni.setPos(pos.getX() + 0.5, this.templatePosition.getY() + 1, pos.getZ() + 0.5);
            // A yaw of 180 faces negative Z.
            oni.setYRot(180.0F);
            oni.setYHeadRot(180.0F);
            level.addFreshEntity(oni);
        }
    }
}
