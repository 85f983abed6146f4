/*
 * Implements a melee mob that spawns holding a club, attacks villagers and anything that hurts it,
 * and turns other instances within 24 blocks against its attacker. Using the sake item on it sets
 * a synced drunk flag for 1200 ticks. On the server, aiStep counts this down, and wineModifiers
 * applies or removes the halving modifiers each time the flag changes. confineHall can lock it
 * inside a box: setTarget rejects targets outside that box, aiStep clamps its horizontal position
 * every tick, and the box is saved and rebuilt from saved data. protectKooni lets other code turn
 * nearby instances against a player.
 */
package jp.obronia;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** 鬼。攻撃を受けると周囲の鬼も加勢する。 */
public class Oni extends PathfinderMob {
    /**
     * Only this flag reaches clients; the countdown in drunkRemaining stays on the server, because
     * aiStep returns early on the client.
     */
    private static final EntityDataAccessor<Boolean> DRUNK = SynchedEntityData.defineId(Oni.class, EntityDataSerializers.BOOLEAN);
    /**
     * A single fixed id lets wineModifiers remove the previous modifier before adding a new one.
     */
    private static final Identifier WINE_MOD = Obronia.id("jinben_sake");
    private final int color;
    /**
     * Null unless confineHall ran; when set, it spans Y from floor - 2 to floor + 20.
     */
    private BoundingBox hall;
    private int drunkRemaining;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DRUNK, false);
    }

    public boolean drunk()     { return entityData.get(DRUNK); }
    public int drunkTicks()    { return drunkRemaining; }

    /** 広間の範囲に閉じ込め、その中央を住処とする。 */
    public void confineHall(int minX, int floor, int minZ, int maxX, int maxZ) {
        // Example: confineHall(0, 64, 0, 30, 30) gives Y 62..84 and home (15, 64, 15) with radius
        // 20; persistence keeps a guard from despawning.
        this.hall = new BoundingBox(minX, floor - 2, minZ, maxX, floor + 20, maxZ);
        setHomeTo(new BlockPos((minX + maxX) / 2, floor, (minZ + maxZ) / 2), 20);
        setPersistenceRequired();
    }

    /**
     * Adds back the 2 subtracted in confineHall; MIN_VALUE means there is no hall.
     */
    protected int hallFloor()          { return hall == null ? Integer.MIN_VALUE : hall.minY() + 2; }
    /**
     * Eight blocks outside the hall's minimum corner, at height floor - 1.
     */
    protected BlockPos mansionOrigin() { return hall == null ? null : new BlockPos(hall.minX() - 8, hall.minY() + 1, hall.minZ() - 8); }
    public boolean isHallGuard()       { return hall != null; }
    public boolean insideHall(LivingEntity entity) {
        // With no hall, every entity counts as inside, so setTarget filters nothing. Edges are
        // inclusive integer block coordinates, so an entity at maxX + 0.5 is outside.
        return hall == null || (entity.getX() >= hall.minX() && entity.getX() <= hall.maxX()
            && entity.getZ() >= hall.minZ() && entity.getZ() <= hall.maxZ()
            && entity.getY() >= hall.minY() && entity.getY() <= hall.maxY());
    }

    /** 酔っている間は攻撃力と移動速度を半減させる補正を付け直す。 */
    private void wineModifiers() {
        // Removing first makes repeated calls safe, because modifiers never stack.
        // ADD_MULTIPLIED_TOTAL with -0.5 halves the final value; for example, base speed 0.32
        // becomes 0.16.
        for (var attr : List.of(Attributes.ATTACK_DAMAGE, Attributes.MOVEMENT_SPEED)) {
            AttributeInstance instance = getAttribute(attr);
            if (instance == null) continue;
            instance.removeModifier(WINE_MOD);
            if (drunk()) {
                instance.addTransientModifier(new AttributeModifier(WINE_MOD, -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /**
     * Refuses when the mob is already drunk or is dead, so a second drink neither restarts the
     * 1200-tick (one minute) timer nor uses up an item.
     */
    public boolean drinkWine() {
        if (drunk() || !isAlive()) return false;
        drunkRemaining = 20 * 60;
        entityData.set(DRUNK, true);
        wineModifiers();
        return true;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // SUCCESS is returned on both sides, even when the drink is refused, so the interaction
        // ends here; only the server changes state and consumes the item.
        if (player.getItemInHand(hand).is(Obronia.JINBEN_SAKE)) {
            if (!level().isClientSide() && drinkWine()) {
                if (!player.isCreative()) player.getItemInHand(hand).shrink(1);
                level().playSound(null, blockPosition(), SoundEvents.GENERIC_DRINK.value(), SoundSource.NEUTRAL, 0.8f, 0.65f);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // A target outside the hall is replaced by null. Goals that pick targets go through this
        // override too.
        super.setTarget(target != null && !insideHall(target) ? null : target);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;
        // Example: after drinkWine, the tick that reads t = 1200 emits a cloud because 1200 % 20
        // == 0. Clouds continue down to t = 20, and the tick that reads t = 1 clears the flag and
        // the modifiers.
        int t = drunkTicks();
        if (t > 0) {
            drunkRemaining = t - 1;
            // 効果が切れたら同期フラグと補正を戻し、酔っている間は1秒ごとに雲を出す。
            if (t == 1) { entityData.set(DRUNK, false); wineModifiers(); }
            else if (t % 20 == 0 && level() instanceof ServerLevel slev)
                slev.sendParticles(ParticleTypes.CLOUD, getX(), getEyeY() + 0.8, getZ(), 1, 0.4, 0.2, 0.4, 0.0);
        }
        // Clamping uses half the hitbox width so the whole body stays inside. If the hall's minX
        // is 0 and the width is 1.2, any x below 0.6 becomes 0.6. Vertical velocity is kept so
        // falling continues.
        if (hall != null) {
            // A target can leave the hall after it was chosen, so it is dropped here and the path
            // is cancelled.
            if (getTarget() != null && !insideHall(getTarget())) { setTarget(null); getNavigation().stop(); }
            double half = getBbWidth() / 2.0;
            double x = Math.max(hall.minX() + half, Math.min(hall.maxX() - half, getX()));
            double z = Math.max(hall.minZ() + half, Math.min(hall.maxZ() - half, getZ()));
            if (x != getX() || z != getZ()) {
                getNavigation().stop();
                setPos(x, getY(), z);
                setDeltaMovement(0, getDeltaMovement().y, 0);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("OniDrunkTicks", drunkTicks());
        if (hall != null) {
            output.putInt("HallMinX", hall.minX());
            output.putInt("HallMaxX", hall.maxX());
            output.putInt("HallMinZ", hall.minZ());
            output.putInt("HallMaxZ", hall.maxZ());
            // The floor is stored instead of minY so loading can pass it straight back to
            // confineHall; the Y range is rebuilt from it.
            output.putInt("HallFloor", hall.minY() + 2);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // A stored base speed of exactly 0.22 (within 1e-6) is raised to 0.32, the value set in
        // attributes(); any other value is kept.
        if (speed != null && Math.abs(speed.getBaseValue() - 0.22) < 1e-6) speed.setBaseValue(0.32);
        int minX = input.getIntOr("HallMinX", Integer.MIN_VALUE);
        // MIN_VALUE marks a missing hall. Once HallMinX is present, any other missing key reads as
        // 0.
        if (minX != Integer.MIN_VALUE)
            confineHall(minX, input.getIntOr("HallFloor", 0), input.getIntOr("HallMinZ", 0),
                input.getIntOr("HallMaxX", 0), input.getIntOr("HallMaxZ", 0));
        // Clamped to 0..1200. The flag and the transient modifiers are rebuilt from it, because
        // transient modifiers are not written to saved data.
        drunkRemaining = Math.max(0, Math.min(20 * 60, input.getIntOr("OniDrunkTicks", 0)));
        entityData.set(DRUNK, drunkRemaining > 0);
        wineModifiers();
    }

    public int color() { return color; }

    public Oni(EntityType<? extends Oni> type, Level level) {
        this(type, level, 0);
    }

    public Oni(EntityType<? extends Oni> type, Level level, int color) {
        super(type, level);
        this.color = color;
        // 最初から金棒を持たせる。
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(OniEquipment.KANABO));
        setDropChance(EquipmentSlot.MAINHAND, 0f); // 金棒はドロップしない
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 60.0)
            .add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.ATTACK_DAMAGE, 4.0)
            .add(Attributes.ATTACK_KNOCKBACK, 1.0)
            // 跳ね飛ばされ続けないよう、殴打に対する反動の耐性を持つ。
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.65);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers take precedence when goals compete.
        goalSelector.addGoal(0, new FloatGoal(this));
        // 通常の攻撃間隔に加えて 28 tick の待ちを挟む。
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true) {
            // resetAttackCooldown sets this to 28 after each swing, and it drops by one per goal
            // tick. isTimeToAttack also needs it at 0, so both this wait and the normal cooldown
            // must run out.
            private int delay;

            @Override protected void resetAttackCooldown() { super.resetAttackCooldown(); delay = 28; }
            @Override protected boolean isTimeToAttack() { return delay == 0 && super.isTimeToAttack(); }
            @Override public void tick() { if (delay > 0) delay--; super.tick(); }
        });
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.65));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // 攻撃してきた相手に反撃するが、鬼・小鬼からの攻撃は無視する。
        targetSelector.addGoal(0, new HurtByTargetGoal(this, Oni.class, Kooni.class));
        // 視認した村人も襲う。
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // 攻撃を受けると、近くの鬼にも攻撃者を狙わせる（鬼・小鬼からの被害は除く）
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            // The pack is not alerted for self-inflicted damage, for hits from its own kinds, or
            // for attackers this mob cannot attack.
            if (attacker == this || attacker instanceof Oni || attacker instanceof Kooni || !canAttack(attacker)) return hurt;
            // The hit may have been fatal, so only a living mob retargets.
            if (isAlive()) setTarget(attacker);
            // 半径 24 ブロック以内の鬼が対象。
            var pack = level.getEntitiesOfClass(Oni.class,
                getBoundingBox().inflate(24, 12, 24));
            for (var other : pack) {
                if (other == this || !other.isAlive() || other.distanceToSqr(this) > 24 * 24) continue;
                if (!other.canAttack(attacker)) continue;
                // Records the attacker as though it had struck this instance, then targets it
                // through the hall-filtered setTarget.
                other.setLastHurtByMob(attacker);
                other.setTarget(attacker);
            }
        }
        return hurt;
    }

    /**
     * 小鬼から半径 24 ブロック以内にいる鬼に、そのプレイヤーを標的にさせる。
     */
    public static void protectKooni(ServerLevel level, Kooni kooni, Player threat) {
        // Uses the same box-and-sphere search as hurtServer, centred on the given Kooni.
        for (var oni : level.getEntitiesOfClass(Oni.class,
                kooni.getBoundingBox().inflate(24, 12, 24))) {
            if (!oni.isAlive() || oni.distanceToSqr(kooni) > 24 * 24) continue;
            if (!oni.canAttack(threat)) continue;
            oni.setLastHurtByMob(threat);
            oni.setTarget(threat);
        }
    }
}
