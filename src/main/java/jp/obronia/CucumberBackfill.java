/*
 * Places wild cucumbers into overworld chunks that lack them, and keeps a saved set of every chunk
 * it has examined. Once a second, tick scans outward from each overworld player's chunk and passes
 * the first unchecked, loaded chunk to process. process records the chunk before it tries to place
 * anything, so each chunk is examined at most once. The codec persists this recorded set.
 */
package jp.obronia;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CucumberBackfill extends SavedData {

    /**
     * Stores the checked set as a list of packed chunk longs under "checked". Decoding goes
     * through the private list constructor, and encoding copies the set into an immutable list.
     */
    public static final Codec<CucumberBackfill> CODEC = Codec.LONG.listOf().fieldOf("checked")
            .xmap(CucumberBackfill::new, (CucumberBackfill backfill) -> List.copyOf(backfill.checked))
            .codec();
    public static final SavedDataType<CucumberBackfill> TYPE = new SavedDataType<>(
            Obronia.id("wild_cucumber_backfill"),
            CucumberBackfill::new,
            CODEC,
            null
    );

    private final Set<Long> checked = new HashSet<>();

    public CucumberBackfill() {
    }

    private CucumberBackfill(List<Long> checked) {
        this.checked.addAll(checked);
    }

    /**
     * Returns true only when a cucumber was placed. A chunk outside the overworld, or one missing
     * itself or any of its eight neighbours, is left unrecorded so it can be retried later. Once
     * recorded, a chunk that already has a cucumber, is not selected, or fails placement is never
     * tried again.
     */
    public boolean process(ServerLevel level, ChunkPos chunk) {
        if (level != level.getServer().overworld() || checked.contains(chunk.pack())) {
            return false;
        }
        if (level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) == null) {
            return false;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (level.getChunkSource().getChunkNow(chunk.x() + dx, chunk.z() + dz) == null) {
                    return false;
                }
            }
        }
        checked.add(chunk.pack());
        setDirty();
        var origin = new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());
        if (WildCucumberFeature.existingCucumber(level, origin)) {
            return false;
        }
        // Seeding from the world seed, the packed chunk position and a fixed constant gives the
        // same outcome for a given chunk in a given world.
        var random = RandomSource.create(level.getSeed() ^ chunk.pack() ^ 0x637563756d626572L);
        return WildCucumberFeature.selected(level, origin)
                && WildCucumberFeature.INSTANCE.place(
                level,
                level.getChunkSource().getGenerator(),
                random,
                origin
        );
    }

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        var level = server.overworld();
        if (level.players().isEmpty()) {
            return;
        }
        var backfill = level.getDataStorage().computeIfAbsent(TYPE);
        for (var player : level.players()) {
            var center = player.chunkPosition();
            var processed = false;
            // Radius 0 is the player's own chunk, and the Chebyshev test keeps only the ring edge.
            // For example, radius 1 visits 8 chunks and radius 4 visits 32, together covering a 9
            // by 9 area.
            for (int radius = 0; radius <= 4 && !processed; radius++) {
                for (int dx = -radius; dx <= radius && !processed; dx++) {
                    for (int dz = -radius; dz <= radius && !processed; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        var chunk = new ChunkPos(center.x() + dx, center.z() + dz);
                        if (!backfill.checked.contains(chunk.pack())
                                && level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) != null) {
                            var before = backfill.checked.size();
                            backfill.process(level, chunk);
                            // Only growth of the set counts as progress. A chunk skipped for
                            // missing neighbours lets the search continue, while a recorded chunk
                            // ends this player's scan.
                            processed = backfill.checked.size() != before;
                        }
                    }
                }
            }
        }
    }
}
