// Stand-in for Minecraft's DimensionDataStorage: saved data by id, kept as JSON files in a folder.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    private Path file(Identifier id) { return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            data = load(type);
            if (data == null) {
                data = type.constructor().get();
                data.setDirty();
            }
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        if (folder == null || !Files.isRegularFile(file(type.id()))) return null;
        try {
            // Only read errors are wrapped and rethrown; malformed JSON throws too, and JSON the
            // codec rejects gives null, so fresh data is made.
            JsonElement json = JsonParser.parseString(Files.readString(file(type.id())));
            return type.codec().parse(JsonOps.INSTANCE, json).result().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        if (folder == null) return;
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) continue;
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) types.get(entry.getKey());
            type.codec().encodeStart(JsonOps.INSTANCE, data).result().ifPresent(json -> {
                try {
                    Files.createDirectories(file(entry.getKey()).getParent());
                    Files.writeString(file(entry.getKey()), json.toString());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            data.setDirty(false);
        }
    }
}
