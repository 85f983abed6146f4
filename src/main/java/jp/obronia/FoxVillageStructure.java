/*
 * Defines a world-generation structure of two or three fox houses and repairs their blocks after
 * chunks load. findGenerationPoint looks near the chunk middle for flat, dry, solid ground for a
 * home and a store side by side, plus an optional workshop behind them, and adds one HousePiece
 * per building. Each HousePiece fills under its floor, paves a short path, and turns data markers
 * into persistent FoxVillager entities. At runtime, loaded chunks that hold or reference the
 * structure are queued in a shared set. At the end of each server tick their houses get roof,
 * window and banner fixes, each applied only while the block it replaces is still there.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class FoxVillageStructure extends Structure {
    public static final MapCodec<FoxVillageStructure> CODEC = simpleCodec(FoxVillageStructure::new);
    /**
     * Set by register, which must run before a structure of this type is decoded or a piece is
     * created, since the constructors and type() read these fields.
     */
    public static StructureType<FoxVillageStructure> TYPE;
    public static StructurePieceType PIECE;
    private record PendingSignChunk(ServerLevel level, ChunkPos pos) {}
    /**
     * Shared by the chunk-load and end-of-tick handlers; record equality merges repeated loads of
     * the same chunk within one tick into a single entry.
     */
    private static final Set<PendingSignChunk> PENDING_SIGNS = new HashSet<>();

    public FoxVillageStructure(StructureSettings settings) { super(settings); }

    public static void register() {
        TYPE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, Obronia.id("fox_village"), () -> CODEC);
        PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE, Obronia.id("fox_village"),
            (StructurePieceType.StructureTemplateType) HousePiece::new);
        // Chunks that hold or reference a fox village are queued and repaired at the end of the server tick.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            if (chunk.getAllStarts().keySet().stream().anyMatch(FoxVillageStructure.class::isInstance)
                || chunk.getAllReferences().keySet().stream().anyMatch(FoxVillageStructure.class::isInstance)) {
                PENDING_SIGNS.add(new PendingSignChunk(level, chunk.getPos()));
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> repairQueuedSigns());
        // Clearing on stop drops queued entries that still hold levels of the stopped server.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING_SIGNS.clear());
    }

    public static void repairQueuedSigns() {
        if (PENDING_SIGNS.isEmpty()) return;
        // The queue is copied and cleared before repairing, so chunks queued during a repair wait
        // for the next tick. Entries whose chunk has since unloaded are dropped, because
        // getChunkNow does not load it.
        var queue = List.copyOf(PENDING_SIGNS);
        PENDING_SIGNS.clear();
        for (PendingSignChunk pending : queue) {
            var loaded = pending.level().getChunkSource().getChunkNow(pending.pos().x(), pending.pos().z());
            if (loaded != null) {
                repairSigns(pending.level(), loaded);
            }
        }
    }

    public static void repairSigns(ServerLevel level, LevelChunk chunk) {
        // Every start in the chunk is passed on; repairStart skips those of other structures.
        for (var start : chunk.getAllStarts().values()) {
            repairStart(level, start);
        }
        for (var references : chunk.getAllReferences().entrySet()) {
            if (!(references.getKey() instanceof FoxVillageStructure)) {
                continue;
            }
            // Each reference is a packed position of the chunk that holds the start. That start is
            // repaired only if its chunk is loaded, so a house can be fixed from any chunk it
            // overlaps.
            for (var chunkRef : references.getValue()) {
                var pos = ChunkPos.unpack(chunkRef);
                var referenced = level.getChunkSource().getChunkNow(pos.x(), pos.z());
                if (referenced != null) {
                    repairStart(level, referenced.getStartForStructure(references.getKey()));
                }
            }
        }
    }

    private static void repairStart(ServerLevel level, StructureStart start) {
        if (start == null || !start.isValid() || !(start.getStructure() instanceof FoxVillageStructure)) {
            return;
        }
        // Each check below matches the exact block the repair replaces, so a later pass over the
        // same houses changes nothing.
        for (var piece : start.getPieces()) {
            if (!(piece instanceof HousePiece house)) continue;
            repairRoof(level, house);
            for (int x : new int[]{3, 5}) {
                var window = house.templatePosition().offset(x, 3, 1);
                if (level.hasChunkAt(window) && level.getBlockState(window).is(Blocks.STAINED_GLASS_PANE.white())) {
                    level.setBlock(window, Blocks.BIRCH_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        for (var piece : start.getPieces()) {
            // House 1 uses the fox_store template. Its two orange banners at (3,2,0) and (5,2,0)
            // are turned only while they are still at rotation 0.
            if (!(piece instanceof HousePiece house) || house.house != 1) continue;
            for (int x : new int[]{3, 5}) {
                var signPos = house.templatePosition().offset(x, 2, 0);
                if (level.hasChunkAt(signPos)) {
                    var state = level.getBlockState(signPos);
                    if (state.is(Blocks.BANNER.orange()) && state.getValue(BannerBlock.ROTATION) == 0) {
                        // Rotation 8 faces north.
                        level.setBlock(signPos, state.setValue(BannerBlock.ROTATION, 8), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Turns a roof made only of bottom dark oak slabs into a stepped one. The roof height at
     * column x is 6 + min(x, 8 - x) / 2, which gives 6, 6, 7, 7, 8, 7, 7, 6, 6 for x = 0 to 8.
     */
    private static void repairRoof(ServerLevel level, HousePiece house) {
        var origin = house.templatePosition();
        // The footprint is 9 blocks wide, so it spans at most two chunks on each axis, and its
        // four corners cover every chunk it touches. If any of them is unloaded, nothing is
        // changed.
        for (int x : new int[]{0, 8}) for (int z : new int[]{0, 8}) {
            if (!level.hasChunkAt(origin.offset(x, 0, z))) return;
        }
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) {
            // Only proceed while the whole roof layer is still made of bottom dark oak slabs.
            if (!level.getBlockState(origin.offset(x, 6 + Math.min(x, 8 - x) / 2, z))
                .is(Blocks.DARK_OAK_SLAB)
                || level.getBlockState(origin.offset(x, 6 + Math.min(x, 8 - x) / 2, z))
                    .getValue(SlabBlock.TYPE) != SlabType.BOTTOM) return;
        }
        // Columns 1, 3, 5 and 7 become stairs at y 6, 7, 7, 6, facing east on the west half and
        // west on the east half. After this the slab check above fails, so the roof is rebuilt
        // only once.
        for (int x : new int[]{1, 3, 5, 7}) {
            for (int z = 0; z < 9; z++) {
                var pos = origin.offset(x, 6 + Math.min(x, 8 - x) / 2, z);
                level.setBlock(pos, Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, x < 4 ? Direction.EAST : Direction.WEST), Block.UPDATE_CLIENTS);
            }
        }
        // Air in the inner 5 by 5 area at y 6, under the raised roof, is floored with spruce
        // planks.
        for (int x = 2; x <= 6; x++) for (int z = 2; z <= 6; z++) {
            var floor = origin.offset(x, 6, z);
            if (level.getBlockState(floor).isAir()) {
                level.setBlock(floor, Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Fill gaps in the ridge and replace spruce planks next to its ends.
        for (int z = 0; z < 9; z++) {
            // y 7 lies directly under the top slab at x 4, y 8.
            var ridge = origin.offset(4, 7, z);
            var block = level.getBlockState(ridge);
            if (block.isAir() || ((z == 1 || z == 7) && block.is(Blocks.SPRUCE_PLANKS))) {
                level.setBlock(ridge, Blocks.DARK_OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Scores a 9 by 9 site whose minimum corner is (x, z) and returns the highest first free
     * height, or Integer.MIN_VALUE to reject it. Any column below 63, or a spread over 3 between
     * the lowest and highest column, rejects the site: heights 64 to 67 pass, while 64 with 68
     * fails. The test runs after every column, so a bad column ends the scan early.
     */
    private static int floor(GenerationContext context, int x, int z) {
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int offsetX = 0; offsetX < 9; offsetX++) {
            for (int offsetZ = 0; offsetZ < 9; offsetZ++) {
                int height = context.chunkGenerator().getFirstFreeHeight(x + offsetX, z + offsetZ,
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                lowest = Math.min(lowest, height);
                highest = Math.max(highest, height);
                if (lowest < 63 || highest - lowest > 3) {
                    return Integer.MIN_VALUE;
                }
                // Reject ground that is not solid or holds fluid, read from the generator's base column.
                var ground = context.chunkGenerator()
                    .getBaseColumn(x + offsetX, z + offsetZ, context.heightAccessor(), context.randomState())
                    .getBlock(height - 1);
                if (!ground.isSolidRender() || !ground.getFluidState().isEmpty()) {
                    return Integer.MIN_VALUE;
                }
            }
        }
        return highest;
    }

    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Up to four random sites are tried; if all of them fail, no structure starts in this
        // chunk.
        for (int attempt = 0; attempt < 4; attempt++) {
            // nextInt(9) gives 0 to 8 and 8 is subtracted in total, so the site corner lands 8 to
            // 0 blocks before the chunk middle on each axis.
            int x = context.chunkPos().getMiddleBlockX() - 4 + context.random().nextInt(9) - 4;
            int z = context.chunkPos().getMiddleBlockZ() - 4 + context.random().nextInt(9) - 4;
            int main = floor(context, x, z);
            // The store sits 12 blocks east, leaving a 3-block gap between the 9-wide footprints,
            // and its floor may differ from the home's by at most 4.
            int side = floor(context, x + 12, z);
            if (main == Integer.MIN_VALUE || side == Integer.MIN_VALUE || Math.abs(main - side) > 4) continue;
            int workshopZ = z + 12;
            int workshop = floor(context, x + 6, workshopZ);
            // The boolean is drawn before the workshop test, so the random sequence does not
            // depend on whether that site passed. The workshop lies 6 east and 12 south of the
            // home and needs a floor within 5 of the home's.
            boolean extra = context.random().nextBoolean()
                && workshop != Integer.MIN_VALUE && Math.abs(workshop - main) <= 5;
            boolean extraResident = context.random().nextBoolean();
            // Each piece starts one block below the highest height of its site; forge is added
            // only when extra is true.
            var house = new BlockPos(x, main - 1, z);
            var market = new BlockPos(x + 12, side - 1, z);
            var forge = extra ? new BlockPos(x + 6, workshop - 1, workshopZ) : house;
            return Optional.of(new GenerationStub(house.above(2), builder -> {
                // Only the home gets the extra-resident flag, so the other pieces never spawn a
                // fox for an extra marker.
                builder.addPiece(new HousePiece(context.structureTemplateManager(), house, 0, extraResident));
                builder.addPiece(new HousePiece(context.structureTemplateManager(), market, 1, false));
                if (extra) builder.addPiece(new HousePiece(context.structureTemplateManager(), forge, 2, false));
            }));
        }
        return Optional.empty();
    }

    @Override public StructureType<?> type() { return TYPE; }

    /**
     * One building placed from a template chosen by house: 0 is fox_home, 1 is fox_store and 2 is
     * fox_cottage, the last used only as the optional third piece.
     */
    public static final class HousePiece extends TemplateStructurePiece {
        private final int house;
        private final boolean extra;

        /**
         * A house outside 0 to 2 throws ArrayIndexOutOfBoundsException; the loading constructor
         * clamps the saved value to that range.
         */
        private static Identifier template(int house) {
            return Obronia.id(new String[]{"fox_home", "fox_store", "fox_cottage"}[house]);
        }

        public HousePiece(StructureTemplateManager templates, BlockPos position, int house, boolean extra) {
            super(PIECE, 0, templates, template(house), template(house).toString(), settings(), position);
            this.house = house;
            this.extra = extra;
        }

        /**
         * Rebuilds a saved piece. Missing keys fall back to house 0 with no extra resident,
         * matching the keys addAdditionalSaveData writes.
         */
        public HousePiece(StructureTemplateManager templates, CompoundTag tag) {
            super(PIECE, tag, templates, id -> settings());
            this.house = Math.max(0, Math.min(2, tag.getIntOr("FoxHouse", 0)));
            this.extra = tag.getBooleanOr("ExtraResident", false);
        }

        /**
         * Returns a fresh unrotated settings object. Entities stored in the template are not
         * placed, so foxes come only from data markers.
         */
        private static StructurePlaceSettings settings() {
            return new StructurePlaceSettings().setRotation(Rotation.NONE).setIgnoreEntities(true)
                .setKnownShape(true);
        }

        @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            tag.putInt("FoxHouse", house);
            tag.putBoolean("ExtraResident", extra);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox boundingBox, ChunkPos chunkPos, BlockPos position) {
            // After the template is placed, each of the 81 columns under the floor is filled
            // downward. Only positions inside the bounding box passed in are touched, so each call
            // fills just its own part.
            super.postProcess(level, structureManager, generator, random, boundingBox, chunkPos, position);
            for (int x = 0; x < 9; x++) {
                for (int z = 0; z < 9; z++) {
                    var pos = templatePosition.offset(x, -1, z).mutable();
                    if (!boundingBox.isInside(pos)) continue;

                    // Fill up to three non-solid blocks below the floor with cobblestone.
                    for (int depth = 0; depth < 3 && pos.getY() > level.getMinY(); depth++) {
                        var block = level.getBlockState(pos);
                        // Leaves and logs are replaced like non-solid blocks. The fill stops at
                        // the first other solid block, after three blocks, or at the world's
                        // minimum height.
                        if (block.isSolidRender() && !block.is(BlockTags.LEAVES)
                            && !block.is(BlockTags.LOGS)) {
                            break;
                        }
                        level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        pos.move(Direction.DOWN);
                    }
                }
            }

            // Connect only the part of the path that lies within this chunk's write area.
            for (int x = 3; x <= 5; x++) for (int z = -3; z < 0; z++) {
                // The path covers x 3 to 5 and z -3 to -1, just north of the house. Only X and Z
                // are tested, because the height comes from the heightmap.
                var pos = templatePosition.offset(x, 0, z);
                if (pos.getX() >= boundingBox.minX() && pos.getX() <= boundingBox.maxX()
                    && pos.getZ() >= boundingBox.minZ() && pos.getZ() <= boundingBox.maxZ()) {
                    // Only grass or dirt directly under the first motion-blocking, non-leaf block
                    // becomes a dirt path.
                    var ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
                        .below();
                    if (level.getBlockState(ground).is(Blocks.GRASS_BLOCK)
                        || level.getBlockState(ground).is(Blocks.DIRT)) {
                        level.setBlock(ground, Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        @Override
        protected void handleDataMarker(String marker, BlockPos position, ServerLevelAccessor level,
                                        RandomSource random, BoundingBox boundingBox) {
            if (!boundingBox.isInside(position)) return;
            // The marker block is cleared even when no fox spawns.
            level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            // An extra marker spawns a fox only when the piece carries the extra flag. Any marker
            // other than merchant1 or merchant2, extra included, gets role 0, and FoxMerchantMenu
            // trades nothing for a fox whose role() is 0.
            if (marker.equals("extra") && !extra) return;
            int role = marker.equals("merchant1") ? 1
                : marker.equals("merchant2") ? 2 : 0;
            var fox = Yokai.FOX_VILLAGER.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            // If create returns null, only the marker is removed.
            if (fox == null) return;
            fox.configure(role, random.nextInt(3));
            // Anchor the home at the house interior.
            fox.setHomeTo(templatePosition.offset(4, 2, 4), 18);
            // The fox is centred in the marker block and faces a random direction.
            fox.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
            fox.setYRot(random.nextFloat() * 360);
            // Persistence keeps structure foxes from despawning.
            fox.setPersistenceRequired();
            level.addFreshEntity(fox);
        }
    }
}
