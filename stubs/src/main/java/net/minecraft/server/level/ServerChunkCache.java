// Stand-in for Minecraft's ServerChunkCache: loaded chunks of a server level, tickets and the generator.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public record Ticket(TicketType type, ChunkPos pos, int radius) {}

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<Ticket, Integer> tickets = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public LevelChunk getChunkNow(int x, int z) { return level.getChunkIfLoaded(x, z); }

    public boolean hasChunk(int x, int z) { return level.isLoaded(x, z); }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.merge(new Ticket(type, pos, radius), 1, Integer::sum);
        // Loads every chunk of the square now, where the game loads ticketed chunks over later
        // ticks.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) level.getChunk(pos.x() + dx, pos.z() + dz);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        // Drops the ticket whatever its count and unloads nothing.
        tickets.remove(new Ticket(type, pos, radius));
    }
}
