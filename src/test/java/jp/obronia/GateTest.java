/*
 * Builds red-concrete torii in a test world and checks the gate they form. An offering placed
 * inside a complete frame fills the opening with fog and raises a linked gate on the realm's
 * stone. Walking into the fog crosses between the two gates. The tests also cover incomplete or
 * broken frames, blocked exits, lone fog and the return ofuda. Each test starts from a fresh world
 * in its own temporary directory.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GateTest {
	// The opening runs east from BASE: x 0..1, y 64..66, z 0; the exits lie north and south of it.
	static final BlockPos BASE = new BlockPos(0, 64, 0);
	static final BlockState RED = Blocks.CONCRETE.red().defaultBlockState();

	@TempDir
	Path world;

	// Stone ground with a red-concrete torii at x: posts at x-1 and x+2, a crossbeam at y 67 and a lintel at y 69.
	static ServerLevel torii(TestWorld test, int x) {
		ServerLevel overworld = test.server.overworld();
		// Stone floor at y 63 from x-6 to x+7 and from z -6 to 6, under the frame and both exit
		// sides.
		TestWorld.fill(overworld, new BlockPos(x - 6, 63, -6), new BlockPos(x + 7, 63, 6), Blocks.STONE.defaultBlockState());
		TestWorld.fill(overworld, new BlockPos(x - 1, 64, 0), new BlockPos(x - 1, 69, 0), RED);
		TestWorld.fill(overworld, new BlockPos(x + 2, 64, 0), new BlockPos(x + 2, 69, 0), RED);
		TestWorld.fill(overworld, new BlockPos(x, 67, 0), new BlockPos(x + 1, 67, 0), RED);
		TestWorld.fill(overworld, new BlockPos(x - 2, 69, 0), new BlockPos(x + 3, 69, 0), RED);
		return overworld;
	}

	// Realm ground at y 70, then a player south of the torii at x lays a boundary offering on the ground inside it.
	static ServerPlayer open(TestWorld test, ServerLevel overworld, int x) {
		// Realm stone at y 70 puts the realm gate's opening at y 71.
		TestWorld.fill(test.server.getLevel(Torii.REALM), new BlockPos(x - 8, 70, -8), new BlockPos(x + 9, 70, 8),
				Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(overworld, x + 0.5, 64, 2.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.OFFERING, 2));
		// The player holds two offerings and uses one on the top of the stone under the opening's
		// west cell, so tests can check that one was spent.
		TestWorld.useOn(player, new BlockPos(x, 63, 0), Direction.UP);
		return player;
	}

	static boolean fogIn(ServerLevel level, BlockPos base) {
		// All six cells of the opening, two wide and three high, must be fog, and any other block
		// gives false.
		for (BlockPos pos : BlockPos.betweenClosed(base, base.offset(1, 2, 0)))
			if (!level.getBlockState(pos).is(Obronia.FOG))
				return false;
		return true;
	}

	static String lastOverlay(ServerPlayer player) {
		// Needs at least one overlay message and returns the text of the newest.
		return player.getOverlayMessages().getLast().getString();
	}

	// Steps into the fog in front (north of the player) and lets the server run.
	static void walkNorth(TestWorld test, ServerPlayer player) {
		// A speed of 0.5 toward negative z carries a player at z 1.5 into the fog row at z 0
		// within the six ticks.
		player.setDeltaMovement(0.0, 0.0, -0.5);
		test.tick(6);
	}

	@Test
	void anOfferingInTheToriiOpensItAndLinksARealmGate() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		ServerPlayer player = open(test, overworld, 0);

		assertTrue(fogIn(overworld, BASE));
		// BASE.above(2) is 0,66,0, the top cell at the opening's west end.
		assertEquals(Obronia.FOG.defaultBlockState().setValue(FogBlock.TILE, 0).setValue(FogBlock.AXIS, Direction.Axis.X),
				overworld.getBlockState(BASE.above(2)), "top-left tile of an east-west opening");
		assertEquals(1, player.getMainHandItem().getCount(), "the offering is used up");
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		// The realm gate's opening starts at 0,71,0, just above the realm floor.
		BlockPos far = new BlockPos(0, 71, 0);
		assertTrue(fogIn(realm, far), "a linked torii with fog stands on the realm ground");
		assertTrue(Torii.frame(realm, Torii.end(realm, far, Direction.EAST)));
		assertEquals(1, GateLinks.get(test.server).pairs().size());
	}

	@Test
	void anIncompleteFrameOpensNothing() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		// Removing the east end of the lintel at x 3 leaves the frame incomplete.
		overworld.setBlock(new BlockPos(3, 69, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = open(test, overworld, 0);

		assertFalse(overworld.getBlockState(BASE).is(Obronia.FOG));
		assertTrue(overworld.getBlockState(BASE).is(Obronia.OFFERING_BLOCK), "set down as a plain block instead");
		assertTrue(GateLinks.get(test.server).pairs().isEmpty());
		assertTrue(player.getOverlayMessages().isEmpty());
	}

	@Test
	void walkingIntoTheFogCrossesBothWaysAndTheBellRingsInTheRealm() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		ServerPlayer player = open(test, overworld, 0);
		ServerLevel realm = test.server.getLevel(Torii.REALM);

		player.setPos(0.5, 64, 1.5);
		walkNorth(test, player);
		assertSame(realm, player.level());
		// The crossing keeps x and z at 0.5 and 1.5 and lands on the realm floor at y 71. A yaw of
		// 0 faces south, away from the gate at z 0.
		assertEquals(new Vec3(0.5, 71, 1.5), player.position(), "beside the realm gate");
		assertEquals(0.0F, player.getYRot(), "facing out, away from the gate");

		test.tick(120);
		assertTrue(realm.sounds.stream().anyMatch(s -> s.sound() == Obronia.BELL), "the torii bell");

		walkNorth(test, player);
		assertSame(overworld, player.level(), "back through the realm fog");
		// Walking north through the realm fog brings the player back to the same spot beside the
		// overworld gate.
		assertEquals(new Vec3(0.5, 64, 1.5), player.position());
	}

	@Test
	void aBlockedExitKeepsThePlayerInTheRealmAndRetriesOnlyAfterTwentyTicks() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		ServerPlayer player = open(test, overworld, 0);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		player.setPos(0.5, 64, 1.5);
		walkNorth(test, player);
		// Stone on both sides of the opening's west column, at z -3 to -1 and z 1 to 3, leaves no
		// free exit.
		TestWorld.fill(overworld, new BlockPos(0, 64, -3), new BlockPos(0, 64, -1), Blocks.STONE.defaultBlockState());
		TestWorld.fill(overworld, new BlockPos(0, 64, 1), new BlockPos(0, 64, 3), Blocks.STONE.defaultBlockState());

		walkNorth(test, player);
		assertSame(realm, player.level());
		assertEquals("message.obronia.blocked_exit", lastOverlay(player));
		// The message appears during walkNorth's six ticks. Ten more ticks bring no new one, and
		// after a further 15 the player, still in the fog, is tried once more.
		int shown = player.getOverlayMessages().size();
		test.tick(10);
		assertEquals(shown, player.getOverlayMessages().size(), "no retry within 20 ticks");
		test.tick(15);
		assertEquals(shown + 1, player.getOverlayMessages().size(), "tried again while still in the fog");
	}

	@Test
	void aBrokenFarGateRefusesTheCrossing() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		ServerPlayer player = open(test, overworld, 0);
		// Removes a block of the realm gate's west post at x -1, y 72, which breaks the far frame.
		test.server.getLevel(Torii.REALM).setBlock(new BlockPos(-1, 72, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

		player.setPos(0.5, 64, 1.5);
		walkNorth(test, player);
		assertSame(overworld, player.level());
		assertEquals("message.obronia.gate_destination_broken", lastOverlay(player));
	}

	@Test
	void breakingTheFrameClearsItsFogAndLoneFogClearsItself() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		ServerPlayer player = open(test, overworld, 0);

		// Breaking one block of the west post turns all six fog cells to air.
		player.gameMode.destroyBlock(new BlockPos(-1, 65, 0));
		for (BlockPos pos : BlockPos.betweenClosed(BASE, BASE.offset(1, 2, 0)))
			assertTrue(overworld.getBlockState(pos).isAir());

		BlockPos lone = new BlockPos(5, 64, 5);
		// A fog block with no frame around it must remove itself within 21 ticks.
		overworld.setBlock(lone, Obronia.FOG.defaultBlockState(), Block.UPDATE_ALL);
		test.tick(21);
		assertTrue(overworld.getBlockState(lone).isAir(), "its scheduled tick finds no frame");
	}

	@Test
	void theOfudaBindsToARealmGateTakesThePlayerBackThereAndWorksOnlyInTheRealm() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = torii(test, 0);
		// Opens gates at x 0 and x 40, so the ofuda can be bound to a gate other than the one the
		// player crosses.
		open(test, overworld, 0);
		torii(test, 40);
		ServerPlayer player = open(test, overworld, 40);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.RETURN_OFUDA, 2));

		TestWorld.use(player);
		assertEquals("message.obronia.ofuda_realm_only", lastOverlay(player));
		// Used outside the realm, the ofuda is refused and nothing is spent.
		assertEquals(2, player.getMainHandItem().getCount());

		player.setPos(40.5, 64, 1.5);
		walkNorth(test, player);
		// After crossing at x 40, the player uses the ofuda on 0,72,0, the middle fog cell of the
		// realm gate linked to x 0.
		TestWorld.useOn(player, new BlockPos(0, 72, 0), Direction.SOUTH);
		assertEquals("message.obronia.ofuda_bound", lastOverlay(player), "bound to the other realm gate's fog");
		TestWorld.use(player);
		assertSame(overworld, player.level());
		// The player arrives at the same spot where walking through the x 0 gate lands.
		assertEquals(new Vec3(0.5, 64, 1.5), player.position(), "at the overworld end of the bound gate");
		assertEquals(1, player.getMainHandItem().getCount(), "one ofuda used up");
	}
}
