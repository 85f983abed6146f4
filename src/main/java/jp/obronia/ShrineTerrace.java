/*
 * Levels a 5×5 stone-brick platform centred on pivot by clearing the space above each column and
 * filling stone beneath it down to solid ground. It then places an eave block, an offering, two
 * lanterns and, for Otake.SHRINE eaves, a lectern holding a book. Columns and decorations outside
 * bounds are skipped.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** 神社の壇を地形へ据える。 */
public final class ShrineTerrace {

    public static void place(WorldGenLevel level, BlockPos pivot, BoundingBox bounds, Block eave) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos column = pivot.offset(x, 0, z);
                if (!bounds.isInside(column)) {
                    continue;
                }
                // Clears at least four blocks above the platform, or up to the worldgen surface if
                // that is higher; e.g. pivot y 64 with surface 70 clears 65 to 69, and with
                // surface 60 clears 65 to 68.
                int clear = Math.max(column.getY() + 5,
                        level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, column.getX(), column.getZ()));
                for (int y = column.getY() + 1; y < clear; y++) {
                    if (bounds.isInside(column.getX(), y, column.getZ())) {
                        level.setBlock(new BlockPos(column.getX(), y, column.getZ()),
                                Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                level.setBlock(column, Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                BlockPos.MutableBlockPos anchor = column.below().mutable();
                // Fills stone downward through each non-solid block until a solid one or the
                // world's minimum Y, which itself is never filled.
                while (anchor.getY() > level.getMinY() && !level.getBlockState(anchor).isSolidRender()) {
                    level.setBlock(anchor, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    anchor.move(Direction.DOWN);
                }
            }
        }
        if (bounds.isInside(pivot.above())) {
            level.setBlock(pivot.above(), eave.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        BlockPos offering = pivot.offset(0, 1, -1);
        if (bounds.isInside(offering)) {
            level.setBlock(offering, Sanbo.BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // The lectern and its book are added only for this eave type; the book is set after the
        // block is placed, so that the lectern's block entity can be found.
        if (eave == Otake.SHRINE) {
            BlockPos lectern = pivot.offset(1, 1, -1);
            if (bounds.isInside(lectern)) {
                level.setBlock(lectern, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.HAS_BOOK, true),
                        Block.UPDATE_CLIENTS);
                if (level.getBlockEntity(lectern) instanceof LecternBlockEntity book) {
                    book.setBook(Sanbo.note());
                }
            }
        }
        // The lanterns stand on the two platform edge columns at x = −2 and x = 2, one block above
        // the platform.
        for (int side : new int[]{-1, 1}) {
            BlockPos light = pivot.offset(side * 2, 1, 0);
            if (bounds.isInside(light)) {
                level.setBlock(light, Blocks.LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
