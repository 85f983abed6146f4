// Stand-in for Minecraft's Entity: position, rotation, motion with block collision, box, fire, freezing, tags, save/load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    protected final RandomSource random = RandomSource.create();
    private UUID uuid = new UUID(random.nextLong(), random.nextLong());
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public double fallDistance;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = this.getDimensions(Pose.STANDING);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return this.id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /**
     * Builds a new DamageSources on every call; the game hands out the level's shared one.
     */
    public DamageSources damageSources() {
        return new DamageSources(this.level.registryAccess());
    }

    // --- position, box, rotation and motion ---

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public Vec3 position() {
        return this.position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position.x, this.position.y, this.position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected final AABB makeBoundingBox() {
        return this.makeBoundingBox(this.position);
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        return this.dimensions.makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public void setBoundingBox(AABB box) {
        this.bb = box;
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    /**
     * Always STANDING here; the game reads the pose from synced entity data.
     */
    public Pose getPose() {
        return Pose.STANDING;
    }

    public void refreshDimensions() {
        this.dimensions = this.getDimensions(this.getPose());
        this.bb = this.makeBoundingBox();
    }

    public float getEyeHeight() {
        return this.dimensions.eyeHeight();
    }

    public double getEyeY() {
        return this.getY() + this.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return this.getViewVector(1.0F);
    }

    /**
     * Ignores partialTick; the game blends the previous and current rotation by it.
     */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(this.getXRot(), this.getYRot());
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getGravity() {
        return 0.0;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    // Moves by the given motion against the level's collision, axis by axis (y first), stepping up low ledges.
    public void move(MoverType type, Vec3 motion) {
        if (this.noPhysics) {
            this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
            return;
        }
        AABB box = this.getBoundingBox();
        double dy = this.collide(box, 0.0, motion.y, 0.0);
        box = box.move(0.0, dy, 0.0);
        // x is always resolved before z here; the game resolves the larger horizontal component
        // first.
        double dx = this.collide(box, motion.x, 0.0, 0.0);
        double dz = this.collide(box.move(dx, 0.0, 0.0), 0.0, 0.0, motion.z);
        boolean blocked = dx != motion.x || dz != motion.z;
        boolean landed = motion.y < 0.0 && dy != motion.y;
        if (blocked && (this.onGround || landed) && this.maxUpStep() > 0.0F) {
            AABB lifted = this.getBoundingBox().move(0.0, dy, 0.0);
            double up = this.collide(lifted, 0.0, this.maxUpStep(), 0.0);
            AABB stepped = lifted.move(0.0, up, 0.0);
            double sx = this.collide(stepped, motion.x, 0.0, 0.0);
            stepped = stepped.move(sx, 0.0, 0.0);
            double sz = this.collide(stepped, 0.0, 0.0, motion.z);
            stepped = stepped.move(0.0, 0.0, sz);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                double down = this.collide(stepped, 0.0, -up, 0.0);
                dx = sx;
                dz = sz;
                dy += up + down;
                blocked = sx != motion.x || sz != motion.z;
            }
        }
        this.horizontalCollision = blocked;
        this.onGround = landed;
        if (dy < 0.0) this.fallDistance -= dy;
        if (landed) {
            if (this.fallDistance > 0.0 && !this.level.isClientSide()) {
                this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
            }
            this.resetFallDistance();
        }
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        Vec3 delta = this.getDeltaMovement();
        this.setDeltaMovement(dx != motion.x ? 0.0 : delta.x, dy != motion.y ? 0.0 : delta.y, dz != motion.z ? 0.0 : delta.z);
        this.applyEffectsFromBlocks();
    }

    // Tells each block the box touches that the entity is inside it, until the entity leaves this level or is removed.
    protected void applyEffectsFromBlocks() {
        Level at = this.level;
        AABB box = this.getBoundingBox().deflate(1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (this.level != at || this.isRemoved()) return;
            // NOOP drops any effect a block hands to the applier; the game collects such effects
            // and applies them.
            at.getBlockState(pos).entityInside(at, pos, this, InsideBlockEffectApplier.NOOP, true);
        }
    }

    // The part of the move along one axis that stays clear of collisions (found by halving).
    private double collide(AABB box, double dx, double dy, double dz) {
        // Unlike the game's exact shape collision, a blocked move is cut by 12 halvings, so it may
        // stop up to 1/4096 of its length short of the obstacle.
        if (dx == 0.0 && dy == 0.0 && dz == 0.0) return 0.0;
        if (this.level.noCollision(this, box.move(dx, dy, dz))) return dx + dy + dz;
        double low = 0.0;
        double high = 1.0;
        for (int i = 0; i < 12; i++) {
            double mid = (low + high) / 2.0;
            if (this.level.noCollision(this, box.move(dx * mid, dy * mid, dz * mid))) low = mid;
            else high = mid;
        }
        return (dx + dy + dz) * low;
    }

    public boolean isInWater() {
        // Only the fluid at the feet block counts here; the game checks fluid across the bounding
        // box.
        return this.level.getFluidState(this.blockPosition()).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        return this.level.getFluidState(this.blockPosition()).is(FluidTags.LAVA);
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    // --- ticking ---

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        // Of the game's base tick only the fire countdown is kept; lava, portals and fluid
        // handling are left out.
        this.tickCount++;
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.getYRot();
        if (this.level.isClientSide()) return;
        if (this.remainingFireTicks > 0) {
            if (this.fireImmune() || this.isInWater()) {
                this.remainingFireTicks = this.isInWater() ? 0 : Math.max(0, this.remainingFireTicks - 4);
            } else {
                if (this.remainingFireTicks % 20 == 0) {
                    this.hurtServer((ServerLevel) this.level, this.damageSources().onFire(), 1.0F);
                }
                this.remainingFireTicks--;
            }
        }
    }

    // --- damage, fire and freezing ---

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always false here; in the game this method is abstract and each entity decides.
        return false;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only removal protects here; the game also honours the invulnerable flag and damage-type
        // bypasses.
        return this.isRemoved();
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        this.remainingFireTicks = Math.max(this.remainingFireTicks, (int) (seconds * 20.0F));
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0 && !this.fireImmune();
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return this.ticksFrozen >= this.getTicksRequiredToFreeze();
    }

    public boolean canFreeze() {
        // Always true here; the game excludes entity types in the freeze-immune tag.
        return true;
    }

    // --- life cycle ---

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Unlike the game, passengers stay mounted and the level is not told of the removal.
        if (this.removalReason == null) this.removalReason = reason;
        this.stopRiding();
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        return this.isAlive() && (allowPassengers || !this.isPassenger());
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // --- riding ---

    public void stopRiding() {
        if (this.vehicle != null) this.vehicle.passengers.remove(this);
        this.vehicle = null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    // --- distances ---

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    // --- tags, names and drops ---

    public Set<String> entityTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public Component getName() {
        // The game shows a custom name first; here only the type's description is used.
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        return this.getName();
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY(), this.getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // --- saving ---

    public void saveWithoutId(ValueOutput output) {
        // Flat keys are used here; the game saves position, motion and rotation as lists and the
        // UUID as an int array.
        output.putDouble("PosX", this.getX());
        output.putDouble("PosY", this.getY());
        output.putDouble("PosZ", this.getZ());
        output.putDouble("MotionX", this.deltaMovement.x);
        output.putDouble("MotionY", this.deltaMovement.y);
        output.putDouble("MotionZ", this.deltaMovement.z);
        output.putFloat("Yaw", this.getYRot());
        output.putFloat("Pitch", this.getXRot());
        output.putInt("Fire", this.remainingFireTicks);
        output.putInt("TicksFrozen", this.ticksFrozen);
        output.putBoolean("OnGround", this.onGround);
        output.putBoolean("NoGravity", this.noGravity);
        output.putString("UUID", this.uuid.toString());
        output.putString("Tags", String.join(",", this.tags));
        this.addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        this.setPos(input.getDoubleOr("PosX", 0.0), input.getDoubleOr("PosY", 0.0), input.getDoubleOr("PosZ", 0.0));
        this.setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        this.setYRot(input.getFloatOr("Yaw", 0.0F));
        this.setXRot(input.getFloatOr("Pitch", 0.0F));
        this.remainingFireTicks = input.getIntOr("Fire", 0);
        this.ticksFrozen = input.getIntOr("TicksFrozen", 0);
        this.onGround = input.getBooleanOr("OnGround", false);
        this.noGravity = input.getBooleanOr("NoGravity", false);
        String uuid = input.getStringOr("UUID", "");
        if (!uuid.isEmpty()) this.uuid = UUID.fromString(uuid);
        this.tags.clear();
        for (String tag : input.getStringOr("Tags", "").split(",")) {
            if (!tag.isEmpty()) this.tags.add(tag);
        }
        this.readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.id + " at " + this.position + "]";
    }

    /**
     * The game also has UNLOADED_TO_CHUNK and UNLOADED_WITH_PLAYER.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
