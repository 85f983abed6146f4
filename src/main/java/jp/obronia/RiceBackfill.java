/*
 * Tracks which overworld chunks have already been examined for backfilled wild rice, and adds rice
 * to chunks loaded around players. Every 20 server ticks, tick scans square rings of chunks around
 * each player, out to a radius of 4, and hands unchecked loaded chunks to process. process marks a
 * chunk as checked only when that chunk and all eight of its neighbours are loaded. The checked
 * set is persisted through CODEC, so each chunk is examined at most once per world.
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

/** 既存世界の読み込み済みチャンクに後から野生の稲を置く処理。 */
public final class RiceBackfill extends SavedData {
	/**
	 * Saves the set as a list of packed chunk positions under "checked". Loading rebuilds the set,
	 * so any duplicates collapse.
	 */
	public static final Codec<RiceBackfill> CODEC = Codec.LONG.listOf().fieldOf("checked")
			.xmap(RiceBackfill::new, r -> List.copyOf(r.checked)).codec();
	public static final SavedDataType<RiceBackfill> TYPE = new SavedDataType<>(
			Obronia.id("wild_rice_backfill"), RiceBackfill::new, CODEC, null
	);

	/**
	 * Packed positions of examined chunks. The shown code only ever adds to this set.
	 */
	private final Set<Long> checked = new HashSet<>();

	public RiceBackfill() {
	}

	private RiceBackfill(List<Long> checked) {
		this.checked.addAll(checked);
	}

	public boolean process(ServerLevel level, ChunkPos chunk) {
		if (level != level.getServer().overworld() || checked.contains(chunk.pack())) return false;
		if (level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) == null) return false;
		// If any of the nine chunks is not loaded yet, the chunk stays unchecked and is retried
		// later.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (level.getChunkSource().getChunkNow(chunk.x() + dx, chunk.z() + dz) == null) return false;
			}
		}
		checked.add(chunk.pack());
		// Marks the data dirty so the newly added position is written out with the save.
		setDirty();
		BlockPos origin = new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());
		if (WildRiceFeature.existingRice(level, origin)) return false;
		// XOR-ing the world seed with the packed position gives each chunk a fixed random sequence
		// within a given world.
		RandomSource random = RandomSource.create(level.getSeed() ^ chunk.pack());
		if (WildRiceFeature.selected(level, origin)) {
			return WildRiceFeature.INSTANCE.place(level, level.getChunkSource().getGenerator(), random, origin);
		}
		return false;
	}

	public static void tick(MinecraftServer server) {
		// Runs once per 20 server ticks.
		if (server.getTickCount() % 20 != 0) return;
		ServerLevel level = server.overworld();
		if (level.players().isEmpty()) return;
		RiceBackfill data = level.getDataStorage().computeIfAbsent(TYPE);
		for (ServerPlayer player : level.players()) {
			ChunkPos origin = player.chunkPosition();
			boolean done = false;
			for (int r = 0; r <= 4 && !done; r++) {
				for (int dx = -r; dx <= r && !done; dx++) {
					for (int dz = -r; dz <= r && !done; dz++) {
						if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
						ChunkPos chunk = new ChunkPos(origin.x() + dx, origin.z() + dz);
						if (data.checked.contains(chunk.pack())
								|| level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) == null) continue;
						// A change in size means process marked a chunk, which ends this player's
						// scan, so each player gets at most one chunk per pass.
						int before = data.checked.size();
						data.process(level, chunk);
						done = data.checked.size() != before;
					}
				}
			}
		}
	}
}
