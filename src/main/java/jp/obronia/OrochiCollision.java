/*
 * Gives Orochi bodies and their heads collision shaped by their geometry rather than by a single
 * entity box. The torso is prebuilt as 96 tube pieces along a coil plus 17 flat slabs, and each of
 * the 8 tails has 32 pieces in its own rest frame. Necks are rebuilt per head and cached until the
 * head's inputs change. Entities join weak registries through track and trackHead. The public
 * refine and append methods take results from Minecraft's box-based queries, drop the shaped
 * entities, and re-test those entities against their pieces. Static fields initialise top to
 * bottom, so NX, NZ and EDGE are ready before any piece is used, and TORSO is filled before
 * LOCAL_BOUNDS reads it.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Shaped collision for Orochi torsos, tails and heads with their necks. */
public final class OrochiCollision {
	private OrochiCollision() {}
	/**
	 * Weak references keep registration from holding an entity in memory; cleared or removed
	 * entries are pruned only when loadedBodies runs.
	 */
	private static final java.util.concurrent.CopyOnWriteArrayList<java.lang.ref.WeakReference<Orochi>> BODIES =
			new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Registers a body for shaped collision queries. */
	public static void track(Orochi orochi) { BODIES.add(new java.lang.ref.WeakReference<>(orochi)); }

	/**
	 * Rotates the four horizontal corners of LOCAL_BOUNDS, multiplied by OrochiLivingGeometry.X
	 * and Z, by the inverse of modelPoint's rotation, then takes their min and max, so the world
	 * box encloses the turned torso. Y is only offset, never rotated. For example, yaw 180 gives
	 * an angle of 0, so cos is 1, sin is 0 and the box stays unturned; yaw 90 gives rx = z and rz
	 * = -x.
	 */
	public static AABB bodyBox(Vec3 position, float yaw) {
		double radians = Math.toRadians(180F - yaw);
		double cos = Math.cos(radians), sin = Math.sin(radians);
		double xMin = Double.POSITIVE_INFINITY, zMin = xMin, xMax = Double.NEGATIVE_INFINITY, zMax = xMax;
		for (double x : new double[]{LOCAL_BOUNDS.minX * OrochiLivingGeometry.X, LOCAL_BOUNDS.maxX * OrochiLivingGeometry.X}) {
			for (double z : new double[]{LOCAL_BOUNDS.minZ * OrochiLivingGeometry.Z, LOCAL_BOUNDS.maxZ * OrochiLivingGeometry.Z}) {
				double rx = x * cos + z * sin, rz = z * cos - x * sin;
				xMin = Math.min(xMin, rx); xMax = Math.max(xMax, rx);
				zMin = Math.min(zMin, rz); zMax = Math.max(zMax, rz);
			}
		}
		return new AABB(position.x + xMin, position.y + LOCAL_BOUNDS.minY * OrochiLivingGeometry.Y,
				position.z + zMin, position.x + xMax, position.y + LOCAL_BOUNDS.maxY * OrochiLivingGeometry.Y,
				position.z + zMax).inflate(0.03);
	}

	/** Outward normals of the 18-sided tube cross-section. */
	private static final double[] NX = new double[18], NZ = new double[18];
	/**
	 * A regular 18-gon whose face normals sit at 10, 30, 50 degrees and so on lies at distance
	 * cos(pi/18) from the centre, so its vertices fall on the unit circle.
	 */
	private static final double EDGE = Math.cos(Math.PI / 18.0);
	static {
		for (int i = 0; i < NX.length; i++) {
			double a = (i + 0.5) * Math.PI * 2.0 / NX.length;
			NX[i] = Math.cos(a); NZ[i] = Math.sin(a);
		}
	}
	/**
	 * A segment in its own frame: local y runs along the segment and x, z span the cross-section.
	 * Unframed pieces use the caller's coordinates unchanged. A tube piece narrows its box to the
	 * 18-gon inscribed in the ellipse with semi-axes box.maxX and box.maxZ, so its box must be
	 * centred on zero in x and z.
	 */
	private record Piece(Vec3 centre, double yaw, double pitch, AABB box, boolean framed, boolean tube) {
		/**
		 * Pitches about x, then yaws, negating x and y. local below undoes exactly these steps, so
		 * local(world(p)) returns p.
		 */
		Vec3 world(Vec3 local) {
			if (!framed) return local;
			double cosY = Math.cos(yaw), sinY = Math.sin(yaw), cosP = Math.cos(pitch), sinP = Math.sin(pitch);
			double pitchedY = cosP * local.y - sinP * local.z, pitchedZ = sinP * local.y + cosP * local.z;
			return centre.add(-cosY * local.x - sinY * pitchedZ, -pitchedY, -sinY * local.x + cosY * pitchedZ);
		}
		Vec3 local(Vec3 world) {
			if (!framed) return world;
			Vec3 q = world.subtract(centre);
			q = new Vec3(-q.x, -q.y, q.z);
			double cosY = Math.cos(yaw), sinY = Math.sin(yaw), cosP = Math.cos(pitch), sinP = Math.sin(pitch);
			double x = cosY * q.x - sinY * q.z, z = sinY * q.x + cosY * q.z;
			return new Vec3(x, cosP * q.y + sinP * z, -sinP * q.y + cosP * z);
		}
		/**
		 * Each face test scales the point by the ellipse semi-axes. Growing by grow in real units
		 * pushes the face out by grow times the length of the scaled normal.
		 */
		boolean contains(Vec3 local, double grow) {
			if (!box.inflate(grow).contains(local)) return false;
			if (!tube) return true;
			double x = box.maxX, z = box.maxZ;
			for (int j = 0; j < NX.length; j++) if (NX[j] * local.x / x + NZ[j] * local.z / z
					> EDGE + grow * Math.hypot(NX[j] / x, NZ[j] / z)) return false;
			return true;
		}
		/**
		 * Boxes return the start point when it is already inside. Tubes use slab clipping: range
		 * starts as [0,1], both y caps and all 18 faces narrow it, and the entry point at range[0]
		 * is returned, which is 0 when from is inside.
		 */
		java.util.Optional<Vec3> clip(Vec3 from, Vec3 to, double grow) {
			if (!tube) return box.inflate(grow).contains(from) ? java.util.Optional.of(from)
					: box.inflate(grow).clip(from, to);
			double[] range = {0, 1}; Vec3 d = to.subtract(from);
			if (!plane(from.y, d.y, box.maxY + grow, range) || !plane(-from.y, -d.y, -box.minY + grow, range)) return java.util.Optional.empty();
			double x = box.maxX, z = box.maxZ;
			for (int j = 0; j < NX.length; j++) {
				double nx = NX[j] / x, nz = NZ[j] / z;
				if (!plane(nx * from.x + nz * from.z, nx * d.x + nz * d.z,
						EDGE + grow * Math.hypot(nx, nz), range)) return java.util.Optional.empty();
			}
			return java.util.Optional.of(from.lerp(to, range[0]));
		}
	}
	/**
	 * Clips the parameter range against the half-space origin + t*direction <= limit. A segment
	 * parallel to the plane is kept only if it starts inside. A positive direction leaves the
	 * half-space and lowers range[1]; a negative one enters it and raises range[0]. For example,
	 * origin 2, direction -1 and limit 1 give t = 1, so range[0] becomes 1.
	 */
	private static boolean plane(double origin, double direction, double limit, double[] range) {
		if (Math.abs(direction) < 1.0E-12) return origin <= limit;
		double t = (limit - origin) / direction;
		if (direction > 0) range[1] = Math.min(range[1], t); else range[0] = Math.max(range[0], t);
		return range[0] <= range[1] && range[1] >= 0 && range[0] <= 1;
	}

	private static final List<Piece> TORSO = pieces();
	private static final AABB LOCAL_BOUNDS = localBounds();
	private static final java.util.concurrent.CopyOnWriteArrayList<java.lang.ref.WeakReference<OrochiHead>> HEADS =
			new java.util.concurrent.CopyOnWriteArrayList<>();
	private static final List<List<Piece>> TAILS = tailPieces();
	/**
	 * Takes the union of all 8 box corners of every torso piece, mapped to model space. This is
	 * unscaled; bodyBox applies the scaling.
	 */
	private static AABB localBounds() {
		AABB result = null;
		for (Piece piece : TORSO) for (double x : new double[]{piece.box.minX, piece.box.maxX})
			for (double y : new double[]{piece.box.minY, piece.box.maxY})
				for (double z : new double[]{piece.box.minZ, piece.box.maxZ}) {
					Vec3 p = piece.world(new Vec3(x, y, z));
					AABB point = new AABB(p, p); result = result == null ? point : result.minmax(point);
				}
		return result;
	}
	/**
	 * Samples the coil at 96 steps for t from 0 up to 95/96. Each piece spans from coil(t) to
	 * coil(t + 1/96), is centred at the midpoint and is lengthened by 0.40 so neighbours overlap
	 * at bends.
	 */
	private static List<Piece> pieces() {
		ArrayList<Piece> result = new ArrayList<>();
		for (int i = 0; i < 96; i++) {
			double t = i / 96.0, nextT = (i + 1) / 96.0;
			Vec3 a = OrochiLivingGeometry.coil(t), b = OrochiLivingGeometry.coil(nextT);
			Vec3 centre = a.add(b).scale(0.5), tangent = b.subtract(a);
			double width = OrochiLivingGeometry.width(t), depth = OrochiLivingGeometry.depth(t);
			double length = tangent.length() + 0.40;
			double horizontal = tangent.horizontalDistance();
			// These angles align local y with the tangent. A tangent pointing straight down gives
			// pitch 0.
			double yaw = Math.atan2(-tangent.x, tangent.z), pitch = Math.atan2(horizontal, -tangent.y);
			result.add(new Piece(centre, yaw, pitch, new AABB(-width / 2, -length / 2,
					-depth / 2, width / 2, length / 2, depth / 2), true, true));
		}
		// Seventeen unframed slabs of depth 1.2 at z+8, each overlapping its neighbour by 0.2,
		// with half-width sqrt(81 - z*z), together approximate a disc of radius 9 between y 8 and
		// 11. For example, z = 0 gives half-width 9 and z = 8 gives about 4.12.
		for (int z = -8; z <= 8; z++) {
			double width = Math.sqrt(81 - z * z);
			result.add(new Piece(Vec3.ZERO, 0, 0, new AABB(-width, 8, z + 8 - 0.6, width, 11, z + 8 + 0.6), false, false));
		}
		return List.copyOf(result);
	}
	/**
	 * Moves a world point into the torso's model space: subtract the origin, rotate by 180 - yaw,
	 * then divide by OrochiLivingGeometry.X, Y and Z.
	 */
	private static Vec3 modelPoint(Vec3 world, Vec3 origin, float yaw) {
		Vec3 q = world.subtract(origin); double r = Math.toRadians(180F - yaw); double c = Math.cos(r), s = Math.sin(r);
		return new Vec3((c * q.x - s * q.z) / OrochiLivingGeometry.X, q.y / OrochiLivingGeometry.Y, (s * q.x + c * q.z) / OrochiLivingGeometry.Z);
	}
	public static boolean containsTorso(Vec3 world, Vec3 origin, float yaw) {
		Vec3 q = modelPoint(world, origin, yaw);
		for (Piece piece : TORSO) if (piece.contains(piece.local(q), 1.0E-4)) return true;
		return false;
	}
	/**
	 * Both endpoints go through the same affine map, so the fraction u along each piece's local
	 * segment equals the fraction along the world segment. The margin is divided by 1.35 before
	 * use. The smallest u across all pieces is the first entry.
	 */
	public static Optional<Vec3> clipTorso(Orochi orochi, Vec3 from, Vec3 to, float margin) {
		Vec3 f = modelPoint(from, orochi.position(), orochi.getYRot()), t = modelPoint(to, orochi.position(), orochi.getYRot());
		double best = Double.POSITIVE_INFINITY; Vec3 result = null;
		for (Piece piece : TORSO) {
			Vec3 lf = piece.local(f), lt = piece.local(t); Optional<Vec3> hit = piece.clip(lf, lt, margin / 1.35);
			if (hit.isEmpty()) continue;
			double denom = lt.subtract(lf).lengthSqr(), u = denom < 1.0E-12 ? 0 : hit.get().subtract(lf).dot(lt.subtract(lf)) / denom;
			if (u >= 0 && u <= 1 && u < best) { best = u; result = from.lerp(to, u); }
		}
		return Optional.ofNullable(result);
	}
	public static EntityHitResult refineHit(net.minecraft.world.level.Level level, Entity origin, Vec3 from, Vec3 to,
			AABB search, java.util.function.Predicate<? super Entity> filter, float margin,
			double maxDistanceSqr, boolean rayPass, EntityHitResult vanilla) {
		// A box-based hit on a shaped entity is thrown away. The same ProjectileUtil query is
		// rerun with every shaped entity excluded, and rayPass selects which overload is used.
		if (vanilla != null && shaped(vanilla.getEntity())) {
			java.util.function.Predicate<Entity> rest = e -> !shaped(e) && (filter == null || filter.test(e));
			vanilla = rayPass ? net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(origin, from, to, search, rest, maxDistanceSqr)
					: net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level, origin, from, to, search, rest, margin);
		}
		// Distances are squared. With no other hit, maxDistanceSqr caps the search. Because the
		// comparison uses <=, a tie goes to the shaped hit. The result can be null.
		double nearest = vanilla == null ? maxDistanceSqr : Math.min(maxDistanceSqr, from.distanceToSqr(vanilla.getLocation()));
		EntityHitResult best = vanilla;
		for (Entity entity : candidates(level, search)) {
			if (entity == origin || filter != null && !filter.test(entity)) continue;
			java.util.Optional<Vec3> hit = clipEntity(entity, from, to, margin);
			if (hit.isPresent()) {
				double distance = from.distanceToSqr(hit.get());
				if (distance <= nearest) { nearest = distance; best = new EntityHitResult(entity, hit.get()); }
			}
		}
		return best;
	}
	public static java.util.Collection<EntityHitResult> refineMany(net.minecraft.world.level.Level level,
			Entity origin, Vec3 from, Vec3 to, AABB search, java.util.function.Predicate<? super Entity> filter,
			float margin, java.util.Collection<EntityHitResult> vanilla) {
		// With nothing registered, the incoming collection is returned as is. Otherwise non-shaped
		// hits come first, followed by shaped hits in candidate order, unsorted.
		if (BODIES.isEmpty() && HEADS.isEmpty()) return vanilla;
		java.util.ArrayList<EntityHitResult> merged = new java.util.ArrayList<>();
		for (EntityHitResult hit : vanilla) if (!shaped(hit.getEntity())) merged.add(hit);
		for (Entity entity : candidates(level, search)) {
			if (entity == origin || filter != null && !filter.test(entity)) continue;
			Optional<Vec3> hit = clipEntity(entity, from, to, margin);
			if (hit.isPresent()) merged.add(new EntityHitResult(entity, hit.get()));
		}
		return merged;
	}
	private static List<Orochi> loadedBodies(net.minecraft.world.level.Level level, AABB search) {
		ArrayList<Orochi> result = new ArrayList<>();
		// Removes references whose entity was garbage-collected or removed before the remaining
		// ones are filtered.
		BODIES.removeIf(reference -> {
			Orochi orochi = reference.get();
			return orochi == null || orochi.isRemoved();
		});
		for (java.lang.ref.WeakReference<Orochi> reference : BODIES) {
			Orochi orochi = reference.get();
			// Skips stale instances. The level must map this entity's id back to the same object,
			// not merely hold an entity with that id.
			if (orochi == null || orochi.level() != level || !orochi.isAlive()
					|| level.getEntity(orochi.getId()) != orochi) continue;
			if (orochi.getBoundingBox().intersects(search)) result.add(orochi);
		}
		return result;
	}
	public static void trackHead(OrochiHead head) { HEADS.add(new java.lang.ref.WeakReference<>(head)); }
	private static List<OrochiHead> loadedHeads(net.minecraft.world.level.Level level, AABB search) {
		ArrayList<OrochiHead> result = new ArrayList<>(); HEADS.removeIf(r -> { OrochiHead h = r.get(); return h == null || h.isRemoved(); });
		for (java.lang.ref.WeakReference<OrochiHead> ref : HEADS) {
			OrochiHead head = ref.get();
			if (head != null && head.level() == level && head.isAlive()
					&& level.getEntity(head.getId()) == head
					&& head.getBoundingBox().intersects(search)) result.add(head);
		}
		return result;
	}
	/**
	 * Holds every input that neckPieces passes to OrochiNeckGeometry, so equal keys mean equal
	 * pieces.
	 */
	record NeckCache(int age, int index, int drink, int wind, float x, float y, float z, List<Piece> pieces) {}
	private static List<Piece> neckPieces(OrochiHead head) {
		NeckCache cache = head.collisionNeck;
		// Returns the cached pieces only when tick, index, drinking, windup and all three anchor
		// floats match exactly. Otherwise it rebuilds and overwrites head.collisionNeck.
		if (cache != null && cache.age == head.tickCount && cache.index == head.index()
				&& cache.drink == head.drinking() && cache.wind == head.windup()
				&& cache.x == head.anchorX() && cache.y == head.anchorY()
				&& cache.z == head.anchorZ()) return cache.pieces;
		ArrayList<Piece> result = new ArrayList<>(); Vec3 anchor = new Vec3(head.anchorX(), head.anchorY(), head.anchorZ());
		for (int i = 0; i < 48; i++) {
			double t = i / 48.0;
			Vec3 a = OrochiNeckGeometry.point(head.tickCount, head.index(), head.drinking(),
					head.windup(), anchor, t);
			Vec3 b = OrochiNeckGeometry.point(head.tickCount, head.index(), head.drinking(),
					head.windup(), anchor, (i + 1) / 48.0);
			// Each of the 48 segments is lengthened by 0.18 for overlap. Its cross-section
			// half-widths, 1.5 and 1.35, are multiplied by OrochiNeckGeometry.scale at the
			// segment's start.
			Vec3 tangent = b.subtract(a); double s = OrochiNeckGeometry.scale(t); double length = tangent.length() + 0.18;
			result.add(new Piece(a.add(b).scale(0.5), Math.atan2(-tangent.x, tangent.z), Math.atan2(tangent.horizontalDistance(), -tangent.y),
					new AABB(-1.5 * s, -length / 2, -1.35 * s, 1.5 * s, length / 2, 1.35 * s), true, true));
		}
		List<Piece> pieces = List.copyOf(result);
		head.collisionNeck = new NeckCache(head.tickCount, head.index(), head.drinking(),
				head.windup(), head.anchorX(), head.anchorY(), head.anchorZ(), pieces);
		return pieces;
	}
	/**
	 * Joins the fixed head box with every neck piece's corners, relative to the head, then moves
	 * the result to origin. When getEntityData() is null, only the head box is used and no neck
	 * pieces are built.
	 */
	public static AABB headBox(OrochiHead head, Vec3 origin) {
		AABB result = new AABB(-2.5, 0, -4.1, 2.5, 6, 2.5);
		if (head.getEntityData() == null) return result.move(origin).inflate(0.02);
		for (Piece piece : neckPieces(head)) for (double x : new double[]{piece.box.minX, piece.box.maxX})
			for (double y : new double[]{piece.box.minY, piece.box.maxY})
				for (double z : new double[]{piece.box.minZ, piece.box.maxZ}) {
					Vec3 p = piece.world(new Vec3(x, y, z)); result = result.minmax(new AABB(p, p));
				}
		return result.move(origin).inflate(0.02);
	}
	public static Optional<Vec3> clipHead(OrochiHead head, Vec3 from, Vec3 to, float margin) {
		// The head box is only translated, never rotated, so local and world distances match. The
		// best value from it compares directly with the neck distances below.
		Vec3 origin = head.position(), lf = from.subtract(origin), lt = to.subtract(origin);
		AABB head0 = new AABB(-2.5, 0, -4.1, 2.5, 6, 2.5).inflate(margin);
		double best = Double.POSITIVE_INFINITY; Vec3 result = null;
		Optional<Vec3> local = head0.contains(lf) ? Optional.of(lf) : head0.clip(lf, lt);
		if (local.isPresent()) { best = lf.distanceToSqr(local.get()); result = local.get().add(origin); }
		for (Piece piece : neckPieces(head)) {
			Vec3 a = piece.local(lf), b = piece.local(lt); Optional<Vec3> hit = piece.clip(a, b, margin);
			if (hit.isEmpty()) continue;
			double l = b.distanceToSqr(a), u = l < 1.0E-12 ? 0 : hit.get().subtract(a).dot(b.subtract(a)) / l;
			// u is clamped to [0, 1], so a hit found just outside the segment's span is pulled to
			// an endpoint before its distance from from is compared.
			Vec3 world = from.lerp(to, Math.clamp(u, 0D, 1D)); double d = from.distanceToSqr(world);
			if (d < best) { best = d; result = world; }
		}
		return Optional.ofNullable(result);
	}
	/**
	 * Bodies come first, then heads. clipEntity relies on this list holding only those two types.
	 */
	private static List<Entity> candidates(net.minecraft.world.level.Level level, AABB search) {
		ArrayList<Entity> result = new ArrayList<>(loadedBodies(level, search));
		result.addAll(loadedHeads(level, search)); return result;
	}
	private static boolean shaped(Entity entity) {
		return entity instanceof Orochi || entity instanceof OrochiHead;
	}
	private static Optional<Vec3> clipEntity(Entity entity, Vec3 from, Vec3 to, float margin) {
		return entity instanceof Orochi orochi ? clipTorso(orochi, from, to, margin)
				: clipHead((OrochiHead)entity, from, to, margin);
	}
	/**
	 * Builds 8 tails of 32 pieces each, in each tail's unrotated frame. Each piece is lengthened
	 * by 0.40 and flattened to 0.90 of its radius in z.
	 */
	private static List<List<Piece>> tailPieces() {
		ArrayList<List<Piece>> result = new ArrayList<>();
		for (int owner = 0; owner < 8; owner++) {
			ArrayList<Piece> pieces = new ArrayList<>();
			for (int i = 0; i < 32; i++) {
				double t = i / 32.0, nextT = (i + 1) / 32.0;
				Vec3 a = OrochiGeometry.tail(owner, t), b = OrochiGeometry.tail(owner, nextT);
				Vec3 vector = b.subtract(a), centre = a.add(b).scale(0.5);
				double radius = OrochiGeometry.tailRadius(t), length = vector.length() + 0.40;
				pieces.add(new Piece(centre, Math.atan2(-vector.x, vector.z),
						Math.atan2(vector.horizontalDistance(), -vector.y),
						new AABB(-radius, -length / 2, -radius * 0.90, radius, length / 2, radius * 0.90),
						true, true));
			}
			result.add(List.copyOf(pieces));
		}
		return List.copyOf(result);
	}
	/** Approximate swept test of a box against the tail pieces, sampled over the last tick. */
	public static boolean touchesTail(Orochi orochi, AABB body) {
		// Outside the body phase, tails never collide.
		if (!orochi.bodyPhase()) return false;
		// Samples four times across the last tick. mix blends toward the previous position only if
		// the body moved less than 4 blocks, measured as a squared distance under 16; a larger
		// jump keeps every sample at the current position.
		for (int step = 0; step <= 3; step++) {
			double past = orochi.tickCount - step / 3.0;
			double mix = orochi.position().distanceToSqr(new Vec3(orochi.xo, orochi.yo, orochi.zo)) < 16
					? step / 3.0 : 0;
			Vec3 origin = orochi.position().lerp(new Vec3(orochi.xo, orochi.yo, orochi.zo), mix);
			// wrapDegrees takes the short way round. yRot 170 with yRotO -170 gives a difference
			// of 20, so the full-mix sample uses yaw 190.
			float yaw = orochi.getYRot() + net.minecraft.util.Mth.wrapDegrees(orochi.yRotO - orochi.getYRot()) * (float) mix;
			for (int owner = 0; owner < 8; owner++) {
				// Orbit and bend are taken at the sampled past time, and tailUnrotate uses them to
				// move each corner into the tail's rest frame.
				double orbit = OrochiLivingGeometry.tailYaw(owner, past, true);
				double bend = OrochiLivingGeometry.tailPitch(owner, past);
				for (Piece piece : TAILS.get(owner)) {
					double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
					double maxX = -minX, maxY = -minX, maxZ = -minX;
					// All 8 corners of the box are mapped into piece space and enclosed in a local
					// box. That enclosing box can be larger than the true shape, so this step errs
					// toward reporting contact.
					for (double x : new double[]{body.minX, body.maxX}) for (double y : new double[]{body.minY, body.maxY})
						for (double z : new double[]{body.minZ, body.maxZ}) {
							Vec3 point = piece.local(OrochiLivingGeometry.tailUnrotate(
									modelPoint(new Vec3(x, y, z), origin, yaw), orbit, bend));
							minX = Math.min(minX, point.x); maxX = Math.max(maxX, point.x);
							minY = Math.min(minY, point.y); maxY = Math.max(maxY, point.y);
							minZ = Math.min(minZ, point.z); maxZ = Math.max(maxZ, point.z);
						}
					if (maxY < piece.box.minY || minY > piece.box.maxY || maxX < piece.box.minX
							|| minX > piece.box.maxX || maxZ < piece.box.minZ || minZ > piece.box.maxZ) continue;
					boolean outside = false;
					for (int i = 0; i < NX.length; i++) {
						// For each face, picks the corner with the smallest projection onto its
						// normal. If even that corner lies beyond the face, the whole box is
						// outside. No grow term is added here.
						double px = NX[i] > 0 ? minX : maxX, pz = NZ[i] > 0 ? minZ : maxZ;
						if (NX[i] * px / piece.box.maxX + NZ[i] * pz / piece.box.maxZ > EDGE) {
							outside = true; break;
						}
					}
					if (!outside) return true;
				}
			}
		}
		return false;
	}
	public static List<Entity> append(net.minecraft.world.level.Level level, Entity origin, AABB search,
			java.util.function.Predicate<? super Entity> filter, List<Entity> vanilla) {
		// Adds shaped candidates that pass the filter, are not origin, and are not already listed.
		// The vanilla list is copied lazily, only once something is added, and is returned
		// untouched otherwise.
		if (BODIES.isEmpty() && HEADS.isEmpty()) return vanilla;
		ArrayList<Entity> result = null;
		for (Entity entity : candidates(level, search)) {
			if (entity != origin && (filter == null || filter.test(entity)) && !vanilla.contains(entity)) {
				if (result == null) result = new ArrayList<>(vanilla);
				result.add(entity);
			}
		}
		return result == null ? vanilla : result;
	}
	public static <T extends Entity> List<T> appendTyped(net.minecraft.world.level.Level level,
			net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB search,
			java.util.function.Predicate<? super T> filter, List<T> vanilla) {
		if (BODIES.isEmpty() && HEADS.isEmpty()) return vanilla;
		ArrayList<T> result = null;
		for (Entity candidate : candidates(level, search)) {
			// tryCast yields null for candidates outside type T, and those are skipped.
			T entity = test.tryCast(candidate);
			if (entity != null && (filter == null || filter.test(entity)) && !vanilla.contains(entity)) {
				if (result == null) result = new ArrayList<>(vanilla);
				result.add(entity);
			}
		}
		return result == null ? vanilla : result;
	}
}
