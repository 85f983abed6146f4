// Stand-in for Minecraft's LevelAccessor: what world generation and blocks may do to a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean moved);

    boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker);

    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    boolean addFreshEntity(Entity entity);

    RandomSource getRandom();

    Difficulty getDifficulty();

    long getGameTime();

    MinecraftServer getServer();

    RegistryAccess registryAccess();

    void scheduleTick(BlockPos pos, Block block, int delay);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    /**
     * Takes every entity in the box, while Minecraft's two-argument overload leaves spectators
     * out.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    boolean noCollision(Entity entity, AABB box);

    default boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
}
