/*
 * Removes plants and stray pieces left near four boss structure types, both while the world
 * generates and after chunks load. During generation, clearAbove sets a column to air, limited to
 * a structure's bounding box. After a load, register's chunk-load hook queues chunks that touch
 * one of these structures, grouped by level. A tick hook then takes at most two queued chunks per
 * level and scans each with cleanLoadedChunk. The pending map is shared by both hooks and guarded
 * by synchronizing on it.
 */
package jp.obronia;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class SiteVegetation {
	/**
	 * Insertion-ordered sets process chunks in load order and drop duplicate positions, so a chunk
	 * loaded twice before its turn is cleaned once.
	 */
	private static final Map<ServerLevel, LinkedHashSet<ChunkPos>> pending = new HashMap<>();

	public static void clearAbove(WorldGenLevel level, int x, int z, int fromY, BoundingBox bounds) {
		// Columns outside the box change nothing; the isInside check below also limits Y.
		if (x < bounds.minX() || x > bounds.maxX() || z < bounds.minZ() || z > bounds.maxZ()) {
			return;
		}
		// Clear from fromY up to three blocks above the generated surface, capped at the world top.
		int top = Math.min(level.getMaxY() + 1, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) + 3);
		// With surface height 70, top is 73, so y runs from fromY through 72; if fromY is at or
		// above top, nothing is cleared.
		for (int y = fromY; y < top; y++) {
			if (bounds.isInside(x, y, z)) {
				level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
	}

	private static boolean boss(Structure structure) {
		return structure instanceof OtakeHouseStructure || structure instanceof ShutenMansionStructure
				|| structure instanceof SpiderNestStructure || structure instanceof KyubiSiteStructure;
	}

	public static void queue(ServerLevel level, LevelChunk chunk) {
		// References match chunks a structure only overlaps, and starts match the chunk where it
		// begins; either one qualifies.
		if (chunk.getAllReferences().keySet().stream().anyMatch(SiteVegetation::boss)
				|| chunk.getAllStarts().keySet().stream().anyMatch(SiteVegetation::boss)) {
			synchronized (pending) {
				pending.computeIfAbsent(level, key -> new LinkedHashSet<>()).add(chunk.getPos());
			}
		}
	}

	public static int cleanLoadedChunk(ServerLevel level, LevelChunk chunk) {
		int cleared = 0;
		BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
		LevelChunkSection[] sections = chunk.getSections();
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
			LevelChunkSection section = sections[sectionIndex];
			// Skips sections whose palette cannot hold vegetation or the stone; a false positive
			// from maybeHas only costs a full scan.
			if (section.hasOnlyAir() || !section.maybeHas(state -> (state.getBlock() instanceof VegetationBlock) || state.is(KyubiContent.STONE))) {
				continue;
			}
			// Converts the section index to the block Y of the section's bottom layer.
			int sectionY = chunk.getSectionYFromSectionIndex(sectionIndex) * 16;
			for (int localY = 0; localY < 16; localY++) {
				for (int localX = 0; localX < 16; localX++) {
					for (int localZ = 0; localZ < 16; localZ++) {
						BlockState state = section.getBlockState(localX, localY, localZ);
						// A stone with PIECE 4 marks the center, and it is assembled there only if
						// isolated; it is never removed as a plant.
						if (state.is(KyubiContent.STONE) && state.getValue(SesshoSekiBlock.PIECE) == 4) {
							BlockPos center = new BlockPos(chunk.getPos().getMinBlockX() + localX, sectionY + localY,
									chunk.getPos().getMinBlockZ() + localZ);
							if (SesshoSekiBlock.isolated(level, center)) {
								SesshoSekiBlock.assemble(level, center);
							}
							continue;
						}
						if (!(state.getBlock() instanceof VegetationBlock)) continue;
						scan.set(chunk.getPos().getMinBlockX() + localX, sectionY + localY,
								chunk.getPos().getMinBlockZ() + localZ);
						BlockState floor = level.getBlockState(scan.below());
						// A plant on dirt-tagged blocks or farmland is kept even when canSurvive
						// fails; otherwise it is removed and counted.
						if (!floor.is(BlockTags.DIRT) && !floor.is(Blocks.FARMLAND) && !state.canSurvive(level, scan)) {
							level.setBlock(scan, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
							cleared++;
						}
					}
				}
			}
		}
		return cleared;
	}

	public static void register() {
		// The fresh flag is ignored, so reloads of saved chunks are checked too.
		ServerChunkEvents.CHUNK_LOAD.register((level, chunk, fresh) -> queue(level, chunk));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerLevel level : server.getAllLevels()) {
				// At most two queued chunks per level each tick.
				for (int budget = 0; budget < 2; budget++) {
					ChunkPos next;
					synchronized (pending) {
						LinkedHashSet<ChunkPos> queue = pending.get(level);
						if (queue == null || queue.isEmpty()) break;
						var iterator = queue.iterator();
						next = iterator.next();
						iterator.remove();
						// Removing emptied sets keeps the map from holding entries for levels with
						// nothing pending.
						if (queue.isEmpty()) pending.remove(level);
					}
					// getChunkNow gives null for a chunk no longer loaded, and that position is
					// then dropped, not requeued.
					LevelChunk chunk = level.getChunkSource().getChunkNow(next.x(), next.z());
					if (chunk != null) cleanLoadedChunk(level, chunk);
				}
			}
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			synchronized (pending) {
				// Emptying the queue on stop keeps the map from holding levels of a stopped
				// server.
				pending.clear();
			}
		});
	}
}
