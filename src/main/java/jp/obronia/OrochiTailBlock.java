/*
 * Tail flesh blocks carry a boolean treasure state that defaults to false. When a player breaks a
 * treasure-flagged block with a sword whose item type matches their main-hand stack, that stack
 * loses one item, plays its break effect and shows an overlay message. The parent's destroy
 * handling then runs as usual.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// 宝を隠した尾を剣で壊すと、手にした剣が砕ける。
public final class OrochiTailBlock extends OrochiFleshBlock {
    public static final BooleanProperty TREASURE = BooleanProperty.create("treasure");

    public OrochiTailBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only states explicitly set to true trigger the sword-breaking path.
        this.registerDefaultState(this.stateDefinition.any().setValue(TREASURE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be registered here, or the default-state call in the constructor
        // cannot set it.
        builder.add(TREASURE);
    }

    @Override
    public void playerDestroy(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        ItemStack drawn = player.getMainHandItem();
        // Only item types are compared, so any main-hand stack of the same sword item qualifies.
        if (state.getValue(TREASURE) && tool.is(ItemTags.SWORDS) && !drawn.isEmpty() && drawn.is(tool.getItem())) {
            player.onEquippedItemBroken(drawn, EquipmentSlot.MAINHAND);
            drawn.shrink(1);
            player.sendOverlayMessage(Component.literal("刃が砕け、尾の中から草薙の剣が現れた！"));
        }
        // This runs on both paths, including after the sword has been consumed.
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
    }
}
