/*
 * Builds a grass floor in the realm, has a player hatch eight Tanuki eggs along a row, then
 * follows the one at the origin through 300 still ticks, two feeding attempts, a revealing hit and
 * 60 ticks of flight. Each step reads the same tanuki, so its state carries over from one step to
 * the next: the reveal check relies on the earlier feeding not revealing it, and the flight check
 * needs the hit first.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A disguised Tanuki stays put and reacts to its favourite food; a player's hit reveals it, unhurt, and it flees.
class TanukiTest {
	@TempDir
	Path world;

	@Test
	void disguisedUntilHitThenItFlees() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.GRASS_BLOCK.defaultBlockState());
		ServerPlayer player = test.join(realm, 0.5, 64, -1.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Yokai.TANUKI_EGG, 8));
		// x runs -8, -6 … 6, eight clicks on the floor's top face, one for each egg in the stack
		// of 8.
		for (int x = -8; x < 8; x += 2) TestWorld.useOn(player, new BlockPos(x, 63, 0), Direction.UP);
		// The one-block box at (0, 64, 0) holds only the Tanuki hatched by the x = 0 click.
		Tanuki tanuki = realm.getEntitiesOfClass(Tanuki.class, new AABB(new BlockPos(0, 64, 0))).getFirst();
		assertTrue(realm.getEntitiesOfClass(Tanuki.class, new AABB(-8, 64, 0, 8, 65, 1)).stream()
				.map(Tanuki::disguise).distinct().count() > 1, "the eggs hatch more than one disguise");
		test.tick(300);
		// Exact equality: 300 ticks must leave it on the block centre where it hatched, without
		// even a small drift.
		assertEquals(new Vec3(0.5, 64, 0.5), tanuki.position(), "disguised, it does not move");

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
		tanuki.interact(player, InteractionHand.MAIN_HAND);
		assertEquals(0, tanuki.reactionTicks(), "bread is not its favourite");
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.ONIGIRI));
		tanuki.interact(player, InteractionHand.MAIN_HAND);
		assertTrue(tanuki.reactionTicks() > 0, "an onigiri draws a reaction");
		// The stack of one onigiri keeps its count, so the interaction took nothing from the hand.
		assertEquals(1, player.getMainHandItem().getCount(), "the food is only shown");
		assertFalse(tanuki.revealed());

		player.attack(tanuki);
		assertTrue(tanuki.revealed());
		assertEquals(tanuki.getMaxHealth(), tanuki.getHealth(), "the revealing hit does no harm");
		assertTrue(realm.sounds.stream().anyMatch(sound -> sound.sound() == Yokai.TANUKI_PON), "pon");
		test.tick(60);
		// The player stands 2 blocks from the Tanuki's spot, so after 60 ticks it must have gone
		// more than 3 blocks farther away.
		assertTrue(tanuki.distanceTo(player) > 5.0, "it fled: " + tanuki.distanceTo(player));
	}
}
