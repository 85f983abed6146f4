/*
 * On the server in the overworld, using the item on a block first asks Torii.open to open a gate
 * at the cell beside the clicked face. When it reports success, one item is used up unless the
 * player has instabuild, and nothing is placed. Every other case falls back to placing the
 * offering block as a normal block item.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** An offering: laid inside a torii frame it opens the gate, anywhere else it is set down. */
public final class BoundaryOffering extends BlockItem {
    public BoundaryOffering(Item.Properties properties) {
        super(Obronia.OFFERING_BLOCK, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level instanceof ServerLevel serverLevel && level.dimension().equals(Level.OVERWORLD)) {
            BlockPos cell = context.getClickedPos().relative(context.getClickedFace());
            if (Torii.open(serverLevel, cell)) {
                Player player = context.getPlayer();
                if (player == null || !player.getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }
                return InteractionResult.SUCCESS;
            }
        }
        return super.useOn(context);
    }
}
