// Stand-in for Minecraft's StructureStart: a structure's pieces as started in one chunk, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() { return !pieces.isEmpty(); }

    public Structure getStructure() { return structure; }

    public List<StructurePiece> getPieces() { return pieces; }

    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            box = box == null ? new BoundingBox(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()) : box.encapsulate(b);
        }
        // With no pieces, this gives a flat chunk-sized box at y 0, whereas Minecraft throws an
        // IllegalStateException.
        return box == null ? new BoundingBox(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), 0, chunkPos.getMaxBlockZ()) : box;
    }

    /**
     * No structure id or references are written, and an invalid start is saved like any other,
     * whereas Minecraft writes id INVALID for it.
     */
    public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("ChunkX", chunk.x());
        tag.putInt("ChunkZ", chunk.z());
        ListTag children = new ListTag();
        for (StructurePiece piece : pieces) children.add(piece.createTag(context));
        tag.put("Children", children);
        return tag;
    }

    // A saved start of the given structure, its pieces loaded through their registered piece types.
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, Structure structure) {
        List<StructurePiece> pieces = new ArrayList<>();
        ListTag children = tag.getListOrEmpty("Children");
        for (int i = 0; i < children.size(); i++) {
            CompoundTag child = children.getCompoundOrEmpty(i);
            pieces.add(BuiltInRegistries.STRUCTURE_PIECE.getValue(Identifier.parse(child.getStringOr("id", ""))).load(context, child));
        }
        return new StructureStart(structure, new ChunkPos(tag.getIntOr("ChunkX", 0), tag.getIntOr("ChunkZ", 0)), pieces);
    }

    public void placeInChunk(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                             BoundingBox chunkBox, ChunkPos chunk) {
        if (pieces.isEmpty()) return;
        // The pivot is the full centre of the first piece, whereas Minecraft takes that centre's x
        // and z with the box's minimum y.
        var pivot = pieces.get(0).getBoundingBox().getCenter();
        for (StructurePiece piece : pieces)
            if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, manager, generator, random, chunkBox, chunk, pivot);
    }
}
