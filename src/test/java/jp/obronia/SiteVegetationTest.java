/*
 * Generates the kyubi site on flat ground and puts short grass on stone at one spot and on a grass
 * block at another. It then unloads the site's chunks and lets a joining player load them again.
 * After 20 ticks it checks both plants and counts the sessho-seki pieces in the 3x3x3 cube around
 * the stone at offset 22, 0, 22.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// When a boss site's chunks load, plants left without ground are removed and its lone sessho-seki piece is
// assembled into the whole stone.
class SiteVegetationTest {
	@TempDir
	Path world;

	@Test
	void kyubiSiteChunksLoadWithoutLoosePlantsAndWithTheirStoneAssembled() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = StructuresTest.ground(test, false, false);
		StructureStart start = level.generateStructure(StructuresTest.structure("kyubi_site"), StructuresTest.CHUNK);
		BlockPos stone = StructuresTest.origin(start, 0).offset(22, 0, 22);
		// Five blocks east and west of the stone's position: one plant gets stone under it, the
		// other a grass block.
		BlockPos loose = stone.offset(5, 0, 0), rooted = stone.offset(-5, 0, 0);
		level.setBlock(loose.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(loose, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(rooted.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(rooted, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
		test.tick(5);
		assertTrue(level.getBlockState(loose).is(Blocks.SHORT_GRASS), "nothing happens until the chunks load again");

		BoundingBox box = start.getBoundingBox();
		for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
			// Unloading every chunk the box touches means the join below loads them all again.
			for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.unload(level.getChunk(cx, cz));
		}
		// The player joins 4 blocks above and 3.5 blocks north of the stone, inside the site.
		test.join(level, stone.getX() + 0.5, stone.getY() + 4, stone.getZ() - 3.5);
		test.tick(20);
		assertTrue(level.getBlockState(loose).isAir(), "a plant on stone is removed");
		assertTrue(level.getBlockState(rooted).is(Blocks.SHORT_GRASS), "a plant on grass stays");
		int pieces = 0;
		// The cube spans -1 to 1 in x and z and 0 to 2 in y around the stone, the same 27
		// positions a whole stone fills.
		for (BlockPos pos : BlockPos.betweenClosed(stone.offset(-1, 0, -1), stone.offset(1, 2, 1))) {
			if (level.getBlockState(pos).is(KyubiContent.STONE)) pieces++;
		}
		assertTrue(pieces == SesshoGeometry.ACTIVE.length, "assembled: " + pieces);
	}
}
