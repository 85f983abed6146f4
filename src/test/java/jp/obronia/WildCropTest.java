/*
 * Each test finds the first chunk the crop feature selects, lays grass at y 64 over all of it, and
 * puts a player at its centre so the chunk gets backfilled. After 20 ticks it scans y 65 for the
 * crop. The rice test also places water, checks each plant's distance, ripeness and footing,
 * removes the plants and ticks 200 more to show the chunk is not planted again.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The backfill plants wild rice by water and wild cucumbers on grass in chunks near a player, each chunk
// once, and the plants may stand where they are placed.
class WildCropTest {
	@TempDir
	Path world;

	// The first chunk east of the origin that the feature picks from the world seed.
	static BlockPos pickedChunk(ServerLevel level, BiPredicate<WorldGenLevel, BlockPos> selected) {
		// Tries chunk corners at x 0, 16, 32 … with z 0; the loop ends only when the predicate
		// accepts one.
		for (int cx = 0; ; cx++) {
			BlockPos corner = new BlockPos(cx * 16, 0, 0);
			if (selected.test(level, corner)) return corner;
		}
	}

	/**
	 * Only the y 65 layer of the chunk, just above the grass, is scanned; immutable() is needed
	 * because betweenClosed reuses one mutable position.
	 */
	static List<BlockPos> found(ServerLevel level, BlockPos corner, Block crop) {
		List<BlockPos> found = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(corner.offset(0, 65, 0), corner.offset(15, 65, 15))) {
			if (level.getBlockState(pos).is(crop)) found.add(pos.immutable());
		}
		return found;
	}

	@Test
	void wildRiceIsPlantedOnceByWaterAndSurvivesThere() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos corner = pickedChunk(level, WildRiceFeature::selected);
		TestWorld.fill(level, corner.offset(0, 64, 0), corner.offset(15, 64, 15), Blocks.GRASS_BLOCK.defaultBlockState());
		// A single water source at (3, 64, 3) in the chunk replaces one grass block.
		level.setBlock(corner.offset(3, 64, 3), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
		test.join(level, corner.getX() + 8.5, 65, corner.getZ() + 8.5);
		test.tick(20);
		List<BlockPos> rice = found(level, corner, Obronia.WILD_RICE_CROP);
		assertTrue(rice.size() == 1 || rice.size() == 2, "planted " + rice);
		for (BlockPos pos : rice) {
			BlockState state = level.getBlockState(pos);
			// The squared distance must be at most 17 from the block above the water: corner + (7,
			// 65, 3) gives 16, (7, 65, 4) gives 17, and (7, 65, 5) gives 20 and fails.
			assertTrue(pos.distSqr(corner.offset(3, 65, 3)) <= 16 + 1, "by the water: " + pos);
			assertEquals(7, ((CropBlock) state.getBlock()).getAge(state), "ripe");
			assertTrue(state.canSurvive(level, pos), "may stand on grass");
			// Removing the plants lets the later check show that nothing plants this chunk again.
			level.removeBlock(pos, false);
		}
		test.tick(200);
		assertEquals(List.of(), found(level, corner, Obronia.WILD_RICE_CROP), "each chunk once");
	}

	@Test
	void wildCucumbersArePlantedOnGrassAndSurviveThere() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos corner = pickedChunk(level, WildCucumberFeature::selected);
		TestWorld.fill(level, corner.offset(0, 64, 0), corner.offset(15, 64, 15), Blocks.GRASS_BLOCK.defaultBlockState());
		test.join(level, corner.getX() + 8.5, 65, corner.getZ() + 8.5);
		test.tick(20);
		List<BlockPos> cucumbers = found(level, corner, Obronia.WILD_CUCUMBER_CROP);
		// One or two plants are expected; unlike the rice test, no water is laid here.
		assertTrue(cucumbers.size() == 1 || cucumbers.size() == 2, "planted " + cucumbers);
		for (BlockPos pos : cucumbers) {
			assertTrue(level.getBlockState(pos).canSurvive(level, pos), "may stand on grass");
		}
	}
}
