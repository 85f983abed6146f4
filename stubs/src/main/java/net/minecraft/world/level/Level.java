// Stand-in for Minecraft's Level: blocks in chunk sections, block entities, scheduled ticks and entities kept in maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    public record PlayedSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {}

    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticles> particles = new ArrayList<>();
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final PriorityQueue<ScheduledTick> scheduled = new PriorityQueue<>((a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.order, b.order));
    private long tickOrder;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess;
    /**
     * Build limits are fixed here at the overworld's -64 and 384 for every dimension; vanilla
     * takes them from the dimension type.
     */
    private int minY = -64;
    private int height = 384;
    private List<BlockState> flatLayers = List.of();
    private Holder<Biome> biome = new Holder.Reference<>(net.minecraft.world.level.biome.Biomes.PLAINS, new Biome());
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public boolean isClientSide() { return clientSide; }

    @Override public RegistryAccess registryAccess() { return registryAccess; }

    /**
     * Always null here, while a vanilla server-side level returns its server.
     */
    @Override public MinecraftServer getServer() { return null; }

    @Override public RandomSource getRandom() { return random; }

    @Override public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    protected void setTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    @Override public int getMinY() { return minY; }

    @Override public int getHeight() { return height; }

    public List<BlockState> flatLayers() { return flatLayers; }

    public void setFlatLayers(List<BlockState> layers) { this.flatLayers = List.copyOf(layers); }

    /**
     * Every position reports the same plains biome here, where vanilla reads biomes from the
     * chunk.
     */
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // ---- chunks and blocks

    protected void onChunkLoaded(LevelChunk chunk) {}

    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(chunk.getPos().pack(), chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public LevelChunk getChunkIfLoaded(int x, int z) { return chunks.get(ChunkPos.pack(x, z)); }

    public boolean isLoaded(int x, int z) { return chunks.containsKey(ChunkPos.pack(x, z)); }

    @Override public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where vanilla gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /**
     * The flags are ignored, so no neighbour or shape updates, client sync or lighting follow, and
     * onPlace runs on every server-side change, unlike vanilla.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getChunkAt(pos).setBlockState(pos, state);
        if (old == state) return false;
        if (old.getBlock() != state.getBlock()) {
            BlockEntity removed = blockEntities.get(pos);
            if (removed != null && !clientSide) removed.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
            if (this instanceof net.minecraft.server.level.ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).setBlockState(state);
        }
        if (!clientSide) state.onPlace(this, pos, old, false);
        return true;
    }

    @Override public boolean removeBlock(BlockPos pos, boolean moved) {
        // The moved flag is ignored here; vanilla adds it to the update flags.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = getBlockEntity(pos);
        // No break particles or sound are sent, unlike vanilla's destroyBlock.
        if (drop && this instanceof net.minecraft.server.level.ServerLevel server)
            Block.dropResources(state, server, pos, blockEntity, breaker, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        // For an unloaded chunk vanilla answers minY, and it reads a stored heightmap; this
        // creates the chunk if needed and scans its column downward.
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = chunk.topStoredY(); y >= minY; y--) {
            if (type.isOpaque().test(chunk.getBlockState(cursor.set(x, y, z)))) return y + 1;
        }
        return minY;
    }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A second tick for the same position and block is queued again, whereas vanilla ignores
        // it while one is still pending.
        scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, tickOrder++));
    }

    // ---- queries

    @Override public boolean noCollision(Entity entity, AABB box) {
        // Each cell whose block blocksMotion counts as a full cube here; vanilla tests real
        // collision shapes and also the world border.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).blocksMotion()) return false;
        }
        return getEntities(entity, box, Entity::canBeCollidedWith).isEmpty();
    }

    @Override public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (!getFluidState(pos).isEmpty()) return true;
        }
        return false;
    }

    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        BlockPos end = BlockPos.containing(to);
        Direction missFace = Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = missFace;
        int guard = (int) (length * 3) + 8;
        while (t < 1.0 - 1.0E-7 && guard-- > 0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (context.hitsBlock(state) || context.hitsFluid(state.getFluidState()))
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, false);
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, missFace, end);
    }

    // ---- entities

    @Override public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID(), entity);
    }

    protected void pruneRemoved() {
        entities.values().removeIf(entity -> {
            if (!entity.isRemoved()) return false;
            entitiesByUuid.remove(entity.getUUID(), entity);
            return true;
        });
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID id) {
        Entity entity = entitiesByUuid.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, entity -> true); }

    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            T cast = test.tryCast(entity);
            if (cast != null && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        return players;
    }

    public Player getPlayerByUUID(UUID id) { return getEntity(id) instanceof Player player ? player : null; }

    public Player getNearestPlayer(double x, double y, double z, double range, Predicate<Entity> filter) {
        Player nearest = null;
        double best = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player player : players()) {
            double distance = player.distanceToSqr(x, y, z);
            if (distance < best && (filter == null || filter.test(player))) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double range) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), range, player -> !player.isSpectator());
    }

    // ---- sounds, particles, light

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are only added to the sounds list; vanilla sends them to nearby players other
        // than except.
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is only the block's own emission, with no spread, and sky light is 15 at or
        // above the MOTION_BLOCKING height and 0 below it; vanilla reads its light engine.
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
    }


    // ---- ticking (driven by the server)

    public void tick() {
        gameTime++;
        dayTime++;
        while (!scheduled.isEmpty() && scheduled.peek().due <= gameTime) {
            ScheduledTick tick = scheduled.poll();
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) runScheduledTick(state, tick.pos);
        }
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        pruneRemoved();
    }

    protected void runScheduledTick(BlockState state, BlockPos pos) {}

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }
}
