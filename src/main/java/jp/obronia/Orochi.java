/*
 * Runs an eight-headed boss whose body takes no damage until every head is severed, then roams its
 * home point and sweeps its tail. Head ids 0 to 7 index the heads array, the role shuffle and the
 * bits of the synced cut mask, which heads set through sever. aiStep drives everything on the
 * server each tick: it spawns heads on the first tick, sums body and head health into the boss
 * bar, and in the body phase runs the windup countdown, the sweep and the cooldown. On death the
 * heads are discarded and, in the arena dimension, a win is recorded only if this entity's UUID
 * matches the stored boss.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Orochi extends PathfinderMob {
    /**
     * Bit id is set once head id is severed, so 255 means all eight bits set.
     */
    private static final EntityDataAccessor<Integer> CUT = SynchedEntityData.defineId(Orochi.class, EntityDataSerializers.INT);
    /**
     * Ticks left in the tail windup, synced so clients can read it through windup(); zero means no
     * charge.
     */
    private static final EntityDataAccessor<Integer> WIND = SynchedEntityData.defineId(Orochi.class, EntityDataSerializers.INT);
    private final UUID[] heads = new UUID[8];
    private int[] roles;
    /**
     * Seeds the role shuffle; it is saved and restored, so a reloaded boss deals the same roles to
     * the same heads.
     */
    private long roleNonce = UUID.randomUUID().getLeastSignificantBits();
    private BlockPos home;
    private int clock;
    private int cooldown = 80;
    private float sweepAngle;
    /**
     * Starts at the minimum so the first reservation always succeeds.
     */
    private long nextHeadStart = Long.MIN_VALUE;
    private final ServerBossEvent bar = new ServerBossEvent(
        UUID.randomUUID(),
        Component.translatable("entity.obronia.orochi"),
        BossEvent.BossBarColor.GREEN,
        BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * No gravity and noPhysics keep the body where aiStep places it with setPos.
     */
    public Orochi(EntityType<? extends Orochi> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setNoGravity(true);
        noPhysics = true;
        OrochiCollision.track(this);
    }

    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        // The box depends on yaw, so it must be rebuilt whenever the rotation changes.
        return OrochiCollision.bodyBox(pos, getYRot());
    }

    @Override
    public void tick() {
        super.tick();
        // 向きに合わせて当たり箱を毎tick作り直す
        setBoundingBox(makeBoundingBox());
    }

    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 400.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.FOLLOW_RANGE, 128.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CUT, 0);
        builder.define(WIND, 0);
    }

    @Override
    protected void registerGoals() {}

    public int cutMask() {
        return entityData.get(CUT);
    }

    public int windup() {
        return entityData.get(WIND);
    }

    public boolean bodyPhase() {
        return cutMask() == 255;
    }

    public BlockPos home() {
        return home == null ? blockPosition() : home;
    }

    /**
     * Centres the body on the block's x and z while keeping the block's y.
     */
    public void home(BlockPos pos) {
        home = pos.immutable();
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /**
     * Returns null on the client, for an unrecorded id, or when the stored UUID no longer resolves
     * to a head entity.
     */
    public OrochiHead head(int id) {
        return level() instanceof ServerLevel server
            && heads[id] != null
            && server.getEntity(heads[id]) instanceof OrochiHead head ? head : null;
    }

    /**
     * Skips ids that already have a UUID or whose cut bit is set, and records a UUID only when the
     * world accepts the new head, so calling it again never duplicates a head. Returns how many
     * were spawned.
     */
    public int makeHeads(ServerLevel server) {
        int count = 0;
        for (int id = 0; id < 8; id++) {
            if (heads[id] == null && (cutMask() & 1 << id) == 0) {
                OrochiHead head = OrochiContent.HEAD.create(server, EntitySpawnReason.MOB_SUMMONED);
                head.attach(this, id);
                head.positionFor(this, 0);
                if (server.addFreshEntity(head)) {
                    heads[id] = head.getUUID();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Spaces head attack starts: at time 100 it succeeds and blocks further starts until a time
     * from 112 to 120, since nextInt(9) gives 0 to 8.
     */
    public boolean reserveHeadAttack(long time) {
        if (time < nextHeadStart) {
            return false;
        }
        nextHeadStart = time + 12 + getRandom().nextInt(9);
        return true;
    }

    /**
     * Built lazily and reset on load, so it is always derived from the current roleNonce.
     */
    public int roleFor(int id) {
        if (roles == null) {
            // 役割0〜3を二つずつ配り、個体ごとの種で並べ替える
            roles = new int[] {0, 0, 1, 1, 2, 2, 3, 3};
            Random random = new Random(roleNonce);
            // Fisher-Yates shuffle: each slot from 7 down swaps with a random slot at or below it.
            for (int index = 7; index > 0; index--) {
                int other = random.nextInt(index + 1);
                int tmp = roles[index];
                roles[index] = roles[other];
                roles[other] = tmp;
            }
        }
        return roles[id];
    }

    public void sever(int id) {
        // For id 3 this ORs in 1 << 3 = 8; severing the same head again changes nothing.
        entityData.set(CUT, cutMask() | 1 << id);
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        // Until the body phase only the generic kill damage type gets through; every other hit is
        // refused, and player attackers see an overlay message.
        if (!bodyPhase() && !source.is(DamageTypes.GENERIC_KILL)) {
            if (source.getEntity() instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.literal("まだ八つの首が胴を守っている。"));
            }
            return false;
        }
        return super.hurtServer(server, source, amount);
    }

    public boolean enemy(LivingEntity entity) {
        // 21025 is 145 squared, so only entities within 145 blocks count; other than players in
        // survival or adventure, Wardens are the only enemies, and none count on Peaceful.
        return entity.isAlive()
            && entity.level() == level()
            && entity.distanceToSqr(this) < 21025.0
            && level().getDifficulty() != Difficulty.PEACEFUL
            && (entity instanceof Player player
                ? !player.isCreative() && !player.isSpectator()
                : entity instanceof Warden);
    }

    public List<LivingEntity> combatTargets() {
        ArrayList<LivingEntity> list = new ArrayList<>();
        for (Player player : level().players()) {
            if (enemy(player)) {
                list.add(player);
            }
        }
        // The box is only a coarse filter of 145 blocks each way; enemy() then applies the
        // spherical distance.
        for (Warden warden : level().getEntitiesOfClass(
            Warden.class,
            new AABB(position(), position()).inflate(145.0)
        )) {
            if (enemy(warden)) {
                list.add(warden);
            }
        }
        return list;
    }

    public LivingEntity targetEnemy() {
        LivingEntity nearest = null;
        // Starting at the range limit means a target exactly 145 blocks away is never chosen.
        double distance = 21025.0;
        for (LivingEntity entity : combatTargets()) {
            if (entity.distanceToSqr(this) < distance) {
                distance = entity.distanceToSqr(this);
                nearest = entity;
            }
        }
        return nearest;
    }

    public Player targetPlayer() {
        Player nearest = null;
        double distance = 21025.0;
        for (Player player : level().players()) {
            if (enemy(player) && player.distanceToSqr(this) < distance) {
                distance = player.distanceToSqr(this);
                nearest = player;
            }
        }
        return nearest;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only the server runs the fight logic; the client gets the synced cut mask and windup.
        if (!(level() instanceof ServerLevel server) || !isAlive()) {
            return;
        }
        // clock is not saved, so after a reload it restarts and tick 1 calls makeHeads again,
        // which only fills ids with no UUID.
        clock++;
        if (home == null) {
            home = blockPosition();
        }
        setDeltaMovement(Vec3.ZERO);
        // Outside the body phase the body is pinned facing yaw 180 every tick.
        setYRot(180);
        yBodyRot = 180;
        setYHeadRot(180);
        if (clock == 1) {
            makeHeads(server);
        }
        // バーは胴と残る首の体力の合計から割り出す
        float hp = getHealth();
        for (int id = 0; id < 8; id++) {
            if ((cutMask() & 1 << id) == 0) {
                OrochiHead head = head(id);
                // Missing heads count as 200, so eight uncut heads plus a full 400 body sum to
                // 2000, a full bar.
                hp += head == null ? 200.0F : head.getHealth();
            }
        }
        bar.setProgress(Math.clamp(hp / 2000.0F, 0.0F, 1.0F));
        bar.setVisible(true);
        LivingEntity near = targetEnemy();
        if (!bodyPhase() || near == null) {
            // Leaving the body phase or losing every target cancels any windup in progress.
            entityData.set(WIND, 0);
            return;
        }
        // Yaw is derived from the sweep angle, so the body turns with the coming sweep.
        setYRot(90.0F + (float) Math.toDegrees(sweepAngle));
        yBodyRot = getYRot();
        setYHeadRot(getYRot());
        // 胴だけになったら本拠の周りを往復する
        double phase = clock * 0.008;
        setPos(
            home.getX() + 0.5 + Math.sin(phase) * 40.0,
            home.getY(),
            home.getZ() + 0.5 + Math.sin(phase * 0.63) * 34.0
        );
        tailContact(server);
        // 溜めの間は予告の粒子を出し、最後のtickで尾を薙ぐ
        int chargeLeft = windup();
        // The windup counts 40 down to 1, so preview particles appear at 40, 30, 20 and 10 and the
        // sweep lands on the tick it reaches 1.
        if (chargeLeft > 0) {
            entityData.set(WIND, chargeLeft - 1);
            if (chargeLeft % 10 == 0) {
                arc(server, true);
            }
            if (chargeLeft == 1) {
                tailSweep(server);
                // Restarting the cooldown here means about 80 ticks pass between a sweep and the
                // next windup.
                cooldown = 80;
            }
            return;
        }
        if (--cooldown > 0) {
            return;
        }
        // The angle follows the clock in radians and is never wrapped; cos and sin handle any
        // size.
        sweepAngle = (float) (clock * 0.53);
        entityData.set(WIND, 40);
        server.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0F, 0.65F);
    }

    public void tailSweep(ServerLevel server) {
        for (LivingEntity entity : combatTargets()) {
            Vec3 offset = entity.position().subtract(position());
            double distance = offset.horizontalDistance();
            double angle = Math.atan2(offset.z, offset.x);
            // Hits targets within 42 blocks across and 7 vertically whose bearing is within about
            // 110 degrees of the sweep angle, since cos of that difference exceeds -0.35.
            if (distance < 42.0
                && Math.abs(offset.y) < 7.0
                && Math.cos(angle - sweepAngle) > -0.35) {
                // Knockback only follows a hit that went through; the negated offset pushes the
                // target away from the body.
                if (entity.hurtServer(server, damageSources().mobAttack(this), 28.0F)) {
                    entity.knockback(2.0, -offset.x, -offset.z, damageSources().mobAttack(this), 0.0F);
                }
            }
        }
        arc(server, false);
    }

    public int tailContact(ServerLevel server) {
        if (!bodyPhase() || !isAlive()) {
            return 0;
        }
        // Runs every body-phase tick in aiStep, so anything touching the tail can be hit
        // repeatedly, limited only by the target's own damage handling.
        int hits = 0;
        for (LivingEntity entity : combatTargets()) {
            if (OrochiCollision.touchesTail(this, entity.getBoundingBox())) {
                if (entity.hurtServer(server, damageSources().mobAttack(this), 28.0F)) {
                    Vec3 offset = entity.position().subtract(position());
                    entity.knockback(1.2, -offset.x, -offset.z, damageSources().mobAttack(this), 0.0F);
                    hits++;
                }
            }
        }
        return hits;
    }

    private void arc(ServerLevel server, boolean preview) {
        for (int point = 0; point < 40; point++) {
            // 40 points spread 3.8 radians, from 1.9 below the sweep angle to 1.9 above, on a
            // 40-block radius, tracing the same arc tailSweep hits.
            double angle = sweepAngle - 1.9 + point * 3.8 / 39;
            double reach = 40.0;
            server.sendParticles(
                preview ? ParticleTypes.CRIT : ParticleTypes.SWEEP_ATTACK,
                getX() + Math.cos(angle) * reach,
                getY() + 1.0,
                getZ() + Math.sin(angle) * reach,
                1, 0.0, 0.0, 0.0, 0.0
            );
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar is shown to each player as they start tracking the body and removed when they
        // stop.
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        if (level() instanceof ServerLevel server) {
            // Heads are discarded before super.die so none outlive the body.
            for (int id = 0; id < 8; id++) {
                OrochiHead head = head(id);
                if (head != null) {
                    head.discard();
                }
            }
            bar.setVisible(false);
            bar.removeAllPlayers();
            if (level().dimension().equals(OrochiArena.DIM)) {
                // 記録された大蛇本人が倒れたときだけ勝利とする
                OrochiMemory memory = OrochiMemory.get(server.getServer());
                if (memory.boss.equals(getUUID().toString())) {
                    memory.won = true;
                    memory.setDirty();
                }
            }
        }
        super.die(source);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel server, DamageSource source, boolean killedByPlayer) {
        // 落とし物の代わりに遺骸を置く
        OrochiRemains.build(server, BlockPos.containing(getX(), home().getY(), getZ()), getYRot());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Cut", cutMask());
        output.putLong("RoleNonce", roleNonce);
        // home() falls back to the block position, so a home is always written.
        output.putInt("HomeX", home().getX());
        output.putInt("HomeY", home().getY());
        output.putInt("HomeZ", home().getZ());
        for (int id = 0; id < 8; id++) {
            if (heads[id] != null) {
                output.putString("Head" + id, heads[id].toString());
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Masking with 255 keeps only the eight head bits from stored data.
        entityData.set(CUT, input.getIntOr("Cut", 0) & 255);
        roleNonce = input.getLongOr("RoleNonce", roleNonce);
        roles = null;
        // A home is restored only when all three coordinates are present; otherwise it stays null
        // and aiStep takes the current block position.
        home = input.getInt("HomeX").isPresent()
            && input.getInt("HomeY").isPresent()
            && input.getInt("HomeZ").isPresent()
            ? new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 64), input.getIntOr("HomeZ", 0))
            : null;
        for (int id = 0; id < 8; id++) {
            // A missing key yields an empty string and a malformed UUID is caught, both leaving
            // that head slot empty.
            try {
                String uuid = input.getStringOr("Head" + id, "");
                heads[id] = uuid.isEmpty() ? null : UUID.fromString(uuid);
            } catch (IllegalArgumentException ignored) {
                heads[id] = null;
            }
        }
    }
}
