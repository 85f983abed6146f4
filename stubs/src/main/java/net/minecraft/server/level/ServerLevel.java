// Stand-in for Minecraft's ServerLevel: a Level on the server with its chunk cache, saved data and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    /**
     * Fixed chunk radius around each player that gets random ticks; the game uses the configurable
     * simulation distance instead.
     */
    public static final int PLAYER_CHUNK_RADIUS = 2;
    /**
     * A fixed count of random ticks per section, where the game reads the randomTickSpeed game
     * rule, whose default is also 3.
     */
    public static final int RANDOM_TICK_SPEED = 3;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final ChunkStorage chunkStorage;
    private final long seed;

    private final StructureManager structureManager = new StructureManager(this);
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, DimensionDataStorage dataStorage, ChunkStorage chunkStorage) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator(this));
        this.dataStorage = dataStorage;
        this.chunkStorage = chunkStorage;
        long[] time = chunkStorage.readTime();
        setTime(time[0], time[1]);
    }

    /**
     * Makes the start and places its pieces at once in every chunk its box touches; in the game,
     * starts are made during chunk generation and pieces are placed as each chunk generates.
     */
    public StructureStart generateStructure(Structure structure, ChunkPos chunk) {
        ChunkGenerator generator = chunkSource.getGenerator();
        RandomSource random = RandomSource.create(seed ^ chunk.pack() ^ structure.getClass().getName().hashCode());
        StructureStart start = structure.generate(new Structure.GenerationContext(generator, new RandomState(seed),
                server.getStructureManager(), random, seed, chunk, this));
        if (!start.isValid()) return start;
        getChunk(chunk.x(), chunk.z()).setStartForStructure(structure, start);
        BoundingBox box = start.getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                getChunk(cx, cz).addReferenceForStructure(structure, chunk.pack());
                ChunkPos part = new ChunkPos(cx, cz);
                start.placeInChunk(this, structureManager, generator, random,
                        BoundingBox.ofChunk(part, getMinY(), getMaxY()), part);
            }
        }
        return start;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    @Override public long getSeed() { return seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public void save() {
        for (LevelChunk chunk : List.copyOf(chunks.values())) chunkStorage.write(this, chunk);
        chunkStorage.writeTime(getGameTime(), getDayTime());
    }

    @Override protected void onChunkLoaded(LevelChunk chunk) {
        chunkStorage.read(this, chunk);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, true);
    }

    private record Unloaded(LevelChunk chunk, List<net.minecraft.world.level.block.entity.BlockEntity> blockEntities, List<Entity> entities) {}

    private final java.util.Map<Long, Unloaded> unloadedChunks = new java.util.HashMap<>();

    // Unloading saves the chunk and takes its block entities and entities (not players) out of the level with it;
    // touched again, it loads back as it was (not generated), with its structure starts and references.
    public void unload(LevelChunk chunk) {
        long key = chunk.getPos().pack();
        if (!chunks.containsKey(key)) return;
        chunkStorage.write(this, chunk);
        chunks.remove(key);
        Unloaded unloaded = new Unloaded(chunk, new ArrayList<>(), new ArrayList<>());
        blockEntities.values().removeIf(be -> ChunkPos.pack(be.getBlockPos()) == key && unloaded.blockEntities().add(be));
        for (Entity entity : List.copyOf(entities.values())) {
            if (!(entity instanceof ServerPlayer) && ChunkPos.pack(entity.blockPosition()) == key && unloaded.entities().add(entity)) removeEntity(entity);
        }
        unloadedChunks.put(key, unloaded);
    }

    @Override public LevelChunk getChunk(int x, int z) {
        Unloaded unloaded = isLoaded(x, z) ? null : unloadedChunks.remove(ChunkPos.pack(x, z));
        if (unloaded == null) return super.getChunk(x, z);
        chunks.put(ChunkPos.pack(x, z), unloaded.chunk());
        for (var be : unloaded.blockEntities()) blockEntities.put(be.getBlockPos(), be);
        for (Entity entity : unloaded.entities()) addFreshEntity(entity);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, unloaded.chunk(), false);
        return unloaded.chunk();
    }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count, dx, dy, dz, speed));
        // Counts every player in the level, while the game counts only the players close enough to
        // be sent the particles.
        return players().size();
    }

    @Override protected void runScheduledTick(BlockState state, BlockPos pos) { state.tick(this, pos, random); }

    /**
     * Only block states get random ticks here; the game's chunk tick also rolls weather effects
     * such as lightning and snow and random-ticks fluids.
     */
    private void tickChunkRandomly(LevelChunk chunk) {
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            if (sections[index].hasOnlyAir()) continue;
            for (int n = 0; n < RANDOM_TICK_SPEED; n++) {
                BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16),
                        chunk.getSectionYFromSectionIndex(index) * 16 + random.nextInt(16), chunk.getPos().getMinBlockZ() + random.nextInt(16));
                BlockState state = sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
                if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
            }
        }
    }

    @Override public void tick() {
        java.util.Set<LevelChunk> nearPlayers = new java.util.LinkedHashSet<>();
        for (ServerPlayer player : players()) {
            int cx = player.blockPosition().getX() >> 4, cz = player.blockPosition().getZ() >> 4;
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++)
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) nearPlayers.add(getChunk(cx + dx, cz + dz));
        }
        for (LevelChunk chunk : nearPlayers) tickChunkRandomly(chunk);
        super.tick();
        trackEntities();
    }

    // Players start seeing an entity within its type's tracking range (in chunks) and stop when it leaves it or goes.
    private void trackEntities() {
        List<ServerPlayer> players = players();
        for (Entity entity : List.copyOf(entities.values())) {
            java.util.Set<ServerPlayer> seers = seenBy.computeIfAbsent(entity, e -> new java.util.LinkedHashSet<>());
            double range = entity.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer player : players) {
                if (player == entity) continue;
                // A square test on X and Z; the game's tracker uses a circle of that radius, also
                // capped by the view distance.
                boolean near = Math.abs(player.getX() - entity.getX()) <= range && Math.abs(player.getZ() - entity.getZ()) <= range;
                if (near && seers.add(player)) entity.startSeenByPlayer(player);
                else if (!near && seers.remove(player)) entity.stopSeenByPlayer(player);
            }
            for (ServerPlayer player : List.copyOf(seers)) {
                if (!players.contains(player)) {
                    seers.remove(player);
                    entity.stopSeenByPlayer(player);
                }
            }
        }
        seenBy.entrySet().removeIf(entry -> {
            if (entities.containsKey(entry.getKey().getId())) return false;
            for (ServerPlayer player : entry.getValue()) entry.getKey().stopSeenByPlayer(player);
            return true;
        });
    }
}
