/*
 * Runs a sealed arena dimension. prepare builds the jars, fences and return gate once, and it
 * spawns a fresh boss when none is recorded, or after a win once the arena is empty. travel, enter
 * and leave move players in and out, and leave uses the origin that enter stored in OrochiMemory.
 * OrochiMemory also holds the built flag, the boss UUID string and the won flag. tick, given the
 * server, holds a chunk ticket while players are present, repairs the gate, and keeps players
 * inside a circle of RADIUS around x 0, z 0.
 */
package jp.obronia;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OrochiArena {
	public static final ResourceKey<Level> DIM = ResourceKey.create(Registries.DIMENSION,
			Obronia.id("orochi_seal"));
	public static final BlockPos HOME = new BlockPos(0, 64, 10);
	public static final BlockPos RETURN = new BlockPos(0, 64, -88);
	public static final double RADIUS = 112.0;
	/**
	 * Mirrors whether the DRAGON ticket around HOME is held, so tick adds and removes it once per
	 * occupancy; clear resets only the flag and removes no ticket.
	 */
	private static boolean ticking;

	public static void clear() {
		ticking = false;
	}

	// Eight jars in a row, 9 blocks apart, centered on x and set 49 blocks north of home
	public static BlockPos jar(BlockPos home, int index) {
		// Math.round rounds halves up, so with HOME the offsets run -31, -22, …, 23, 32, each 9
		// apart, and the jars sit at y 65, z -39.
		return home.offset((int) Math.round((index - 3.5) * 9.0), 1, -49);
	}

	/**
	 * Matches only jars computed from HOME; any other position gives -1.
	 */
	public static int jarIndex(BlockPos pos) {
		for (int i = 0; i < 8; i++)
			if (jar(HOME, i).equals(pos))
				return i;
		return -1;
	}

	/**
	 * Gives null outside the arena, and also when the stored id is not a loaded, living Orochi.
	 */
	public static Orochi body(ServerLevel level) {
		if (!level.dimension().equals(DIM))
			return null;
		String id = OrochiMemory.get(level.getServer()).boss;
		try {
			return level.getEntity(UUID.fromString(id)) instanceof Orochi orochi && orochi.isAlive()
					? orochi : null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Two six-high log pillars at x -1 and 2, a lintel at y 5 over x -2..3 and a plank tie at y 3
	 * over x 0..1 frame the GATE block at center.
	 */
	public static void gate(Level level, BlockPos center) {
		for (int x : new int[] { -1, 2 }) {
			for (int y = 0; y < 6; y++)
				level.setBlock(center.offset(x, y, 0), Blocks.DARK_OAK_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		for (int x = -2; x <= 3; x++) {
			level.setBlock(center.offset(x, 5, 0), Blocks.DARK_OAK_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
			if (x >= 0 && x <= 1)
				level.setBlock(center.offset(x, 3, 0), Blocks.DARK_OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		level.setBlock(center, OrochiContent.GATE.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	public static void prepare(ServerLevel level) {
		OrochiMemory memory = OrochiMemory.get(level.getServer());
		if (!memory.built) {
			for (int i = 0; i < 8; i++) {
				BlockPos jar = jar(HOME, i);
				// Lays a 5x5 spruce floor one block under each jar.
				for (int x = -2; x <= 2; x++) {
					for (int z = -2; z <= 2; z++)
						level.setBlock(jar.offset(x, -1, z), Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
				OrochiVessel.build(level, jar);
				// The fence runs at absolute heights 64 and 65, 3 blocks south, with a 3-wide gap
				// at x -1..1. Because jars are 9 apart, x+4 of one jar and x-4 of the next are
				// neighbours and connect. Only the gap edges and the two ends of the row stay
				// open.
				for (int x = -4; x <= 4; x++) {
					if (Math.abs(x) <= 1)
						continue;
					for (int y = 0; y < 2; y++)
						level.setBlock(new BlockPos(jar.getX() + x, 64 + y, jar.getZ() + 3),
								Blocks.OAK_FENCE.defaultBlockState()
										.setValue(FenceBlock.EAST, x != -2 && !(i == 7 && x == 4))
										.setValue(FenceBlock.WEST, x != 2 && !(i == 0 && x == -4)),
								Block.UPDATE_CLIENTS);
				}
			}
			gate(level, RETURN);
			OrochiMist.open(level, RETURN);
			for (int x : new int[] { -4, 4 }) {
				level.setBlock(RETURN.offset(x, -1, 0), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
				level.setBlock(RETURN.offset(x, 0, 0), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			// Set only after everything is placed, and persisted with setDirty, so the build runs
			// once per save.
			memory.built = true;
			memory.setDirty();
		}
		// && binds tighter than ||. The boss respawns when none is recorded, or when a won fight
		// has an empty arena; a won arena with players in it is left alone.
		if (memory.boss.isEmpty() || memory.won && level.players().isEmpty()) {
			if (memory.won)
				OrochiRemains.clearArena(level);
			// Strays near HOME are discarded and all jars reset to 0 before the new body spawns.
			// Heads are searched in a wider box than bodies.
			for (Orochi old : level.getEntitiesOfClass(Orochi.class, new AABB(HOME).inflate(100)))
				old.discard();
			for (OrochiHead old : level.getEntitiesOfClass(OrochiHead.class, new AABB(HOME).inflate(110)))
				old.discard();
			for (int i = 0; i < 8; i++)
				OrochiVessel.fill(level, jar(HOME, i), 0);
			Orochi chief = OrochiContent.BODY.create(level, EntitySpawnReason.TRIGGERED);
			chief.home(HOME);
			level.addFreshEntity(chief);
			// Heads are made after the body is in the level.
			chief.makeHeads(level);
			memory.boss = chief.getUUID().toString();
			memory.won = false;
			memory.setDirty();
		}
	}

	public static void travel(ServerPlayer player, BlockPos destination) {
		ItemStack comb = new ItemStack(OrochiContent.COMB);
		// Checked before the 40-tick cooldown is added, so repeated triggers within that window do
		// nothing. The current dimension decides the direction.
		if (player.getCooldowns().isOnCooldown(comb))
			return;
		player.getCooldowns().addCooldown(comb, 40);
		if (player.level().dimension().equals(DIM))
			leave(player);
		else
			enter(player, destination);
	}

	public static void enter(ServerPlayer player, BlockPos destination) {
		MinecraftServer server = player.level().getServer();
		ServerLevel arena = server.getLevel(DIM);
		if (arena == null || player.isPassenger())
			return;
		// Records the passed destination, not the player's own position, as the way back.
		OrochiMemory.get(server).remember(player.getUUID(),
				player.level().dimension().identifier().toString(), destination);
		prepare(arena);
		player.level().sendParticles(ParticleTypes.PORTAL,
				destination.getX() + 0.5, destination.getY() + 1.5, destination.getZ() + 0.5,
				40, 1.0, 1.0, 0.15, 0.08);
		// Always lands 5 blocks south of the return gate; destination only places the departure
		// particles.
		Vec3 landing = Vec3.atBottomCenterOf(RETURN.south(5));
		player.teleport(new TeleportTransition(arena, landing, Vec3.ZERO,
				0.0F, -12.0F, TeleportTransition.PLACE_PORTAL_TICKET));
	}

	public static void leave(ServerPlayer player) {
		OrochiMemory.Origin origin = OrochiMemory.get(player.level().getServer()).origin(player.getUUID());
		if (origin == null) {
			player.sendOverlayMessage(Component.literal("帰り道が記録されていない。"));
			return;
		}
		ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
				Identifier.parse(origin.dimension()));
		ServerLevel originLevel = player.level().getServer().getLevel(key);
		if (originLevel == null)
			return;
		// Loads the origin chunk before searching it for footing.
		originLevel.getChunkAt(origin.pos());
		BlockPos safe = OrochiReturn.find(originLevel, player, origin.pos());
		if (safe == null) {
			player.sendOverlayMessage(Component.literal("帰還先に安全な足場が見つからない。鳥居の周囲を確認してほしい。"));
			return;
		}
		// Fall distance and motion are cleared before and after the teleport so none carries to
		// the landing.
		player.resetFallDistance();
		player.setDeltaMovement(Vec3.ZERO);
		player.teleport(new TeleportTransition(originLevel, Vec3.atBottomCenterOf(safe), Vec3.ZERO,
				180.0F, 0.0F, TeleportTransition.PLACE_PORTAL_TICKET));
		player.resetFallDistance();
		player.setDeltaMovement(Vec3.ZERO);
	}

	public static boolean constrain(ServerPlayer player) {
		double x = player.getX();
		double z = player.getZ();
		// Example: a player at x 120, z 0 is 120 out, so scale is 111/120 and they move to x 111.
		// Vertical speed is kept so a fall continues.
		double distance = Math.hypot(x, z);
		if (distance <= RADIUS - 1)
			return false;
		double scale = distance > RADIUS - 1 ? (RADIUS - 1) / distance : 1.0;
		double falling = player.getDeltaMovement().y;
		player.teleportTo(x * scale, player.getY(), z * scale);
		player.setDeltaMovement(0.0, falling, 0.0);
		player.sendOverlayMessage(Component.literal("透明な結界が行く手を阻んでいる。"));
		return true;
	}

	public static void tick(MinecraftServer server) {
		ServerLevel arena = server.getLevel(DIM);
		if (arena == null)
			return;
		// Keeps a radius-6 ticket around HOME's chunk only while players are inside.
		ChunkPos center = ChunkPos.containing(HOME);
		if (arena.players().isEmpty()) {
			if (ticking)
				arena.getChunkSource().removeTicketWithRadius(TicketType.DRAGON, center, 6);
			ticking = false;
			return;
		}
		if (!ticking) {
			arena.getChunkSource().addTicketWithRadius(TicketType.DRAGON, center, 6);
			ticking = true;
		}
		// Every 20 ticks, once both pillar chunks are loaded, the gate is rebuilt if the frame or
		// the GATE block is missing.
		if (server.getTickCount() % 20 == 0 && arena.hasChunkAt(RETURN.offset(-2, 0, 0))
				&& arena.hasChunkAt(RETURN.offset(3, 0, 0))
				&& (!OrochiMist.frame(arena, RETURN) || !arena.getBlockState(RETURN).is(OrochiContent.GATE))) {
			gate(arena, RETURN);
			OrochiMist.open(arena, RETURN);
		}
		// Iterates over a snapshot of the player list.
		for (ServerPlayer player : List.copyOf(arena.players())) {
			constrain(player);
			// Every 12 ticks, players more than 102 out see five END_ROD particles on the wall
			// around their bearing. The steps are 0.025 rad, about 2.8 blocks at radius 112.
			if (server.getTickCount() % 12 == 0
					&& Math.hypot(player.getX(), player.getZ()) > RADIUS - 10) {
				double angle = Math.atan2(player.getZ(), player.getX());
				for (int i = -2; i <= 2; i++)
					arena.sendParticles(ParticleTypes.END_ROD,
							Math.cos(angle + i * 0.025) * RADIUS, player.getY() + 1,
							Math.sin(angle + i * 0.025) * RADIUS, 1, 0.0, 1.0, 0.0, 0.0);
			}
		}
	}
}
