// Stand-in for Minecraft's StructureTemplate: blocks read from a structure NBT file, placed relative to a corner.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;

public class StructureTemplate {
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt, String name) {}

    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.getListOrEmpty("size");
        size = new Vec3i(sizeTag.getIntOr(0, 0), sizeTag.getIntOr(1, 0), sizeTag.getIntOr(2, 0));
        // Only the first of several palettes is kept, whereas Minecraft keeps them all and picks
        // one at random for each placement; the file's entities are not read.
        ListTag palette = tag.getList("palette").orElseGet(() -> tag.getListOrEmpty("palettes").isEmpty() ? new ListTag()
                : tag.getListOrEmpty("palettes").get(0) instanceof ListTag first ? first : new ListTag());
        List<BlockState> states = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag entry = palette.getCompoundOrEmpty(i);
            names.add(entry.getStringOr("Name", "minecraft:air"));
            states.add(readState(entry));
        }
        ListTag list = tag.getListOrEmpty("blocks");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompoundOrEmpty(i);
            ListTag pos = block.getListOrEmpty("pos");
            int state = block.getIntOr("state", 0);
            if (state < 0 || state >= states.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                    states.get(state), block.getCompound("nbt").orElse(null), names.get(state)));
        }
    }

    private static BlockState readState(CompoundTag entry) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(entry.getStringOr("Name", "minecraft:air")));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = entry.getCompoundOrEmpty("Properties");
        for (String name : properties.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) state = withValue(state, property, properties.getStringOr(name, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }

    /**
     * Turns about the template origin with no mirror, whereas Minecraft also mirrors and turns
     * about the rotation pivot held in the settings.
     */
    public static BlockPos transform(StructurePlaceSettings settings, BlockPos local) {
        Rotation rotation = settings.getRotation();
        return switch (rotation) {
            case NONE -> local;
            case CLOCKWISE_90 -> new BlockPos(-local.getZ(), local.getY(), local.getX());
            case CLOCKWISE_180 -> new BlockPos(-local.getX(), local.getY(), -local.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(local.getZ(), local.getY(), -local.getX());
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos far = transform(settings, new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1)));
        return BoundingBox.fromCorners(origin, origin.offset(far.getX(), far.getY(), far.getZ()));
    }

    public boolean isDataMarker(StructureBlockInfo info) {
        return info.name().equals("minecraft:structure_block") && info.nbt() != null && info.nbt().getStringOr("mode", "").equals("DATA");
    }

    /**
     * Returns the data markers instead of Minecraft's success flag, and runs no block processors,
     * places no entities and does no shape updates.
     */
    public List<StructureBlockInfo> placeInWorld(ServerLevelAccessor level, BlockPos origin, StructurePlaceSettings settings, BoundingBox box) {
        List<StructureBlockInfo> markers = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            BlockPos local = transform(settings, info.pos());
            BlockPos pos = origin.offset(local.getX(), local.getY(), local.getZ());
            if (box != null && !box.isInside(pos)) continue;
            if (isDataMarker(info)) {
                markers.add(new StructureBlockInfo(pos, info.state(), info.nbt(), info.name()));
                continue;
            }
            level.setBlock(pos, info.state(), Block.UPDATE_CLIENTS);
            if (info.nbt() != null && level.getBlockEntity(pos) instanceof BlockEntity blockEntity)
                blockEntity.loadWithComponents(new TagValueInput(info.nbt()));
        }
        return markers;
    }
}
