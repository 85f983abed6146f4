// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 array of block states (null = air).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[index(x, y, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i] == null ? Blocks.AIR.defaultBlockState() : states[i];
        BlockState stored = state.isAir() ? null : state;
        if (states[i] == null && stored != null) nonAir++;
        if (states[i] != null && stored == null) nonAir--;
        states[i] = stored;
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /**
     * Scans every stored state, so the answer is exact; the game checks the section palette, which
     * may list absent states.
     */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (BlockState state : states) if (state != null && test.test(state)) return true;
        return false;
    }
}
