// Stand-in for Minecraft's LevelChunk: a column of sections plus the structure starts and references it holds.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, Set<Long>> references = new LinkedHashMap<>();
    private int topStoredY;

    /**
     * Fills itself with the level's flat layers on construction, whereas the game's chunk starts
     * from generated or loaded sections.
     */
    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        this.topStoredY = level.getMinY() - 1;
        List<BlockState> layers = level.flatLayers();
        for (int i = 0; i < layers.size(); i++) {
            int y = level.getMinY() + i;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) setBlockState(new BlockPos(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z), layers.get(i));
        }
    }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection[] getSections() { return sections; }

    public int getSectionIndex(int y) { return (y >> 4) - level.getMinSectionY(); }

    public int getSectionYFromSectionIndex(int index) { return index + level.getMinSectionY(); }

    public int topStoredY() { return topStoredY; }

    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Only stores the state and raises topStoredY. The game's chunk also updates heightmaps and
     * block entities and runs the block's place and remove hooks.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int index = getSectionIndex(pos.getY());
        if (!state.isAir()) topStoredY = Math.max(topStoredY, pos.getY());
        return sections[index].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    public Map<Structure, StructureStart> getAllStarts() { return starts; }

    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }

    public Map<Structure, Set<Long>> getAllReferences() { return references; }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, key -> new HashSet<>()).add(startChunk);
    }
}
