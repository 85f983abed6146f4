/*
 * Lays out, builds and clears a carcass made of three block kinds, together with planted dark-oak
 * trees. cells computes a local layout; build rotates it by yaw around a centre, picks each cell's
 * block, hides one treasure tail and plants trees. clearArena, in the arena dimension only,
 * removes trees standing on carcass blocks and then every carcass block.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// 大蛇の骸の構築と片付け。
public final class OrochiRemains {
    // 骸を形作るブロック位置と、それが尾かどうかの対応を返す。
    public static java.util.Map<BlockPos, Boolean> cells() {
        // Insertion order matters: stamp uses putIfAbsent, so coil cells keep their false flag
        // where tails overlap them, while the final disk uses put and overwrites any flag with
        // false.
        java.util.LinkedHashMap<BlockPos, Boolean> result = new java.util.LinkedHashMap<>();
        final int steps = 100;
        // There are 101 coil samples; the cross-section narrows from width 3.8 and depth 3.6 at
        // the start to 3.2 and 3.1 at the end.
        for (int index = 0; index <= steps; index++) {
            double progress = index / (double) steps;
            double width = 3.8 - 0.6 * progress;
            stamp(result, OrochiGeometry.coil(progress), width, 3.6 - 0.5 * progress, false);
        }
        for (int index = 0; index < 8; index++) {
            for (int step = 0; step <= 60; step++) {
                double progress = step / 60d;
                stamp(result, OrochiGeometry.tail(index, progress),
                        OrochiGeometry.tailRadius(progress), OrochiGeometry.tailRadius(progress) * 0.9, true);
            }
        }
        // This is a disk three layers thick, at y 8 to 10. It holds the points with x² + z² ≤ 81,
        // with x limited to -8..8, stored as local (z, y, x + 8), so it spans local X -9..9 and
        // local Z 0..16.
        for (int x = -8; x <= 8; x++) {
            for (int z = -9; z <= 9; z++) {
                if (x * x + z * z <= 81) {
                    for (int y = 8; y <= 10; y++) {
                        result.put(new BlockPos(z, y, x + 8), false);
                    }
                }
            }
        }
        return result;
    }

    private static void stamp(java.util.Map<BlockPos, Boolean> cells, Vec3 center, double width, double depth, boolean tail) {
        // Scans a cube of half-size ceil(width) around center; for example, width 3.8 gives extent
        // 4 and 9³ = 729 candidates. It keeps blocks whose centre lies inside the ellipsoid with
        // semi-axes width in x and y and depth in z, and drops any below local y 0.
        int extent = (int) Math.ceil(width);
        for (int dy = -extent; dy <= extent; dy++) {
            for (int dz = -extent; dz <= extent; dz++) {
                for (int dx = -extent; dx <= extent; dx++) {
                    BlockPos pos = BlockPos.containing(center.add(dx, dy, dz));
                    double x = pos.getX() + 0.5 - center.x;
                    double y = pos.getY() + 0.5 - center.y;
                    double z = pos.getZ() + 0.5 - center.z;
                    if (x * x / (width * width) + y * y / (width * width)
                            + z * z / (depth * depth) <= 1.0 && pos.getY() >= 0) {
                        cells.putIfAbsent(pos, tail);
                    }
                }
            }
        }
    }

    private static boolean meat(BlockState state) {
        return state.is(OrochiContent.REMAINS) || state.is(OrochiContent.BELLY) || state.is(OrochiContent.TAIL);
    }

    // 闘技場の周りの骸と、その上に植えた木を片付け、消したブロック数を返す。
    public static int clearArena(ServerLevel level) {
        if (!level.dimension().equals(OrochiArena.DIM)) {
            return 0;
        }
        BlockPos home = OrochiArena.HOME;
        // Loads every chunk overlapping the ±104-block square around HOME before scanning; >> 4
        // converts block coordinates to chunk coordinates.
        for (int cx = (home.getX() - 104) >> 4; cx <= (home.getX() + 104) >> 4; cx++) {
            for (int cz = (home.getZ() - 104) >> 4; cz <= (home.getZ() + 104) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        int cleared = 0;
        java.util.ArrayList<BlockPos> bases = new java.util.ArrayList<>();
        // This scans 209 × 19 × 209 = 829,939 positions. Trunk bases are logs resting directly on
        // a carcass block, and they are collected before anything is removed, because the carcass
        // underneath is what identifies them. They are stored as immutable copies because
        // betweenClosed reuses one mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(home.offset(-104, 0, -104), home.offset(104, 18, 104))) {
            if (level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.DARK_OAK_LOG)
                    && meat(level.getBlockState(pos.below()))) {
                bases.add(pos.immutable());
            }
        }
        for (BlockPos base : bases) {
            int height = 0;
            // Removes up to six logs upward; height ends as the number removed, which for an
            // intact tree equals the trunk length build used.
            while (height < 6 && level.getBlockState(base.above(height)).is(net.minecraft.world.level.block.Blocks.DARK_OAK_LOG)) {
                level.setBlock(base.above(height++), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                cleared++;
            }
            // This matches build's canopy, which spans trunk - 1 to trunk + 1 within ±2. Only
            // persistent oak leaves, the kind build places, are removed.
            for (BlockPos pos : BlockPos.betweenClosed(base.offset(-2, height - 1, -2), base.offset(2, height + 1, 2))) {
                BlockState state = level.getBlockState(pos);
                if (state.is(net.minecraft.world.level.block.Blocks.OAK_LEAVES)
                        && state.getValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT)) {
                    level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    cleared++;
                }
            }
        }
        for (BlockPos pos : BlockPos.betweenClosed(home.offset(-104, 0, -104), home.offset(104, 18, 104))) {
            if (meat(level.getBlockState(pos))) {
                level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                cleared++;
            }
        }
        return cleared;
    }

    // yaw の向きに回した骸と周りの木を center に建て、置いた骸のブロック数を返す。
    public static int build(ServerLevel level, BlockPos center, float yaw) {
        java.util.ArrayList<BlockPos> tails = new java.util.ArrayList<>();
        java.util.ArrayList<BlockPos> tips = new java.util.ArrayList<>();
        java.util.ArrayList<BlockPos> fronts = new java.util.ArrayList<>();
        int frontLength = Integer.MIN_VALUE;
        java.util.Map<BlockPos, Boolean> layout = cells();
        // Records the lowest non-tail Y of each local column, keyed by X in the high 32 bits and Z
        // in the low 32 bits.
        java.util.HashMap<Long, Integer> groundY = new java.util.HashMap<>();
        for (java.util.Map.Entry<BlockPos, Boolean> entry : layout.entrySet()) {
            if (!entry.getValue()) {
                BlockPos pos = entry.getKey();
                groundY.merge(((long) pos.getX() << 32) ^ (pos.getZ() & 0xFFFFFFFFL),
                        pos.getY(), Math::min);
            }
        }
        int count = 0;
        // Rotates by 180 - yaw degrees about the vertical axis: yaw 180 leaves the layout
        // unchanged, and yaw 0 maps local (x, z) to (-x, -z).
        double radians = Math.toRadians(180.0F - yaw);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        for (java.util.Map.Entry<BlockPos, Boolean> entry : layout.entrySet()) {
            BlockPos local = entry.getKey();
            BlockPos pos = center.offset((int) Math.round(local.getX() * cosine - local.getZ() * sine),
                    local.getY(), (int) Math.round(local.getX() * sine + local.getZ() * cosine));
            BlockState current = level.getBlockState(pos);
            // 置き換えられるブロックと既存の骸だけを上書きする。
            if (!(current.canBeReplaced() || current.is(OrochiContent.REMAINS) || current.is(OrochiContent.TAIL) || current.is(OrochiContent.BELLY))) {
                continue;
            }
            long column = ((long) local.getX() << 32) ^ (local.getZ() & 0xFFFFFFFFL);
            // Non-tail cells within two blocks of their column's lowest cell become BELLY, and the
            // rest become REMAINS; for a column whose lowest cell is y 0, belly fills y 0 and 1.
            Block block = entry.getValue() ? OrochiContent.TAIL
                    : local.getY() < groundY.getOrDefault(column, 0) + 2
                            ? OrochiContent.BELLY : OrochiContent.REMAINS;
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Tips are tail cells at local Z ≥ 48; fronts are those at the largest local Z placed
            // so far.
            if (entry.getValue()) {
                tails.add(pos.immutable());
                if (local.getZ() >= 48) {
                    tips.add(pos.immutable());
                }
                if (local.getZ() > frontLength) {
                    frontLength = local.getZ();
                    fronts.clear();
                }
                if (local.getZ() == frontLength) {
                    fronts.add(pos.immutable());
                }
            }
            // count counts placements, so two cells rounded onto one position count twice.
            count++;
        }
        if (!tails.isEmpty()) {
            // Picks a random tip, or falls back to a random farthest tail cell; fronts is
            // non-empty whenever tails is.
            java.util.ArrayList<BlockPos> hiding = tips.isEmpty() ? fronts : tips;
            BlockPos chosen = hiding.get(level.getRandom().nextInt(hiding.size()));
            level.setBlock(chosen, OrochiContent.TAIL.defaultBlockState()
                    .setValue(OrochiTailBlock.TREASURE, true), Block.UPDATE_CLIENTS);
        }
        int planted = 0;
        for (Vec3 tree : OrochiGeometry.forest()) {
            // Trunk lengths cycle 2, 3, 4, 2… in planting order, and tree.y is truncated toward
            // zero.
            int trunk = 2 + planted++ % 3;
            BlockPos ground = center.offset(
                    (int) Math.round(tree.x * cosine - tree.z * sine), (int) tree.y,
                    (int) Math.round(tree.x * sine + tree.z * cosine));
            // 幹は二段から四段。
            for (int height = 0; height < trunk; height++) {
                if (level.getBlockState(ground.above(height)).canBeReplaced()) {
                    level.setBlock(ground.above(height),
                            Blocks.DARK_OAK_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            for (int y = trunk - 1; y <= trunk + 1; y++) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        int radius = Math.abs(dx) + Math.abs(dz);
                        // The lower two leaf layers are the 5×5 square minus its four corners (21
                        // blocks each), and the top layer is 3×3 (9 blocks). PERSISTENT keeps the
                        // leaves from decaying and is what clearArena looks for.
                        if (radius <= 3 && (y != trunk + 1 || (Math.abs(dx) <= 1 && Math.abs(dz) <= 1))) {
                            BlockPos leaves = ground.offset(dx, y, dz);
                            if (level.getBlockState(leaves).canBeReplaced()) {
                                level.setBlock(leaves, Blocks.OAK_LEAVES.defaultBlockState()
                                        .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true), Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
            }
        }
        return count;
    }
}
