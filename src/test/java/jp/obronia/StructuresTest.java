/*
 * Generates each of the mod's structures from its worldgen JSON on terrain built from fixed
 * columns, then checks blocks, block entities and entities at offsets from one piece's template
 * position. data and structure read the JSON from the classpath and decode it with the registered
 * codec. columns and ground lay the terrain, while origin, any and in read the result. Repair
 * tests age part of a structure, unload its chunks and let a joining player load them again. The
 * last three tests build ground on which no structure may find a site.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.storage.JsonValueInput;
import net.minecraft.world.level.storage.JsonValueOutput;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each structure as the game generates it (findGenerationPoint, then postProcess per chunk) on ground the test builds.
class StructuresTest {
	/**
	 * Each name is a file under data/obronia/worldgen/structure; assertNoSite tries all seven.
	 */
	static final String[] STRUCTURES = {"mayoi_house", "fox_village", "shuten_mansion", "kyubi_site", "otake_house",
			"spider_nest", "orochi_approach"};
	static final ChunkPos CHUNK = new ChunkPos(0, 0);

	@TempDir
	Path dir;

	// A worldgen file of the mod's data, as the game reads it: its "type" names the registered codec.
	static JsonObject data(String path) {
		// A missing file gives a null stream, which the InputStreamReader constructor rejects, so
		// a misspelt path fails the test at once.
		return JsonParser.parseReader(new InputStreamReader(StructuresTest.class.getClassLoader()
				.getResourceAsStream("data/obronia/worldgen/" + path + ".json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	static Structure structure(String name) {
		JsonObject json = data("structure/" + name);
		// The type id picks the structure type from the registry, and its codec's readFrom turns
		// the whole JSON object into a Structure.
		return BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString())).codec().readFrom(json);
	}

	// The columns any of the structures samples around chunk 0,0, centred on x = z = 8.
	static void columns(ServerLevel level, int y0, int y1, BlockState state) {
		// -85 to 101 is 187 blocks each way, 93 either side of the centre at 8.
		TestWorld.fill(level, new BlockPos(-85, y0, -85), new BlockPos(101, y1, 101), state);
	}

	// Grass at y 79 on stone; ridged: every odd z row two blocks lower; pillars: dirt up to y 94 every 5 blocks.
	static ServerLevel ground(TestWorld world, boolean ridged, boolean pillars) {
		ServerLevel level = world.server.overworld();
		columns(level, 70, 78, Blocks.STONE.defaultBlockState());
		columns(level, 79, 79, Blocks.GRASS_BLOCK.defaultBlockState());
		// Starting at -85, which is odd, and stepping by 2 visits only odd z rows; each has y 78
		// and 79 cleared and grass put at 77.
		for (int z = -85; ridged && z <= 101; z += 2) {
			TestWorld.fill(level, new BlockPos(-85, 78, z), new BlockPos(101, 79, z), Blocks.AIR.defaultBlockState());
			TestWorld.fill(level, new BlockPos(-85, 77, z), new BlockPos(101, 77, z), Blocks.GRASS_BLOCK.defaultBlockState());
		}
		// Pillars stand where both x and z are multiples of 5 (floorMod(-85, 5) is 0), as dirt
		// columns from y 80 to 94 above the grass.
		for (int x = -85; pillars && x <= 101; x += 5) {
			for (int z = -85; z <= 101; z += 5) {
				TestWorld.fill(level, new BlockPos(x, 80, z), new BlockPos(x, 94, z), Blocks.DIRT.defaultBlockState());
			}
		}
		return level;
	}

	// The column beside a pillar's, where a foundation reaches down to the grass.
	static BlockPos offPillar(BlockPos pos) {
		// Checking only x is enough: a pillar needs x to be a multiple of 5, so one block east is
		// always off the grid.
		return Math.floorMod(pos.getX(), 5) == 0 ? pos.offset(1, 0, 0) : pos;
	}

	static BlockPos origin(StructureStart start, int piece) {
		// A start that found no site has no pieces, so this assertion stops the test with its
		// message rather than failing on get(piece).
		assertTrue(start.isValid(), "a site is found");
		// The cast means every structure read this way must build its pieces from templates; the
		// index picks the piece.
		return ((TemplateStructurePiece) start.getPieces().get(piece)).templatePosition();
	}

	static boolean any(ServerLevel level, BlockPos from, BlockPos to, Block block) {
		// Returns at the first position holding the block, so true says nothing about how many do.
		for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
			if (level.getBlockState(pos).is(block)) return true;
		}
		return false;
	}

	static <T extends Entity> List<T> in(ServerLevel level, Class<T> type, BlockPos o) {
		// The box reaches from 4 below o to 30 above, and 59 blocks along x and z from o; dead
		// entities are left out.
		return level.getEntitiesOfClass(type, new AABB(o.getX(), o.getY() - 4, o.getZ(), o.getX() + 59, o.getY() + 30, o.getZ() + 59), Entity::isAlive);
	}

	static void assertInHall(Entity oni, BlockPos o) {
		// The hall is taken as offsets 8 to 50 from o in x and z, with height not checked.
		assertTrue(oni.getX() >= o.getX() + 8 && oni.getX() <= o.getX() + 50 && oni.getZ() >= o.getZ() + 8 && oni.getZ() <= o.getZ() + 50,
				"inside the hall: " + oni.position());
	}

	@Test
	void mayoiHouseStandsOnAFoundationWithItsPantriesLinked() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, true, false);
		BlockPos o = origin(level.generateStructure(structure("mayoi_house"), CHUNK), 0);

		// The floor lies on the ground's top (y 79); under it the low rows get cobblestone.
		assertEquals(79, o.getY() + 4);
		// low picks the odd z row at offset 3 or 4: if o.z is even, o.z + 3 is odd, otherwise o.z
		// + 4 is. Odd rows were lowered to 77, so y 78 there must be filled with cobblestone,
		// while the even row after it keeps the ground's stone at 78.
		int low = Math.floorMod(o.getZ(), 2) == 0 ? 3 : 4;
		assertTrue(level.getBlockState(o.offset(7, 3, low)).is(Blocks.COBBLESTONE));
		assertTrue(level.getBlockState(o.offset(7, 3, low + 1)).is(Blocks.STONE));
		assertTrue(level.getBlockState(o.offset(7, 5, 6)).is(Obronia.ENDLESS_RICE_BIN_BLOCK));
		assertTrue(level.getBlockState(o.offset(7, 5, 10)).is(Obronia.ENDLESS_SALT_MILL_BLOCK));

		// Breaking the treasure chest takes its linked partners with it.
		world.join(level, o.getX() + 7.5, o.getY() + 5, o.getZ() + 3.5).gameMode.destroyBlock(o.offset(7, 5, 8));
		// The rice bin at z 6 and the salt mill at z 10, two blocks either side of the chest
		// broken at z 8, must both be gone.
		assertTrue(level.getBlockState(o.offset(7, 5, 6)).isAir());
		assertTrue(level.getBlockState(o.offset(7, 5, 10)).isAir());
	}

	@Test
	void foxVillageHousesMerchantsAndResidents() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, true, false);
		StructureStart start = level.generateStructure(structure("fox_village"), CHUNK);
		BlockPos home = origin(start, 0);
		BlockPos store = origin(start, 1);

		assertEquals(79, home.getY());
		// The same odd-row choice as for the Mayoi house, one less in offset; home.y - 1 is 78,
		// the lowered rows' missing layer.
		int low = Math.floorMod(home.getZ(), 2) == 0 ? 1 : 2;
		assertTrue(level.getBlockState(home.offset(4, -1, low)).is(Blocks.COBBLESTONE));
		assertTrue(level.getBlockState(home.offset(4, -1, low + 1)).is(Blocks.STONE));
		List<FoxVillager> foxes = level.getEntitiesOfClass(FoxVillager.class, new AABB(home).inflate(40), Entity::isAlive);
		// A fox counts for the store when it stands at store + 3, 1, 4 or store + 5, 1, 4; the
		// roles of those found, sorted, must be exactly 1 and 2.
		assertEquals(List.of(1, 2), foxes.stream().filter(fox -> store.equals(fox.blockPosition().offset(-3, -1, -4))
				|| store.equals(fox.blockPosition().offset(-5, -1, -4))).map(FoxVillager::role).sorted().toList());
		assertTrue(foxes.stream().anyMatch(fox -> fox.role() == 0 && home.equals(fox.blockPosition().offset(-3, -1, -4))));
	}

	// A village from an older version: a roof of bottom dark oak slabs and a banner facing south.
	static void ageVillage(ServerLevel level, BlockPos home, BlockPos store) {
		// The roof height is 6 + min(x, 8 - x) / 2: x 0 and 1 give 6, x 2 and 3 give 7, x 4 gives
		// 8, falling back the same way to x 8, each a slab strip 9 blocks long in z.
		for (int x = 0; x < 9; x++) {
			TestWorld.fill(level, home.offset(x, 6 + Math.min(x, 8 - x) / 2, 0), home.offset(x, 6 + Math.min(x, 8 - x) / 2, 8),
					Blocks.DARK_OAK_SLAB.defaultBlockState());
		}
		// A banner's default state has rotation 0, which the repair must turn to 8.
		level.setBlock(store.offset(3, 2, 0), Blocks.BANNER.orange().defaultBlockState(), Block.UPDATE_ALL);
	}

	@Test
	void foxVillageOldRoofAndBannersAreRepairedWhenTheirChunksLoad() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, false);
		StructureStart start = level.generateStructure(structure("fox_village"), CHUNK);
		BlockPos home = origin(start, 0);
		BlockPos store = origin(start, 1);
		ageVillage(level, home, store);
		BoundingBox box = start.getBoundingBox();
		// Unloading every chunk the box touches makes the join below load them again, and that is
		// when the repair runs.
		for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
			for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.unload(level.getChunk(cx, cz));
		}

		world.join(level, home.getX() + 4.5, 80, home.getZ() - 4.5);
		world.tick(1);
		assertEquals(Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST),
				level.getBlockState(home.offset(1, 6, 4)));
		assertEquals(Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST),
				level.getBlockState(home.offset(7, 6, 4)));
		assertTrue(level.getBlockState(home.offset(0, 6, 4)).is(Blocks.DARK_OAK_SLAB));
		assertTrue(level.getBlockState(home.offset(4, 6, 4)).is(Blocks.SPRUCE_PLANKS));
		assertTrue(level.getBlockState(home.offset(4, 7, 4)).is(Blocks.DARK_OAK_PLANKS));
		// Rotation 8 is half way round the banner's 16 steps from the 0 it was placed with.
		assertEquals(8, level.getBlockState(store.offset(3, 2, 0)).getValue(BannerBlock.ROTATION));
	}

	@Test
	void shutenMansionOnItsPlinthWithTheBossAndGuardsConfinedToTheHall() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, true);
		BlockPos o = origin(level.generateStructure(structure("shuten_mansion"), CHUNK), 0);

		assertEquals(82, o.getY());
		assertTrue(level.getBlockState(offPillar(o.offset(0, -1, 0))).is(Blocks.STONE_BRICKS));
		assertTrue(level.getBlockState(o.offset(10, 0, 10)).is(Blocks.GLOWSTONE));
		assertTrue(level.getBlockState(o.offset(29, 1, -10)).is(YokaiEquipment.SHRINE));
		assertTrue(level.getBlockState(o.offset(29, 1, -11)).is(Sanbo.BLOCK));
		// The courtyard box spans 6 consecutive x, -6 to -1 from o, and y o + 1 to o + 16, which
		// is 83 to 98. So it crosses at least one column of pillars, which reach up to 94, and
		// finding no dirt shows they were cut away.
		assertFalse(any(level, o.offset(-6, 1, -6), o.offset(-1, 16, 64), Blocks.DIRT), "courtyard cleared");
		List<ShutenDoji> boss = in(level, ShutenDoji.class, o);
		assertEquals(1, boss.size());
		assertTrue(boss.get(0).seated());
		assertInHall(boss.get(0), o);
		// The Oni query also matches ShutenDoji, so he is filtered out to leave the two guards.
		List<Oni> guards = in(level, Oni.class, o).stream().filter(oni -> !(oni instanceof ShutenDoji)).toList();
		assertEquals(2, guards.size());

		// The guard is set at o.x - 3.5, outside the hall's 8 to 50 range in x, and must be back
		// inside one tick later.
		guards.get(0).setPos(o.getX() - 3.5, o.getY() + 1, o.getZ() + 20.5);
		world.tick(1);
		assertInHall(guards.get(0), o);
	}

	@Test
	void oldShutenRestoresTheDecorOfHisMansion() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, false);
		BlockPos o = origin(level.generateStructure(structure("shuten_mansion"), CHUNK), 0);
		ShutenDoji boss = in(level, ShutenDoji.class, o).get(0);
		// His mansion from an older version: torches, no carpet; his save holds no decor version.
		level.setBlock(o.offset(20, 1, 20), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(o.offset(12, 3, 12), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
		// The boss is written out with saveWithoutId, the ShutenMansionDecor key is dropped, and a
		// new entity is loaded from the rest with the LOAD reason, so it reads as a save without
		// that key.
		JsonValueOutput saved = new JsonValueOutput();
		boss.saveWithoutId(saved);
		saved.json().remove("ShutenMansionDecor");
		// discard removes the first boss, so only the reloaded one acts on the mansion.
		boss.discard();
		ShutenDoji old = Yokai.SHUTEN.create(level, EntitySpawnReason.LOAD);
		old.load(new JsonValueInput(saved.json()));
		level.addFreshEntity(old);

		// Twenty ticks later, the cleared spot at o + 20, 1, 20 must hold yellow carpet again and
		// the torch at o + 12, 3, 12 must be gone.
		world.tick(20);
		assertTrue(level.getBlockState(o.offset(20, 1, 20)).is(Blocks.CARPET.yellow()));
		assertTrue(level.getBlockState(o.offset(12, 3, 12)).isAir());
	}

	@Test
	void kyubiSiteClearsTheOctagonAroundItsStone() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, true);
		BlockPos o = origin(level.generateStructure(structure("kyubi_site"), CHUNK), 0);

		assertEquals(81, o.getY());
		// The site places piece 4, the stone's bottom centre, at o + 22, 0, 22.
		assertEquals(KyubiContent.STONE.defaultBlockState().setValue(SesshoSekiBlock.PIECE, 4), level.getBlockState(o.offset(22, 0, 22)));
		assertTrue(level.getBlockState(offPillar(o.offset(22, -1, 10))).is(Blocks.STONE));
		// With o at y 81 the box covers y 89 to 97, where the dirt pillars reaching up to 94 would
		// otherwise stand.
		assertFalse(any(level, o.offset(8, 8, 8), o.offset(36, 16, 36), Blocks.DIRT), "cleared above the site");
	}

	@Test
	void otakeHouseWithItsShrineTerraceOtakemaruAndGuards() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, true);
		BlockPos o = origin(level.generateStructure(structure("otake_house"), CHUNK), 0);

		assertTrue(level.getBlockState(offPillar(o.offset(0, -1, 0))).is(Blocks.STONE_BRICKS));
		assertTrue(level.getBlockState(o.offset(29, 1, -10)).is(Otake.SHRINE));
		// The pattern in instanceof makes a missing or different block entity fail the check along
		// with a lectern without a book.
		assertTrue(level.getBlockEntity(o.offset(30, 1, -11)) instanceof LecternBlockEntity lectern && lectern.hasBook());
		assertFalse(any(level, o.offset(59, 1, -6), o.offset(64, 16, 64), Blocks.DIRT), "courtyard cleared");
		List<Otakemaru> boss = in(level, Otakemaru.class, o);
		assertEquals(1, boss.size());
		assertEquals(o.getY() + 2, boss.get(0).getY());
		assertInHall(boss.get(0), o);
		assertEquals(2, in(level, OtakeGuard.class, o).size());
	}

	@Test
	void spiderNestWithTsuchigumoAndTheBladeChest() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, true);
		BlockPos o = origin(level.generateStructure(structure("spider_nest"), CHUNK), 0);

		assertTrue(level.getBlockState(offPillar(o.offset(28, -1, 22))).is(Blocks.STONE));
		assertFalse(any(level, o.offset(18, 12, 12), o.offset(38, 16, 32), Blocks.DIRT), "cleared above the nest");
		// The boss is searched for within 2 blocks of o + 28, 0, 22.
		List<Tsuchigumo> boss = level.getEntitiesOfClass(Tsuchigumo.class, new AABB(o.offset(28, 0, 22)).inflate(2), Entity::isAlive);
		assertEquals(1, boss.size());
		// Slot 13 is the middle slot of a 27-slot chest.
		assertTrue(level.getBlockEntity(o.offset(4, 1, 4)) instanceof ChestBlockEntity chest
				&& chest.getItem(13).is(SpiderNest.HIZAMARU));
	}

	@Test
	void kushinadaHomeWithTheCombChestAndTheFramedGate() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = ground(world, false, false);
		BlockPos o = origin(level.generateStructure(structure("orochi_approach"), CHUNK), 0);

		assertEquals(80, o.getY());
		assertEquals(Direction.NORTH, level.getBlockState(o.offset(4, 0, 4)).getValue(ChestBlock.FACING));
		assertTrue(level.getBlockEntity(o.offset(4, 0, 4)) instanceof ChestBlockEntity chest && chest.getItem(13).is(OrochiContent.COMB));
		BlockPos gate = o.offset(3, 0, 24);
		assertTrue(level.getBlockState(gate).is(OrochiContent.GATE));
		for (BlockPos log : List.of(gate.offset(-1, 0, 0), gate.offset(2, 4, 0), gate.offset(-2, 5, 0), gate.offset(3, 5, 0))) {
			assertTrue(level.getBlockState(log).is(Blocks.DARK_OAK_LOG), "frame " + log);
		}

		// It keeps away from the candidate chunks of the 20/6 random spread, even on good ground.
		ChunkPos candidate = new RandomSpreadStructurePlacement(20, 6, RandomSpreadType.LINEAR, 1892637051)
				.getPotentialStructureChunk(level.getSeed(), 100, 100);
		// Spacing 20 and separation 6 with that salt give one candidate chunk, from the world
		// seed, in the region holding chunk 100, 100. Grass at y 79 reaching 16 blocks west, 32
		// east and 32 either way in z from its corner gives the structure ground there, so a
		// failure comes from the placement.
		BlockPos corner = new BlockPos(candidate.getMinBlockX(), 79, candidate.getMinBlockZ());
		TestWorld.fill(level, corner.offset(-16, 0, -32), corner.offset(32, 0, 32), Blocks.GRASS_BLOCK.defaultBlockState());
		assertFalse(level.generateStructure(structure("orochi_approach"), candidate).isValid());
	}

	@Test
	void mountainShrineWithItsSanboOnHighGround() {
		TestWorld world = new TestWorld(dir);
		ServerLevel level = world.server.overworld();
		// The shrine spot is at y 90 on a single stone block, clear of the y 78 floor that
		// noSiteOnLowGround sets.
		BlockPos pos = new BlockPos(0, 90, 0);
		level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

		assertTrue(shrineAt(level, pos));
		assertTrue(level.getBlockState(pos).is(YokaiEquipment.SHRINE));
		assertTrue(level.getBlockState(pos.north()).is(Sanbo.BLOCK));
		assertTrue(level.getBlockState(pos.north().below()).is(Blocks.STONE));
		// On planks it finds no footing.
		level.setBlock(pos.offset(2, 0, 0).below(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
		// The planks stand two blocks east, outside the first shrine's blocks at pos and
		// pos.north().
		assertFalse(shrineAt(level, pos.offset(2, 0, 0)));
		assertTrue(level.getBlockState(pos.offset(2, 0, 0)).isAir());
	}

	// Unsuitable ground: no structure finds a site (the mountain shrine refuses low and wet ground too).
	static void assertNoSite(ServerLevel level) {
		for (String name : STRUCTURES) {
			assertFalse(level.generateStructure(structure(name), CHUNK).isValid(), name);
		}
	}

	// The mountain shrine's configured feature placed at pos.
	static boolean shrineAt(ServerLevel level, BlockPos pos) {
		JsonObject json = data("configured_feature/mountain_shrine");
		// The type id names the registered Feature, and readFrom decodes its config object; place
		// runs it at pos with the level's generator and random, returning whether it placed
		// anything.
		Feature shrine = BuiltInRegistries.FEATURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString())).readFrom(json.getAsJsonObject("config"));
		return shrine.place(level, level.getChunkSource().getGenerator(), level.getRandom(), pos);
	}

	@Test
	void noSiteOnLowGround() {
		ServerLevel level = new TestWorld(dir).server.overworld();
		// The only ground is one grass layer at y 59, with nothing under it.
		columns(level, 59, 59, Blocks.GRASS_BLOCK.defaultBlockState());
		assertNoSite(level);
		// A lone stone at y 76 puts the shrine's spot at 77, one under the 78 the message names.
		level.setBlock(new BlockPos(8, 76, 8), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(shrineAt(level, new BlockPos(8, 77, 8)), "below y 78");
	}

	@Test
	void noSiteOnSteepGround() {
		ServerLevel level = new TestWorld(dir).server.overworld();
		// Ramps rising two blocks a step for 64 blocks, from y 80.
		for (int x = -85; x <= 101; x++) {
			// floorMod keeps the step from 0 to 63 for negative x too: x 0 lays stone at 79, x 15
			// at 109 and x -1 at 205. The top climbs two blocks per block of x and drops back
			// every 64.
			int y = 79 + 2 * Math.floorMod(x, 64);
			TestWorld.fill(level, new BlockPos(x, y, -85), new BlockPos(x, y, 101), Blocks.STONE.defaultBlockState());
		}
		assertNoSite(level);
	}

	@Test
	void noSiteInWater() {
		ServerLevel level = new TestWorld(dir).server.overworld();
		columns(level, 79, 79, Blocks.STONE.defaultBlockState());
		// Water at y 80 covers the stone at 79 in every column that any structure samples.
		columns(level, 80, 80, Blocks.WATER.defaultBlockState());
		assertNoSite(level);
		assertFalse(shrineAt(level, new BlockPos(8, 80, 8)));
	}
}
