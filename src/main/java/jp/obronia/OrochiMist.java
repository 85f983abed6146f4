/*
 * Builds and keeps a mist-filled gate: a 2-wide, 3-tall opening inside a dark-oak log frame, with
 * the gate block in the bottom-left cell and this block in the other five. open checks the frame
 * and gate and then places them. Each mist block polls refresh every 20 ticks and clears itself
 * once the frame or gate is gone. A server player inside any mist cell is passed to
 * OrochiArena.travel only while the frame and gate are still intact.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// 霧の門。2×3の霧ブロックで、TILE が門の中での位置を表す。
public final class OrochiMist extends Block {
    /**
     * open assigns (2 - y) * 2 + x for column x 0..1 and row y 0..2 above the base, so the top row
     * is 0 and 1, the middle row 2 and 3, and the bottom row 4 and 5; tile 4 is the base cell,
     * which holds the gate instead.
     */
    public static final IntegerProperty TILE = IntegerProperty.create("tile", 0, 5);

    public OrochiMist(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(TILE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TILE);
    }

    /**
     * Inverts open's numbering: tile % 2 is the column and 2 - tile / 2 is the row. Example: tile
     * 3 gives column 1, row 1, so the base is pos offset by (-1, -1, 0).
     */
    public static BlockPos base(BlockPos pos, BlockState state) {
        int tile = state.getValue(TILE);
        return pos.offset(-(tile % 2), -(2 - tile / 2), 0);
    }

    // 両脇に五段、上に六本の黒樫の丸太が並んでいるかを調べる。
    public static boolean frame(ServerLevel level, BlockPos mist) {
        // The columns stand at x -1 and x 2, just outside the two-wide opening, each five logs
        // tall from the base row; the lintel at y 5 runs from x -2 to x 3, one log beyond each
        // column.
        for (int side : new int[] {-1, 2}) {
            for (int y = 0; y < 5; y++) {
                if (!level.getBlockState(mist.offset(side, y, 0)).is(Blocks.DARK_OAK_LOG)) {
                    return false;
                }
            }
        }
        for (int x = -2; x <= 3; x++) {
            if (!level.getBlockState(mist.offset(x, 5, 0)).is(Blocks.DARK_OAK_LOG)) {
                return false;
            }
        }
        return true;
    }

    public static boolean open(ServerLevel level, BlockPos base) {
        // Nothing is placed, and false is returned, unless the frame is complete and the base
        // already holds the gate block.
        if (!frame(level, base) || !level.getBlockState(base).is(OrochiContent.GATE)) {
            return false;
        }
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                BlockPos pos = base.offset(x, y, 0);
                if (x == 0 && y == 0) {
                    level.setBlock(pos, OrochiContent.GATE.defaultBlockState().setValue(OrochiGate.ACTIVE, true), Block.UPDATE_ALL);
                } else {
                    level.setBlock(pos, OrochiContent.MIST.defaultBlockState().setValue(TILE, (2 - y) * 2 + x), Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }

    // 枠か門が崩れていたら霧を消し、門を非活性の状態へ戻す。
    public static void refresh(ServerLevel level, BlockPos base) {
        // The frame reaches from x -2 to x 3; if the chunk at either end isn't loaded, nothing is
        // checked or changed.
        if (!level.hasChunkAt(base.offset(-2, 0, 0)) || !level.hasChunkAt(base.offset(3, 0, 0))) {
            return;
        }
        if (frame(level, base) && level.getBlockState(base).is(OrochiContent.GATE)) {
            return;
        }
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                BlockPos pos = base.offset(x, y, 0);
                // Only mist cells are cleared, so any other block in the opening stays.
                if (level.getBlockState(pos).is(OrochiContent.MIST)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        if (level.getBlockState(base).is(OrochiContent.GATE)) {
            level.setBlock(base, OrochiContent.GATE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        if (level instanceof ServerLevel serverLevel) {
            // Starts the 20-tick poll that tick keeps going.
            serverLevel.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refresh(level, base(pos, state));
        // Rescheduling only while this block still stands ends the poll once refresh has removed
        // it.
        if (level.getBlockState(pos).is(this)) {
            level.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean inside) {
        if (level instanceof ServerLevel serverLevel && entity instanceof ServerPlayer player) {
            BlockPos base = base(pos, state);
            if (frame(serverLevel, base) && serverLevel.getBlockState(base).is(OrochiContent.GATE)) {
                OrochiArena.travel(player, base);
            }
        }
    }
}
