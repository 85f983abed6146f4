// Stand-in for Minecraft's ReloadableServerRegistries: loot tables read from data/<ns>/loot_table/<path>.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /**
         * Loaded on first request and cached with no reload, where the game loads all tables from
         * data packs on each resource reload.
         */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, Holder::load);
        }

        private static LootTable load(ResourceKey<LootTable> key) {
            String path = "data/" + key.location().getNamespace() + "/loot_table/" + key.location().getPath() + ".json";
            try (InputStream in = Holder.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return LootTable.EMPTY;
                return new LootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
