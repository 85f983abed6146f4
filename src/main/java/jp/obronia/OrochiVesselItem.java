/*
 * Checks all 27 cells before changing anything, then lets OrochiVessel.build make the structure on
 * the server. One item is used up unless the player has instabuild. The block item's own placement
 * is never called.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

// 甕を一度に3×3×3で据える。置く面の上がすべて空いていて高さ内のときだけ置ける。
public final class OrochiVesselItem extends BlockItem {
    public OrochiVesselItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        // BlockPlaceContext gives the clicked block itself when that block is replaceable, such as
        // tall grass, and otherwise the cell beside the clicked face. This cell is the bottom
        // centre of the 3×3×3 volume.
        BlockPos base = place.getClickedPos();
        for (int y = 0; y < 3; y++) {
            for (int z = -1; z <= 1; z++) {
                for (int x = -1; x <= 1; x++) {
                    BlockPos pos = base.offset(x, y, z);
                    if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
                        return InteractionResult.FAIL;
                    }
                }
            }
        }
        if (level instanceof ServerLevel serverLevel) {
            OrochiVessel.build(serverLevel, base);
            Player player = place.getPlayer();
            if (player == null || !player.getAbilities().instabuild) {
                place.getItemInHand().shrink(1);
            }
        }
        // The client also returns SUCCESS without building, so the hand swings while the server
        // does the work.
        return InteractionResult.SUCCESS;
    }
}
