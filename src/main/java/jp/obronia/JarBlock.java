/*
 * Defines a jar block that carries a JarBlockEntity and a CONTENT state of eight steps that starts
 * at 0. Ticking runs only on the server, through JarBlockEntity.tick. Right-clicks with an item
 * and with an empty hand both go through one private use method. On the client that method always
 * answers SUCCESS. On the server a shift-click opens a JarMenu, and any other click is left to the
 * block entity.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class JarBlock extends BaseEntityBlock {
    public static final MapCodec<JarBlock> CODEC = simpleCodec(JarBlock::new);
    /**
     * The property holds values 0 to 7. createBlockStateDefinition must add it before the
     * constructor's setValue can make 0 the default.
     */
    public static final IntegerProperty CONTENT = IntegerProperty.create("content", 0, 7);

    public JarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CONTENT, 0));
    }

    @Override
    protected MapCodec<JarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CONTENT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, createTickerHelper returns a ticker only when
        // the requested type is Obronia.JAR_ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, Obronia.JAR_ENTITY,
                (tickLevel, pos, tickState, entity) -> JarBlockEntity.tick(tickLevel, pos, tickState, entity));
    }

    private InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // The client does not look at the block entity, so the server alone decides the outcome.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A position without a JarBlockEntity lets the click PASS.
        if (!(level.getBlockEntity(pos) instanceof JarBlockEntity jar)) {
            return InteractionResult.PASS;
        }
        // Shift + right-click opens the jar's screen
        if (player.isShiftKeyDown()) {
            // The menu is bound to this jar entity, and the factory ignores the player it is
            // given.
            player.openMenu(new SimpleMenuProvider(
                    (id, inventory, ignoredPlayer) -> new JarMenu(id, inventory, jar),
                    Component.translatable("block.obronia.jar")));
            return InteractionResult.SUCCESS;
        }
        // jar.use reports whether it did anything with the hand, and false lets the click PASS.
        return jar.use(player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return use(level, pos, player, hand);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // No hand reaches this path, so the main hand is used.
        return use(level, pos, player, InteractionHand.MAIN_HAND);
    }
}
