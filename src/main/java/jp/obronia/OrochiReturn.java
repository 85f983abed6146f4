/*
 * Picks where a player returning to a gate will stand. It scans up to four rows toward negative z,
 * over small height and sideways offsets, for a cell with free feet and head above a solid, dry
 * floor. It returns the cell nearest the gate, or null if none qualifies.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

// 封印の世界から戻るとき、鳥居の北側で足場のある一番近いマスを探す。
public final class OrochiReturn {
	private OrochiReturn() {
	}

	public static BlockPos find(ServerLevel level, ServerPlayer player, BlockPos gate) {
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int depth = 1; depth <= 4; depth++)
			for (int dy : new int[] { 0, 1, -1, 2, -2 })
				for (int dx : new int[] { 0, 1, -1, 2, -2, 3 }) {
					BlockPos feet = gate.offset(dx, dy, -depth);
					if (level.isOutsideBuildHeight(feet) || !standable(level, feet))
						continue;
					double distance = feet.distSqr(gate);
					// Strict less-than keeps the first of equally near cells, so loop order breaks
					// ties: (1,0,-1) is tried before (-1,0,-1), both at squared distance 2, and
					// wins.
					if (distance < bestDistance) {
						best = feet;
						bestDistance = distance;
					}
				}
		return best;
	}

	private static boolean standable(ServerLevel level, BlockPos feet) {
		BlockPos head = feet.above();
		BlockPos floor = feet.below();
		return open(level, feet) && open(level, head)
				&& !level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()
				&& level.getFluidState(floor).isEmpty();
	}

	private static boolean open(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return !state.is(OrochiContent.GATE) && !state.is(OrochiContent.MIST)
				&& state.getCollisionShape(level, pos).isEmpty()
				&& level.getFluidState(pos).isEmpty();
	}
}
