/*
 * A block whose breaking speed depends on the item the player holds, otherwise following the
 * standard Block mining rules.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

// 大蛇の肉のブロック：剣を持っていれば一撃で崩れる
public class OrochiFleshBlock extends Block {
   public OrochiFleshBlock(BlockBehaviour.Properties properties) {
      super(properties);
   }

   protected float getDestroyProgress(BlockState state, Player player, BlockGetter getter, BlockPos pos) {
      // A progress of 1.0F finishes breaking within one tick; only the main hand is checked, so a
      // sword held in the off hand gets the normal rate.
      return player.getMainHandItem().is(ItemTags.SWORDS) ? 1.0F : super.getDestroyProgress(state, player, getter, pos);
   }
}
