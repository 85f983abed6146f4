// Stand-in for Minecraft's TemplateStructurePiece: places a loaded template and hands its data markers to the piece.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templates, Identifier id,
                                  String templateName, StructurePlaceSettings settings, BlockPos position) {
        super(type, genDepth, templates.getOrCreate(id).getBoundingBox(settings, position));
        this.templateName = templateName;
        this.template = templates.getOrCreate(id);
        this.placeSettings = settings;
        this.templatePosition = position;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templates,
                                  Function<Identifier, StructurePlaceSettings> settings) {
        super(type, tag);
        this.templateName = tag.getStringOr("Template", "");
        Identifier id = Identifier.parse(templateName);
        this.template = templates.getOrCreate(id);
        this.placeSettings = settings.apply(id);
        this.templatePosition = new BlockPos(tag.getIntOr("TPX", 0), tag.getIntOr("TPY", 0), tag.getIntOr("TPZ", 0));
    }

    public BlockPos templatePosition() { return templatePosition; }

    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
    }

    @Override public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                      RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // The pivot and random are ignored here, whereas Minecraft passes both to the template's
        // placement and also recomputes the piece's box from the chunk box first.
        for (StructureTemplate.StructureBlockInfo marker : template.placeInWorld(level, templatePosition, placeSettings, chunkBox))
            handleDataMarker(marker.nbt().getStringOr("metadata", ""), marker.pos(), level, random, chunkBox);
    }

    protected abstract void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);
}
