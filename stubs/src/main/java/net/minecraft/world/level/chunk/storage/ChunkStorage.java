// Stand-in for Minecraft's ChunkStorage: each chunk's changed blocks, block entities, entities and structure starts and references as a JSON file in the level's folder, and the level's clock.
package net.minecraft.world.level.chunk.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.JsonValueInput;
import net.minecraft.world.level.storage.JsonValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Everything is written as plain JSON: one file per chunk under a chunks folder, and the clock in
 * level.json. The game's ChunkStorage instead writes NBT chunk tags into region files through an
 * IO worker, and keeps the game and day time in level.dat rather than here.
 */
public class ChunkStorage {
    private final Path folder;
    private final Map<String, Structure> structures = new HashMap<>();

    public ChunkStorage(Path folder) { this.folder = folder; }

    private Path file(ChunkPos pos) { return folder.resolve("chunks").resolve(pos.x() + "." + pos.z() + ".json"); }

    public void writeTime(long gameTime, long dayTime) {
        if (folder == null) return;
        JsonObject json = new JsonObject();
        json.addProperty("GameTime", gameTime);
        json.addProperty("DayTime", dayTime);
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("level.json"), json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The saved game time and day time, or zeros for a new level.
    public long[] readTime() {
        if (folder == null || !Files.isRegularFile(folder.resolve("level.json"))) return new long[2];
        try {
            JsonObject json = JsonParser.parseString(Files.readString(folder.resolve("level.json"))).getAsJsonObject();
            return new long[] { json.get("GameTime").getAsLong(), json.get("DayTime").getAsLong() };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Blocks that differ from what the level gives a fresh chunk, then the block entities, the entities (players stay out)
    // and the structure starts and references.
    public void write(ServerLevel level, LevelChunk chunk) {
        if (folder == null) return;
        ChunkPos pos = chunk.getPos();
        List<BlockState> layers = level.flatLayers();
        List<String> palette = new ArrayList<>();
        JsonArray blocks = new JsonArray();
        int top = Math.max(chunk.topStoredY(), level.getMinY() + layers.size() - 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // This is a diff against the flat layers. The game's chunk serializer stores every section
        // whole, with its palette, along with heightmaps, light and chunk status.
        for (int y = level.getMinY(); y <= top; y++) {
            BlockState fresh = y - level.getMinY() < layers.size() ? layers.get(y - level.getMinY()) : Blocks.AIR.defaultBlockState();
            for (int x = pos.getMinBlockX(); x < pos.getMinBlockX() + 16; x++)
                for (int z = pos.getMinBlockZ(); z < pos.getMinBlockZ() + 16; z++) {
                    BlockState state = chunk.getBlockState(cursor.set(x, y, z));
                    if (state == fresh) continue;
                    String name = name(state);
                    if (!palette.contains(name)) palette.add(name);
                    JsonArray entry = new JsonArray();
                    entry.add(x);
                    entry.add(y);
                    entry.add(z);
                    entry.add(palette.indexOf(name));
                    blocks.add(entry);
                }
        }
        JsonObject json = new JsonObject();
        JsonArray names = new JsonArray();
        palette.forEach(names::add);
        json.add("palette", names);
        json.add("blocks", blocks);
        JsonArray blockEntities = new JsonArray();
        for (BlockPos at : BlockPos.betweenClosed(new BlockPos(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ()),
                new BlockPos(pos.getMinBlockX() + 15, top, pos.getMinBlockZ() + 15))) {
            BlockEntity blockEntity = level.getBlockEntity(at);
            if (blockEntity == null || blockEntity.isRemoved()) continue;
            JsonValueOutput output = new JsonValueOutput();
            output.putInt("x", at.getX());
            output.putInt("y", at.getY());
            output.putInt("z", at.getZ());
            blockEntity.saveWithoutMetadata(output);
            blockEntities.add(output.json());
        }
        json.add("block_entities", blockEntities);
        JsonArray entities = new JsonArray();
        AABB column = new AABB(pos.getMinBlockX(), level.getMinY() - 64, pos.getMinBlockZ(), pos.getMinBlockX() + 16, level.getMaxY() + 64, pos.getMinBlockZ() + 16);
        // Entities go into the chunk's own file here, whereas the game keeps them in its separate
        // entity storage.
        for (Entity entity : level.getEntities((Entity) null, column, entity -> !(entity instanceof Player) && !entity.isPassenger())) {
            if (!new ChunkPos(entity.blockPosition()).equals(pos)) continue;
            JsonValueOutput output = new JsonValueOutput();
            output.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            entity.saveWithoutId(output);
            entities.add(output.json());
        }
        json.add("entities", entities);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.getServer().getStructureManager());
        JsonObject starts = new JsonObject();
        chunk.getAllStarts().forEach((structure, start) -> starts.add(id(structure), CustomData.CODEC.write(CustomData.of(start.createTag(context, pos)))));
        json.add("starts", starts);
        JsonObject references = new JsonObject();
        chunk.getAllReferences().forEach((structure, chunks) -> {
            JsonArray list = new JsonArray();
            chunks.forEach(list::add);
            references.add(id(structure), list);
        });
        json.add("references", references);
        if (blocks.isEmpty() && blockEntities.isEmpty() && entities.isEmpty() && starts.isEmpty() && references.isEmpty() && !Files.exists(file(pos))) return;
        try {
            Files.createDirectories(file(pos).getParent());
            Files.writeString(file(pos), json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Puts back what write stored for this chunk, if anything.
    public void read(ServerLevel level, LevelChunk chunk) {
        if (folder == null || !Files.isRegularFile(file(chunk.getPos()))) return;
        JsonObject json;
        try {
            json = JsonParser.parseString(Files.readString(file(chunk.getPos()))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<BlockState> palette = new ArrayList<>();
        for (JsonElement name : json.getAsJsonArray("palette")) palette.add(state(name.getAsString()));
        for (JsonElement element : json.getAsJsonArray("blocks")) {
            JsonArray entry = element.getAsJsonArray();
            chunk.setBlockState(new BlockPos(entry.get(0).getAsInt(), entry.get(1).getAsInt(), entry.get(2).getAsInt()),
                    palette.get(entry.get(3).getAsInt()));
        }
        for (JsonElement element : json.getAsJsonArray("block_entities")) {
            JsonValueInput input = new JsonValueInput(element.getAsJsonObject());
            BlockPos at = new BlockPos(input.getIntOr("x", 0), input.getIntOr("y", 0), input.getIntOr("z", 0));
            BlockState state = chunk.getBlockState(at);
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
            if (blockEntity == null) continue;
            blockEntity.loadWithComponents(input);
            level.setBlockEntity(blockEntity);
        }
        for (JsonElement element : json.getAsJsonArray("entities")) {
            JsonValueInput input = new JsonValueInput(element.getAsJsonObject());
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(input.getStringOr("id", "")));
            Entity entity = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
            if (entity == null) continue;
            entity.load(input);
            level.addFreshEntity(entity);
        }
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.getServer().getStructureManager());
        for (Map.Entry<String, JsonElement> start : json.getAsJsonObject("starts").entrySet()) {
            Structure structure = structure(start.getKey());
            chunk.setStartForStructure(structure, StructureStart.loadStaticStart(context, CustomData.CODEC.read(start.getValue()).copyTag(), structure));
        }
        for (Map.Entry<String, JsonElement> references : json.getAsJsonObject("references").entrySet()) {
            for (JsonElement start : references.getValue().getAsJsonArray()) chunk.addReferenceForStructure(structure(references.getKey()), start.getAsLong());
        }
    }

    // Starts and references are saved under their structure's type id; read back, each id is one structure, as in the game's registry.
    private static String id(Structure structure) {
        return BuiltInRegistries.STRUCTURE_TYPE.getKey(structure.type()).toString();
    }

    private Structure structure(String id) {
        // Builds a structure by running its type's codec over an empty object. The game instead
        // looks structures up by key in the level's structure registry.
        return structures.computeIfAbsent(id, key -> BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(key)).codec().readFrom(new JsonObject()));
    }

    private static String name(BlockState state) {
        StringBuilder name = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        String separator = "[";
        for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
            name.append(separator).append(value.getKey().getName()).append('=').append(valueName(value.getKey(), value.getValue()));
            separator = ",";
        }
        return separator.equals(",") ? name.append(']').toString() : name.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState state(String name) {
        int open = name.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(open < 0 ? name : name.substring(0, open)));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        for (String pair : name.substring(open + 1, name.length() - 1).split(",")) {
            String[] parts = pair.split("=", 2);
            Property<?> property = block.getStateDefinition().getProperty(parts[0]);
            if (property != null) state = withValue(state, property, parts[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }
}
