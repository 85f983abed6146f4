package jp.obronia;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// The tests' world: a server from the start's own steps, and the player's actions as the game runs them.
public final class TestWorld {
	public final MinecraftServer server;

	public TestWorld(Path folder) {
		// The folder is the world's save folder.
		server = Knot.startServer(folder);
	}

	public ServerPlayer join(ServerLevel level, double x, double y, double z) {
		ServerPlayer player = new ServerPlayer(server, level);
		player.setPos(x, y, z);
		// The position is set first, so the player enters the level at x, y, z.
		server.getPlayerList().placeNewPlayer(player, level);
		return player;
	}

	static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
		for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
			level.setBlock(pos, state, Block.UPDATE_ALL);
		}
	}

	public static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
		T entity = type.create(level, EntitySpawnReason.TRIGGERED);
		entity.setPos(x, y, z);
		// The entity is in the world only once added; the returned object is that live entity.
		level.addFreshEntity(entity);
		return entity;
	}

	public void tick(int ticks) {
		// One call is one server tick, so 20 ticks make a game second.
		for (int i = 0; i < ticks; i++) {
			server.tickServer();
		}
	}

	// Right-click on a block face with what the main hand holds.
	static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
		ItemStack stack = player.getMainHandItem();
		// The hit lands in the middle of the face: for (0, 63, 0) and UP it is (0.5, 64.0, 0.5).
		Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
		return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
				new BlockHitResult(hit, face, pos, false));
	}

	// Right-click in the air with what the main hand holds.
	static InteractionResult use(ServerPlayer player) {
		return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
	}

	// A player who was here before the restart joins again (the same UUID, as the game knows them by).
	ServerPlayer rejoin(java.util.UUID id, ServerLevel level, double x, double y, double z) {
		ServerPlayer player = new ServerPlayer(server, level);
		// The UUID is set before the player is placed, so the player list places them under the
		// returning id.
		player.setUUID(id);
		player.setPos(x, y, z);
		server.getPlayerList().placeNewPlayer(player, level);
		return player;
	}
}
