/*
 * Runs torii-shaped gates built from red concrete, which link a 2-wide, 3-tall fog opening in the
 * overworld with a generated counterpart in the realm dimension. Opening a valid frame fills it
 * with fog tiles, and on first use builds and links a destination gate found through GateLinks.
 * Every fifth tick, players overlapping fog either clear fog whose frame is broken, or go through
 * enter, which checks both ends, finds an exit beside the far gate and teleports them. Two static
 * collections are shared across these calls, and clear() empties both.
 */
package jp.obronia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.obronia.GateLinks.End;
import jp.obronia.GateLinks.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Torii {
	/**
	 * Key of the destination dimension; open, enter and the bell loop in tick all look it up by
	 * this key.
	 */
	public static final ResourceKey<Level> REALM = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath("obronia", "realm"));
	/**
	 * Players just teleported; enter ignores them until tick finds their box no longer overlapping
	 * fog.
	 */
	private static final Set<UUID> DISARMED = new HashSet<>();
	/**
	 * Server tick count before which enter ignores a player, set 20 ticks ahead by each failure.
	 */
	private static final Map<UUID, Integer> RETRY_AFTER = new HashMap<>();

	private Torii() {
	}

	/**
	 * Empties both static collections, which otherwise persist for the life of the class.
	 */
	public static void clear() {
		DISARMED.clear();
		RETRY_AFTER.clear();
	}

	/**
	 * Rewrites every fog block in both ends of each linked pair with its tile index and axis,
	 * skipping ends whose dimension is not loaded.
	 */
	public static void refreshVisuals(MinecraftServer server) {
		for (Pair pair : GateLinks.get(server).pairs()) {
			for (End end : new End[] { pair.first(), pair.second() }) {
				ServerLevel level = server.getLevel(
						ResourceKey.create(Registries.DIMENSION, Identifier.parse(end.dimension())));
				if (level == null)
					continue;
				// Loads the chunk at the gate base, so the reads and writes below see real blocks.
				level.getChunkAt(end.base());
				for (int y = 0; y < 3; y++) {
					for (int x = 0; x < 2; x++) {
						BlockPos pos = end.at(x, y);
						// Tile index numbers the 2x3 opening from the top row down: x=0,y=0 gives
						// (2-0)*2+0 = 4, and x=1,y=2 gives 1.
						if (level.getBlockState(pos).is(Obronia.FOG))
							level.setBlock(pos, Obronia.FOG.defaultBlockState()
									.setValue(FogBlock.TILE, (2 - y) * 2 + x)
									.setValue(FogBlock.AXIS, end.along().getAxis()), Block.UPDATE_ALL);
						// State is read again after the reset, and each fog block gets a scheduled
						// tick 20 ticks out.
						if (level.getBlockState(pos).is(Obronia.FOG))
							level.scheduleTick(pos, Obronia.FOG, 20);
					}
				}
			}
		}
	}

	/**
	 * Encodes an end as dimension id, base and axis, where EAST becomes "x" and any other
	 * direction becomes "z".
	 */
	public static End end(ServerLevel level, BlockPos base, Direction along) {
		return new End(level.dimension().identifier().toString(), base.immutable(),
				along == Direction.EAST ? "x" : "z");
	}

	/**
	 * Tests the red concrete frame around an opening spanning x 0..1 and y 0..2, with x taken
	 * along the gate and y upward.
	 */
	public static boolean frame(ServerLevel level, End end) {
		// Posts sit at x=-1 and x=2 and must be solid red from y 0 to 3.
		for (int y = 0; y <= 3; y++)
			if (!level.getBlockState(end.at(-1, y)).is(Blocks.CONCRETE.red())
					|| !level.getBlockState(end.at(2, y)).is(Blocks.CONCRETE.red()))
				return false;
		// The crossbeam above the opening is at y=3.
		for (int x = 0; x < 2; x++)
			if (!level.getBlockState(end.at(x, 3)).is(Blocks.CONCRETE.red()))
				return false;
		// The lintel is either a full row at height 4, or a row at height 5 carried by the two posts
		boolean top = true;
		boolean bottom = true;
		for (int x = -2; x <= 3; x++) {
			top &= level.getBlockState(end.at(x, 5)).is(Blocks.CONCRETE.red());
			bottom &= level.getBlockState(end.at(x, 4)).is(Blocks.CONCRETE.red());
		}
		// & binds tighter than ||, so the result is (top row and posts with air gap at y=4) or a
		// full row at y=4.
		return top & (level.getBlockState(end.at(-1, 4)).is(Blocks.CONCRETE.red())
				&& level.getBlockState(end.at(2, 4)).is(Blocks.CONCRETE.red())
				&& level.getBlockState(end.at(0, 4)).isAir()
				&& level.getBlockState(end.at(1, 4)).isAir()) || bottom;
	}

	/**
	 * True when every one of the six opening cells is air or fog, so an opening that is already
	 * lit still counts as empty.
	 */
	public static boolean emptyOpening(ServerLevel level, End end) {
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 2; x++) {
				BlockState state = level.getBlockState(end.at(x, y));
				if (!state.isAir() && !state.is(Obronia.FOG))
					return false;
			}
		return true;
	}

	/**
	 * Overwrites all six opening cells with fog, using the same tile numbering and axis as
	 * refreshVisuals.
	 */
	public static void fill(ServerLevel level, End end) {
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 2; x++)
				level.setBlock(end.at(x, y), Obronia.FOG.defaultBlockState()
						.setValue(FogBlock.TILE, (2 - y) * 2 + x)
						.setValue(FogBlock.AXIS, end.along().getAxis()), Block.UPDATE_ALL);
	}

	/**
	 * Places the frame shape that frame() accepts through its y=5 lintel branch: posts up to y=5,
	 * crossbeam at y=3 and a six-wide top row.
	 */
	public static void build(ServerLevel level, End end) {
		for (int y = 0; y <= 5; y++)
			for (int x : new int[] { -1, 2 })
				level.setBlock(end.at(x, y), Blocks.CONCRETE.red().defaultBlockState(), Block.UPDATE_ALL);
		for (int x = -1; x <= 2; x++)
			level.setBlock(end.at(x, 3), Blocks.CONCRETE.red().defaultBlockState(), Block.UPDATE_ALL);
		for (int x = -2; x <= 3; x++)
			level.setBlock(end.at(x, 5), Blocks.CONCRETE.red().defaultBlockState(), Block.UPDATE_ALL);
	}

	/**
	 * Only works in the overworld, and the clicked block must lie in the bottom row of an opening.
	 * Returns true once the source is lit.
	 */
	public static boolean open(ServerLevel level, BlockPos clicked) {
		if (!level.dimension().equals(Level.OVERWORLD))
			return false;
		End source = null;
		// Tries both axes, and shifts back 0 or 1 so either bottom cell works; the last matching
		// candidate wins.
		for (Direction along : new Direction[] { Direction.EAST, Direction.SOUTH })
			for (int dx = 0; dx < 2; dx++) {
				End candidate = end(level, clicked.relative(along, -dx), along);
				if (frame(level, candidate) && emptyOpening(level, candidate))
					source = candidate;
			}
		if (source == null)
			return false;
		GateLinks links = GateLinks.get(level.getServer());
		Pair existing = links.find(source);
		ServerLevel realm = level.getServer().getLevel(REALM);
		if (realm == null)
			return false;
		// A new source gets a freshly built realm gate. If no site is found, nothing is linked or
		// filled.
		if (existing == null) {
			End destination = createDestination(realm, source, links);
			if (destination == null)
				return false;
			links.add(source, destination);
		}
		// The pair is looked up again after the fill, so it is found whether the link already
		// existed or was just added.
		fill(level, source);
		Pair pair = links.find(source);
		if (pair != null) {
			End destination = pair.other(source);
			// The far end is refilled only if its frame still stands, so a broken realm gate stays
			// dark.
			if (frame(realm, destination))
				fill(realm, destination);
		}
		return true;
	}

	/**
	 * Loads the column's chunk first, so the MOTION_BLOCKING heightmap is valid there.
	 */
	private static int surfaceHeight(ServerLevel level, int x, int z) {
		level.getChunkAt(new BlockPos(x, 0, z));
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
	}

	/**
	 * Searches up to 16 sites stepping 32 blocks in +X from the source, e.g. source x=100 and
	 * attempt 2 give rawX=164. It then clears and floors a 6-by-5 area and builds and lights a
	 * gate there.
	 */
	private static End createDestination(ServerLevel level, End source, GateLinks links) {
		for (int attempt = 0; attempt < 16; attempt++) {
			int rawX = source.base().getX() + attempt * 32;
			int rawZ = source.base().getZ();
			boolean separated = true;
			// A site is rejected when any existing pair's second end lies within 16 blocks
			// horizontally, since the Y of that end is reused.
			for (Pair pair : links.pairs())
				if (pair.second().base().distSqr(
						new BlockPos(rawX, pair.second().base().getY(), rawZ)) < 256.0)
					separated = false;
			if (!separated)
				continue;
			int baseY = surfaceHeight(level, rawX, rawZ);
			// Raises baseY to the highest surface across the footprint, 6 deep along the gate and
			// 5 wide across it.
			for (int depth = -2; depth <= 3; depth++)
				for (int width = -2; width <= 2; width++) {
					BlockPos column = new BlockPos(rawX, baseY, rawZ)
							.relative(source.along(), depth)
							.relative(source.along().getClockWise(), width);
					baseY = Math.max(baseY, surfaceHeight(level, column.getX(), column.getZ()));
				}
			// Leaves room for the six-high gate below the dimension's max height.
			if (baseY + 6 >= level.getMaxY())
				continue;
			End candidate = end(level, new BlockPos(rawX, baseY, rawZ), source.along());
			Direction right = candidate.along().getClockWise();
			boolean clear = true;
			// Every block in the volume must be air or replaceable.
			for (int depth = -2; depth <= 3; depth++)
				for (int width = -2; width <= 2; width++)
					for (int y = 0; y <= 5; y++) {
						BlockState state = level.getBlockState(candidate.at(depth, y)
								.relative(right, width));
						if (!state.isAir() && !state.canBeReplaced())
							clear = false;
					}
			// Red concrete in the floor layer rejects the site.
			for (int depth = -2; depth <= 3; depth++)
				for (int width = -2; width <= 2; width++)
					if (level.getBlockState(candidate.at(depth, -1).relative(right, width)).is(Blocks.CONCRETE.red()))
						clear = false;
			if (!clear)
				continue;
			// The stone floor is laid first, then the volume is cleared to air, so build() starts
			// from empty space.
			for (int depth = -2; depth <= 3; depth++)
				for (int width = -2; width <= 2; width++)
					level.setBlock(candidate.at(depth, -1).relative(right, width), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			for (int depth = -2; depth <= 3; depth++)
				for (int width = -2; width <= 2; width++)
					for (int y = 0; y <= 5; y++)
						level.setBlock(candidate.at(depth, y).relative(right, width), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			build(level, candidate);
			fill(level, candidate);
			return candidate;
		}
		return null;
	}

	/**
	 * Linear scan of all pairs for an end in this dimension whose opening contains pos; returns
	 * null when no registered gate holds it.
	 */
	public static End containing(ServerLevel level, BlockPos pos) {
		String dimension = level.dimension().identifier().toString();
		for (Pair pair : GateLinks.get(level.getServer()).pairs())
			for (End end : new End[] { pair.first(), pair.second() })
				if (end.dimension().equals(dimension))
					for (int y = 0; y < 3; y++)
						for (int x = 0; x < 2; x++)
							if (end.at(x, y).equals(pos))
								return end;
		return null;
	}

	/**
	 * Looks 1 to 3 blocks out from the base on the clockwise side first, then the other side, only
	 * at base height. It needs two non-colliding blocks over a colliding one, with no fluid at the
	 * feet or below.
	 */
	public static Vec3 safeExit(ServerLevel level, End gate) {
		Direction side = gate.along().getClockWise();
		for (int sign : new int[] { 1, -1 })
			for (int depth = 1; depth <= 3; depth++) {
				BlockPos floor = gate.base().relative(side, depth * sign);
				if (level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()
						&& level.getBlockState(floor.above()).getCollisionShape(level, floor.above()).isEmpty()
						&& !level.getBlockState(floor.below()).getCollisionShape(level, floor.below()).isEmpty()
						&& level.getFluidState(floor).isEmpty()
						&& level.getFluidState(floor.below()).isEmpty())
					return Vec3.atBottomCenterOf(floor);
			}
		return null;
	}

	/**
	 * Removes fog whose frame is no longer valid and returns true only in that case; non-fog
	 * states and intact frames return false.
	 */
	public static boolean clearInvalidFog(ServerLevel level, BlockPos pos, BlockState state) {
		if (!state.is(Obronia.FOG))
			return false;
		End gate = containing(level, pos);
		if (gate == null) {
			// Derive the gate base from the fog tile's position within the opening
			Direction facing = state.getValue(FogBlock.AXIS) == net.minecraft.core.Direction.Axis.X
					? Direction.EAST : Direction.SOUTH;
			int tile = state.getValue(FogBlock.TILE);
			// Inverts the tile index: tile 1 gives x=1 and y=2, so the base is one step back along
			// the gate and two blocks down.
			gate = end(level, pos.relative(facing, -(tile % 2)).below(2 - tile / 2), facing);
		}
		// If either end of the lintel span is in an unloaded chunk, the fog is left alone rather
		// than judged on missing blocks.
		if (!level.hasChunkAt(gate.at(-2, 0)) || !level.hasChunkAt(gate.at(3, 0))
				|| frame(level, gate))
			return false;
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 2; x++) {
				// Removal uses UPDATE_CLIENTS rather than UPDATE_ALL, so no neighbour updates are
				// sent.
				BlockPos target = gate.at(x, y);
				if (level.getBlockState(target).is(Obronia.FOG))
					level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		return true;
	}

	/**
	 * Checks fog near a changed block on both axes, 5 blocks either way and from 5 below to 2
	 * above. This covers every frame block that could belong to a gate around that fog.
	 */
	public static void frameChanged(ServerLevel level, BlockPos changed) {
		for (Direction along : new Direction[] { Direction.EAST, Direction.SOUTH })
			for (int dx = -5; dx <= 5; dx++)
				for (int dy = -5; dy <= 2; dy++) {
					BlockPos candidate = changed.relative(along, dx).offset(0, dy, 0);
					if (level.hasChunkAt(candidate)) {
						BlockState state = level.getBlockState(candidate);
						if (state.is(Obronia.FOG))
							clearInvalidFog(level, candidate, state);
					}
				}
	}

	/**
	 * Finds an unregistered gate around pos, which can be any opening cell: the frame must be
	 * valid and all six cells fog.
	 */
	private static End activatedFrame(ServerLevel level, BlockPos pos) {
		for (Direction along : new Direction[] { Direction.EAST, Direction.SOUTH })
			for (int y = 0; y < 3; y++)
				for (int dx = 0; dx < 2; dx++) {
					End candidate = end(level, pos.below(y).relative(along, -dx), along);
					if (!frame(level, candidate))
						continue;
					boolean allFog = true;
					for (int x = 0; x < 2; x++)
						for (int py = 0; py < 3; py++)
							allFog &= level.getBlockState(candidate.at(x, py)).is(Obronia.FOG);
					if (allFog)
						return candidate;
				}
		return null;
	}

	/**
	 * Starts the 20-tick retry cooldown and shows the translated message "message.obronia." plus
	 * key.
	 */
	private static void failure(ServerPlayer player, String key, Object... args) {
		RETRY_AFTER.put(player.getUUID(), player.level().getServer().getTickCount() + 20);
		player.sendOverlayMessage(Component.translatable("message.obronia." + key, args));
	}

	/**
	 * Acts on at most one fog block: the first one found either clears itself or triggers enter.
	 */
	public static void checkPlayer(ServerPlayer player) {
		if (player.isSpectator() || DISARMED.contains(player.getUUID()))
			return;
		ServerLevel level = player.level();
		// Shrinking the box keeps a face merely touching a neighbouring block from counting as
		// overlap.
		AABB box = player.getBoundingBox().deflate(0.001);
		for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
				BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
			if (!level.getBlockState(pos).is(Obronia.FOG))
				continue;
			if (!clearInvalidFog(level, pos, level.getBlockState(pos)))
				enter(level, pos, player);
			return;
		}
	}

	/**
	 * Order matters: cooldown and mount checks come first, then the link is resolved or formed,
	 * then both frames, the exit and the record of return origins.
	 */
	public static void enter(ServerLevel level, BlockPos entry, ServerPlayer player) {
		if (DISARMED.contains(player.getUUID()))
			return;
		// A player with no entry defaults to 0 and is never throttled.
		if (level.getServer().getTickCount() < RETRY_AFTER.getOrDefault(player.getUUID(), 0))
			return;
		if (player.isPassenger()) {
			failure(player, "gate_dismount");
			return;
		}
		End gate = containing(level, entry);
		if (gate == null) {
			// Fog with no link around a valid frame is re-linked to the player's remembered
			// entrance pair if it belongs to that pair and neither end is linked. Otherwise, in
			// the overworld, it is opened as a new gate.
			End forming = activatedFrame(level, entry);
			if (forming != null) {
				GateLinks links = GateLinks.get(level.getServer());
				Pair origin = ReturnOrigins.get(level.getServer()).entrance(player.getUUID(), links);
				if (origin != null && (origin.first().equals(forming) || origin.second().equals(forming))) {
					if (links.find(origin.first()) == null && links.find(origin.second()) == null)
						links.add(origin.first(), origin.second());
				} else if (level.dimension().equals(Level.OVERWORLD))
					open(level, forming.base());
				// Looked up again because the branch above may have just registered the gate.
				gate = containing(level, entry);
			}
		}
		if (gate == null) {
			failure(player, "gate_no_link");
			return;
		}
		if (!frame(level, gate)) {
			failure(player, "gate_source_broken");
			return;
		}
		Pair pair = GateLinks.get(level.getServer()).find(gate);
		if (pair == null) {
			failure(player, "gate_no_link");
			return;
		}
		End destination = pair.other(gate);
		ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
				Identifier.parse(destination.dimension()));
		ServerLevel target = level.getServer().getLevel(dimension);
		if (target == null) {
			failure(player, "gate_no_dimension");
			return;
		}
		// Loads the destination chunk before testing its frame and exit.
		target.getChunkAt(destination.base());
		if (!frame(target, destination)) {
			failure(player, "gate_destination_broken", destination.base().getX(),
					destination.base().getY(), destination.base().getZ());
			return;
		}
		Vec3 exitFoot = safeExit(target, destination);
		if (exitFoot == null) {
			failure(player, "blocked_exit");
			return;
		}
		// Only trips into the realm are recorded, giving a later activatedFrame entry a pair to
		// restore.
		if (target.dimension().equals(REALM))
			ReturnOrigins.get(level.getServer()).remember(player.getUUID(), pair);
		// Disarmed before teleporting, so checkPlayer cannot trigger enter again until tick sees
		// the player out of fog.
		DISARMED.add(player.getUUID());
		player.teleport(new TeleportTransition(target, exitFoot, Vec3.ZERO,
				exitYaw(destination, exitFoot), player.getXRot(), TeleportTransition.PLACE_PORTAL_TICKET));
	}

	/**
	 * Projects the exit onto the gate's normal and faces the player away from the gate. Along EAST
	 * with the exit on the +Z side, facing is SOUTH: atan2(0,1) gives 0 degrees. Facing EAST gives
	 * -90.
	 */
	public static float exitYaw(End gate, Vec3 exit) {
		Direction outward = gate.along().getClockWise();
		Vec3 base = Vec3.atBottomCenterOf(gate.base());
		double along = (exit.x - base.x) * outward.getStepX() + (exit.z - base.z) * outward.getStepZ();
		Direction facing = along >= 0 ? outward : outward.getOpposite();
		return (float) Math.toDegrees(Math.atan2(-facing.getStepX(), facing.getStepZ()));
	}

	/**
	 * Runs work every fifth server tick and the bell every 120th; 120 is a multiple of 5, so the
	 * bell pass is reached.
	 */
	public static void tick(net.minecraft.server.MinecraftServer server) {
		if (server.getTickCount() % 5 != 0)
			return;
		// Offline players are dropped, and players still overlapping fog stay disarmed. This check
		// uses the full box, not the shrunk one.
		DISARMED.removeIf(id -> {
			ServerPlayer player = server.getPlayerList().getPlayer(id);
			if (player == null)
				return true;
			AABB box = player.getBoundingBox();
			for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
					BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
				if (player.level().getBlockState(pos).is(Obronia.FOG))
					return false;
			return true;
		});
		RETRY_AFTER.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
		for (ServerPlayer player : server.getPlayerList().getPlayers())
			checkPlayer(player);
		if (server.getTickCount() % 120 != 0)
			return;
		ServerLevel realm = server.getLevel(REALM);
		if (realm == null || realm.players().isEmpty())
			return;
		// Only second ends are tested, which for pairs added here are the realm ends. The bell
		// plays if any realm player is within 160 blocks in 3D distance.
		for (Pair pair : GateLinks.get(server).pairs()) {
			End destination = pair.second();
			boolean near = false;
			for (ServerPlayer player : realm.players())
				if (player.blockPosition().distSqr(destination.base()) < 160 * 160)
					near = true;
			if (!near)
				continue;
			// A null player means the sound is sent to all nearby listeners, at volume 10 and
			// pitch 1.
			realm.playSound(null, destination.base(), Obronia.BELL, SoundSource.AMBIENT, 10, 1);
		}
	}
}
