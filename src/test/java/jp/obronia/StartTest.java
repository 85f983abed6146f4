/*
 * Starts a TestWorld and checks that the mod's block, item, entity type and block entity type are
 * registered, and that a furnace block entity implements the mixin interface FurnaceHeatAccess. It
 * also checks that the levels for Torii.REALM and OrochiArena.DIM exist. It then joins a player in
 * the realm, runs 300 ticks, compares the server's tick count and stops the server.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import jp.obronia.mixin.FurnaceHeatAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	Path world;

	@Test
	void startRegistersEverythingAndTicks() {
		TestWorld test = new TestWorld(world);
		MinecraftServer server = test.server;
		assertTrue(BuiltInRegistries.BLOCK.containsKey(Obronia.id("jar")));
		assertTrue(BuiltInRegistries.ITEM.containsKey(Obronia.id("boundary_offering")));
		assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Obronia.id("kappa")));
		assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(Obronia.id("jar")));
		assertTrue(BlockEntityType.FURNACE.create(BlockPos.ZERO, Blocks.FURNACE.defaultBlockState()) instanceof FurnaceHeatAccess,
				"the mixin config was applied");
		ServerLevel realm = server.getLevel(Torii.REALM);
		assertNotNull(realm);
		assertNotNull(server.getLevel(OrochiArena.DIM));
		test.join(realm, 0.5, 80, 0.5);
		test.tick(300);
		assertEquals(300, server.getTickCount());
		server.stopServer();
	}
}
