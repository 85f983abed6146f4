/*
 * Rice crop block: the inherited crop logic uses Obronia.RICE_PLANT as its seed item, and the
 * block may stand only on farmland.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 耕地にだけ植えられる稲の作物。 */
public final class RiceCrop extends CropBlock {
	public RiceCrop(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected ItemLike getBaseSeedId() {
		// The item that the inherited crop behaviour treats as this crop's seed.
		return Obronia.RICE_PLANT;
	}

	@Override
	protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
		// Any ground other than farmland is rejected, both for placement and for staying in place.
		return state.is(Blocks.FARMLAND);
	}
}
