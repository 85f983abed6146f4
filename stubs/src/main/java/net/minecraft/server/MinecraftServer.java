// Stand-in for Minecraft's MinecraftServer: levels by key, players, tick count, saved data and the tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final Path worldFolder;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final DimensionDataStorage dataStorage;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    /**
     * Null until setRecipeManager is called, while the game's server always has a recipe manager.
     */
    private RecipeManager recipeManager;
    private int tickCount;

    public MinecraftServer(Path worldFolder, RegistryAccess registryAccess) {
        this.worldFolder = worldFolder;
        this.registryAccess = registryAccess;
        this.dataStorage = new DimensionDataStorage(worldFolder == null ? null : worldFolder.resolve("data"));
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ServerLevel createLevel(ResourceKey<Level> key, long seed) {
        Path folder = worldFolder == null || key == Level.OVERWORLD ? worldFolder
                : worldFolder.resolve("dimensions").resolve(key.identifier().getNamespace()).resolve(key.identifier().getPath());
        DimensionDataStorage storage = key == Level.OVERWORLD ? dataStorage : new DimensionDataStorage(folder == null ? null : folder.resolve("data"));
        ServerLevel level = new ServerLevel(this, key, seed, storage, new ChunkStorage(folder));
        levels.put(key, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public StructureTemplateManager getStructureManager() { return structureTemplateManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public int getTickCount() { return tickCount; }

    /**
     * Only the end-of-tick event fires here and nothing is autosaved, while the game also fires
     * the start-of-tick event and saves the world periodically during ticking.
     */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void saveAllData() {
        dataStorage.saveAndJoin();
        for (ServerLevel level : levels.values()) if (level.getDataStorage() != dataStorage) level.getDataStorage().saveAndJoin();
        for (ServerLevel level : levels.values()) level.save();
    }

    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveAllData();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
