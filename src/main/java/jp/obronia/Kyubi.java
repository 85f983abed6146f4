/*
 * Implements a boss mob that starts in a small disguised form and, once hit or after 40 ticks,
 * switches to a larger fox form that charges and fires FoxFire shots at its target while keeping
 * up to eight AI-less copies of itself nearby. The real body lists its copies by UUID, and each
 * copy stores the body's UUID as its master; every tick a copy mirrors the body's windup and
 * facing, and it vanishes when hit or when the body dies, is sealed, or no longer lists it. A
 * non-trident arrow hit seals the body for 60 ticks, dispelling copies and cancelling the attack,
 * while other hits from a living entity relocate the body and its copies and refill them. A boss
 * bar tracks the body's health for players who can see it.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class Kyubi extends PathfinderMob {
    /**
     * Synced flag for the revealed fox form; clients pick up the new size through
     * onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Boolean> FOX =
            SynchedEntityData.defineId(Kyubi.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced countdown of the fire attack: 0 means nothing is charging, 20 starts a shot, and
     * aiStep lowers it by one per tick.
     */
    private static final EntityDataAccessor<Integer> WINDUP =
            SynchedEntityData.defineId(Kyubi.class, EntityDataSerializers.INT);

    /**
     * UUIDs of copies spawned by this body; stale entries are pruned lazily by images(level).
     */
    private final List<UUID> images = new ArrayList<>();
    /**
     * Non-null only on copies, holding the UUID of the body that spawned them.
     */
    private UUID master;
    /**
     * Anchor for the 28-block target leash and the area used when relocating.
     */
    private BlockPos home;
    /**
     * Set to 60 by an arrow hit; while positive no copies are summoned, no relocation happens and
     * the body does not chase.
     */
    private int sealTicks;
    /**
     * Ticks before the next windup may start: 50 at spawn, 40 after each shot or seal.
     */
    private int cooldown = 50;
    /**
     * Server tick counter: the body reveals itself at 40, and an orphaned copy waits 40 ticks
     * before discarding itself.
     */
    private int age;
    /**
     * Counts up to 100 to trigger summonImages; setting it to 99 makes the next eligible tick
     * summon.
     */
    private int restoreImages;
    /**
     * Target centre captured when a windup starts, so the shot 20 ticks later goes where the
     * target was then.
     */
    private Vec3 aim = Vec3.ZERO;
    /**
     * Hidden until the body is in fox form; copies are never added to it.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
            UUID.randomUUID(), Component.translatable("entity.obronia.kyubi"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS
    );

    public Kyubi(EntityType<? extends Kyubi> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        bar.setVisible(false);
    }

    public static AttributeSupplier.Builder attributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FOX, false);
        builder.define(WINDUP, 0);
    }

    public boolean fox() {
        return entityData.get(FOX);
    }

    public int windup() {
        return entityData.get(WINDUP);
    }

    /**
     * True only for copies, since only copies carry a master UUID.
     */
    public boolean image() {
        return master != null;
    }

    public int sealedTicks() {
        return sealTicks;
    }

    public void setHome(BlockPos place) {
        home = place.immutable();
    }

    public void reveal() {
        // Only the first reveal of a real body primes restoreImages at 99, so its next tick with a
        // valid target summons copies at once.
        if (!fox() && !image()) restoreImages = 99;
        entityData.set(FOX, true);
        refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Disguised 0.65 by 2.0 matches the size registered for the entity type; the fox form
        // widens to 1.35.
        return EntityDimensions.fixed(fox() ? 1.35F : 0.65F, fox() ? 2.05F : 2.0F)
                .withEyeHeight(fox() ? 1.8F : 1.75F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        if (data == FOX) refreshDimensions();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 32.0F));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Copies never attack; the leash compares squared distance from the home's bottom centre
        // against 784, i.e. 28 blocks.
        return !image() && level().getDifficulty() != Difficulty.PEACEFUL
                && super.canAttack(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && (home == null || target.position().distanceToSqr(Vec3.atBottomCenterOf(home)) < 28.0 * 28.0);
    }

    /**
     * Returns null when there is no master or the UUID does not resolve to a loaded Kyubi.
     */
    private Kyubi owner(ServerLevel level) {
        return master == null ? null
                : level.getEntity(master) instanceof Kyubi kyubi ? kyubi : null;
    }

    public List<Kyubi> images(ServerLevel level) {
        // Drops UUIDs that resolve to nothing or to a dead entity, then returns a new list, so
        // callers may discard copies while looping over it.
        images.removeIf(uuid -> !(level.getEntity(uuid) instanceof Kyubi kyubi) || !kyubi.isAlive());
        return images.stream().map(level::getEntity).filter(Kyubi.class::isInstance).map(Kyubi.class::cast).toList();
    }

    private void smoke(ServerLevel level) {
        level.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 12, 0.7, 0.7, 0.7, 0.04);
    }

    public void clearImages(ServerLevel level) {
        for (Kyubi image : images(level)) {
            image.smoke(level);
            image.discard();
        }
        // Also forgets UUIDs whose copies were not loaded and so were not discarded above.
        images.clear();
    }

    /**
     * Tries up to 24 random surface points within 17 blocks in x and z of this entity's home, or
     * of its current block if it has none, and moves body to the first fit. A point is rejected if
     * its chunk is unloaded, its surface is more than 10 blocks off the anchor's height, body
     * would collide there, or the block below holds fluid. On rejection body goes back to where it
     * was, and false means it never moved.
     */
    private boolean moveSafely(ServerLevel level, Kyubi body) {
        BlockPos ground = home == null ? blockPosition() : home;

        for (int attempt = 0; attempt < 24; attempt++) {
            // A random value of 0.5 gives an offset of 0, and 0.0 gives -17.
            double x = ground.getX() + 0.5 + (random.nextDouble() * 34.0 - 17.0);
            double z = ground.getZ() + 0.5 + (random.nextDouble() * 34.0 - 17.0);
            BlockPos column = BlockPos.containing(x, ground.getY(), z);
            if (!level.hasChunkAt(column)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
            if (Math.abs(y - ground.getY()) > 10) continue;

            Vec3 previous = body.position();
            body.setPos(x, y, z);
            if (!level.noCollision(body) || !level.getBlockState(body.blockPosition().below())
                    .getFluidState().isEmpty()) {
                body.setPos(previous);
                continue;
            }
            body.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        return false;
    }

    public int summonImages(ServerLevel level) {
        // Only an unsealed real body in fox form summons.
        if (image() || sealTicks > 0 || !fox()) return 0;

        int created = 0;
        // Each pass re-prunes, so dead copies free slots; the loop stops at the first failed
        // placement or spawn instead of spinning.
        while (images(level).size() < 8) {
            Kyubi image = KyubiContent.BOSS.create(level, EntitySpawnReason.MOB_SUMMONED);
            image.master = getUUID();
            image.home = home;
            // Because master is already set, reveal just switches the copy to fox form and leaves
            // its restoreImages alone.
            image.reveal();
            image.setPos(position());
            image.setNoAi(true);
            // Placement uses this body's home; a copy that fails here is never added to the level.
            if (!moveSafely(level, image)) break;

            image.setYRot(getYRot());
            if (!level.addFreshEntity(image)) break;
            images.add(image.getUUID());
            created++;
        }
        return created;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any positive hit a copy is not immune to pops it, and it reports the hit as landed.
        if (image()) {
            if (amount <= 0.0F || isInvulnerableTo(level, source)) return false;
            smoke(level);
            discard();
            return true;
        }

        boolean hit = super.hurtServer(level, source, amount);
        // Failed or fatal hits skip all reactions below.
        if (!hit || !isAlive()) return hit;

        reveal();
        if (source.getEntity() instanceof LivingEntity attacker && canAttack(attacker)) setTarget(attacker);
        // Arrows (but not tridents) seal the fox and dispel its images.
        if (source.getDirectEntity() instanceof AbstractArrow
                && !(source.getDirectEntity() instanceof ThrownTrident)) {
            sealTicks = 60;
            clearImages(level);
            entityData.set(WINDUP, 0);
            cooldown = 40;
        } else if (sealTicks == 0 && source.getDirectEntity() instanceof LivingEntity) {
            smoke(level);
            moveSafely(level, this);
            for (Kyubi image : images(level)) moveSafely(level, image);
            summonImages(level);
        }
        return true;
    }

    public void shootFire(ServerLevel level, Vec3 target) {
        if (image()) return;
        FoxFire fire = new FoxFire(level, this);
        fire.setPos(getX(), getY() + 1.4, getZ());
        // The shot leaves from 1.4 blocks up at 0.8 blocks per tick toward the target.
        fire.setDeltaMovement(target.subtract(fire.position()).normalize().scale(0.8));
        level.addFreshEntity(fire);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All behaviour below runs only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        age++;

        if (image()) {
            Kyubi body = owner(level);
            // The body may not be loaded yet, so a copy waits 40 ticks before giving up.
            if (body == null) {
                if (age > 40) discard();
                return;
            }
            // Copies are not saved in the body's list across a reload, so reloaded copies fail
            // this check and vanish.
            if (!body.isAlive() || body.sealTicks > 0 || !body.images.contains(getUUID())) {
                discard();
                return;
            }
            entityData.set(WINDUP, body.windup());
            LivingEntity target = body.getTarget();
            if (target != null) {
                Vec3 toPlayer = target.position().subtract(position());
                // atan2(-dx, dz) turns the offset into yaw: a target due +z gives 0 degrees, one
                // due +x gives -90.
                setYRot((float) Math.toDegrees(Math.atan2(-toPlayer.x, toPlayer.z)));
                setYHeadRot(getYRot());
                yBodyRot = getYRot();
            }
            // Copies keep no target of their own.
            setTarget(null);
            return;
        }

        // A home exactly at 0, 64, 0 is replaced by the current block once the body is more than
        // 64 blocks (4096 squared) away from it.
        if (home == null || (home.equals(new BlockPos(0, 64, 0)) && position().distanceToSqr(Vec3.atBottomCenterOf(home)) > 64.0 * 64.0)) {
            home = blockPosition();
        }
        if (age >= 40 && !fox()) reveal();
        if (sealTicks > 0) sealTicks--;
        // For example, 30 of 60 health shows as 0.5.
        bar.setProgress(getHealth() / getMaxHealth());
        bar.setVisible(isAlive() && fox());

        LivingEntity target = getTarget();
        // Losing the target cancels any windup and halts movement.
        if (target == null || !target.isAlive() || !canAttack(target)) {
            setTarget(null);
            entityData.set(WINDUP, 0);
            getNavigation().stop();
            return;
        }
        // In disguised form the body neither attacks nor moves toward its target.
        if (!fox()) return;

        // While unsealed with a target, copies are refilled every 100 ticks.
        if (sealTicks == 0 && ++restoreImages >= 100) {
            restoreImages = 0;
            summonImages(level);
        }
        // Holding 99 during the seal makes the first unsealed tick summon at once.
        if (sealTicks > 0) restoreImages = 99;

        getLookControl().setLookAt(target, 30.0F, 30.0F);
        int timer = windup();
        // While charging, the body stands still, and on every fourth tick flame particles mark it
        // and each copy.
        if (timer > 0) {
            getNavigation().stop();
            entityData.set(WINDUP, timer - 1);
            if (timer % 4 == 0) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.4, getZ(), 3, 0.3, 0.3, 0.3, 0.0);
                for (Kyubi image : images(level)) {
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, image.getX(), image.getY() + 1.4, image.getZ(), 3, 0.3, 0.3, 0.3, 0.0);
                }
            }
            // A windup of 20 fires on its 20th tick, when the value drops from 1 to 0.
            if (timer == 1) {
                shootFire(level, aim);
                cooldown = 40;
            }
            return;
        }

        // The cooldown only runs down while no windup is active.
        if (cooldown > 0) cooldown--;
        // A windup starts only within 32 blocks and with line of sight; otherwise the body closes
        // in when farther than 12 blocks and unsealed, and stands still when closer or sealed.
        if (cooldown == 0 && distanceToSqr(target) < 32.0 * 32.0 && hasLineOfSight(target)) {
            aim = target.getBoundingBox().getCenter();
            entityData.set(WINDUP, 20);
            getNavigation().stop();
        } else if (distanceToSqr(target) > 12.0 * 12.0 && sealTicks == 0) {
            getNavigation().moveTo(target, 0.8);
        } else {
            getNavigation().stop();
        }
    }

    @Override
    public void die(DamageSource source) {
        // Only the real body dispels its copies and clears its bar; copies die quietly.
        if (level() instanceof ServerLevel level && !image()) {
            clearImages(level);
            bar.setVisible(false);
            bar.removeAllPlayers();
        }
        super.die(source);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {
        // The entity type has no loot table, so the orb from a real body is its only drop.
        if (!image()) spawnAtLocation(level, new ItemStack(KyubiContent.ORB));
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (!image()) bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal runs for copies too, where it finds nothing to remove.
        bar.removePlayer(player);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Fox", fox());
        output.putInt("Seal", sealTicks);
        if (master != null) output.putString("Master", master.toString());
        if (home != null) {
            output.putInt("HomeX", home.getX());
            output.putInt("HomeY", home.getY());
            output.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(FOX, input.getBooleanOr("Fox", false));
        // Out-of-range seal values load clamped into 0 to 60.
        sealTicks = Math.clamp(input.getIntOr("Seal", 0), 0, 60);
        String text = input.getStringOr("Master", "");
        try {
            // A malformed UUID loads as null, so the entity becomes a real body.
            master = text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
            master = null;
        }
        // Home is restored only when all three coordinates are present, so the fallback values are
        // never used.
        home = input.getInt("HomeX").isPresent() && input.getInt("HomeY").isPresent() && input.getInt("HomeZ").isPresent()
                ? new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 64), input.getIntOr("HomeZ", 0))
                : null;
        // Applies the loaded fox flag to the size right away.
        refreshDimensions();
    }

}
