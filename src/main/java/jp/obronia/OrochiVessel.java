/*
 * Holds a 3×3×3 vessel structure: build places all 27 pieces around a bottom-centre base, base
 * recovers that base from any piece, and fill updates every piece still present. Clicking a piece
 * on the server reports its fill state. Holding a barrel that still has portions fills the whole
 * vessel, but only if the arena body exists, the vessel is an indexed jar, and that jar's cutMask
 * bit is clear.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

// 八塩折の酒を受ける3×3×3の甕。PIECE が甕の中での位置を表す。
public final class OrochiVessel extends Block {
    public static final IntegerProperty PIECE = IntegerProperty.create("piece", 0, 26);
    // 0 は空、1 は酒で満ちた状態、2 は飲み干された状態。
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 2);

    public OrochiVessel(BlockBehaviour.Properties properties) {
        super(properties);
        // PIECE 4 is the bottom-centre piece, which sits at the base itself.
        this.registerDefaultState(this.stateDefinition.any().setValue(PIECE, 4).setValue(FILL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PIECE, FILL);
    }

    public static BlockPos base(BlockPos clicked, BlockState state) {
        int piece = state.getValue(PIECE);
        // Inverts build's numbering x + 1 + (z + 1) * 3 + y * 9. Example: piece 26 is x 1, z 1, y
        // 2, so the base is clicked offset by (-1, -2, -1).
        return clicked.offset(1 - piece % 3, -(piece / 9), 1 - piece / 3 % 3);
    }

    public static void fill(ServerLevel level, BlockPos base, int fillLevel) {
        for (int y = 0; y < 3; y++) {
            for (int z = -1; z <= 1; z++) {
                for (int x = -1; x <= 1; x++) {
                    BlockPos pos = base.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Positions no longer holding a vessel piece are skipped, and each remaining
                    // piece keeps its PIECE value.
                    if (state.is(OrochiContent.VESSEL)) {
                        level.setBlock(pos, state.setValue(FILL, fillLevel), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    public static void build(ServerLevel level, BlockPos base) {
        for (int y = 0; y < 3; y++) {
            for (int z = -1; z <= 1; z++) {
                for (int x = -1; x <= 1; x++) {
                    // Overwrites whatever stands at each of the 27 positions.
                    level.setBlock(base.offset(x, y, z), OrochiContent.VESSEL.defaultBlockState()
                            .setValue(PIECE, x + 1 + (z + 1) * 3 + y * 9), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client only SUCCESS is returned; every change and message happens on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos base = base(pos, state);
        // The fill state is checked before the held item, so a full or drained vessel reports
        // itself whatever is in hand.
        if (state.getValue(FILL) != 0) {
            player.sendOverlayMessage(Component.literal(
                    state.getValue(FILL) == 1 ? "八塩折の酒が満ちている。" : "酒は飲み干されている。"));
            return InteractionResult.SUCCESS;
        }
        if (!stack.is(Obronia.YASHIORI_BARREL) || JarBlockEntity.barrelPortions(stack) <= 0) {
            player.sendOverlayMessage(Component.literal("八塩折の酒を入れられそうだ。"));
            return InteractionResult.SUCCESS;
        }
        Orochi body = OrochiArena.body(serverLevel);
        int index = OrochiArena.jarIndex(base);
        if (body == null || index < 0) {
            player.sendOverlayMessage(Component.literal("封印の世界に並ぶ八つの甕へ、酒を供えよう。"));
            return InteractionResult.SUCCESS;
        }
        if ((body.cutMask() & (1 << index)) != 0) {
            player.sendOverlayMessage(Component.literal("この甕へ来る首は、もういない。"));
            return InteractionResult.SUCCESS;
        }
        fill(serverLevel, base, 1);
        // Removes one barrel item from the stack, regardless of its portion count.
        stack.shrink(1);
        player.sendOverlayMessage(Component.literal("甕を八塩折の酒で満たした。"));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty hand takes the same path, so it either reports the fill state or shows the
        // barrel hint.
        return useItemOn(ItemStack.EMPTY, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        // Only the top layer differs from a full cube. For example, piece 18 (x 0, z 0) becomes a
        // box spanning 4..16 in x and z and 10 pixels tall.
        int piece = state.getValue(PIECE);
        int x = piece % 3;
        int z = piece / 3 % 3;
        int y = piece / 9;
        // 最上段は外周を内側へ寄せた低い口の形にする。
        return y == 2
                ? Block.box(x == 0 ? 4 : 0, 0, z == 0 ? 4 : 0, x == 2 ? 12 : 16, 10, z == 2 ? 12 : 16)
                : net.minecraft.world.phys.shapes.Shapes.block();
    }
}
