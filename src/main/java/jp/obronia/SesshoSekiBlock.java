/*
 * Defines a block that forms a 3×3×3 cluster in which each cell holds a PIECE slot, and each
 * slot's shape is the part of SesshoGeometry.ROCKS that falls inside that cell.
 * getStateForPlacement checks the ACTIVE cells, then setPlacedBy calls assemble to fill them.
 * anchor maps any slot back to the bottom-centre cell, which clear uses to flood over only the
 * cells of one cluster. isolated tests that the space around a spot is loaded and free of stone.
 */
package jp.obronia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 殺生石。3×3×3 の塊を 27 個の PIECE スロットに分け、各スロットの
 * 当たり形状を SesshoGeometry.ROCKS から切り出す。既定はスロット 4。
 */
public final class SesshoSekiBlock extends Block {

    /**
     * Slot i sits at x = i % 3 − 1, layer y = i / 9 and z = (i / 3) % 3 − 1 from the bottom-centre
     * cell; the default 4 gives (0, 0, 0), the centre itself.
     */
    public static final IntegerProperty PIECE = IntegerProperty.create("piece", 0, 26);
    private static final VoxelShape[] SHAPES = shapes();

    public SesshoSekiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PIECE, 4));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PIECE);
    }

    private static VoxelShape[] shapes() {
        VoxelShape[] shapes = new VoxelShape[27];
        for (int i = 0; i < 27; i++) {
            VoxelShape shape = Shapes.empty();
            // ROCKS are in pixels relative to the bottom-centre cell, so each rock is shifted by
            // the slot's offset and clipped to 0..16; e.g. slot 0 has ox = oz = −16, so a rock
            // spanning x −8 to 4 becomes 8 to 16 here.
            int ox = (i % 3 - 1) * 16;
            int oy = (i / 9) * 16;
            int oz = ((i / 3) % 3 - 1) * 16;
            for (double[] rock : SesshoGeometry.ROCKS) {
                double minX = Math.max(0, rock[0] - ox);
                double minY = Math.max(0, rock[1] - oy);
                double minZ = Math.max(0, rock[2] - oz);
                double maxX = Math.min(16, rock[3] - ox);
                double maxY = Math.min(16, rock[4] - oy);
                double maxZ = Math.min(16, rock[5] - oz);
                // A rock that misses this cell clips to an empty or inverted range and is skipped;
                // a slot no rock reaches keeps Shapes.empty().
                if (minX < maxX && minY < maxY && minZ < maxZ) {
                    shape = Shapes.or(shape, Block.box(minX, minY, minZ, maxX, maxY, maxZ));
                }
            }
            shapes[i] = shape;
        }
        return shapes;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(PIECE)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(PIECE)];
    }

    /** 塊ブロックからその 3×3×3 塊の底面中心の位置を解く。 */
    public static BlockPos anchor(BlockPos pos, BlockState state) {
        int piece = state.getValue(PIECE);
        // Inverse of the offset used in assemble; e.g. piece 13, the middle-layer centre, moves
        // (0, −1, 0).
        return pos.offset(1 - piece % 3, -(piece / 9), 1 - (piece / 3) % 3);
    }

    /**
     * center を底面中心として ACTIVE の各スロットに塊を置く。
     * どのマスも読み込み済みで高さ内、かつ既に石か置換可能なときだけ固まる。
     */
    public static boolean assemble(ServerLevel level, BlockPos center) {
        // Every cell is checked before any is written, so a failed check leaves the world
        // unchanged; existing stone passes, so a partial cluster can be rebuilt.
        for (int piece : SesshoGeometry.ACTIVE) {
            BlockPos rockPos = center.offset(piece % 3 - 1, piece / 9, (piece / 3) % 3 - 1);
            if (!level.hasChunkAt(rockPos) || level.isOutsideBuildHeight(rockPos)) {
                return false;
            }
            BlockState current = level.getBlockState(rockPos);
            if (!current.is(KyubiContent.STONE) && !current.canBeReplaced()) {
                return false;
            }
        }
        for (int piece : SesshoGeometry.ACTIVE) {
            BlockPos rockPos = center.offset(piece % 3 - 1, piece / 9, (piece / 3) % 3 - 1);
            // These flags update clients but send no neighbour notifications or neighbour shape
            // updates.
            level.setBlock(rockPos, KyubiContent.STONE.defaultBlockState().setValue(PIECE, piece), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        return true;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // ACTIVE のマスがすべて高さ内で置換可能なときだけ置ける
        BlockPos center = context.getClickedPos();
        for (int piece : SesshoGeometry.ACTIVE) {
            BlockPos pos = center.offset(piece % 3 - 1, piece / 9, (piece / 3) % 3 - 1);
            if (context.getLevel().isOutsideBuildHeight(pos)
                    || !context.getLevel().getBlockState(pos).canBeReplaced()) {
                // Null cancels the placement; unlike assemble, no loaded-chunk check is made here.
                return null;
            }
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // 置いた位置を底面中心として塊を組み立てる
        if (level instanceof ServerLevel serverLevel) {
            // The placed state is slot 4, the bottom centre, so pos serves directly as the cluster
            // centre; clients build nothing.
            assemble(serverLevel, pos);
        }
    }

    /** 周囲（自身除く）がすべて読み込み済みで、石を一つも含まないか。 */
    public static boolean isolated(ServerLevel level, BlockPos pos) {
        // Covers one below to two above pos in a 3×3 footprint, 35 cells besides pos.
        for (BlockPos check : BlockPos.betweenClosed(
                pos.offset(-1, -1, -1), pos.offset(1, 2, 1))) {
            if (check.equals(pos)) {
                continue;
            }
            // getChunkNow does not load chunks; an unloaded one returns null and counts as not
            // isolated.
            LevelChunk chunk = level.getChunkSource().getChunkNow(check.getX() >> 4, check.getZ() >> 4);
            if (chunk == null || chunk.getBlockState(check).is(KyubiContent.STONE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * start からつながる、同じ塊の石をすべて空気に置き換える。
     *
     * @return 塊の底面中心
     */
    public static BlockPos clear(ServerLevel level, BlockPos start, BlockState state) {
        BlockPos center = anchor(start, state);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> pieces = new ArrayList<>();
        // Breadth-first flood over the six face neighbours; start is accepted without checking its
        // state but never added to pieces, so it is not cleared here.
        queue.add(start.immutable());
        int minX = start.getX();
        int maxX = start.getX();
        int minY = start.getY();
        int minZ = start.getZ();
        int maxZ = start.getZ();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            // visited.add comes first so each position is tested once; other cells join only if
            // loaded, stone and anchored at the same centre, which confines the search to the 27
            // cells of one cluster.
            if (visited.add(pos) && level.hasChunkAt(pos)
                    && (pos.equals(start) || level.getBlockState(pos).is(KyubiContent.STONE)
                            && anchor(pos, level.getBlockState(pos)).equals(center))) {
                if (!pos.equals(start)) {
                    pieces.add(pos);
                }
                // No maxY is kept because only the lowest layer feeds the result.
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX());
                minY = Math.min(minY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ());
                for (Direction direction : Direction.values()) {
                    queue.addLast(pos.relative(direction));
                }
            }
        }
        for (BlockPos pos : pieces) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // The x/z midpoint of the cleared footprint at its lowest layer, rounded down: x from 10
        // to 12 gives 11, and −3 to −2 gives −3 through floorDiv.
        return new BlockPos(Math.floorDiv(minX + maxX, 2), minY, Math.floorDiv(minZ + maxZ, 2));
    }
}
